/*
 * Base activity that draws content fullscreen behind the status bar and applies the app's chosen
 * language to its context. On a fresh launch it can also open a link passed in the launch extras.
 * The fullscreen flags are set in onCreate and set again whenever the window gains or loses focus,
 * so they come back after the system shows the bars.
 */
package com.caltadex.headsup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();

        // Only acts when the launch extras carry "olemains_url", and not again when recreated.
        if (savedInstanceState == null) handleNotifications();
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // The wrapped context makes this activity's resources resolve in the app-selected
        // language.
        super.attachBaseContext(ContextCompat.getContextForLanguage(newBase));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }

    private void hideSystemUI() {
        // The two layout flags place content as if the status bar were absent, and FULLSCREEN
        // hides it; no navigation-bar flag is set, so that bar stays visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


    private void handleNotifications() {

        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("olemains_url")){
            final String url = bundle.getString("olemains_url");
            try {
                // The task runs on the Timer's own background thread 2000 ms after scheduling;
                // ACTION_VIEW lets the system pick an app, such as a browser, to handle the parsed
                // URL.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                        // Ends the timer's thread once the link is open.
                        timer.cancel();
                    }
                }, 2 * 1000);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
