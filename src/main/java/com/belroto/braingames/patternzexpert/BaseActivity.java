/*
 * Base for the app's activities that ties background music to the activity lifecycle and keeps one
 * shared analytics helper. Each onCreate replaces the static helper, onPause pauses the shared
 * music and onResume restarts it. Overriding startActivityForResult sets awaitingResult, so
 * onPause leaves the music playing while another screen is open for a result; onResume then clears
 * the flag. The two link handlers open a URL string resource and show a toast if the launch fails.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.game.AnalyticsHelper;
import app.game.MusicManager;

/**
 * Base activity: creates the shared helper and pauses or resumes the music.
 */
public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Static, so it holds the helper built by whichever activity ran onCreate last.
     */
    public static AnalyticsHelper analytics;

    public boolean awaitingResult;
    boolean paused = false;

    /**
     * Takes a View so layouts can bind it as a click handler; any exception from startActivity
     * becomes a long toast instead of a crash.
     */
    public void goToDataPolicy(View view) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.date_policy_url)));
            startActivity(browserIntent);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }

    public void goToTermsOfService(View view) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.terms_of_service_url)));
            startActivity(browserIntent);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new AnalyticsHelper(getApplication(), this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Set before the music check so the flag reflects the pause even when the music keeps
        // playing.
        paused = true;
        // If we are waiting for a result, not pausing the music.
        if (!awaitingResult) {
            MusicManager.pauseMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        awaitingResult = false;
        paused = false;
        MusicManager.playMusic(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        awaitingResult = true;
        super.startActivityForResult(intent, requestCode);
    }



}
