package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroto.braingames.patternzexpert.LevelSelectorActivity;
import com.belroto.braingames.patternzexpert.R;

/**
 * The level selector's cells: each level's number, on a locked, open or current background.
 */
public class LevelAdapter extends BaseAdapter {
    private final Context context;
    private final LevelSelectorActivity.LevelItem[] levels;

    public LevelAdapter(Context context, LevelSelectorActivity.LevelItem[] levels, String mode) {
        this.context = context;
        this.levels = levels;
    }

    @Override
    public int getCount() {
        return levels.length;
    }

    @Override
    public Object getItem(int position) {
        return levels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_level, parent, false);
        }
        LevelSelectorActivity.LevelItem level = levels[position];
        TextView label = convertView.findViewById(R.id.levelLabel);
        label.setText(level.label);
        convertView.setBackgroundResource(level.current ? R.drawable.level_current
                : level.unlocked ? R.drawable.level_open : R.drawable.level_locked);
        return convertView;
    }
}
