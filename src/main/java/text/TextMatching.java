package text;

/**
 * Prefix tests. The trailing int is a mask of the arguments left at their default: bit 2 means
 * ignoreCase was not given, so it is false.
 */
final class TextMatching {
    private TextMatching() {
    }

    static boolean startsWith(String text, String prefix, boolean ignoreCase, int mask, Object unused) {
        if ((mask & 2) != 0) ignoreCase = false;
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
