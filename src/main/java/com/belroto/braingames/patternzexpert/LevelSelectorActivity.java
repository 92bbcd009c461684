/*
 * Lists the levels of one pack as a grid and unlocks those up to the level that stored progress
 * says to play next. The pack key and mode arrive as intent extras; the pack's LevelConfig gives
 * the level count and the title string. refreshLevels rebuilds the grid from the database on
 * creation and on every resume, so progress shows on return from a game. Tapping an unlocked level
 * starts MainActivity with the mode, pack and 1-based level, and logs a select_content analytics
 * event.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.braingames.db.DaoGame;

import adapters.LevelAdapter;

import app.game.SoundManager;

import levels.LevelConfig;

import java.text.NumberFormat;

public class LevelSelectorActivity extends NavigationDrawerActivity {

    /**
     * One grid cell: its localized number text, whether it can be played, and whether it is the
     * level to play next.
     */
    public class LevelItem {
        public String label;
        public boolean unlocked;
        public boolean current;

        public LevelItem(String label, boolean unlocked, boolean current) {
            this.label = label;
            this.unlocked = unlocked;
            this.current = current;
        }
    }

    GridView levelGrid;
    String packName, mode;
    int levelCount;
    TextView packTitle;
    String title;
    DaoGame dao;
    LevelItem[] levels;
    LevelConfig info;
    boolean packFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupToolbar();

        Intent intent = getIntent();

        mode = intent.getStringExtra("mode");
        packName = intent.getStringExtra("pack");

        LinearLayout rootView = findViewById(R.id.layout_squelette);
        rootView.setBackgroundResource(R.drawable.fond_appli_general);

        super.setupNavigationDrawer();
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_level_selector);

        stub.inflate();

        showBanner(false);

        info = LevelConfig.forKey(packName);

        levelCount = info.limit;

        // The title is found by name: a pack id p needs a string resource named p_label. If none
        // exists, getIdentifier returns 0 and getString throws.
        int packLabelId = getResources().getIdentifier(info.id + "_label", "string",
                getPackageName());
        String packLabel = getResources().getString(packLabelId).toUpperCase();
        title = getString(R.string.packLabelSelector, packLabel);

        dao = CheckoutApplication.fromActivity(this).daoGame;

        refreshLevels();

        ImageView home = findViewById(R.id.icon_home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent(LevelSelectorActivity.this, HomeActivity.class);
                startActivity(data);
                // finishAffinity also closes the activities below this one that share its
                // affinity, so Back does not return here.
                LevelSelectorActivity.this.finishAffinity();
            }
        });
    }

    private void refreshLevels() {
        // Both values are 1-based levels, compared against i + 1 below.
        int latestLevel = dao.getLevelToPlay(info);
        int finishedLevel = dao.getLastFinishedGameLevel(info);
        if (finishedLevel == info.limit) {
            packFinished = true;
        } else {
            packFinished = false;
        }
        // The flag raises latestLevel so every level up to 100000 unlocks.
        if (MainActivity.unlockAllLevels) {
            latestLevel = 100000;
        }

        levels = new LevelItem[levelCount];

        for (int i = 0; i < levelCount; i++) {
            // A level is current when it is the one to play and not yet finished. Example:
            // latestLevel 4 and finishedLevel 3 mark level 4; in a finished 20-level pack where
            // both are 20, nothing is marked.
            levels[i] = new LevelItem(NumberFormat.getInstance().format(i + 1), i + 1 <= latestLevel,
                    (i + 1 == latestLevel && i + 1 != finishedLevel));
        }
        packTitle = findViewById(R.id.packTitle);
        packTitle.setText(title);
        levelGrid = findViewById(R.id.gridLevels);
        levelGrid.setAdapter(new LevelAdapter(this, levels, mode));
        // Selects position latestLevel - 10, so latestLevel 15 selects position 5, and levels
        // below 10 clamp to 0.
        levelGrid.setSelection(Math.max(0, latestLevel - 10));

        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (levels[position].unlocked) {
                    SoundManager.getInstance().play("select");
                    view.setSelected(true);
                    // Grid positions are 0-based, while levels are 1-based.
                    int realLevel = position + 1;
                    Intent data = new Intent(LevelSelectorActivity.this, MainActivity.class);
                    data.putExtra("mode", mode);
                    data.putExtra("pack", packName);
                    data.putExtra("realLevel", realLevel);
                    Bundle params = new Bundle();
                    params.putString("content_type", "level_"
                            + packName);
                    params.putString("item_id",
                            String.valueOf(realLevel));
                    BaseActivity.analytics.logEvent("select_content", params);
                    startActivity(data);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads progress after a game; on first start this runs right after the call in
        // onCreate.
        refreshLevels();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
