package drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.braingames.patternzexpert.R;

/**
 * The navigation drawer's list: section headers, and rows with an icon, a title and a value.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context) {
        super(context, 0);
    }

    public void addHeader(DrawerItem item) {
        item.header = true;
        add(item);
    }

    /** The profile row; its title is set after it is added, once the sign-in state is known. */
    public void addProfileItem(DrawerItem item) {
        add(item);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).header ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(item.header ? R.layout.drawer_header : R.layout.drawer_item, parent, false);
        ((TextView) view.findViewById(R.id.drawerTitle)).setText(item.title);
        if (!item.header) {
            ((ImageView) view.findViewById(R.id.drawerIcon)).setImageResource(item.icon);
            ((TextView) view.findViewById(R.id.drawerValue)).setText(item.value);
        }
        return view;
    }
}
