/* Stand-in for the org.gardavan.util library (absent, not served by any registry): short random ids. */
package org.gardavan.util.bizo;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UUIDUtils {
    private static final char[] DIGITS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final BigInteger BASE = BigInteger.valueOf(DIGITS.length);

    /** length of every id: 128 bits in base 62 */
    private static final int LENGTH = 22;

    /**
     * A random UUID written in base 62 (letters and digits only), always 22 characters, so it
     * fits the 24-character id columns and needs no escaping in URIs or LIKE patterns.
     */
    public static String compressedUUID() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        BigInteger value = new BigInteger(1, buffer.array());
        char[] chars = new char[LENGTH];
        for (int i = LENGTH - 1; i >= 0; i--) {
            BigInteger[] qr = value.divideAndRemainder(BASE);
            chars[i] = DIGITS[qr[1].intValue()];
            value = qr[0];
        }
        return new String(chars);
    }
}
