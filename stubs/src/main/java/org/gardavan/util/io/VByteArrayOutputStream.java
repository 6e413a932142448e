/* Stand-in for the org.gardavan.util library (absent, not served by any registry): a growing byte buffer. */
package org.gardavan.util.io;

import java.io.ByteArrayOutputStream;

public class VByteArrayOutputStream extends ByteArrayOutputStream {
    public VByteArrayOutputStream() {
        super();
    }
}
