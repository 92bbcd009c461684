/*
 * Shows a received bonus on a screen that ignores touches outside it, playing the coin sound in
 * onCreate. Pressing OK returns the bonus type and amount unchanged.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.game.SoundManager;

/**
 * Shows the bonus given by INTENT_TYPE_BONUS_KEY (bonus_daily, bonus_retention or bonus_cadeau)
 * and INTENT_VALUE_BONUS_KEY (coins). OK returns "choix" "bonus" with both extras, which the
 * caller credits.
 */
public class BonusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_bonus);
        final String bonusType = getIntent().getStringExtra("INTENT_TYPE_BONUS_KEY");
        // A missing value defaults to 0, which is then shown and returned as is.
        final int bonusValue = getIntent().getIntExtra("INTENT_VALUE_BONUS_KEY", 0);
        SoundManager.getInstance().play("coins");

        // Any type other than daily or retention, including null, gets the gift title.
        int title = R.string.bonus_cadeau_title;
        if ("bonus_daily".equals(bonusType)) {
            title = R.string.bonus_daily_title;
        } else if ("bonus_retention".equals(bonusType)) {
            title = R.string.bonus_retention_title;
        }
        ((TextView) findViewById(R.id.bonusTitle)).setText(title);
        ((TextView) findViewById(R.id.bonusValue)).setText(getString(R.string.bonus_value, bonusValue));
        findViewById(R.id.bonusButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are copied from the launching intent so the caller knows what to
                // credit. This screen writes nothing to the database itself.
                Intent data = new Intent();
                data.putExtra("choix", "bonus");
                data.putExtra("INTENT_TYPE_BONUS_KEY", bonusType);
                data.putExtra("INTENT_VALUE_BONUS_KEY", bonusValue);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
