/*
 * Looks up a color palette from string-array resources, chosen by style and by level modulo 4, and
 * maps each ColorRole to a color string. The constructor stores the array in the static colors
 * field, so the most recently built ColorScheme sets the palette that every instance reads.
 * getColor returns one of three things: an entry of that array, a color resource written as "#"
 * plus hex, or a string resource.
 */
package app.game;

import android.content.Context;

import com.belroto.braingames.patternzexpert.R;

public class ColorScheme {
    public static String [] colors;
    Context context;
    String style;
    int level;

    public  enum ColorRole {
        RELIEE_TEMPORAIRE,
        ORDINAIRE,
        SELECTIONNE,
        GOAL_TEXT,
        ANIMATION,
        FINAL_ANIMATION,
        SHAPE_GAME_OVER,
        BACKGROUND_GAME_OVER,
        FOND_APPLI_START,
        FOND_APPLI_END
    }

    /**
     * Field initializers run before the constructor body, so this is already 4 when the
     * constructor uses it. For example, level 6 with style "normal" resolves to "color_genius2".
     */
    int colorCount = 4;

    public ColorScheme(int level, String style, Context context) {
        this.level = level;
        this.style = style;
        this.context = context;
        int id = 0;
        if (!style.equals("normal")) {
            final String resourceName = "color_" + style + level % colorCount;
            // getIdentifier returns 0 when no resource has that name, and getStringArray(0) then
            // throws Resources.NotFoundException.
            id = context.getResources().getIdentifier(resourceName, "array", context.getPackageName());
        } else {
            final String resourceName = "color_genius" + level % colorCount;
            id = context.getResources().getIdentifier(resourceName, "array", context.getPackageName());
        }
        // The field is static, so this overwrites the palette of every existing ColorScheme.
        colors = context.getResources().getStringArray(id);
    }

    public String getColor(ColorRole colorId) {
        switch (colorId) {
            case RELIEE_TEMPORAIRE: {
                // Integer.toHexString drops leading zeros. An opaque color such as 0xFF112233
                // gives "#ff112233", but a color with zero alpha gives fewer than 8 digits.
                return  "#" + Integer.toHexString(context.getResources().getColor(R.color.color_flash));
            } case ORDINAIRE: {
                return colors[0];
            } case SELECTIONNE: {
                return colors[1];
            } case ANIMATION: {
                if (style.equals("normal")) {
                    return "#" + Integer.toHexString(context.getResources().getColor(R.color.colorAnimShapedHightlightTuto));
                }
                return "#" + Integer.toHexString(context.getResources().getColor(R.color.colorAnimShapeHightlight));
            } case FINAL_ANIMATION: {

                return colors[2];
            }
            case GOAL_TEXT: {
                return colors[3];
            }

            case FOND_APPLI_START: {
                if (style.equals("normal")) {
                    return  "#" + Integer.toHexString(context.getResources().getColor(R.color.fond_appli_tuto_start));
                } else {
                    // Indexes 4 and 5 are read only for styles other than "normal". Those arrays
                    // need at least six entries, while "normal" arrays need only four.
                    return colors[4];
                }
            }

            case FOND_APPLI_END: {
                if (style.equals("normal")) {
                    return  "#" + Integer.toHexString(context.getResources().getColor(R.color.fond_appli_tuto_end));
                } else {
                    return colors[5];
                }
            }

            case SHAPE_GAME_OVER: {
                return context.getResources().getString(R.string.shape_game_over);
            }

            case BACKGROUND_GAME_OVER: {
                return context.getResources().getString(R.string.background_game_over);
            }

            default: {
                // Every ColorRole constant has its own case, so this line is reached only if a
                // constant is added without one.
                return "#CCCCC";
            }
        }
    }
}
