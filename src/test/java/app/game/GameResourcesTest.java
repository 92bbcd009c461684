/*
 * Robolectric tests for three game helpers. They check which resource ColorScheme returns for each
 * color role, when SoundManager plays a sound, and that StringDecryptor undoes a keyed XOR over
 * Base64.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colorSchemeRolesFollowTheStyleAndLevel() {
        String[] relax = context.getResources().getStringArray(com.belroto.braingames.patternzexpert.R.array.color_relax2);
        // Level 6 in relax style reads the array color_relax2, with ORDINAIRE, GOAL_TEXT and
        // FOND_APPLI_END at indexes 0, 3 and 5.
        ColorScheme scheme = new ColorScheme(6, "relax", context);
        assertEquals(relax[0], scheme.getColor(ColorScheme.ColorRole.ORDINAIRE));
        assertEquals(relax[3], scheme.getColor(ColorScheme.ColorRole.GOAL_TEXT));
        assertEquals(relax[5], scheme.getColor(ColorScheme.ColorRole.FOND_APPLI_END));
        String[] genius = context.getResources().getStringArray(com.belroto.braingames.patternzexpert.R.array.color_genius1);
        // Level 5 in normal style reads color_genius1. The start background comes from a color
        // resource written as "#" plus hex, and SHAPE_GAME_OVER comes from a string resource.
        ColorScheme normal = new ColorScheme(5, "normal", context);
        assertEquals(genius[1], normal.getColor(ColorScheme.ColorRole.SELECTIONNE));
        assertEquals("#" + Integer.toHexString(context.getColor(com.belroto.braingames.patternzexpert.R.color.fond_appli_tuto_start)),
                normal.getColor(ColorScheme.ColorRole.FOND_APPLI_START));
        assertEquals(context.getString(com.belroto.braingames.patternzexpert.R.string.shape_game_over),
                normal.getColor(ColorScheme.ColorRole.SHAPE_GAME_OVER));
    }

    @Test
    public void soundsPlayOnlyOnceLoadedAndEnabled() {
        SoundManager sounds = SoundManager.getInstance();
        // play answers -1 while nothing is loaded, and again after sound is switched off, but
        // another id once load has run, so the order of these calls matters.
        assertEquals(-1, sounds.play("select"));
        sounds.load(context);
        assertTrue(sounds.play("select") != -1);
        sounds.setSoundEnabled(false);
        assertEquals(-1, sounds.play("select"));
    }

    @Test
    public void decryptReversesTheKeyedXorOfBase64() {
        String key = "k3y";
        StringBuilder masked = new StringBuilder();
        String plain = "hello, pattern";
        // Each character is XORed with the key character at i modulo the key length, then the
        // bytes are Base64 encoded; decrypt must undo both steps.
        for (int i = 0; i < plain.length(); i++) masked.append((char) (plain.charAt(i) ^ key.charAt(i % key.length())));
        String data = Base64.encodeToString(masked.toString().getBytes(), Base64.DEFAULT);
        assertEquals(plain, StringDecryptor.decrypt(data, key));
    }
}
