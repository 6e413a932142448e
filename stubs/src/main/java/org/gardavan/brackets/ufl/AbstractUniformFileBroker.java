/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): base of brokers; the public calls
   hand on to the inner* methods of the subclass. */
package org.gardavan.brackets.ufl;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.footstone.auth.AuthSettingsService;

public abstract class AbstractUniformFileBroker implements UniformFileBroker {
    protected String url;

    protected String baseDir;

    protected List<Parameterization> propParams;

    public AbstractUniformFileBroker(String url, String baseDir, List<Parameterization> propParams) {
        this.url = url;
        this.baseDir = baseDir;
        this.propParams = propParams != null ? propParams : new LinkedList<Parameterization>();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public abstract URI getURI();

    @Override
    public abstract void initialize(AuthSettingsService authSettingsService) throws IOException;

    @Override
    public abstract void destroy() throws IOException;

    @Override
    public void close() throws IOException {
        destroy();
    }

    /**
     * An URL under this broker is taken as it is; anything else is a path below the broker's
     * root (null or "" is the root). A path may not climb out with "..".
     */
    @Override
    public UFL buildUfl(String path) {
        if (path == null) {
            path = "";
        }
        if (path.contains("://")) {
            if (!path.equals(url) && !path.startsWith(url + "/")) {
                throw new IllegalArgumentException(String.format("'%s' is not under '%s'!", path, url));
            }
            path = path.substring(url.length());
        }
        UFL ufl = new UFL(url + UFL.normalize(path));
        if (("/" + ufl.getPath() + "/").contains("/../")) {
            throw new IllegalArgumentException(String.format("'%s' leaves '%s'!", path, url));
        }
        return ufl;
    }

    @Override
    public String toRealPath(UFL ufl) {
        return ufl.toString();
    }

    @Override
    public boolean exist(UFL ufl) throws IOException {
        return innerExist(ufl);
    }

    @Override
    public boolean isDirectory(UFL ufl) throws IOException {
        return innerIsDirectory(ufl);
    }

    @Override
    public UniformFile openFile(UFL ufl) throws IOException {
        return innerOpen(ufl);
    }

    @Override
    public UniformFile createFile(UFL ufl) throws IOException {
        return innerCreate(ufl);
    }

    @Override
    public void mkDirs(UFL ufl) throws IOException {
        innerMkDirs(ufl);
    }

    @Override
    public boolean delete(UFL ufl) throws IOException {
        return innerDelete(ufl);
    }

    @Override
    public List<UFL> list(FileType fileType, String pattern) throws IOException {
        return innerList(fileType, pattern);
    }

    @Override
    public List<UniformFile> listFiles(FileType fileType, String pattern) throws IOException {
        return innerListFiles(fileType, pattern);
    }

    @Override
    public abstract void rename(UFL original, UFL target) throws IOException;

    @Override
    public abstract void copy(UFL original, UFL target) throws IOException;

    @Override
    public abstract void move(UFL original, UFL target) throws IOException;

    protected abstract void innerMkDirs(UFL ufl) throws IOException;

    protected abstract boolean innerExist(UFL ufl) throws IOException;

    protected abstract boolean innerIsDirectory(UFL ufl) throws IOException;

    protected abstract UniformFile innerCreate(UFL ufl) throws IOException;

    protected abstract UniformFile innerOpen(UFL ufl) throws IOException;

    protected abstract boolean innerDelete(UFL ufl) throws IOException;

    protected abstract List<UFL> innerList(FileType fileType, String pattern) throws IOException;

    protected abstract List<UniformFile> innerListFiles(FileType fileType, String pattern) throws IOException;
}
