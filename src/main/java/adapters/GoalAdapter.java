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
 * The tutorial's goal list: one row a goal, its size in a circle, the circle filled once the
 * goal is reached. reached may be null (nothing reached yet); the caller swaps it and calls
 * notifyDataSetChanged.
 */
public class GoalAdapter extends BaseAdapter {
    private final Context context;
    private final int[] goals;
    public boolean[] reached;
    private final boolean inDialog;

    public GoalAdapter(Context context, int[] goals, boolean[] reached, boolean inDialog) {
        this.context = context;
        this.goals = goals;
        this.reached = reached;
        this.inDialog = inDialog;
    }

    @Override
    public int getCount() {
        return goals.length;
    }

    @Override
    public Object getItem(int position) {
        return goals[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_goal, parent, false);
        TextView circle = row.findViewById(R.id.goalCircle);
        TextView text = row.findViewById(R.id.goalText);
        String size = NumberFormat.getInstance().format(goals[position]);
        boolean done = reached != null && reached[position];
        int color = context.getResources().getColor(inDialog ? R.color.text_dark : R.color.text_light);
        circle.setText(size);
        circle.setTextColor(done ? context.getResources().getColor(R.color.text_dark) : color);
        circle.setBackgroundResource(done ? R.drawable.circle_goal_found
                : inDialog ? R.drawable.circle_goal_dark : R.drawable.circle_goal);
        text.setText(context.getString(R.string.goal_item, size));
        text.setTextColor(color);
        return row;
    }
}
