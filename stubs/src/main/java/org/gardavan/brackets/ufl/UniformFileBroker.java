/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): reaches the files of one file
   system ("lfs://name", "hdfs://name") by UFL. */
package org.gardavan.brackets.ufl;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.gardavan.footstone.auth.AuthSettingsService;

public interface UniformFileBroker extends Closeable {
    /** The broker's own locator, e.g. "lfs://sengee". */
    String getUrl();

    URI getURI();

    void initialize(AuthSettingsService authSettingsService) throws IOException;

    void destroy() throws IOException;

    /** A locator under this broker: an URL of the broker as it is, else a path appended to the broker's URL. */
    UFL buildUfl(String pathOrUrl);

    /** Where the file really is: a local path, or a file-system URL. */
    String toRealPath(UFL ufl);

    boolean exist(UFL ufl) throws IOException;

    boolean isDirectory(UFL ufl) throws IOException;

    UniformFile openFile(UFL ufl) throws IOException;

    /** Creates an empty file (parents included) and opens it. */
    UniformFile createFile(UFL ufl) throws IOException;

    void mkDirs(UFL ufl) throws IOException;

    boolean delete(UFL ufl) throws IOException;

    /** Lists the broker's root. */
    List<UFL> list(FileType fileType, String pattern) throws IOException;

    List<UniformFile> listFiles(FileType fileType, String pattern) throws IOException;

    void rename(UFL original, UFL target) throws IOException;

    void copy(UFL original, UFL target) throws IOException;

    void move(UFL original, UFL target) throws IOException;
}
