/*
 * Main screen that shows one day's reading. On create it wires the navigation and floating-button
 * listeners, then fetches today's verse. showSyveTia turns a JSON reply into the text views and
 * stores that day's audio link. Listeners share state through public fields and static helpers:
 * isSunday is set before each fetch and read when rendering, and mediaPlayer with isAudioPlaying
 * tracks speech playback across taps.
 */
package vn.syletec.loichua;

import androidx.appcompat.app.AppCompatActivity;

import android.app.DatePickerDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.syvetia.FabClickListener;
import app.syvetia.FetchVerseTask;
import app.syvetia.MainNavigationListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it is shared across instances. It is set from the date being fetched.
     */
    public static boolean isSunday = false;
    /**
     * Set once the audio menu creates and starts a player. It tells that menu to resume instead of
     * creating a new player.
     */
    public static boolean isAudioPlaying = false;
    public DatePickerDialog datePicker;
    /**
     * Stays null until showSyveTia parses a reply, and the audio menu treats null or empty as no
     * audio.
     */
    public String speechLink = null;
    public MediaPlayer mediaPlayer;

    /**
     * These static accessors take the activity explicitly so listener classes can read and replace
     * its player. The setter returns the value it stored.
     */
    public static MediaPlayer setMediaPlayer(MainActivity mainActivity, MediaPlayer mediaPlayer) {
        mainActivity.mediaPlayer = mediaPlayer;
        return mediaPlayer;
    }

    public static String getSpeechLink(MainActivity mainActivity) {
        return mainActivity.speechLink;
    }

    public static MediaPlayer getMediaPlayer(MainActivity mainActivity) {
        return mainActivity.mediaPlayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_title_bar);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        BottomNavigationView mainBottomNavigation = findViewById(R.id.bottom_navigation_view);
        // Passing null removes the tint, so the play and pause drawables show their own colors.
        mainBottomNavigation.setItemIconTintList(null);
        mainBottomNavigation.setOnNavigationItemSelectedListener(
                new MainNavigationListener(this));

        fetchTodayVerse();
        // setupFab calls findViewById, so it must run after setContentView.
        setupFab();
    }

    @Override
    protected void onDestroy() {
        // Releases the player's resources and clears the field, so the static getter reports no
        // player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void showSyveTia(String dataVerse) throws JSONException {
        // A null reply shows a long toast and leaves the views and speechLink unchanged.
        if (dataVerse == null) {
            Toast.makeText(this, "Xin lỗi. Lời Chúa chưa được cập nhật.", Toast.LENGTH_LONG).show();
            return;
        }

        // Show Data into the layout
        JSONObject jsonObject = new JSONObject(dataVerse);
        // getJSONObject and getString throw JSONException on a missing key, and any views filled
        // before that point keep their new text.
        JSONObject dataObject = jsonObject.getJSONObject("data");

        TextView txtDate = findViewById(R.id.textView);
        txtDate.setText(dataObject.getString("date_at_dmy"));

        TextView txtNameDay = findViewById(R.id.textNameDay);
        txtNameDay.setText(dataObject.getString("date_txt"));
        txtNameDay.setTextColor(isSunday ? ContextCompat.getColor(this, R.color.colorAccent) : ContextCompat.getColor(this, R.color.colorBlack));

        TextView txtDateSub = findViewById(R.id.textView2);
        txtDateSub.setText(dataObject.getString("date_txt_sub"));

        TextView txtHeadling = findViewById(R.id.textView3);
        txtHeadling.setText(dataObject.getString("headling"));
        txtHeadling.setTextColor(isSunday ? ContextCompat.getColor(this, R.color.colorAccent) : ContextCompat.getColor(this, R.color.colorBlack));

        TextView txtGladly = findViewById(R.id.textView4);
        txtGladly.setText(dataObject.getString("gladly"));
        txtGladly.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.border));

        TextView txtReflection = findViewById(R.id.textView5);
        // Html.fromHtml renders a bold, underlined label before each text, and the same pattern
        // repeats for invite, live and pray.
        txtReflection.setText(Html.fromHtml("<b><u>Suy niệm</u>:</b> " + dataObject.getString("reflection")));

        TextView txtInvite = findViewById(R.id.textView6);
        txtInvite.setText(Html.fromHtml("<b><u>Mời bạn</u>:</b> " + dataObject.getString("invite")));

        TextView txtLive = findViewById(R.id.textView7);
        txtLive.setText(Html.fromHtml("<b><u>Sống Lời Chúa</u>:</b> " + dataObject.getString("live")));

        TextView txtPray = findViewById(R.id.textView8);
        txtPray.setText(Html.fromHtml("<b><u>Cầu Nguyện</u>:</b> " + dataObject.getString("pray")));

        // set Scroll to the first VIEW
        NestedScrollView scrollView = findViewById(R.id.mainScrollView);
        scrollView.scrollTo(0, 0);

        // Audio link for the day
        speechLink = dataObject.getString("link_speech");
    }

    public void setupFab() {
        FloatingActionButton fab = findViewById(R.id.btnFAB);
        fab.setOnClickListener(new FabClickListener(this));
    }

    public void fetchTodayVerse() {
        AsyncTask<String, String, String> verse = new FetchVerseTask(this);

        // get Today
        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);
        // Set before execute so the rendered colors match the day being fetched.
        isSunday = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

        // Uses the same format as DateSetListener. Calendar months start at 0, so month 8 with day
        // 3 gives "-09-03".
        String mFinalTime = mYear + "-" + String.format("%02d", mMonth+1) + "-" + String.format("%02d", mDay);

        verse.execute("http://203.0.113.10/lc/public/rest-api/daily-lord/get/" + mFinalTime);
    }


}
