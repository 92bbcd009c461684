/*
 * Gathers static text helpers under one class; each one forwards its arguments unchanged to
 * TextNumbers, TextMatching or TextTransforms and returns their result, with no logic of its own.
 */
package text;

/**
 * Static text helpers that delegate to the text utility classes.
 */
public final class TextKt extends TextKtBase {
    /**
     * The boxed Long return type allows a null result.
     */
    public static Long toLongOrNull(String text) {
        return TextNumbers.toLongOrNull(text);
    }

    /**
     * mask and unused are passed to the helper as given; nothing here reads them.
     */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask, Object unused) {
        return TextMatching.startsWith(text, prefix, ignoreCase, mask, unused);
    }

    public static String replace(String text, String oldValue, String newValue, int mask, Object unused) {
        return TextTransforms.replace(text, oldValue, newValue, mask, unused);
    }

    /**
     * Replaces a single char with a whole string and passes the arguments through unchanged.
     */
    public static String replaceChar(String text, char oldChar, String newValue, int mask, Object unused) {
        return TextTransforms.replaceChar(text, oldChar, newValue, mask, unused);
    }

    public static String replaceFirstChar(String text, char oldChar, String newValue, int mask, Object unused) {
        return TextTransforms.replaceFirstChar(text, oldChar, newValue, mask, unused);
    }

    public static String replaceIgnoreCase(String text, String oldValue, String newValue, int mask, Object unused) {
        return TextTransforms.replaceIgnoreCase(text, oldValue, newValue, mask, unused);
    }

    /**
     * Accepts any CharSequence, not only String, and returns a CharSequence.
     */
    public static CharSequence trim(CharSequence text) {
        return TextTransforms.trim(text);
    }
}
