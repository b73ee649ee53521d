/*
 * Downloads the body of a URL on a background thread and hands it as text to
 * MainActivity.showSyveTia on the main thread. The result is null when the response is not 200 or
 * the connection or read fails.
 */
package app.syvetia;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

import vn.syletec.loichua.MainActivity;

/** Fetches a day's reading off the main thread, then shows it on the activity's screen. */
public class FetchVerseTask extends AsyncTask<String, String, String> {
    /**
     * Receives the result in onPostExecute and is held for the task's whole run.
     */
    public final MainActivity activity;

    public FetchVerseTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200, such as a 404 for a date with no reading, gives null
            // without reading an error body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 only at the end of the stream, and n may be smaller than the
                // buffer, so only the first n bytes are copied.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoding the whole body at once keeps a multi-byte UTF-8 character from being split
            // across two buffer reads.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection is still null when new URL throws, so nothing is disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // The result can be null here, and JSONException is only printed.
            activity.showSyveTia(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
