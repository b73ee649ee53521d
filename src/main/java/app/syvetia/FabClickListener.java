/*
 * Opens a date picker when the floating button is tapped. It first stops and releases any playing
 * audio so the old clip does not run under a new day's reading. The picker starts on today and
 * passes the chosen date to a DateSetListener.
 */
package app.syvetia;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

import vn.syletec.loichua.MainActivity;

public class FabClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public FabClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Setting the player to null makes the audio menu create a fresh player from the next
        // speech link.
        if (MainActivity.isAudioPlaying && MainActivity.getMediaPlayer(activity) != null) {
            MainActivity.getMediaPlayer(activity).stop();
            MainActivity.getMediaPlayer(activity).release();
            MainActivity.setMediaPlayer(activity,null);
        }

        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);
        activity.datePicker = new DatePickerDialog(activity,
                new DateSetListener(this), mYear, mMonth, mDay);
        activity.datePicker.show();
    }
}
