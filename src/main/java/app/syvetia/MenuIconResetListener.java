/*
 * Completion callback attached when a paused clip is resumed. When the player finishes, it sets
 * the audio menu item back to the play icon so the next tap starts playback.
 */
package app.syvetia;

import android.media.MediaPlayer;
import android.view.MenuItem;

import vn.syletec.loichua.R;

public class MenuIconResetListener implements MediaPlayer.OnCompletionListener {
    public final MenuItem menuItem;

    public MenuIconResetListener(MainNavigationListener mainNavigationListener, MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        menuItem.setIcon(R.drawable.ic_baseline_play_circle_outline_white_24);
    }
}
