package vn.syletec.loichua;

import a.b.a.m;

import android.os.Bundle;

public class DonateActivity extends m {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_title_bar);
        setContentView(R.layout.activity_donate);
        k().c(true);
    }
}
