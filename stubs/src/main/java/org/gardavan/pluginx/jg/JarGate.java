/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): where plugin jars are kept and
   found by name. */
package org.gardavan.pluginx.jg;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public interface JarGate {
    /** a URL a class loader can read the jar from */
    URL getJarURL(String jar) throws IOException;

    /** stores the jar; an existing one is replaced only when overwrite is true */
    void uploadJar(String jar, InputStream inputStream, boolean overwrite) throws IOException;

    /** removes the jar from the gate */
    boolean removeJar(String jar) throws IOException;

    /** removes a local copy kept of the jar, so that the next getJarURL fetches it again */
    boolean removeLocalJar(String jar) throws IOException;
}
