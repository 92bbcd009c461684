package text;

/**
 * Number parsing that answers null instead of throwing.
 */
final class TextNumbers {
    private TextNumbers() {
    }

    /**
     * A decimal long with an optional sign, or null when the text is empty, not a number or out
     * of range.
     */
    static Long toLongOrNull(String str) {
        try {
            return Long.parseLong(str, 10);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
