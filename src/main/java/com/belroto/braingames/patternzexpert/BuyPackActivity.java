/*
 * Sells one pack in two ways: with coins, at a price read from remote config when the screen
 * opens, or by store purchase through a BillingFragment bound to the pack code. Both paths end in
 * completePurchase, which writes the PACK_INFO status through DaoPackInfo and finishes with a
 * result. The coin path first debits the user's row, rereading the user on each click so the
 * stored balance is the one checked.
 */
package com.belroto.braingames.patternzexpert;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.PackStatut;
import com.belroto.braingames.db.User;

/**
 * Buys the pack of the "pack" extra with coins, at the remote-config price named by
 * MainActivity.buyCoinKeys, or through BillingFragment "PACK". Returns "choix" "buy_pack" with
 * codePack, statut and nb_coins.
 */
public class BuyPackActivity extends BaseActivity {

    String packCode;
    int price;
    DaoUser userDao;
    User user;
    BillingFragment billingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pack);
        packCode = getIntent().getStringExtra("pack");
        // Read once in onCreate, so the price charged and returned is the one shown, even if
        // remote config changes later.
        price = (int) FirebaseRemoteConfig.getInstance().getLong(MainActivity.buyCoinKeys.get(packCode));
        userDao = CheckoutApplication.fromActivity(this).daoUser;
        user = userDao.getUser();

        // Looks up a string resource named after the pack code plus "_label". getIdentifier gives
        // 0 when no such resource exists, and getString then throws.
        String packLabel = getString(getResources().getIdentifier(packCode + "_label", "string", getPackageName()));
        ((TextView) findViewById(R.id.buyPackTitle)).setText(getString(R.string.buy_pack_title, packLabel.toUpperCase()));
        ((TextView) findViewById(R.id.buyPackCoins)).setText(getString(R.string.buy_pack_with_coins, price));
        ((TextView) findViewById(R.id.buyPackYouHave)).setText(getString(R.string.you_have_diamonds, user.getCoins()));

        billingFragment = BillingFragment.newInstance("PACK", packCode);
        getSupportFragmentManager().beginTransaction().add(billingFragment, "billingFragment").commit();

        findViewById(R.id.buyPackCoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user = userDao.getUser();
                // Too few coins: the shop opens instead.
                if (user.getCoins() < price) {
                    startActivity(new Intent(BuyPackActivity.this, ShopActivity.class));
                    return;
                }
                ContentValues values = new ContentValues();
                // Debits the price; for example, 250 coins at a price of 100 leave 150. The check
                // above returns first when coins are short, so the balance stays at zero or more.
                values.put("COINS", user.getCoins() - price);
                // merge is false, so DATE_MAJ is stamped, and the user field is refreshed with the
                // stored row.
                user = userDao.updateUser(user.getId(), values, false);
                completePurchase(packCode, PackStatut.COINS.getValue());
            }
        });
        findViewById(R.id.buyPackReal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingResult = true;
                billingFragment.buy(packCode);
            }
        });
    }

    /**
     * Stores the pack's new status and returns it to the caller, whose drawer saves and syncs it.
     */
    public void completePurchase(String code, int statut) {
        ContentValues values = new ContentValues();
        values.put("STATUT", statut);
        CheckoutApplication.fromActivity(this).daoPackInfo.updatePackInfo(code, values);
        Intent data = new Intent();
        data.putExtra("choix", "buy_pack");
        data.putExtra("codePack", code);
        data.putExtra("statut", statut);
        // Only a coin purchase reports the price spent; a store purchase reports 0.
        data.putExtra("nb_coins", statut == PackStatut.COINS.getValue() ? price : 0);
        setResult(RESULT_OK, data);
        finish();
    }
}
