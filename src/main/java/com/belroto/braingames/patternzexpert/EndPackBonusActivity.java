/*
 * Dialog-like screen that plays the coins sound and shows the finished pack's name and bonus
 * amount. When OK is tapped it reports back through its result.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.game.SoundManager;

/**
 * Shows the end-of-pack bonus of the "pack" extra (remote config, keys in
 * MainActivity.endPackBonusKeys). OK returns "choix" "endpack_bonus", which the caller credits.
 */
public class EndPackBonusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the window does not dismiss it; OK sets the result before finishing.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_end_pack_bonus);
        String pack = getIntent().getStringExtra("pack");
        // The pack key selects the remote config key, and the value is read as a long and narrowed
        // to int for display.
        long bonus = FirebaseRemoteConfig.getInstance().getLong(MainActivity.endPackBonusKeys.get(pack));
        // The label is looked up by resource name, so pack "g4" reads the string "g4_label".
        String packLabel = getString(getResources().getIdentifier(pack + "_label", "string", getPackageName()));
        SoundManager.getInstance().play("coins");

        ((TextView) findViewById(R.id.endPackTitle)).setText(getString(R.string.endpack_bonus_title, packLabel.toUpperCase()));
        ((TextView) findViewById(R.id.endPackValue)).setText(getString(R.string.bonus_value, (int) bonus));
        findViewById(R.id.endPackButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("choix", "endpack_bonus");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
