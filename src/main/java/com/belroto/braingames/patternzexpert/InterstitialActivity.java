/*
 * Shows an interstitial screen that tapping outside cannot dismiss; tapping the OK label returns
 * RESULT_OK with the extra "choix" set to "interstitial_local" and closes the screen.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InterstitialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_interstitial);

        TextView underlineLabel = findViewById(R.id.interstitialButtonOk);

        underlineLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller tells this exit apart by the "choix" extra.
                Intent intentReturn = new Intent();
                intentReturn.putExtra("choix", "interstitial_local");
                setResult(RESULT_OK, intentReturn);
                finish();
            }
        });
    }

}
