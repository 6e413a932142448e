/*
 * Static helper that turns a Timestamp into whole epoch seconds by dividing its milliseconds by
 * 1000 and casting to int.
 */
package org.gardavan.sengee.repository.mapper.function;

import java.sql.Timestamp;

public class H2UnixTimestamp {
    public static int unixTimestamp(Timestamp timestamp) {
        return (int) (timestamp.getTime() / 1000);
    }
}
