package text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacements and trimming. The trailing int and Object of the replace helpers stand for
 * arguments left at their default; none of these helpers has an optional argument left, so they
 * are ignored.
 */
final class TextTransforms {
    private TextTransforms() {
    }

    static String replace(String text, String oldValue, String newValue, int mask, Object unused) {
        return text.replace(oldValue, newValue);
    }

    static String replaceChar(String text, char oldChar, String newValue, int mask, Object unused) {
        return text.replace(String.valueOf(oldChar), newValue);
    }

    static String replaceFirstChar(String text, char oldChar, String newValue, int mask, Object unused) {
        int index = text.indexOf(oldChar);
        return index < 0 ? text : text.substring(0, index) + newValue + text.substring(index + 1);
    }

    static String replaceIgnoreCase(String text, String oldValue, String newValue, int mask, Object unused) {
        return Pattern.compile(Pattern.quote(oldValue), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(text).replaceAll(Matcher.quoteReplacement(newValue));
    }

    /**
     * Drops the whitespace at both ends, as Character.isWhitespace tells it.
     */
    static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) start++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }
}
