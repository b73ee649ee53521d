/*
 * Handles a date chosen in the picker. It formats the date as yyyy-MM-dd, records in
 * MainActivity's static flag whether the date is a Sunday, and starts a FetchVerseTask for that
 * date on the activity held by the owning FabClickListener.
 */
package app.syvetia;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.widget.DatePicker;

import java.util.Calendar;

import vn.syletec.loichua.MainActivity;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final FabClickListener fabClickListener;

    public DateSetListener(FabClickListener fabClickListener){
        this.fabClickListener = fabClickListener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, so month 0 with day 5 becomes "-01-05" after the +1
        // and two-digit padding.
        String mFinalTime = year + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", dayOfMonth);
        Calendar pickedDate = Calendar.getInstance();
        pickedDate.set(year, month, dayOfMonth);
        // showSyveTia reads this flag to color the day name and headline, so it is set before the
        // fetch starts.
        if (pickedDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            MainActivity.isSunday = true;
        } else {
            MainActivity.isSunday = false;
        }

        AsyncTask<String, String, String> verse = new FetchVerseTask(fabClickListener.activity);
        verse.execute("http://203.0.113.10/lc/public/rest-api/daily-lord/get/" + mFinalTime);
    }
}
