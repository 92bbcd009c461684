/*
 * Lists the six packs of one mode as rows showing name, progress and state; the mode is genius
 * unless the "mode" extra is "relax". The rows are rebuilt on every resume from stored pack info
 * and finished levels. Tapping an open pack launches the level selector with the mode and pack.
 * Tapping a closed pack launches the purchase screen, and a "buy_pack" result opens the pack named
 * in its "codePack" extra.
 */
package com.belroto.braingames.patternzexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroto.braingames.db.PackInfo;
import com.belroto.braingames.db.PackStatut;

import app.game.SoundManager;
import levels.LevelConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The packs of the mode given by the "mode" extra. An open pack goes to LevelSelectorActivity, a
 * pack still to buy goes to BuyPackActivity, whose "buy_pack" result then opens the bought pack.
 */
public class PacksActivity extends NavigationDrawerActivity {

    public static final String[] geniusPacks = {"g1", "g2", "g3", "g4", "g5", "g6"};
    public static final String[] relaxPacks = {"r1", "r2", "r3", "r4", "r5", "r6"};
    // The first packs of the game, and the packs added after them.
    public static final List<String> PACK_KEYS = Arrays.asList("g1", "g2", "g3", "r1", "r2", "r3", "r4");
    /**
     * Together with PACK_KEYS, this list covers the same twelve keys as geniusPacks and
     * relaxPacks.
     */
    public static final List<String> EXTRA_PACK_KEYS = Arrays.asList("g4", "g5", "g6", "r5", "r6");

    String mode;
    LinearLayout packList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupToolbar();
        mode = getIntent().getStringExtra("mode");

        LinearLayout rootView = findViewById(R.id.layout_squelette);
        rootView.setBackgroundResource(R.drawable.fond_appli_general);
        super.setupNavigationDrawer();
        // packList sits inside this stub's layout, so it can be found only after inflate.
        ViewStub stub = findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.content_packs);
        stub.inflate();
        packList = findViewById(R.id.packList);
        showBanner(false);
    }

    /**
     * The first pack of a mode is free (home starts it before any game); the others open once
     * bought, with coins or through billing.
     */
    static boolean isOpen(String[] packs, String key, PackInfo info) {
        // Example: with relaxPacks, "r1" is open even with no stored info, while "r3" with null
        // info, or with status NON_ACHETE, is closed.
        return packs[0].equals(key) || (info != null && info.getStatut() != PackStatut.NON_ACHETE.getValue());
    }

    private void refreshPacks() {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        packList.removeAllViews();
        Map<String, PackInfo> infos = packInfoDao.getAllPackInfo();
        // Any other mode, including a missing extra, falls back to the genius packs.
        String[] packs = "relax".equals(mode) ? relaxPacks : geniusPacks;
        for (final String key : packs) {
            final LevelConfig config = LevelConfig.forKey(key);
            final boolean open = isOpen(packs, key, infos.get(key));
            // The row shows this count against config.limit. Reaching the limit marks an open pack
            // finished, while a closed pack shows as to buy whatever its progress.
            int finished = gameDao.getLastFinishedGameLevel(config);
            View row = getLayoutInflater().inflate(R.layout.item_pack, packList, false);
            ((TextView) row.findViewById(R.id.packName)).setText(getString(getResources()
                    .getIdentifier(key + "_label", "string", getPackageName())).toUpperCase());
            ((TextView) row.findViewById(R.id.packProgress)).setText(getString(R.string.pack_progress, finished, config.limit));
            ((TextView) row.findViewById(R.id.packState)).setText(!open ? R.string.pack_to_buy
                    : finished == config.limit ? R.string.pack_finished : R.string.pack_open);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().play("select");
                    if (open) {
                        openPack(key);
                    } else {
                        Intent intent = new Intent(PacksActivity.this, BuyPackActivity.class);
                        intent.putExtra("pack", key);
                        // Request code 8 is not checked on return; only the "choix" extra decides
                        // what happens.
                        startActivityForResult(intent, 8);
                    }
                }
            });
            packList.addView(row);
        }
    }

    private void openPack(String key) {
        Intent intent = new Intent(this, LevelSelectorActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("pack", key);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked either, so any returned data with choix "buy_pack" opens the
        // pack.
        if (data != null && "buy_pack".equals(data.getStringExtra("choix"))) {
            openPack(data.getStringExtra("codePack"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the states are redrawn after a purchase or after
        // levels played in the selector.
        refreshPacks();
    }
}
