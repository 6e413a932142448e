/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): creates the skeleton of a
   plugin package directory (<name>.xml, deps/, portraits/, helps/). */
package org.gardavan.pluginx.util;

import java.io.File;
import java.util.Map;

import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class PluginHelper {
    public static final String DEPS_DIR = "deps";

    public static final String PORTRAITS_DIR = "portraits";

    public static final String HELPS_DIR = "helps";

    /** the descriptor is named after the directory: <parentDir>/<dir name>.xml */
    public static void createPluginPackage(String parentDir, PluginDescriptorFormatter formatter)
            throws XmlAccessException {
        createPluginPackage(parentDir, formatter, new File(parentDir).getName());
    }

    /** writes <parentDir>/<descriptorName>.xml and the package folders */
    public static void createPluginPackage(String parentDir, PluginDescriptorFormatter formatter,
            String descriptorName) throws XmlAccessException {
        createFolders(parentDir);
        writeDescriptor(parentDir, descriptorName, formatter);
    }

    /** one descriptor <parentDir>/<name>.xml per entry, and the package folders */
    public static void createPluginPackage(String parentDir, Map<String, PluginDescriptorFormatter> formatters)
            throws XmlAccessException {
        createFolders(parentDir);
        for (Map.Entry<String, PluginDescriptorFormatter> entry : formatters.entrySet()) {
            writeDescriptor(parentDir, entry.getKey(), entry.getValue());
        }
    }

    private static void createFolders(String parentDir) {
        new File(PathUtils.applyPath(parentDir, DEPS_DIR)).mkdirs();
        new File(PathUtils.applyPath(parentDir, PORTRAITS_DIR)).mkdirs();
        new File(PathUtils.applyPath(parentDir, HELPS_DIR)).mkdirs();
    }

    private static void writeDescriptor(String parentDir, String descriptorName, PluginDescriptorFormatter formatter)
            throws XmlAccessException {
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(formatter);
        documentFormater.exportObjectToFile(PathUtils.applyPath(parentDir, descriptorName + ".xml"));
    }
}
