/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): base of uniform files; the public
   calls hand on to the inner* methods of the subclass. */
package org.gardavan.brackets.ufl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class AbstractUniformFile implements UniformFile {
    protected UFL ufl;

    protected boolean directory;

    /** The broker that opened the file; may be null. */
    protected UniformFileBroker fileBroker;

    public AbstractUniformFile(UFL ufl, boolean directory, UniformFileBroker fileBroker) {
        this.ufl = ufl;
        this.directory = directory;
        this.fileBroker = fileBroker;
    }

    @Override
    public UFL getUfl() {
        return ufl;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public List<UniformFile> listFiles(FileType fileType) throws IOException {
        return innerListFiles(fileType, null);
    }

    /** Entries whose name matches the regular expression pattern (all when null). */
    public List<UniformFile> listFiles(FileType fileType, String pattern) throws IOException {
        return innerListFiles(fileType, pattern);
    }

    @Override
    public List<UFL> list(FileType fileType) throws IOException {
        return innerList(fileType, null);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return innerGetInputStream();
    }

    @Override
    public OutputStream getOutputStream(boolean append) throws IOException {
        return innerGetOutputStream(append);
    }

    @Override
    public void write(InputStream inputStream, boolean append) throws IOException {
        innerWrite(inputStream, append);
    }

    protected abstract List<UniformFile> innerListFiles(FileType fileType, String pattern) throws IOException;

    protected abstract List<UFL> innerList(FileType fileType, String pattern) throws IOException;

    protected abstract InputStream innerGetInputStream() throws IOException;

    protected abstract OutputStream innerGetOutputStream(boolean append) throws IOException;

    protected abstract void innerWrite(InputStream inputStream, boolean append) throws IOException;
}
