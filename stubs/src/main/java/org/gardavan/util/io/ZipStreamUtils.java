/* Stand-in for the org.gardavan.util library (absent, not served by any registry): reads entries of a zip stream. */
package org.gardavan.util.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.gardavan.base.lang.Pair;

public class ZipStreamUtils {
    /** the names of the file entries (directories left out), at most max of them */
    public static List<String> listZipEntries(InputStream inputStream, String charset, int max) throws IOException {
        List<String> names = new ArrayList<String>();
        ZipInputStream zis = new ZipInputStream(inputStream, Charset.forName(charset));
        ZipEntry entry;
        while (names.size() < max && (entry = zis.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    /** the entry named entryName with its bytes; FileNotFoundException when the zip has no such entry */
    public static Pair<ZipEntry, byte[]> getZipEntryWithData(InputStream inputStream, String charset,
            String entryName) throws IOException {
        ZipInputStream zis = new ZipInputStream(inputStream, Charset.forName(charset));
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.getName().equals(entryName)) {
                return new Pair<ZipEntry, byte[]>(entry, InputStreamUtils.readInputStream(zis, -1));
            }
        }
        throw new FileNotFoundException(String.format("There is no entry '%s' in the zip!", entryName));
    }
}
