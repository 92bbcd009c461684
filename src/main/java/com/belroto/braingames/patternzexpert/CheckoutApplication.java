/*
 * Builds the four database DAOs once at startup over one shared DatabaseHelper. It keeps them and
 * the session flags in public fields, which screens reach through fromActivity. The billing client
 * is created on the first getCheckout call and reused on every call after that.
 */
package com.belroto.braingames.patternzexpert;

import android.app.Activity;
import android.app.Application;

import com.belroto.braingames.db.DaoGame;
import com.belroto.braingames.db.DaoLevel;
import com.belroto.braingames.db.DaoPackInfo;
import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.DatabaseHelper;

import org.solovyev.android.checkout.Billing;

/**
 * The application: holds the DAOs every screen shares, the billing client and the session flags.
 */
public class CheckoutApplication extends Application {
    /**
     * The billing configuration reads this field each time it asks for the public key, so whatever
     * value is assigned before that request is the one used.
     */
    public static String billingKey = "";

    public DaoUser daoUser;
    public DaoGame daoGame;
    public DaoLevel daoLevel;
    public DaoPackInfo daoPackInfo;
    /** Sign-in may be prompted on start; cleared by sign-out or a failed sign-in. */
    public boolean ready = true;
    public boolean billingReady;
    public boolean trackingEnabled = true;

    private Billing billing;

    /**
     * The cast succeeds only when this class is the application the activity runs under.
     */
    public static CheckoutApplication fromActivity(Activity activity) {
        return (CheckoutApplication) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper helper = new DatabaseHelper(this);
        daoUser = new DaoUser(helper);
        daoGame = new DaoGame(helper);
        daoLevel = new DaoLevel(helper);
        daoPackInfo = new DaoPackInfo(helper);
    }

    public Billing getCheckout() {
        if (billing == null) {
            billing = new Billing(this, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return billingKey;
                }
            });
        }
        return billing;
    }
}
