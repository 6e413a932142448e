/* Stand-in for the org.gardavan.lang library (absent, not served by any registry): splitting text with enclosures. */
package org.gardavan.lang.util;

import java.util.ArrayList;
import java.util.List;

public abstract class StringSpliter {
    /**
     * Splits on the separator outside enclosures and drops the enclosure characters. Where open and close are
     * the same character, a doubled one inside an enclosure stands for the character itself
     * ("a","b""c" -> a, b"c), the form SengeeStringSpliter.join writes.
     */
    public static List<String> purlyEnclosureSplit(String text, char separator, char open, char close) {
        List<String> items = new ArrayList<String>();
        StringBuilder item = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (depth > 0) {
                if (c == close) {
                    if (open == close && i + 1 < text.length() && text.charAt(i + 1) == close) {
                        item.append(c);
                        i++;
                    } else {
                        depth--;
                    }
                } else if (c == open) {
                    depth++;
                } else {
                    item.append(c);
                }
            } else if (c == open) {
                depth++;
            } else if (c == separator) {
                items.add(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        items.add(item.toString());
        return items;
    }
}
