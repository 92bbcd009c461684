/*
 * Robolectric tests for AnalyticsHelper that read its output back from ShadowLog, under the tags
 * "t0" and "FirebaseAnalytics". They cover Bundle-to-JSON conversion, event logging and user
 * properties, with the static analyticsEnabled switch both on and off.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {
    private AnalyticsHelper helper;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        helper = new AnalyticsHelper(app, app);
        // Clearing after construction leaves only the messages logged by the test itself.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // analyticsEnabled is static and outlives a test, so it is switched back on for the next
        // one.
        AnalyticsHelper.analyticsEnabled = true;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bundleToJsonCopiesEachKeyAndSkipsValuesJsonRejects() throws Exception {
        assertNull(helper.bundleToJson(null));
        Bundle bundle = new Bundle();
        bundle.putString("mode", "genius");
        bundle.putInt("coins", 30);
        // JSONObject refuses NaN, so this key is expected to be dropped rather than to fail the
        // whole conversion.
        bundle.putDouble("ratio", Double.NaN);

        JSONObject json = helper.bundleToJson(bundle);

        assertEquals(2, json.length());
        assertEquals("genius", json.getString("mode"));
        assertEquals(30, json.getInt("coins"));
        assertFalse(json.has("ratio"));
    }

    @Test
    public void eventsReachBothTrackersWhileAnalyticsIsOn() {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "music");
        helper.logEvent("preferences", bundle);
        helper.logEvent("drawer_open", null);

        // A null bundle logs the bare event name, while a bundle adds its JSON after a space.
        assertEquals(List.of("event preferences {\"item_name\":\"music\"}", "event drawer_open"), logs("t0"));
        assertEquals(2, logs("FirebaseAnalytics").size());
    }

    @Test
    public void switchedOffAnalyticsStillFeedsT0ButNotFirebase() {
        AnalyticsHelper.analyticsEnabled = false;
        Bundle bundle = new Bundle();
        bundle.putInt("coins", 30);

        helper.logEvent("drawer_open", null);
        helper.setUserProperties(bundle);

        // The t0 side ignores the switch, so both calls still reach it.
        assertEquals(List.of("event drawer_open", "user properties {\"coins\":30}"), logs("t0"));
        assertEquals(List.of(), logs("FirebaseAnalytics"));
    }

    @Test
    public void userPropertiesReachFirebaseAsText() {
        Bundle bundle = new Bundle();
        bundle.putInt("coins", 30);
        bundle.putBoolean("pro", true);

        helper.setUserProperties(bundle);

        List<String> firebase = logs("FirebaseAnalytics");
        assertEquals(2, firebase.size());
        // contains is used instead of an ordered check because a Bundle does not promise its key
        // order; each value is written as key=text.
        assertEquals(true, firebase.contains("user property coins=30"));
        assertEquals(true, firebase.contains("user property pro=true"));
    }
}
