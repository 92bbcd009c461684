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

import org.solovyev.android.checkout.a0_2;
import org.solovyev.android.checkout.j_2;
import org.solovyev.android.checkout.n0_2;
import org.solovyev.android.checkout.p0_2;
import org.solovyev.android.checkout.t_2;

public class BillingFragment extends Fragment {

    /**
     * Determines what product(s) the current fragment purchases.
     */
    public String type;
    public String packCode;

    @NonNull
    private p0_2 checkout;
    @Nullable
    private t_2 inventory;
    private t_2.b_2 products;
    private InventoryListener inventoryListener;
    private a0_2 selectedPurchase;
    private a0_2 coins1Purchase;
    private a0_2 coins2Purchase;
    private a0_2 coins3Purchase;
    private a0_2 noAdsPurchase;
    private a0_2 noAds2Purchase;
    private a0_2 noAds3Purchase;
    private a0_2 noAds4Purchase;


    public PurchaseCallback purchaseCallback;
    public DaoUser daoUser;
    public DaoPackInfo daoPackInfo;

    public String tag = "BillingFragment";

    List<String> skus;

    public static BillingFragment newInstance(String type,String packCode) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("packCode",packCode);
        final BillingFragment fragment = new BillingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            type = arguments.getString("type");
            packCode = arguments.getString("packCode");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkout.q(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final CheckoutApplication application = CheckoutApplication.fromActivity((Activity) context);
        checkout = j_2.c(new IntentSenderStarter(this), this, application.getCheckout());

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(getArguments());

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
        if(MainActivity.testMode){
            skus.add("android.test.purchased");
        }

        daoUser = CheckoutApplication.fromActivity(getActivity()).daoUser;
        daoPackInfo = CheckoutApplication.fromActivity(getActivity()).daoPackInfo;
        checkout.f();
        inventory = checkout.e();
        inventoryListener = new InventoryListener();
        purchaseCallback = new PurchaseCallback();
        loadInventory();
    }

    @Override
    public void onDestroy() {
        checkout.h();

        super.onDestroy();
    }

    private class PurchaseCallback extends p7.b_2<a0_2> {
        @Override
        public void onSuccess(@NonNull a0_2 purchase) {
            selectedPurchase = null;
            FragmentActivity activity = getActivity();

            switch (type){
                case "PACK":
                    ((BuyPackActivity) activity).completePurchase(purchase.a,PackStatut.ACHAT.getValue()); break;
                case "COINS":
                    ShopActivity shopActivity = (ShopActivity) activity;
                    if (purchase.a
                            .equals("star1")) {
                        shopActivity.grantCoins("type_coins1");
                    } else if (purchase.a
                            .equals("star2")) {
                        shopActivity.grantCoins("type_coins2");
                    } else if (purchase.a
                            .equals("star3")) {
                        shopActivity.grantCoins("type_coins3");
                    }


                    if(purchase.a.equals("android.test.purchased")){
                        shopActivity.grantCoins("type_coins1");
                    }
                    // Consume the purchase to allows purchase next time
                    consume(purchase);
                    //for updating the inventory list
                    loadInventory();
                    break;
                case "NO_ADS":
                    ((BuyNoAdsActivity) activity).completePurchase(true);
                    break;
            }


        }

