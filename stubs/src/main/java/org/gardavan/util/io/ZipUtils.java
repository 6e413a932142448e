/* Stand-in for the org.gardavan.util library (absent, not served by any registry): zips and unzips directories,
   and gzips Java-serialized objects. */
package org.gardavan.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void unzipDirectory(InputStream inputStream, String destDir, boolean overwrite)
            throws IOException {
        unzipDirectory(inputStream, destDir, overwrite, StandardCharsets.UTF_8.name());
    }

    /**
     * Extracts every entry under destDir (entry names decoded with charset, e.g. "GBK"); an
     * existing file is replaced only when overwrite is true. An entry leading outside destDir is
     * refused.
     */
    public static void unzipDirectory(InputStream inputStream, String destDir, boolean overwrite, String charset)
            throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        dest.mkdirs();
        ZipInputStream zis = new ZipInputStream(inputStream, Charset.forName(charset));
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File file = new File(dest, entry.getName()).getCanonicalFile();
            if (!file.toPath().startsWith(dest.toPath())) {
                throw new IOException(String.format("The zip entry '%s' is outside of '%s'!", entry.getName(),
                        destDir));
            }
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            if (file.exists() && !overwrite) {
                continue;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = zis.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Zips the directory into zipFile. With includeRootDir the entries start with the directory's
     * own name ("pkg/deps/a.jar"), else with its content ("deps/a.jar"). Empty directories get
     * entries only when includeEmptyDirs is true.
     */
    public static void zipDirectory(String dir, boolean includeRootDir, boolean includeEmptyDirs, String zipFile)
            throws IOException {
        File root = new File(dir).getCanonicalFile();
        if (!root.isDirectory()) {
            throw new IOException(String.format("'%s' is no directory!", dir));
        }
        File target = new File(zipFile).getCanonicalFile();
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target), StandardCharsets.UTF_8)) {
            String prefix = includeRootDir ? root.getName() + "/" : "";
            if (includeRootDir) {
                zos.putNextEntry(new ZipEntry(prefix));
                zos.closeEntry();
            }
            zipFiles(zos, root, prefix, includeEmptyDirs, target);
        }
    }

    private static void zipFiles(ZipOutputStream zos, File dir, String prefix, boolean includeEmptyDirs,
            File target) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.equals(target)) {
                continue;
            }
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                String[] content = child.list();
                if (includeEmptyDirs || (content != null && content.length > 0)) {
                    zos.putNextEntry(new ZipEntry(name + "/"));
                    zos.closeEntry();
                }
                zipFiles(zos, child, name + "/", includeEmptyDirs, target);
            } else {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(child.lastModified());
                zos.putNextEntry(entry);
                Files.copy(child.toPath(), zos);
                zos.closeEntry();
            }
        }
    }

    /** gzip of the Java serialization of the object (what unzipObject reads back) */
    public static byte[] zipObject(Serializable object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(baos))) {
            oos.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException("Zip object failed!", e);
        }
        return baos.toByteArray();
    }

    /** gunzips and deserializes data made by zipObject */
    public static Object unzipObject(byte[] data) {
        try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
            return ois.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Unzip object failed!", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unzip object failed!", e);
        }
    }
}
