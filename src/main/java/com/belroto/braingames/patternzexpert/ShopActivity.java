/*
 * Runs the coin shop, which offers three coin packs bought through a billing fragment and a
 * rewarded ad whose coin reward comes from remote config. On creation it reads the user from the
 * DAO, fills the labels, starts the billing, sign-in and ad fragments in one transaction and wires
 * the click handlers, which log analytics events before acting. grantCoins updates the database
 * first, then the displayed count, then the sign-in fragment's local save and its pushed coins
 * field. It relies on onCreate having set user, adCoinsReward and signInFragment.
 */
package com.belroto.braingames.patternzexpert;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.game.PrefsHelper;

import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.User;

public class ShopActivity extends BaseActivity {

    TextView coins1Price;
    TextView coins2Price;
    TextView coins3Price;
    TextView currentStarNb;
    DaoUser userDao;
    User user;
    BillingFragment billingFragment;
    AdFragment adsFragment;
    GamesSignInFragment signInFragment;
    ProgressBar adProgressBar;
    /**
     * Coins granted for a watched ad, read once in onCreate from remote config and reused for the
     * label, the click event and grantCoins.
     */
    long adCoinsReward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        userDao = CheckoutApplication.fromActivity(this).daoUser;
        // user holds the current row and is replaced by the result of each update in grantCoins,
        // so refreshStarNb reads the updated count.
        user = userDao.getUser();

        // Buttons
        LinearLayout buy1 = findViewById(R.id.coins1);
        LinearLayout buy2 = findViewById(R.id.coins2);
        LinearLayout buy3 = findViewById(R.id.coins3);
        LinearLayout watchAd = findViewById(R.id.watchAd);

        adProgressBar = findViewById(R.id.progress_bar_ad);

        // Sets to "Shop" buttons amounts of coins
        TextView shop_coins1 = findViewById(R.id.shop_coins1);
        TextView shop_coins2 = findViewById(R.id.shop_coins2);
        TextView shop_coins3 = findViewById(R.id.shop_coins3);
        // The pack sizes 20, 35 and 80 also appear in the click analytics and in grantCoins;
        // changing only one place makes the label, the logged value and the granted amount
        // disagree.
        shop_coins1.setText(getString(R.string.shop_nb_coins1, 20));
        shop_coins2.setText(getString(R.string.shop_nb_coins2, 35));
        shop_coins3.setText(getString(R.string.shop_nb_coins3, 80));

        // Sets to "Ads" button amount of coins
        TextView watch_ad_nb_coins = findViewById(R.id.watch_ad_nb_coins);
        adCoinsReward = FirebaseRemoteConfig.getInstance().getLong("SHOP_WATCHAD_NB_COINS");
        watch_ad_nb_coins.setText(getString(R.string.watch_ad_nb_coins, adCoinsReward));

        coins1Price = findViewById(R.id.coins1_price);
        coins2Price = findViewById(R.id.coins2_price);
        coins3Price = findViewById(R.id.coins3_price);
        currentStarNb = findViewById(R.id.currentStarNb);

        refreshStarNb();

        // gère les fragments (billing,) à démarrer en fond
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        billingFragment = BillingFragment.newInstance("COINS", null);
        transaction.add(billingFragment, "billingFragment");
        signInFragment = new GamesSignInFragment();
        transaction.add(signInFragment, "signInFragment");
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // creates ads fragment
        adsFragment = AdFragment.newInstance("shop", remoteConfig.getBoolean("ADS_KEYWORDS_ENABLE"), remoteConfig.getString("ADS_KEYWORDS"));
        transaction.add(adsFragment, "adsFragment");

        transaction.commit();

