/*
 * Joins strings into one line, wrapping each in the enclosure character and doubling any enclosure
 * inside it, as in CSV quoting.
 */
package org.gardavan.sengee.util;

import java.util.Collection;

import org.apache.commons.lang3.Validate;

public class SengeeStringSpliter {

    public static String join(Collection<String> input, char separator,
            char enclosure) {
        // Equal characters would make the output impossible to split back, so they are rejected.
        Validate.isTrue(separator != enclosure);
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (String data : input) {
            if (index++ > 0) {
                sb.append(separator);
            }
            sb.append(enclosure);
            for (char c : data.toCharArray()) {
                // With separator ',' and enclosure '"', the inputs a and b"c become "a","b""c";
                // empty input gives an empty string.
                if (c == enclosure) {
                    sb.append(enclosure);
                }
                sb.append(c);
            }
            sb.append(enclosure);
        }
        return sb.toString();
    }
}
