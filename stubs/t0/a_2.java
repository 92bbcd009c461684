// Stand-in for the product-analytics client that app.game.AnalyticsHelper calls under obfuscated
// names: events (G with properties, F without) and user properties (b0) are written to the log.
package t0;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class a_2 {
    private static final String TAG = "t0";
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** Sets the tracking options. */
    public a_2 a0(m_2 options) {
        return this;
    }

    /** Starts the client with the app's key; the key is not logged. */
    public a_2 w(Context context, String apiKey) {
        Log.i(TAG, "started");
        return this;
    }

    /** Tracks the app's sessions. */
    public a_2 o(Application application) {
        return this;
    }

    public void G(String event, JSONObject properties) {
        Log.i(TAG, "event " + event + " " + properties);
    }

    public void F(String event) {
        Log.i(TAG, "event " + event);
    }

    public void b0(JSONObject userProperties) {
        Log.i(TAG, "user properties " + userProperties);
    }
}
