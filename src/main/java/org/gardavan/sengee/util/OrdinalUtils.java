/*
 * Produces an ordinal from the current time in whole seconds since the epoch.
 */
package org.gardavan.sengee.util;

public class OrdinalUtils {

    public static int generateTimeOrdinal() {
        return new Long(System.currentTimeMillis() / 1000).intValue();
    }
}
