/*
 * Runs in-app billing for one host screen through the Checkout library, with the product group
 * chosen by the type argument: one pack SKU for PACK, three consumable star SKUs for COINS, four
 * ad-removal SKUs for NO_ADS. onAttach builds the UI checkout, then onCreate reads the arguments,
 * builds the SKU list, starts checkout and loads the inventory. InventoryListener fills the host's
 * price labels, caches owned purchases and syncs local records, while buy starts purchase flows
 * whose results PurchaseCallback hands to the host activity. Coin purchases are consumed after
 * granting and the inventory is reloaded so they can be bought again; onDestroy stops checkout.
 */
package com.belroto.braingames.patternzexpert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belroto.braingames.db.DaoPackInfo;
import com.belroto.braingames.db.DaoUser;
import com.belroto.braingames.db.PackInfo;
import com.belroto.braingames.db.PackStatut;
import com.belroto.braingames.db.User;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.IntentStarter;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;
import org.solovyev.android.checkout.UiCheckout;

public class BillingFragment extends Fragment {

    /**
     * Determines what product(s) the current fragment purchases.
     */
    public String type;
    /**
     * Pack SKU; only the PACK type uses it.
     */
    public String packCode;

    /**
     * Assigned in onAttach, which runs before onCreate calls start on it.
     */
    @NonNull
    private UiCheckout checkout;
    @Nullable
    private Inventory inventory;
    /**
     * In-app product set from the latest inventory load; null until the first load completes.
     */
    private Inventory.Product products;
    private InventoryListener inventoryListener;
    /**
     * Owned purchase for the SKU about to be bought; buy starts a flow only while this is null,
     * and PurchaseCallback.onSuccess resets it.
     */
    private Purchase selectedPurchase;
    /**
     * Coin purchases still owned at the last inventory load; a successful consume clears all
     * three.
     */
    private Purchase coins1Purchase;
    private Purchase coins2Purchase;
    private Purchase coins3Purchase;
    /**
     * Owned ad-removal purchases, filled by onLoaded outside debug mode; buy copies the matching
     * one into selectedPurchase.
     */
    private Purchase noAdsPurchase;
    private Purchase noAds2Purchase;
    private Purchase noAds3Purchase;
    private Purchase noAds4Purchase;


    public PurchaseCallback purchaseCallback;
    public DaoUser daoUser;
    public DaoPackInfo daoPackInfo;

    public String tag = "BillingFragment";

    /**
     * SKUs whose details each inventory request loads, built once in onCreate from type.
     */
    List<String> skus;

    /**
     * Stores both values in the argument bundle so they survive fragment re-creation; onCreate
     * reads them back through readArguments.
     */
    public static BillingFragment newInstance(String type,String packCode) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("packCode",packCode);
        final BillingFragment fragment = new BillingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null arguments leave type and packCode unchanged.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            type = arguments.getString("type");
            packCode = arguments.getString("packCode");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets checkout complete a purchase flow it launched through IntentSenderStarter.
        checkout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        // The host's application must be a CheckoutApplication; its shared Checkout is wrapped in
        // a UI checkout that launches billing screens through this fragment.
        super.onAttach(context);
        final CheckoutApplication application = CheckoutApplication.fromActivity((Activity) context);
        checkout = Checkout.forUi(new IntentSenderStarter(this), this, application.getCheckout());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(getArguments());

        // Example: type COINS gives [star1, star2, star3]; in extra debug mode the test SKU is
        // appended, giving four entries.
        skus = new ArrayList<>();
        switch (type){
            case "PACK":
                skus.add(packCode); break;
            case "COINS":
                skus.add("star1");
                skus.add("star2");
                skus.add("star3");
                break;
            case "NO_ADS":
                skus.add("no_ads");
                skus.add("no_ads2");
                skus.add("no_ads3");
                skus.add("no_ads4");
                break;
        }
        if(MainActivity.extraDebugMode){
            skus.add("android.test.purchased");
        }

