/*
 * Robolectric tests that build single rows from GoalAdapter and ScoreAdapter and check their texts
 * and backgrounds. Each row is built with no recycled view, into a plain FrameLayout parent.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
public class AdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void goalRowsShowTheSizeAndFillOnceReached() {
        GoalAdapter adapter = new GoalAdapter(context, new int[] {4, 2}, null, true);
        // Row 0 shows its size in the circle and a sentence with the same number, on the dark
        // circle while the goal is not reached.
        View first = adapter.getView(0, null, parent);
        assertEquals("4", text(first, R.id.goalCircle));
        assertEquals("A group of 4", text(first, R.id.goalText));
        // Drawables from separate getDrawable calls are distinct objects, so the resource is
        // compared through its shared constant state.
        assertSame(context.getDrawable(R.drawable.circle_goal_dark).getConstantState(),
                first.findViewById(R.id.goalCircle).getBackground().getConstantState());

        // Marking goal 1 reached switches its circle to the found drawable.
        adapter.reached = new boolean[] {false, true};
        View second = adapter.getView(1, null, parent);
        assertEquals("2", text(second, R.id.goalCircle));
        assertSame(context.getDrawable(R.drawable.circle_goal_found).getConstantState(),
                second.findViewById(R.id.goalCircle).getBackground().getConstantState());
    }

    @Test
    public void scoreRowsShowLevelPointsAndBonusAndMissingGamesStayEmpty() {
        // The null entry stands for a game not played, and its row keeps empty texts.
        ScoreAdapter adapter = new ScoreAdapter(context, new ScoreRow[] {null, new ScoreRow(12, 50, 7)});
        View row = adapter.getView(1, null, parent);
        assertEquals("Level 12", text(row, R.id.scoreLevel));
        assertEquals("50 pts", text(row, R.id.scorePoints));
        assertEquals("+7", text(row, R.id.scoreBonus));
        // Row 0 is built after row 1 and with no recycled view, so its empty texts come from the
        // null entry itself.
        View empty = adapter.getView(0, null, parent);
        assertEquals("", text(empty, R.id.scoreLevel));
        assertEquals("", text(empty, R.id.scoreBonus));
    }
}
