/* Stand-in for the org.gardavan.base library (absent, not served by any registry): a readable (and, for files, writable) resource. */
package org.gardavan.base.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Resource {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