        // Both DAOs must be set before loadInventory, since onLoaded reads them.
        daoUser = CheckoutApplication.fromActivity(getActivity()).daoUser;
        daoPackInfo = CheckoutApplication.fromActivity(getActivity()).daoPackInfo;
        // Checkout is started before the inventory is made and loaded, and both listeners are
        // created before loadInventory hands inventoryListener to it.
        checkout.start();
        inventory = checkout.makeInventory();
        inventoryListener = new InventoryListener();
        purchaseCallback = new PurchaseCallback();
        loadInventory();
    }

    @Override
    public void onDestroy() {
        // Pairs with the start call in onCreate.
        checkout.stop();

        super.onDestroy();
    }

    /**
     * Receives a completed purchase from a flow started by buy and dispatches on type, casting the
     * host activity to the screen that type belongs to: BuyPackActivity for PACK, ShopActivity for
     * COINS, BuyNoAdsActivity for NO_ADS.
     */
    private class PurchaseCallback extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@NonNull Purchase purchase) {
            selectedPurchase = null;
            FragmentActivity activity = getActivity();

            switch (type){
                case "PACK":
                    ((BuyPackActivity) activity).completePurchase(purchase.sku,PackStatut.ACHAT.getValue()); break;
                case "COINS":
                    ShopActivity shopActivity = (ShopActivity) activity;
                    // Maps star1, star2 and star3 to grant keys type_coins1, type_coins2 and
                    // type_coins3; the debug test SKU also grants type_coins1, and any other SKU
                    // grants nothing but is still consumed.
                    if (purchase.sku
                            .equals("star1")) {
                        shopActivity.grantCoins("type_coins1");
                    } else if (purchase.sku
                            .equals("star2")) {
                        shopActivity.grantCoins("type_coins2");
                    } else if (purchase.sku
                            .equals("star3")) {
                        shopActivity.grantCoins("type_coins3");
                    }


                    if(purchase.sku.equals("android.test.purchased")){
                        shopActivity.grantCoins("type_coins1");
                    }
                    // Consume the purchase to allows purchase next time
                    consume(purchase);
                    //for updating the inventory list
                    loadInventory();
                    break;
                // Passes true here, while onLoaded passes false when it finds an owned ad-removal
                // SKU for a user who is not yet pro.
                case "NO_ADS":
                    ((BuyNoAdsActivity) activity).completePurchase(true);
                    break;
            }


        }

        @Override
        public void onError(int response, @NonNull Exception e) {
            super.onError(response, e);
        }
    }

    /**
     * Starts a purchase flow for sku unless an owned purchase is already held in selectedPurchase.
     * Pack codes g2–g6 and r2–r6 use the value left by the PACK inventory load, and ad-removal
     * SKUs first copy their cached purchase. An IllegalArgumentException from startPurchaseFlow is
     * recorded in Crashlytics instead of propagating; SKUs not listed do nothing.
     */
    public void buy(final String sku) {

        switch (sku) {
            case "g2":
            case "g3":
            case "g4":
            case "g5":
            case "g6":
            case "r2":
            case "r3":
            case "r4":
            case "r5":
            case "r6":
            case "no_ads":
            case "no_ads2":
            case "no_ads3":
            case "no_ads4":

                if ("no_ads".equals(sku)) {
                    selectedPurchase = noAdsPurchase;
                }
                if ("no_ads2".equals(sku)) {
                    selectedPurchase = noAds2Purchase;
                }
                if ("no_ads3".equals(sku)) {
                    selectedPurchase = noAds3Purchase;
                }
                if ("no_ads4".equals(sku)) {
                    selectedPurchase = noAds4Purchase;
                }
                // Example: if the last load found no_ads2 owned, buy("no_ads2") sets
                // selectedPurchase to it and no flow starts; if none was found the field stays
                // null and the flow opens.
                if (selectedPurchase == null) {
                    try {
                        checkout.startPurchaseFlow("inapp", sku, null, purchaseCallback);
                    } catch (IllegalArgumentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            break;
            case "android.test.purchased":
            case "star1":
            case "star2":
            case "star3":
                if (sku == "star1") {
                    selectedPurchase = coins1Purchase;
                }
                if (sku == "star2") {
                    selectedPurchase = coins2Purchase;
                }
                if (sku == "star3") {
                    selectedPurchase = coins3Purchase;
                }
                // Same rule as the group above: a flow opens only while selectedPurchase is null.
                if (selectedPurchase == null) {
                    try {
                        checkout.startPurchaseFlow("inapp", sku, null, purchaseCallback);
                    } catch (IllegalArgumentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            break;
        }
    }

    /**
     * Requests all purchases plus in-app details for the skus list; the result arrives later in
     * InventoryListener.onLoaded. Runs from onCreate and again after each coin purchase.
     */
    public void loadInventory() {
        final Inventory.Request request = Inventory.Request.create();
        request.loadAllPurchases();
        request.loadSkus("inapp",skus);
        checkout.loadInventory(request, inventoryListener);
    }

    /**
     * Applies a loaded inventory to the host screen according to type.
     */
    private class InventoryListener implements Inventory.Callback {
        @Override
        public void onLoaded(@NonNull Inventory.Products result) {

            products = result.get("inapp");
            // When in-app billing is unsupported only a toast is shown, and no prices or purchases
            // are read.
            if (!products.supported) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.billing_not_supported,Toast.LENGTH_LONG).show();
            } else {

                FragmentActivity activity = getActivity();

                switch (type){

                    case "PACK":

                        BuyPackActivity buyPackActivity = (BuyPackActivity) activity;

                        // Local record whose stored status is compared with what the store
                        // reports.
                        PackInfo pack = daoPackInfo.getPackInfo(packCode);

                        // Checks if the user owns the pack -> purchased
                        selectedPurchase = products.getPurchaseInState(packCode,Purchase.State.PURCHASED);
                        // When the store reports the pack owned but the stored status differs from
                        // ACHAT, the host is told to record ACHAT.
                        if(products.isPurchased(packCode)){ //You own this pack
                            if(pack.getStatut() != PackStatut.ACHAT.getValue()){
                                //Have to refresh the stored pack status
                                int newStatut = PackStatut.ACHAT.getValue();

                                buyPackActivity.completePurchase(packCode,newStatut);

                            }
                        }
                        break;
                    case "COINS":

                        //For test purpose
                        if (MainActivity.extraDebugMode) {
                            // In debug mode the test SKU fills the first coin slot instead of
                            // star1.
                            coins1Purchase = products.getPurchaseInState("android.test.purchased",Purchase.State.PURCHASED);
                        } else {
                            coins1Purchase = products.getPurchaseInState("star1",Purchase.State.PURCHASED);
                        }
                        coins2Purchase = products.getPurchaseInState("star2",Purchase.State.PURCHASED);
                        coins3Purchase = products.getPurchaseInState("star3",Purchase.State.PURCHASED);

                        //Consume purchased coins for new purchase next time
                        if(coins1Purchase != null) {
                            // Each coin purchase still owned is consumed so its SKU can be bought
                            // again.
                            consume(coins1Purchase);
                        }

                        if(coins2Purchase != null) {
                            consume(coins2Purchase);
                        }

                        if(coins3Purchase != null) {
                            consume(coins3Purchase);
                        }

                        ShopActivity shopActivity = ((ShopActivity) activity);
                        // Checked after the consume calls are queued, so a missing host only skips
                        // the price display.
                        if (shopActivity == null) {
                            return;
                        }

                        TextView coins1Tv = shopActivity.coins1Price;
                        // Each label shows the store price, or a not-available text when that
                        // SKU's details did not load; labels the host has not set are skipped.
                        Sku coins1Price = products.getSku("star1");
                        if (coins1Tv != null) {
                            if (coins1Price != null) {
                                coins1Tv.setText(coins1Price.price);
                            } else {
                                coins1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        TextView coins2Tv = shopActivity.coins2Price;
                        Sku coins2Price = products.getSku("star2");
                        if (coins2Tv != null) {
                            if (coins2Price != null) {
                                coins2Tv.setText(coins2Price.price);
                            } else {
                                coins2Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        TextView coins3Tv = shopActivity.coins3Price;
                        Sku coins3Price = products.getSku("star3");
                        if (coins3Tv != null) {
                            if (coins3Price != null) {
                                coins3Tv.setText(coins3Price.price);
                            } else {
                                coins3Tv.setText(getString(R.string.coins_not_available));
                            }
                        }
                        break;

                    case "NO_ADS":

                        BuyNoAdsActivity buyNoAdsActivity = ((BuyNoAdsActivity) activity);

                        if (buyNoAdsActivity == null) {
                            return;
                        }

                        // Same price-or-fallback pattern as the coin labels, applied to the four
                        // ad-removal SKUs.
                        Sku coffee1Price = products.getSku("no_ads");
                        TextView coffee1Price1Tv = buyNoAdsActivity.coffee1Price;
                        if (coffee1Price1Tv != null) {
                            if (coffee1Price != null) {
                                coffee1Price1Tv.setText(coffee1Price.price);
                            } else {
                                coffee1Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }
                        Sku coffee2Price = products.getSku("no_ads2");
                        TextView coffee2Price1Tv = buyNoAdsActivity.coffee2Price;
                        if (coffee2Price1Tv != null) {
                            if (coffee2Price != null) {
                                coffee2Price1Tv.setText(coffee2Price.price);
                            } else {
                                coffee2Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        Sku coffee3Price = products.getSku("no_ads3");
                        TextView coffee3Price1Tv = buyNoAdsActivity.coffee3Price;
                        if (coffee3Price1Tv != null) {
                            if (coffee3Price != null) {
                                coffee3Price1Tv.setText(coffee3Price.price);
                            } else {
                                coffee3Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        Sku coffee4Price = products.getSku("no_ads4");
                        TextView coffee4Price1Tv = buyNoAdsActivity.coffee4Price;
                        if (coffee4Price1Tv != null) {
                            if (coffee4Price != null) {
                                coffee4Price1Tv.setText(coffee4Price.price);
                            } else {
                                coffee4Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        User user = daoUser.getUser();

                        // In debug mode the test purchase goes straight to selectedPurchase and
                        // the four ad-removal fields keep their earlier values.
                        if (MainActivity.extraDebugMode) {
                            selectedPurchase =  products.getPurchaseInState("android.test.purchased",Purchase.State.PURCHASED);
                        } else {


                            noAdsPurchase =  products.getPurchaseInState("no_ads",Purchase.State.PURCHASED);
                            noAds2Purchase =  products.getPurchaseInState("no_ads2",Purchase.State.PURCHASED);
                            noAds3Purchase =  products.getPurchaseInState("no_ads3",Purchase.State.PURCHASED);
                            noAds4Purchase =  products.getPurchaseInState("no_ads4",Purchase.State.PURCHASED);

                        }

                        // Owning any one of the four SKUs is enough; the host is called only while
                        // the stored user is not yet pro, so later loads do not complete the
                        // purchase again.
                        if ( products.isPurchased("no_ads")  || products.isPurchased("no_ads2")  ||  products.isPurchased("no_ads3")  ||  products.isPurchased("no_ads4")) {
                            if(!user.getPro_version()) {
                                buyNoAdsActivity.completePurchase(false);
                            }
                        }
                        break;

                }
            }
        }
    }

        /**
         * Waits until checkout is ready, then consumes by purchase token with the result going to
         * ConsumeCallback.
         */
        public void consume(final Purchase purchase) {
            checkout.whenReady(new Checkout.EmptyListener() {
                @Override
                public void onReady(@NonNull BillingRequests billing) {
                    billing.consume(purchase.token, new ConsumeCallback());
                }
            });
        }

        private class ConsumeCallback extends EmptyRequestListener<Object> {

            @Override
            public void onSuccess(@NonNull Object result) {
                // One successful consume clears all three cached coin purchases, not only the one
                // consumed.
                coins1Purchase = null;
                coins2Purchase = null;
                coins3Purchase = null;
            }

            @Override
            public void onError(int response, @NonNull Exception e) {
                super.onError(response, e);
            }
        }

        @Override
        public void onStart () {
            super.onStart();

        }

        @Override
        public void onStop () {
            super.onStop();

        }

        /**
         * Lets the library start its billing screens from the fragment, so their results come back
         * to onActivityResult above.
         */
        private static class IntentSenderStarter implements IntentStarter {

            @NonNull
            private final Fragment fragment;

            public IntentSenderStarter(@NonNull Fragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void startForResult(@NonNull IntentSender intentSender, int requestCode, @NonNull Intent fillInIntent) throws IntentSender.SendIntentException {
                // Zero flag mask, flag values and extra flags, and no options bundle: the fill-in
                // intent is passed on unchanged.
                this.fragment.startIntentSenderForResult(intentSender, requestCode, fillInIntent, 0, 0, 0, null);
            }

        }


}
