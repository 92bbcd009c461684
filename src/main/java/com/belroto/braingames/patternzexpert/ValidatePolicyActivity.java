/*
 * Shows the ads consent text and returns the choice to the caller in the "choix" extra, as
 * "accept_policy" or "deny_policy". Both choices return RESULT_OK, so the caller must read the
 * extra.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class ValidatePolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // si l'activité est lancée par le bouton du drawer, la popup est cancellable
        Intent i = getIntent(); // gets the previously created intent
        String mode = i.getStringExtra("mode");
        // Unless it is opened from the drawer, touching outside does not close it, so the user has
        // to choose.
        if (!"drawer".equals(mode)) {
            setFinishOnTouchOutside(false);
        }
        setContentView(R.layout.activity_validate_policy);

        TextView buttonOk = findViewById(R.id.buttonOk);
        TextView buttonRefuser = findViewById(R.id.buttonRefuser);
        TextView termsOfService = findViewById(R.id.messageTermsOfService);

        // Html.fromHtml renders the markup in the consent string.
        termsOfService.setText(Html.fromHtml(getString(R.string.adsConsentText)));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("choix", "accept_policy");
                // Each button sets the inherited awaitingResult before finishing.
                awaitingResult = true;
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        buttonRefuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("choix", "deny_policy");
                awaitingResult = true;
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

}
