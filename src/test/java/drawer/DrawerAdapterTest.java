/*
 * Checks that DrawerAdapter binds three kinds of item on a plain FrameLayout parent: a header, a
 * row with a value and a profile row. Headers and rows get different view types, and a header's
 * layout has no value view. getView reads each item's title and value when it binds, so changing
 * an item after adding it shows on the next getView.
 */
package drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroto.braingames.patternzexpert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {
    @Test
    public void headersAndRowsShowTheirTitleAndTheRowsTheirValue() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        DrawerAdapter adapter = new DrawerAdapter(context);
        adapter.addHeader(new DrawerItem("Settings", 0, null));
        adapter.add(new DrawerItem("Music", R.drawable.ic_music, "On"));
        DrawerItem profile = new DrawerItem("", R.drawable.ic_person, null);
        adapter.addProfileItem(profile);
        // Different view types keep a list from recycling a header view as a row.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));

        View header = adapter.getView(0, null, parent);
        assertEquals("Settings", ((TextView) header.findViewById(R.id.drawerTitle)).getText().toString());
        assertNull(header.findViewById(R.id.drawerValue));

        // The value is changed after the item was added; the bound view must show "Off", not "On".
        adapter.getItem(1).value = "Off";
        View music = adapter.getView(1, null, parent);
        assertEquals("Music", ((TextView) music.findViewById(R.id.drawerTitle)).getText().toString());
        assertEquals("Off", ((TextView) music.findViewById(R.id.drawerValue)).getText().toString());

        // The profile item is retitled after adding, through the same instance the adapter holds.
        profile.setTitle("Scores");
        View row = adapter.getView(2, null, parent);
        assertEquals("Scores", ((TextView) row.findViewById(R.id.drawerTitle)).getText().toString());
    }
}
