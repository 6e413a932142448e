/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a file or directory reached
   through a broker. */
package org.gardavan.brackets.ufl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface UniformFile {
    UFL getUfl();

    boolean isDirectory();

    long getLastModifiedTime() throws IOException;

    long getSize() throws IOException;

    String getOwner() throws IOException;

    String getGroup() throws IOException;

    String getPermissions() throws IOException;

    /** The entries of a directory (a file lists itself), of the given type. */
    List<UniformFile> listFiles(FileType fileType) throws IOException;

    List<UFL> list(FileType fileType) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream(boolean append) throws IOException;

    void write(InputStream inputStream, boolean append) throws IOException;
}
