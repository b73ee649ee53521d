/*
 * Screen opened from the bottom navigation's childcare item. It shows the donate layout under the
 * app title, with an up arrow in the action bar.
 */
package vn.syletec.loichua;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

public class DonateActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_title_bar);
        setContentView(R.layout.activity_donate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
