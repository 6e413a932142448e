/*
 * Static helper that turns epoch seconds into a Date; the 1000L keeps the multiplication in long
 * arithmetic.
 */
package org.gardavan.sengee.repository.mapper.function;

import java.util.Date;

public class H2FromUnixtime {
    public static Date fromUnixtime(int time) {
        return new Date(time * 1000L);
    }
}
