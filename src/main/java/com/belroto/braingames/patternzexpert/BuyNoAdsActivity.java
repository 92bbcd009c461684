/*
 * Offers four no-ads products through a BillingFragment added without a container. Each button
 * starts a purchase for its own product id after setting awaitingResult. completePurchase then
 * writes the pro flag through DaoUser, adding a coin reward for a new purchase, and finishes with
 * a result for the caller.
 */
package com.belroto.braingames.patternzexpert;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.User;

/**
 * The four no-ads products through BillingFragment "NO_ADS"; their prices go in coffee1Price to
 * coffee4Price.
 */
public class BuyNoAdsActivity extends BaseActivity {

    TextView coffee1Price;
    TextView coffee2Price;
    TextView coffee3Price;
    TextView coffee4Price;
    BillingFragment billingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_no_ads);
        coffee1Price = findViewById(R.id.coffee1Price);
        coffee2Price = findViewById(R.id.coffee2Price);
        coffee3Price = findViewById(R.id.coffee3Price);
        coffee4Price = findViewById(R.id.coffee4Price);

        billingFragment = BillingFragment.newInstance("NO_ADS", null);
        // Added under a tag and without a view container, so the fragment has no place in the
        // layout.
        getSupportFragmentManager().beginTransaction().add(billingFragment, "billingFragment").commit();

        setBuyListener(R.id.coffee1, "no_ads");
        setBuyListener(R.id.coffee2, "no_ads2");
        setBuyListener(R.id.coffee3, "no_ads3");
        setBuyListener(R.id.coffee4, "no_ads4");
    }

    private void setBuyListener(int viewId, final String sku) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited awaitingResult flag is set before buying, so it is already true
                // while the billing flow runs.
                awaitingResult = true;
                billingFragment.buy(sku);
            }
        });
    }

    /**
     * Sets the pro version. A purchase just made (real) also grants the 100 coins the drawer
     * logs for "buy_no_ads_real"; an owned purchase found in the inventory returns "buy_no_ads".
     */
    public void completePurchase(boolean real) {
        DaoUser userDao = CheckoutApplication.fromActivity(this).daoUser;
        // Requires an existing USER row, since getUser returns null before createUser.
        User user = userDao.getUser();
        ContentValues values = new ContentValues();
        values.put("PRO_VERSION", true);
        if (real) {
            // Adds to the coins just read; for example, 40 stored gives 140.
            values.put("COINS", user.getCoins() + 100);
        }
        // merge is false, so DATE_MAJ is stamped now.
        userDao.updateUser(user.getId(), values, false);
        Intent data = new Intent();
        // The choix value tells the caller whether the purchase was new or found already owned.
        data.putExtra("choix", real ? "buy_no_ads_real" : "buy_no_ads");
        setResult(RESULT_OK, data);
        finish();
    }
}
