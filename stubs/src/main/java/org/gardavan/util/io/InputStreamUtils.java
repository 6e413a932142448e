/* Stand-in for the org.gardavan.util library (absent, not served by any registry): reading streams and resources. */
package org.gardavan.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class InputStreamUtils {
    public static final String CLASSPATH_PREFIX = "classpath:";

    /** the whole stream as UTF-8 text */
    public static String readAsString(InputStream inputStream) throws IOException {
        return new String(readInputStream(inputStream, Integer.MAX_VALUE), StandardCharsets.UTF_8);
    }

    /** at most maxSize bytes of the stream as text in the charset (UTF-8 when null) */
    public static String readAsString(InputStream inputStream, String charset, int maxSize) throws IOException {
        byte[] data = readInputStream(inputStream, maxSize);
        return charset == null ? new String(data, StandardCharsets.UTF_8) : new String(data, charset);
    }

    /** the bytes of the stream up to maxSize (a negative size reads everything) */
    public static byte[] readInputStream(InputStream inputStream, int maxSize) throws IOException {
        int limit = maxSize < 0 ? Integer.MAX_VALUE : maxSize;
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(limit, 8192));
        byte[] buf = new byte[8192];
        int total = 0;
        while (total < limit) {
            int len = inputStream.read(buf, 0, Math.min(buf.length, limit - total));
            if (len < 0) {
                break;
            }
            out.write(buf, 0, len);
            total += len;
        }
        return out.toByteArray();
    }

    /** the UTF-8 text of a file, or of a class path resource when the path starts with "classpath:" */
    public static String readStringFromResource(String path) throws IOException {
        InputStream inputStream;
        if (path.startsWith(CLASSPATH_PREFIX)) {
            String resource = path.substring(CLASSPATH_PREFIX.length());
            if (resource.startsWith("/")) {
                resource = resource.substring(1);
            }
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader == null) {
                classLoader = InputStreamUtils.class.getClassLoader();
            }
            inputStream = classLoader.getResourceAsStream(resource);
            if (inputStream == null) {
                throw new FileNotFoundException(String.format("There is no resource '%s'!", path));
            }
        } else {
            inputStream = new FileInputStream(path);
        }
        try {
            return readAsString(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /** a stream over a message: byte[] as is, text as UTF-8 bytes, a stream itself, else its toString() */
    public static InputStream toInputStream(Object message) {
        if (message instanceof InputStream) {
            return (InputStream) message;
        }
        if (message instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) message);
        }
        return new ByteArrayInputStream(String.valueOf(message).getBytes(StandardCharsets.UTF_8));
    }
}
