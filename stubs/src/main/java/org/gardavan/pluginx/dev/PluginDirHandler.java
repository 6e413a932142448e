/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): works on an unpacked plugin
   package before it is removed. */
package org.gardavan.pluginx.dev;

import java.io.IOException;

import org.gardavan.pluginx.PluginDescriptor;

public interface PluginDirHandler<R> {
    /** @param tempDir the unpacked package root */
    R handle(String tempDir, PluginDescriptor pluginDescriptor) throws IOException;
}