        @Override
        public void a(int response, @NonNull Exception e) {
            super.a(response, e);
        }
    }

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
                if (selectedPurchase == null) {
                    try {
                        checkout.s("inapp", sku, null, purchaseCallback);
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
                if (selectedPurchase == null) {
                    try {
                        checkout.s("inapp", sku, null, purchaseCallback);
                    } catch (IllegalArgumentException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            break;
        }
    }

    public void loadInventory() {
        final t_2.d_2 request = t_2.d_2.b();
        request.d();
        request.f("inapp",skus);
        checkout.d(request, inventoryListener);
    }

    private class InventoryListener implements t_2.a_2 {
        @Override
        public void a(@NonNull t_2.c_2 result) {

            products = result.b("inapp");
            if (!products.b) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.billing_not_supported,Toast.LENGTH_LONG).show();
            } else {

                FragmentActivity activity = getActivity();

                switch (type){

                    case "PACK":

                        BuyPackActivity buyPackActivity = (BuyPackActivity) activity;

                        PackInfo pack = daoPackInfo.getPackInfo(packCode);

                        // Checks if the user owns the pack -> purchased
                        selectedPurchase = products.a(packCode,a0_2.a_2.PURCHASED);
                        if(products.d(packCode)){ //You own this pack
                            if(pack.getStatut() != PackStatut.ACHAT.getValue()){
                                //Have to refresh the stored pack status
                                int newStatut = PackStatut.ACHAT.getValue();

                                buyPackActivity.completePurchase(packCode,newStatut);

                            }
                        }
                        break;
                    case "COINS":

                        //For test purpose
                        if (MainActivity.testMode) {
                            coins1Purchase = products.a("android.test.purchased",a0_2.a_2.PURCHASED);
                        } else {
                            coins1Purchase = products.a("star1",a0_2.a_2.PURCHASED);
                        }
                        coins2Purchase = products.a("star2",a0_2.a_2.PURCHASED);
                        coins3Purchase = products.a("star3",a0_2.a_2.PURCHASED);

                        //Consume purchased coins for new purchase next time
                        if(coins1Purchase != null) {
                            consume(coins1Purchase);
                        }

                        if(coins2Purchase != null) {
                            consume(coins2Purchase);
                        }

                        if(coins3Purchase != null) {
                            consume(coins3Purchase);
                        }

                        ShopActivity shopActivity = ((ShopActivity) activity);
                        if (shopActivity == null) {
                            return;
                        }

                        TextView coins1Tv = shopActivity.coins1Tv;
                        n0_2 coins1Price = products.b("star1");
                        if (coins1Tv != null) {
                            if (coins1Price != null) {
                                coins1Tv.setText(coins1Price.b);
                            } else {
                                coins1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        TextView coins2Tv = shopActivity.coins2Tv;
                        n0_2 coins2Price = products.b("star2");
                        if (coins2Tv != null) {
                            if (coins2Price != null) {
                                coins2Tv.setText(coins2Price.b);
                            } else {
                                coins2Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        TextView coins3Tv = shopActivity.coins3Tv;
                        n0_2 coins3Price = products.b("star3");
                        if (coins3Tv != null) {
                            if (coins3Price != null) {
                                coins3Tv.setText(coins3Price.b);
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

                        n0_2 coffee1Price = products.b("no_ads");
                        TextView coffee1Price1Tv = buyNoAdsActivity.coffee1Price;
                        if (coffee1Price1Tv != null) {
                            if (coffee1Price != null) {
                                coffee1Price1Tv.setText(coffee1Price.b);
                            } else {
                                coffee1Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }
                        n0_2 coffee2Price = products.b("no_ads2");
                        TextView coffee2Price1Tv = buyNoAdsActivity.coffee2Price;
                        if (coffee2Price1Tv != null) {
                            if (coffee2Price != null) {
                                coffee2Price1Tv.setText(coffee2Price.b);
                            } else {
                                coffee2Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        n0_2 coffee3Price = products.b("no_ads3");
                        TextView coffee3Price1Tv = buyNoAdsActivity.coffee3Price;
                        if (coffee3Price1Tv != null) {
                            if (coffee3Price != null) {
                                coffee3Price1Tv.setText(coffee3Price.b);
                            } else {
                                coffee3Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        n0_2 coffee4Price = products.b("no_ads4");
                        TextView coffee4Price1Tv = buyNoAdsActivity.coffee4Price;
                        if (coffee4Price1Tv != null) {
                            if (coffee4Price != null) {
                                coffee4Price1Tv.setText(coffee4Price.b);
                            } else {
                                coffee4Price1Tv.setText(getString(R.string.coins_not_available));
                            }
                        }

                        User user = daoUser.getUser();

                        if (MainActivity.testMode) {
                            selectedPurchase =  products.a("android.test.purchased",a0_2.a_2.PURCHASED);
                        } else {


                            noAdsPurchase =  products.a("no_ads",a0_2.a_2.PURCHASED);
                            noAds2Purchase =  products.a("no_ads2",a0_2.a_2.PURCHASED);
                            noAds3Purchase =  products.a("no_ads3",a0_2.a_2.PURCHASED);
                            noAds4Purchase =  products.a("no_ads4",a0_2.a_2.PURCHASED);

                        }

                        if ( products.d("no_ads")  || products.d("no_ads2")  ||  products.d("no_ads3")  ||  products.d("no_ads4")) {
                            if(!user.getPro_version()) {
                                buyNoAdsActivity.completePurchase(false);
                            }
                        }
                        break;

                }
            }
        }
    }

        public void consume(final a0_2 purchase) {
            checkout.i(new j_2.c_2() {
                @Override
                public void a(@NonNull p7.a_2 billing) {
                    billing.b(purchase.g, new ConsumeCallback());
                }
            });
        }

        private class ConsumeCallback extends p7.b_2<Object> {

            @Override
            public void onSuccess(@NonNull Object result) {
                coins1Purchase = null;
                coins2Purchase = null;
                coins3Purchase = null;
            }

            @Override
            public void a(int response, @NonNull Exception e) {
                super.a(response, e);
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

        private static class IntentSenderStarter implements p7.c_2 {

            @NonNull
            private final Fragment fragment;

            public IntentSenderStarter(@NonNull Fragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void a(@NonNull IntentSender intentSender, int requestCode, @NonNull Intent fillInIntent) throws IntentSender.SendIntentException {
                this.fragment.startIntentSenderForResult(intentSender, requestCode, fillInIntent, 0, 0, 0, null);
            }

        }


}
