/*
 * Sends analytics events and user properties to two places: the t0.a_2 singleton and Firebase
 * Analytics. The constructor sets up a_2 with an m_2 built through chained calls and the app's
 * billing key, then gets the Firebase instance. Each bundle is turned into JSON by bundleToJson
 * for a_2. a_2 gets the data on every call, while Firebase is called only when the static
 * analyticsEnabled flag is true.
 */
package app.game;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belroto.braingames.patternzexpert.CheckoutApplication;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import t0.m_2;

public class AnalyticsHelper {
    public static final String[] relaxLevelIds = { "32", "52", "80" };
    public static final String[] relaxSuffixes = { "32", "52", "80" };
    public static final String[] geniusSuffixes = {"12", "20", "41", "50"};
    public static final String[] geniusLevelIds = { "516", "524", "545", "554"};
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * This flag is static, so it is shared by all instances. It gates only the Firebase calls,
     * never the a_2 calls.
     */
    public static boolean analyticsEnabled = true;

    public AnalyticsHelper(Application app, Context context) {
        m_2 configuration = new m_2().c().b();
        t0.a_2.a().a0(configuration);
        t0.a_2.a().w(context, CheckoutApplication.billingKey).o(app);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Returns null for a null bundle. If JSONObject.put throws for a key, that key is skipped, so
     * the result can have fewer keys than the bundle.
     */
    public JSONObject bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Set<String> keys = bundle.keySet();
        JSONObject jsonObject = new JSONObject();

        for (String key : keys) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                //continue
            }
        }
        return jsonObject;
    }

    public void logEvent(String event, Bundle bundle) {
        // A null bundle sends the event to a_2 through F with no parameters, and a non-null one
        // goes through G with the JSON. Firebase gets the original Bundle, not the JSON.
        JSONObject jsonBundle = bundleToJson(bundle);
        if (jsonBundle != null) {
            t0.a_2.a().G(event, jsonBundle);
        } else {
            t0.a_2.a().F(event);
        }
        if (!analyticsEnabled) {
            return;
        }
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * t0.a_2 gets the JSON before the analyticsEnabled check. Firebase receives each value as its
     * toString() text, and nothing for a null bundle.
     */
    public void setUserProperties(Bundle bundle) {
        JSONObject jsonBundle = bundleToJson(bundle);
        // b0 receives null when the bundle is null.
        t0.a_2.a().b0(jsonBundle);
        if (!analyticsEnabled || jsonBundle == null) {
            return;
        }

        Iterator<String> keys = jsonBundle.keys();
        while (keys.hasNext()) {
            String key= keys.next();
            Object value;
            try {
                value = jsonBundle.get(key);
                firebaseAnalytics.setUserProperty(key,value.toString());
            } catch (JSONException e) {
                continue;
            }
        }
    }
}
