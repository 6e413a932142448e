/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): broker over a Hadoop file system
   ("hdfs://name"), through Hadoop's FileSystem client; baseDir (or fs.defaultFS) names the file system, so file: works too. */
package org.gardavan.brackets.ufl.hdfs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RawLocalFileSystem;
import org.gardavan.brackets.ufl.AbstractUniformFileBroker;
import org.gardavan.brackets.ufl.FileType;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.footstone.auth.AuthSettingsService;

public class HdfsUFLBroker extends AbstractUniformFileBroker {
    /** Read by name (reflection) from outside; set by initialize. */
    protected FileSystem fileSystem;

    protected Configuration configuration;

    /** The broker's root in the file system. */
    protected Path basePath;

    /** The broker's properties (Hadoop settings such as fs.defaultFS) go into the Configuration. */
    public HdfsUFLBroker(String url, String baseDir, List<Parameterization> propParams) {
        super(url, baseDir, propParams);
        configuration = new Configuration();
        for (Parameterization parameterization : this.propParams) {
            if (parameterization instanceof Parameter && ((Parameter) parameterization).getValue() != null) {
                configuration.set(parameterization.getName(), ((Parameter) parameterization).getValue());
            }
        }
    }

    @Override
    public URI getURI() {
        return URI.create(url);
    }

    @Override
    public void initialize(AuthSettingsService authSettingsService) throws IOException {
        basePath = new Path(baseDir == null || baseDir.isEmpty() ? "/" : baseDir);
        URI uri = basePath.toUri().getScheme() != null ? basePath.toUri() : FileSystem.getDefaultUri(configuration);
        fileSystem = "file".equals(uri.getScheme()) ? openLocalFileSystem() : FileSystem.newInstance(uri, configuration);
        basePath = fileSystem.makeQualified(basePath);
    }

    /** A local file system of its own (without checksum files), closed by destroy. */
    protected FileSystem openLocalFileSystem() throws IOException {
        RawLocalFileSystem localFileSystem = new RawLocalFileSystem();
        localFileSystem.initialize(URI.create("file:///"), configuration);
        return localFileSystem;
    }

    @Override
    public void destroy() throws IOException {
        if (fileSystem != null) {
            fileSystem.close();
            fileSystem = null;
        }
    }

    /** The file's path in the file system: the UFL's path below basePath. */
    public Path toPath(UFL ufl) {
        String path = ufl.getPath();
        return path.equals("/") ? basePath : new Path(basePath, path.substring(1));
    }

    /** The full URL of the file in the file system, e.g. "hdfs://nn:8020/base/a.txt" or "file:///base/a.txt". */
    @Override
    public String toRealPath(UFL ufl) {
        URI uri = toPath(ufl).toUri();
        return uri.getScheme() + "://" + (uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath();
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    @Override
    protected void innerMkDirs(UFL ufl) throws IOException {
        fileSystem.mkdirs(toPath(ufl));
    }

    @Override
    protected boolean innerExist(UFL ufl) throws IOException {
        return fileSystem.exists(toPath(ufl));
    }

    @Override
    protected boolean innerIsDirectory(UFL ufl) throws IOException {
        try {
            return fileSystem.getFileStatus(toPath(ufl)).isDirectory();
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    protected UniformFile innerCreate(UFL ufl) throws IOException {
        fileSystem.create(toPath(ufl), false).close();
        return innerOpen(ufl);
    }

    /** Opens an existing file or directory; FileNotFoundException when there is none. */
    @Override
    protected UniformFile innerOpen(UFL ufl) throws IOException {
        return new HdfsUniformFile(ufl, fileSystem.getFileStatus(toPath(ufl)), this);
    }

    @Override
    protected boolean innerDelete(UFL ufl) throws IOException {
        return fileSystem.delete(toPath(ufl), true);
    }

    @Override
    protected List<UFL> innerList(FileType fileType, String pattern) throws IOException {
        List<UFL> ufls = new LinkedList<UFL>();
        for (UniformFile file : innerListFiles(fileType, pattern)) {
            ufls.add(file.getUfl());
        }
        return ufls;
    }

    @Override
    protected List<UniformFile> innerListFiles(FileType fileType, String pattern) throws IOException {
        return ((HdfsUniformFile) innerOpen(buildUfl("/"))).listFiles(fileType, pattern);
    }

    @Override
    public void rename(UFL original, UFL target) throws IOException {
        if (!fileSystem.rename(toPath(original), toPath(target))) {
            throw new IOException(String.format("Rename '%s' to '%s' failed!", original, target));
        }
    }

    @Override
    public void copy(UFL original, UFL target) throws IOException {
        if (!FileUtil.copy(fileSystem, toPath(original), fileSystem, toPath(target), false, configuration)) {
            throw new IOException(String.format("Copy '%s' to '%s' failed!", original, target));
        }
    }

    @Override
    public void move(UFL original, UFL target) throws IOException {
        rename(original, target);
    }

    /** Wraps a status listed or read from the file system. */
    protected HdfsUniformFile toUniformFile(UFL ufl, FileStatus status) {
        return new HdfsUniformFile(ufl, status, this);
    }
}
