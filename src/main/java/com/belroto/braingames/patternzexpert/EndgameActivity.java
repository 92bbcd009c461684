package com.belroto.braingames.patternzexpert;

import android.os.Bundle;
import android.view.View;

/**
 * Shown when every genius and relax pack is finished; OK closes it.
 */
public class EndgameActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endgame);
        findViewById(R.id.endgameButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
