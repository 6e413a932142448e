/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): unpacks a plugin package (zip
   with one top directory holding <name>.xml, deps/, portraits/, helps/) and reads its descriptor. */
package org.gardavan.pluginx.dev;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.util.io.FileUtils;
import org.gardavan.util.io.PathUtils;
import org.gardavan.util.io.ZipUtils;

public abstract class AbstractPluginDescriptorReader<T extends PluginDescriptor> {
    /** where packages are unpacked, each into its own folder */
    protected File tempRoot;

    /** the descriptor read last (set by readPackageDescriptor) */
    protected PluginDescriptor pluginDescriptor;

    public AbstractPluginDescriptorReader(String tempDir) {
        tempRoot = new File(tempDir);
        tempRoot.mkdirs();
    }

    /**
     * @param packagePath the package root, ending with '/'
     * @param pluginDescriptorFile the descriptor XML file
     */
    protected abstract T readPackageDescriptor(String packagePath, String pluginDescriptorFile)
            throws IOException;

    /**
     * Unpacks the zip into a fresh folder under tempRoot, reads the descriptor (the first .xml
     * file of the package root; its portrait path replaced by the Base64 image, or null when the
     * image is missing), hands root and descriptor to the handler and returns its result. The
     * unpacked folder is always removed.
     */
    public <R> R readZipDescriptor(InputStream inputStream, PluginDirHandler<R> pluginDirHandler)
            throws IOException {
        File tempDir = new File(tempRoot, String.valueOf(System.currentTimeMillis()));
        try {
            FileUtils.deleteDir(tempDir);
            tempDir.mkdirs();
            ZipUtils.unzipDirectory(inputStream, tempDir.getAbsolutePath(), true);

            File root = tempDir;
            File[] children = tempDir.listFiles();
            if (children != null && children.length == 1 && children[0].isDirectory()) {
                root = children[0];
            }
            String packagePath = PathUtils.translatePath2CanonicalPath(root.getAbsolutePath());

            File[] descriptors = root.listFiles((dir, name) -> name.endsWith(".xml"));
            if (descriptors == null || descriptors.length == 0) {
                throw new FileNotFoundException("There is no plugin descriptor (.xml) in the package!");
            }
            Arrays.sort(descriptors);
            T descriptor = readPackageDescriptor(packagePath, descriptors[0].getAbsolutePath());
            String portrait = descriptor.getPortrait();
            if (portrait != null && !portrait.isEmpty()) {
                descriptor.setPortrait(new File(packagePath, portrait).isFile()
                        ? loadPortrait(packagePath, portrait) : null);
            }
            return pluginDirHandler.handle(packagePath, descriptor);
        } finally {
            FileUtils.deleteDir(tempDir);
        }
    }

    /** the image at packagePath + portrait as Base64 text */
    protected static String loadPortrait(String packagePath, String portrait) throws IOException {
        File file = new File(packagePath, portrait);
        if (!file.isFile()) {
            throw new FileNotFoundException(String.format("There is no portrait '%s' in the package!", portrait));
        }
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }
}
