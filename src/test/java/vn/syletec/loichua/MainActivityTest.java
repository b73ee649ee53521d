/*
 * Robolectric tests drive MainActivity against a ReadingsServer on loopback, or against a socket
 * that never answers. Each routes HttpURLConnection through the http.proxyHost and http.proxyPort
 * properties, so requests for the app's fixed reading host arrive locally. serve must come before
 * open, because the server sets the proxy when it is built. open builds the activity and then
 * calls settle, which waits for the background fetches and runs their main-thread results. After
 * that, the tests read views, toasts and the player through the shadows.
 */
package vn.syletec.loichua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import restapi.ReadingsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LINK = "http://203.0.113.10/lc/public/audio/today.mp3";
    /**
     * The toast text the tests expect whenever no reading reaches the screen.
     */
    private static final String NO_READING = "Xin lỗi. Lời Chúa chưa được cập nhật.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by serve and stopped after each test. It is null when a test served nothing.
     */
    private ReadingsServer server;

    @Before
    public void playableLink() {
        // MediaInfo(1000, 0) gives a duration of 1000 ms with no preparation delay. This is why
        // idling for 2 s plays the audio to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        // noReadingOrNoServerGivesToast nulls the field after stopping the server, so it is not
        // stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each argument becomes one line of a fresh temporary file. A second call replaces the field,
     * so the caller must stop the earlier server first.
     */
    private void serve(String... lines) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        server = new ReadingsServer(file.toPath());
    }

    /** Holds each request until {@code answer} counts down, or 5 s pass, then closes it unanswered. */
    private static ServerSocket slowServer(CountDownLatch answer) throws IOException {
        // Port 0 takes a free port, and the socket is bound to loopback only.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Overrides the proxy that any earlier ReadingsServer set, so the next fetch connects
        // here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        new Thread(() -> {
            try {
                // Runs until the test closes the socket, which makes accept throw and ends the
                // thread.
                while (true) {
                    // Each connection is closed without a response being written, so the fetch
                    // gets no status and ends with null.
                    try (Socket request = socket.accept()) {
                        // Returns at once after the latch counts down, or after 5 s if it never
                        // does.
                        answer.await(5, TimeUnit.SECONDS);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the test closed the server
            }
        }).start();
        return socket;
    }

    /** Waits for the fetches under way, then runs what they hand to the main thread. */
    private static void settle() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in order. This count-down therefore runs only
        // after the tasks queued before it on that executor have finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Delivers the finished tasks' onPostExecute calls, which were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one readings-file line: the date, a tab, then the JSON fields. A LocalDate prints as
     * yyyy-MM-dd, so reading("2000-01-02", ...) is served for the path ending in 2000-01-02.
     */
    private static String reading(Object date, String name, String link) {
        return date + "\t{\"date_txt\": \"" + name + "\", \"date_txt_sub\": \"Lc 7,19-23\", \"headling\": \"Tin Mừng\","
                + " \"gladly\": \"Lời vui\", \"reflection\": \"Suy\", \"invite\": \"Mời\", \"live\": \"Sống\","
                + " \"pray\": \"Nguyện\", \"link_speech\": \"" + link + "\"}";
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int colour(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The click runs the bottom navigation handler once the looper idles. The returned item lets
     * the caller check its icon.
     */
    private static MenuItem tap(MainActivity activity, int itemId) {
        activity.findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view)).getMenu().findItem(itemId);
    }

    private static int icon(MenuItem item) {
        // Gives the drawable resource the icon was loaded from, for comparison with R.drawable
        // ids.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /**
     * Months are zero-based, as in DatePicker: pick(2000, 0, 2) picks 2 January 2000. The positive
     * button fires the date listener, and idling runs it.
     */
    private static void pick(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the launcher activity and waits for today's reading to reach the screen. */
    static ActivityController<MainActivity> open() throws InterruptedException {
        // setup drives the activity to resumed, which starts the fetch for today's reading.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    @Test
    public void todaysReadingReachesItsViews() throws Exception {
        LocalDate today = LocalDate.now();
        serve(reading(today, "Thứ Tư Tuần III", LINK));
        MainActivity activity = open().get();

        assertFalse(activity.getSupportActionBar().isShowing());
        // The date shows as dd/MM/yyyy with zero padding. For example, 2 January 2000 shows as
        // 02/01/2000.
        assertEquals(String.format("%02d/%02d/%d", today.getDayOfMonth(), today.getMonthValue(), today.getYear()),
                text(activity, R.id.textView));
        assertEquals("Thứ Tư Tuần III", text(activity, R.id.textNameDay));
        assertEquals("Lc 7,19-23", text(activity, R.id.textView2));
        assertEquals("Tin Mừng", text(activity, R.id.textView3));
        assertEquals("Lời vui", text(activity, R.id.textView4));
        assertEquals(R.drawable.border, shadowOf(activity.findViewById(R.id.textView4).getBackground()).getCreatedFromResId());
        // The served values are bare. The screen adds a label before each of these four fields.
        assertEquals("Suy niệm: Suy", text(activity, R.id.textView5));
        assertEquals("Mời bạn: Mời", text(activity, R.id.textView6));
        assertEquals("Sống Lời Chúa: Sống", text(activity, R.id.textView7));
        assertEquals("Cầu Nguyện: Nguyện", text(activity, R.id.textView8));
        // The day's name and heading show in the accent colour on a Sunday and in black on other
        // days. The test checks whichever case applies on the day it runs.
        int expected = today.getDayOfWeek() == DayOfWeek.SUNDAY ? R.color.colorAccent : R.color.colorBlack;
        assertEquals(ContextCompat.getColor(activity, expected), colour(activity, R.id.textNameDay));
        assertEquals(ContextCompat.getColor(activity, expected), colour(activity, R.id.textView3));
        assertEquals(LINK, MainActivity.getSpeechLink(activity));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noReadingOrNoServerGivesToast() throws Exception {
        // Only a past date is served, so the request for today gets a 404.
        serve(reading("2000-01-02", "Chúa Nhật", LINK));
        open();
        assertEquals(NO_READING, ShadowToast.getTextOfLatestToast());

        // Clears the first toast so that the second assertion can only pass on a new toast.
        ShadowToast.reset();
        // The proxy still points at the stopped server's port, so the connection fails and the
        // fetch yields null.
        server.stop();
        server = null;
        MainActivity activity = open().get();
        assertEquals(NO_READING, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.textNameDay));
    }

    @Test
    public void anotherDateShowsItsReadingInItsSundayColourAndStopsTheAudio() throws Exception {
        // Serves today with a playable link, plus a Sunday and a Wednesday with empty links. 3
        // January has no line.
        serve(reading(LocalDate.now(), "Hôm nay", LINK), reading("2000-01-02", "Chúa Nhật II", ""),
                reading("2000-01-05", "Thứ Tư", ""));
        MainActivity activity = open().get();
        // Audio is started first, so the FAB click can be shown to release the player.
        tap(activity, R.id.app_bar_audio);
        ShadowMediaPlayer player = shadowOf(MainActivity.getMediaPlayer(activity));

        // The FAB ends and clears the player, then opens a date picker set to today. Its month is
        // zero-based, hence the -1 below.
        activity.findViewById(R.id.btnFAB).performClick();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertNull(MainActivity.getMediaPlayer(activity));
        LocalDate today = LocalDate.now();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(today.getDayOfMonth(), dialog.getDatePicker().getDayOfMonth());
        assertEquals(today.getMonthValue() - 1, dialog.getDatePicker().getMonth());
        assertEquals(today.getYear(), dialog.getDatePicker().getYear());

        pick(2000, 0, 2);
        // Picking a date starts a fetch for that date, and settle waits for it to show.
        settle();
        assertEquals("02/01/2000", text(activity, R.id.textView));
        assertEquals("Chúa Nhật II", text(activity, R.id.textNameDay));
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), colour(activity, R.id.textNameDay));
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), colour(activity, R.id.textView3));

        activity.findViewById(R.id.btnFAB).performClick();
        pick(2000, 0, 5);
        settle();
        assertEquals("Thứ Tư", text(activity, R.id.textNameDay));
        assertEquals(ContextCompat.getColor(activity, R.color.colorBlack), colour(activity, R.id.textView3));
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.btnFAB).performClick();
        // No line for 3 January, so the server answers 404 and the toast appears.
        pick(2000, 0, 3);
        settle();
        assertEquals(NO_READING, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSlowServerLeavesTheScreenAndTheDatePickerFree() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Closing the socket ends its accept thread.
        try (ServerSocket slow = slowServer(answer)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(ShadowToast.getLatestToast());
            answer.countDown();
            settle();
            assertEquals(NO_READING, ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            CountDownLatch answerDate = new CountDownLatch(1);
            // A second slow server takes over the proxy, so the date fetch is held the same way.
            try (ServerSocket slowDate = slowServer(answerDate)) {
                activity.findViewById(R.id.btnFAB).performClick();
                pick(2000, 0, 2);
                // pick has returned although the fetch has not, so the picker did not wait for the
                // network.
                assertNull(ShadowToast.getLatestToast());
                answerDate.countDown();
                settle();
                assertEquals(NO_READING, ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void audioItemPlaysPausesResumesAndResetsAtEachEnd() throws Exception {
        serve(reading(LocalDate.now(), "Hôm nay", LINK));
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();

        // The first tap loads and plays the link and switches the icon to pause. Idling 2 s passes
        // the 1000 ms track, which restores the play icon.
        MenuItem item = tap(activity, R.id.app_bar_audio);
        assertTrue(MainActivity.getMediaPlayer(activity).isPlaying());
        assertEquals(R.drawable.ic_baseline_pause_circle_outline_white_24, icon(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.ic_baseline_play_circle_outline_white_24, icon(item));

        // A tap after completion plays again. The next tap pauses, and the one after that resumes.
        tap(activity, R.id.app_bar_audio);
        assertTrue(MainActivity.getMediaPlayer(activity).isPlaying());
        tap(activity, R.id.app_bar_audio);
        assertFalse(MainActivity.getMediaPlayer(activity).isPlaying());
        assertEquals(R.drawable.ic_baseline_play_circle_outline_white_24, icon(item));

        tap(activity, R.id.app_bar_audio);
        assertTrue(MainActivity.getMediaPlayer(activity).isPlaying());
        assertEquals(R.drawable.ic_baseline_pause_circle_outline_white_24, icon(item));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MainActivity.getMediaPlayer(activity).isPlaying());
        assertEquals(R.drawable.ic_baseline_play_circle_outline_white_24, icon(item));

        tap(activity, R.id.app_bar_audio);
        ShadowMediaPlayer player = shadowOf(MainActivity.getMediaPlayer(activity));
        // Destroying the activity releases the player, which leaves it in END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void audioWithoutALinkThatLoadsGivesToast() throws Exception {
        // One link is empty and the other has no media info, so neither loads.
        for (String link : new String[] {"", "http://203.0.113.10/lc/public/audio/missing.mp3"}) {
            ShadowToast.reset();
            serve(reading(LocalDate.now(), "Hôm nay", link));
            MainActivity activity = open().get();
            // Stopped here because the next serve overwrites the field, and stopServer would then
            // reach only the last server.
            server.stop();
            MenuItem item = tap(activity, R.id.app_bar_audio);
            assertEquals("Xin lỗi. Chưa có Audio cho hôm nay.", ShadowToast.getTextOfLatestToast());
            assertNull(MainActivity.getMediaPlayer(activity));
            assertEquals(R.drawable.ic_baseline_play_circle_outline_white_24, icon(item));
        }
    }

    @Test
    public void childcareOpensDonateWhoseUpLeadsToMain() throws Exception {
        serve(reading(LocalDate.now(), "Hôm nay", LINK));
        MainActivity activity = open().get();
        tap(activity, R.id.app_bar_childcare);
        // The started intent is recorded by the shadow rather than launched, so the test builds
        // DonateActivity from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DonateActivity.class.getName(), intent.getComponent().getClassName());

        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
        assertEquals("Security", donate.getTitle().toString());
        ActionBar bar = donate.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting home is handled and returns true. NavUtils then resolves MainActivity as the
        // parent.
        assertTrue(donate.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(donate).getComponent().getClassName());
    }
}
