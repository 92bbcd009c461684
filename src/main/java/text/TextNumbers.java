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
    static Long toLongOrNull(String text) {
        try {
            return Long.parseLong(text, 10);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
