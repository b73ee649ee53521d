package vn.syletec.loichua;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import restapi.ReadingsServer;

/**
 * The start, not a test: runs the launcher activity in its host, Robolectric, with the REST server's
 * stand-in from stubs/ on this machine, and prints what the screen shows.
 * mvn test -Dtest=Start [-Dreadings=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ReadingsServer server = new ReadingsServer(Paths.get(System.getProperty("readings", "stubs/readings.tsv")));
        try (ActivityController<MainActivity> controller = MainActivityTest.open()) {
            print(controller.get().getWindow().getDecorView());
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
