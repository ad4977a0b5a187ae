package com.sap.sdb.tools.ui.editors.toolseditor;

/**
 * ParserUtil
 */
public class ParserUtil {

    /**
     * Calculate and return amount of leading whitespace
     * 
     * @param s
     * @return
     */
    public static int amountOfLeadingWhitespace(String s) {
        // Counts whitespace characters at the start, e.g. "  ab " gives 2. An empty string gives
        // 0.
        char[] buf = s.toCharArray();
        int count = 0;

        for (int i = 0; i < buf.length && Character.isWhitespace(buf[i]); i++) {
            count++;
        }

        return count;
    }

    /**
     * Calculate and return amount of trailing whitespace
     * 
     * @param s
     * @return
     */
    public static int amountOfTrailingWhitespace(String s) {
        // Counts whitespace characters at the end, e.g. "  ab " gives 1.
        char[] buf = s.toCharArray();
        int count = 0;

        for (int i = buf.length - 1; i >= 0 && Character.isWhitespace(buf[i]); i--) {
            count++;
        }

        return count;
    }

    /**
     * Calculate and return the next word position
     * 
     * @param s
     * @param fromPosition
     * @return
     */
    public static int getNextWordPosition(String s, int fromPosition) {
        // Returns the length of the word starting at fromPosition, not an absolute position, e.g.
        // ("select x", 0) gives 6. fromPosition must not exceed the length.
        char[] buf = s.substring(fromPosition).toCharArray();
        int count = 0;

        for (int i = 0; i < buf.length && !Character.isWhitespace(buf[i]); i++) {
            count++;
        }

        return count;
    }

    /**
     * Calculate and return the previous word position
     * 
     * @param s
     * @param fromPosition
     * @return
     */
    public static int getPreviousWordPosition(String s, int fromPosition) {
        // Returns the length of the word ending at fromPosition plus 1 for the space before it,
        // e.g. ("select xy", 9) gives 3.
        char[] buf = s.substring(0, fromPosition).toCharArray();
        int count = 0;

        for (int i = buf.length - 1; i >= 0 && !Character.isWhitespace(buf[i]); i--) {
            count++;
        }

        return count + 1;
    }

    /**
     * shortenText
     * 
     * Shorten a long text and remove newline characters
     * 
     * @param s
     * @param maxCharacters
     * @return
     */
    public static String shortenText(String s, int maxCharacters) {
        // Line breaks become single spaces, and "\r" is dropped so "\r\n" does not turn into two
        // spaces.
        s = s.replaceAll("\r", "");
        s = s.replaceAll("\n", " ");

        if (s.length() <= maxCharacters) {
            return s;
        }

        String shortened = s.substring(0, maxCharacters);
        // The cut falls back to the last word boundary, e.g. "select * from t where x" with 10
        // gives "select * f", tmp 2, and the result "select * ...".
        int tmp = getPreviousWordPosition(shortened, maxCharacters);

        if (tmp < maxCharacters) {
            shortened = shortened.substring(0, maxCharacters - tmp);

            return shortened + " ...";
        }

        // When no boundary is found in the cut, tmp reaches maxCharacters and the full text is
        // returned.
        return s;
    }
}
