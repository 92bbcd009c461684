/*
 * Robolectric tests of the settings and counters PrefsHelper stores: the music and sound switches,
 * the ad trigger and pack move counters, the kept codes, and what a new day resets.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void musicAndSoundSwitchAndStick() {
        assertTrue(PrefsHelper.getMusicSetting(context));
        // toggleMusic returns the new value, here turning music off and then back on.
        assertFalse(PrefsHelper.toggleMusic(context));
        assertFalse(PrefsHelper.getMusicSetting(context));
        assertTrue(PrefsHelper.toggleMusic(context));
        assertFalse(PrefsHelper.toggleSound(context));
        assertFalse(PrefsHelper.getSoundSetting(context));
        // Toggling sound leaves music as it was.
        assertTrue(PrefsHelper.getMusicSetting(context));
    }

    @Test
    public void countersCountAndCodesAreKept() {
        PrefsHelper.addAdTriggerCount(context, 1f);
        PrefsHelper.addAdTriggerCount(context, 0.5f);
        // Float amounts add up: 1 plus 0.5 gives 1.5.
        assertEquals(1.5f, PrefsHelper.getAdTriggerCount(context), 0f);
        PrefsHelper.resetAdTriggerCount(context);
        assertEquals(0f, PrefsHelper.getAdTriggerCount(context), 0f);

        PrefsHelper.addGeniusPackMoves(context, 4);
        PrefsHelper.addGeniusPackMoves(context, 3);
        assertEquals(7, PrefsHelper.getGeniusPackMoves(context));
        PrefsHelper.incrementRatingProposalCount(context);
        // The rating proposal counter is read back through getEvaluationCount.
        assertEquals(1, PrefsHelper.getEvaluationCount(context));

        PrefsHelper.addIgnoredCode(context, "a");
        PrefsHelper.addIgnoredCode(context, "b");
        PrefsHelper.addIgnoredCode(context, "a");
        // A repeated code is kept once, in the order it was first added.
        assertEquals(Arrays.asList("a", "b"), PrefsHelper.getIgnoredCodes(context));
        PrefsHelper.addNewAppNotifCode(context, "x");
        PrefsHelper.addNewAppNotifCode(context, "y");
        // Notification codes are read back as one comma-joined string.
        assertEquals("x,y", PrefsHelper.getNewAppNotifCodes(context));
    }

    @Test
    public void newDayCountsAVisitAndReopensTheProOffer() {
        PrefsHelper.setProOfferDone(context, true);
        // Marking the pro offer done stops its tracking until startNewDay.
        assertFalse(PrefsHelper.isProOfferTracking(context));
        PrefsHelper.setRatingDone(context, true);
        PrefsHelper.startNewDay(context);
        PrefsHelper.startNewDay(context);
        // Each startNewDay counts one visit, while the rating done flag survives it.
        assertEquals(2, PrefsHelper.getVisitCount(context));
        assertTrue(PrefsHelper.isProOfferTracking(context));
        assertTrue(PrefsHelper.isRatingDone(context));
    }
}
