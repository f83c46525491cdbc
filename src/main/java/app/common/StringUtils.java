/*
 * Compares two character sequences by content. The same reference, including both null, is equal,
 * a single null is not, and differing lengths fail at once.
 */
package app.common;

public final class StringUtils
{
    public static boolean isSameContent(CharSequence seq1, CharSequence seq2)
    {
        if (seq1 == seq2) {
            return true;
        }

        if (seq1 == null || seq2 == null) {
            return false;
        }

        int length = seq1.length();
        if (length != seq2.length()) {
            return false;
        }

        // Two Strings use String.equals. Mixed pairs, such as a String and a StringBuilder, fall
        // through to the char-by-char loop.
        if (seq1 instanceof String && seq2 instanceof String) {
            return seq1.equals(seq2);
        }

        int index = 0;
        while (index < length) {
            if (seq1.charAt(index) != seq2.charAt(index)) {
                return false;
            }
            index += 1;
        }

        return true;
    }
}
