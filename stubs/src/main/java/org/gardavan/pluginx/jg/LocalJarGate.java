/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): a jar gate whose jars live in a
   local library folder. */
package org.gardavan.pluginx.jg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LocalJarGate implements JarGate {
    protected File libDir;

    /** @param localLibPath the library folder (created when missing) */
    public LocalJarGate(String localLibPath) throws IOException {
        libDir = new File(localLibPath).getCanonicalFile();
        if (!libDir.isDirectory() && !libDir.mkdirs()) {
            throw new IOException(String.format("Can't create the jar library '%s'!", localLibPath));
        }
    }

    /** the library file of a jar name; a name leading outside the library is refused */
    protected File getJarFile(String jar) throws IOException {
        File file = new File(libDir, jar).getCanonicalFile();
        if (!file.toPath().startsWith(libDir.toPath()) || file.equals(libDir)) {
            throw new IOException(String.format("Invalid jar name '%s'!", jar));
        }
        return file;
    }

    @Override
    public URL getJarURL(String jar) throws IOException {
        File file = getJarFile(jar);
        if (!file.isFile()) {
            throw new FileNotFoundException(String.format("There is no jar '%s' in '%s'!", jar, libDir));
        }
        return file.toURI().toURL();
    }

    /** writes through a temporary file, so a reader never sees half a jar */
    @Override
    public void uploadJar(String jar, InputStream inputStream, boolean overwrite) throws IOException {
        File file = getJarFile(jar);
        if (file.exists() && !overwrite) {
            return;
        }
        file.getParentFile().mkdirs();
        File temp = File.createTempFile(file.getName(), ".part", file.getParentFile());
        try {
            Files.copy(inputStream, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            temp.delete();
        }
    }

    @Override
    public boolean removeJar(String jar) throws IOException {
        return Files.deleteIfExists(getJarFile(jar).toPath());
    }

    /** The library is the store itself, so there is no separate local copy to drop. */
    @Override
    public boolean removeLocalJar(String jar) throws IOException {
        return false;
    }
}