        // Ads button
// Log the number of times the ad button is clicked
        watchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putLong("value", adCoinsReward);
                analytics.logEvent("shop_click_ads", params);
                // Code to show an ad goes in this block
                if (adsFragment.isRewardedLoaded()) {// Log the number of times an ad is launched
                    params.putString("item_name", "coins");
                    analytics.logEvent("launch_ad", params);
                    adsFragment.showRewardedAd("shop");

                } else {
                    analytics.logEvent("shop_loadad_error", null);
                    // The message separates having no network from a failed load while online.
                    String error = PrefsHelper.isNetworkAvailable(ShopActivity.this) ? getString(R.string.errorLoadVideo) : getString(R.string.errorLoadVideoNoInternet);
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        });


        // Coins Purchases Buttons
        buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log the number of times the buy button is clicked
                Bundle params = new Bundle();
                params.putInt("value", 20);
                analytics.logEvent("shop_click_buy", params);

                // When MainActivity.extraDebugMode is set, Play Billing's static test product is bought
                // instead of a real pack. awaitingResult is then left untouched.
                if(MainActivity.extraDebugMode){
                    billingFragment.buy("android.test.purchased");
                } else {
                    awaitingResult = true;
                    billingFragment.buy("star1");
                }
            }
        });

        // Coins Purchases Buttons
        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log the number of times the buy button is clicked
                Bundle params = new Bundle();
                params.putInt("value", 35);
                analytics.logEvent("shop_click_buy", params);

                if(MainActivity.extraDebugMode){
                    billingFragment.buy("android.test.purchased");
                } else {
                    awaitingResult = true;
                    billingFragment.buy("star2");
                }
            }
        });

        // Coins Purchases Buttons
        buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log the number of times the buy button is clicked
                Bundle params = new Bundle();
                params.putInt("value", 80);
                analytics.logEvent("shop_click_buy", params);

                if(MainActivity.extraDebugMode){
                    billingFragment.buy("android.test.purchased");
                } else {
                    awaitingResult = true;
                    billingFragment.buy("star3");
                }
            }
        });

    }

    /**
     * Maps the type to a coin amount: the three pack types give 20, 35 or 80, and type_ad gives
     * the remote config reward. Any other type, including type_invite, adds 0 coins but still runs
     * the update, save and toast below. Example: with 15 coins, type_coins2 stores 50 and puts 50
     * in the save.
     */
    public void grantCoins(String type){
        String name = "buy_coins";
        int increaseCoins = 0;
        switch (type){
            case "type_coins1":{
                increaseCoins = 20;
                break;
            }
            case "type_coins2":{
                increaseCoins = 35;
                break;
            }
            case "type_coins3":{
                increaseCoins = 80;
                break;
            }
            case "type_ad":{
                // The long reward is cast to int, keeping only its low 32 bits.
                increaseCoins = (int)adCoinsReward;
                name = "ads_coins";
                break;
            }
        }

        ContentValues userToUpdate = new ContentValues();
        // The new total is computed from the cached user row, not re-read from the database.
        userToUpdate.put("COINS", user.getCoins() + increaseCoins);

        // Only type_invite sets the invited flag, and it does so while writing back an unchanged
        // coin total.
        if(type.equals("type_invite")){
            userToUpdate.put("FRIENDS_INVITED", true);
        }

        // The returned User replaces the cached one, so the display, save and toast below all read
        // the stored total.
        user = userDao.updateUser(user.getId(), userToUpdate, false);

        refreshStarNb();

        // Sauvegarde la nouvelle donnée dans la sauvegarde du jeu
        signInFragment.localSave.setCoins(user.getCoins());
        signInFragment.pushSaveField("coins");

        // Affiche le toast
        Toast.makeText(getApplicationContext(), getString(R.string.coins_purchase_success, user.getCoins()), Toast.LENGTH_LONG).show();

        // Log the number of time the coins are increased  (+20 Diamants for example)
        Bundle purchaseNew = new Bundle();
        purchaseNew.putString("item_name", name);
        purchaseNew.putInt("value", increaseCoins);
        analytics.logEvent("earn_virtual_currency", purchaseNew);// Log the current number of diamonds

        // The diamond count is set as a string user property, separate from the per-grant event
        // logged above.
        Bundle varParams = new Bundle();
        varParams.putString("diamants", String.valueOf(user.getCoins()));
        analytics.setUserProperties(varParams);
    }

    /**
     * Reads the cached user, so it must run after user is set or replaced.
     */
    private void refreshStarNb() {
        String text = getString(R.string.you_have_diamonds, user.getCoins());
        currentStarNb.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
