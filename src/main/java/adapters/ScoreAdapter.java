package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroto.braingames.patternzexpert.R;

import java.text.NumberFormat;

/**
 * The score dialog's breakdown, one row a level. Missing games leave null rows, shown empty.
 */
public class ScoreAdapter extends BaseAdapter {
    private final Context context;
    private final ScoreRow[] rows;

    public ScoreAdapter(Context context, ScoreRow[] rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return rows[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_score, parent, false);
        TextView level = view.findViewById(R.id.scoreLevel);
        TextView points = view.findViewById(R.id.scorePoints);
        TextView bonus = view.findViewById(R.id.scoreBonus);
        ScoreRow row = rows[position];
        if (row == null) {
            level.setText("");
            points.setText("");
            bonus.setText("");
        } else {
            NumberFormat format = NumberFormat.getInstance();
            level.setText(context.getString(R.string.score_row_level, format.format(row.level)));
            points.setText(context.getString(R.string.score, format.format(row.points)));
            bonus.setText(context.getString(R.string.score_animation, format.format(row.bonus)));
        }
        return view;
    }
}
