package text;

/**
 * Static text helpers that delegate to the text utility classes.
 */
public final class TextKt extends TextKtBase {
    /**
     * Each method passes its arguments unchanged to the matching helper, including the trailing
     * int and Object. Return values and exceptions come straight from that helper.
     */
    public static Long toLongOrNull(String str) {
        return TextNumbers.toLongOrNull(str);
    }

    public static boolean startsWith(String str, String str2, boolean z, int i, Object obj) {
        return TextMatching.startsWith( str, str2, z, i, obj);
    }

    public static String replace(String str, String str2, String str3, int i, Object obj) {
        return TextTransforms.replace( str, str2, str3, i, obj);
    }

    public static String replaceChar(String str, char c, String str2, int i, Object obj) {
        return TextTransforms.replaceChar( str, c, str2, i, obj);
    }

    public static String replaceFirstChar(String str, char c, String str2, int i, Object obj) {
        return TextTransforms.replaceFirstChar( str,c,str2, i, obj);
    }

    public static String replaceIgnoreCase(String str, String str2, String str3, int i, Object obj) {
        return TextTransforms.replaceIgnoreCase( str, str2, str3, i, obj);
    }

    public static CharSequence trim(CharSequence charSequence) {
        return TextTransforms.trim( charSequence);
    }
}
