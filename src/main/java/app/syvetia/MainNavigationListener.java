/*
 * Reacts to bottom-navigation taps. The childcare item opens DonateActivity, and the audio item
 * toggles playback of the day's speech link. Playback state lives in MainActivity's mediaPlayer
 * field and its static isAudioPlaying flag, and FabClickListener can also clear the player. The
 * audio item reads both values to choose between creating a player, resuming it or pausing it.
 */
package app.syvetia;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import vn.syletec.loichua.DonateActivity;
import vn.syletec.loichua.MainActivity;
import vn.syletec.loichua.R;

public class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public MainNavigationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.app_bar_childcare:
                Intent intent = new Intent(activity, DonateActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.app_bar_audio:
                // speechLink is set only after showSyveTia parses a reply, so before that, or when
                // the link is empty, a toast replaces playback.
                if (MainActivity.getSpeechLink(activity) == null || MainActivity.getSpeechLink(activity).isEmpty()) {
                    Toast.makeText(activity, "Xin lỗi. Chưa có Audio cho hôm nay.", Toast.LENGTH_SHORT).show();
                } else if (MainActivity.getMediaPlayer(activity) != null && MainActivity.getMediaPlayer(activity).isPlaying()) {
                    MainActivity.getMediaPlayer(activity).pause();
                    item.setIcon(R.drawable.ic_baseline_play_circle_outline_white_24);
                } else {
                    // Case of Started.
                    if (MainActivity.getMediaPlayer(activity) != null && MainActivity.isAudioPlaying) {
                        // A player that exists while isAudioPlaying is set was paused here
                        // earlier, so it resumes. Its completion listener puts the play icon back
                        // when the clip ends.
                        MainActivity.getMediaPlayer(activity).start();
                        item.setIcon(R.drawable.ic_baseline_pause_circle_outline_white_24);
                        MainActivity.getMediaPlayer(activity).setOnCompletionListener(new MenuIconResetListener(this, item));
                    } else {
                        // Case of First Time
                        MainActivity.setMediaPlayer(activity, MediaPlayer.create(activity, Uri.parse(MainActivity.getSpeechLink(activity))));
                        // MediaPlayer.create returns null when the source cannot be prepared, so
                        // this break leaves the icon and isAudioPlaying unchanged.
                        if (MainActivity.getMediaPlayer(activity) == null) {
                            Toast.makeText(activity, "Xin lỗi. Chưa có Audio cho hôm nay.", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        MainActivity.getMediaPlayer(activity).start();
                        item.setIcon(R.drawable.ic_baseline_pause_circle_outline_white_24);
                        MainActivity.isAudioPlaying = true;
                        MainActivity.getMediaPlayer(activity).setOnCompletionListener(new NewPlaybackCompletionListener(this, item));
                    }
                }
                break;
        }
        // Returning false leaves the tapped item unselected in the navigation view.
        return false;
    }
}
