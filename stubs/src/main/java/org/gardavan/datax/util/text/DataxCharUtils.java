/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): paired punctuation marks (names
   spelled as the callers spell them). */
package org.gardavan.datax.util.text;

public abstract class DataxCharUtils {
    /** Opening marks, each at the same position as its closing mark below. */
    protected static final String START_PUNCTUATIONS = "\"'`([{<\u201c\u2018\uff08\u3010\u300a\u300c\u300e\u3008\uff3b\uff5b";
    protected static final String END_PUNCTUATIONS = "\"'`)]}>\u201d\u2019\uff09\u3011\u300b\u300d\u300f\u3009\uff3d\uff5d";

    public static boolean isStartPunctutaions(char c) {
        return START_PUNCTUATIONS.indexOf(c) >= 0;
    }

    public static boolean isEndPunctutaions(char c) {
        return END_PUNCTUATIONS.indexOf(c) >= 0;
    }

    /** The mark that pairs with c ('(' gives ')', ')' gives '(', '"' gives '"'); any other char gives itself. */
    public static char getReservedPunctutaion(char c) {
        int i = START_PUNCTUATIONS.indexOf(c);
        if (i >= 0) {
            return END_PUNCTUATIONS.charAt(i);
        }
        i = END_PUNCTUATIONS.indexOf(c);
        if (i >= 0) {
            return START_PUNCTUATIONS.charAt(i);
        }
        return c;
    }
}
