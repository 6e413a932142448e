/*
 * Wraps another Hadoop FileSystem and passes each supported call through it after rewriting the
 * path with a file broker. The constructor takes the URI from the broker's URL, or a fixed local
 * URI when no broker is given. buildFileSystem then picks the delegate by URI scheme. open,
 * append, listStatus and getFileStatus each call toRealPath and then forward to the delegate;
 * create, rename, delete, mkdirs and the working-directory methods throw
 * UnsupportedOperationException.
 */
package org.gardavan.sengee.util.hadoop;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.util.Progressable;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.ufl.hdfs.HdfsUFLBroker;
import org.gardavan.lang.util.ReflectionUtils;

public class EngineContextHadoopFileSystem extends FileSystem {

    public final static String SCHEME_LOCAL_FS = "lfs";
    public final static String SCHEME_HDFS_FS = "hdfs";
    public final static String LOCAL_FS = SCHEME_LOCAL_FS + "://sengee";
    protected URI uri;
    protected FileSystem fileSystem;
    protected UniformFileBroker fileBroker;
    protected UflBrokerConfiguration brokerConfiguration;

    public EngineContextHadoopFileSystem(UniformFileBroker fileBroker,
	    UflBrokerConfiguration brokerConfiguration) {
	try {
	    if (fileBroker == null) {
		uri = new URI(LOCAL_FS);
	    } else {
		uri = new URI(fileBroker.getUrl());
	    }
	    this.fileBroker = fileBroker;
	    this.brokerConfiguration = brokerConfiguration;
	    // buildFileSystem reads uri and fileBroker, so both must be assigned before this call.
	    fileSystem = buildFileSystem();
	} catch (URISyntaxException | IOException e) {
	    // Checked URI and I/O failures become unchecked, so construction either yields a delegate
	    // or fails.
	    throw new IllegalStateException("Cannot build file system", e);
	}
    }

    protected FileSystem buildFileSystem() throws IOException {
	String scheme = uri.getScheme();
	if (scheme.equals(SCHEME_LOCAL_FS)) {
	    return FileSystem.getLocal(new Configuration());
	} else if (scheme.equals(SCHEME_HDFS_FS)) {
	    // Only reached when a broker is present; it must be an HdfsUFLBroker. The delegate is that
	    // broker's own fileSystem object, read from its field by reflection.
	    return (FileSystem) ReflectionUtils.getFieldValue(
		    HdfsUFLBroker.class, "fileSystem", fileBroker);
	}
	// Any scheme other than lfs or hdfs lands here; the constructor does not catch this exception,
	// so it reaches the caller unwrapped.
	throw new IllegalArgumentException(String.format(
		"Unsupported file system '%s'", scheme));
    }

    @Override
    public URI getUri() {
	return uri;
    }

    @Override
    public FSDataInputStream open(Path path, int bufferSize)
	    throws IOException {
	path = toRealPath(path);
	return fileSystem.open(path, bufferSize);
    }

    @Override
    public FSDataOutputStream create(Path path, FsPermission fsPermission,
	    boolean overwrite, int bufferSize, short replication,
	    long blockSize, Progressable progressable) throws IOException {
	throw new UnsupportedOperationException();
    }

    @Override
    public FSDataOutputStream append(Path path, int bufferSize,
	    Progressable progressable) throws IOException {
	path = toRealPath(path);
	return fileSystem.append(path, bufferSize, progressable);
    }

    @Override
    public boolean rename(Path src, Path dst) throws IOException {
	throw new UnsupportedOperationException();
    }

    @Override
    public boolean delete(Path path, boolean recursive) throws IOException {
	throw new UnsupportedOperationException();
    }

    @Override
    public FileStatus[] listStatus(Path path) throws FileNotFoundException,
	    IOException {
	path = toRealPath(path);
	return fileSystem.listStatus(path);
    }

    /**
     * Passes the full URI string, so the scheme and authority reach the broker along with the
     * path.
     */
    public Path toRealPath(Path path) {
	return toRealPath(path.toUri().toString());
    }

    public Path toRealPath(String fileName) {
	if (fileBroker == null) {
	    return new Path(fileName);
	}
	UFL ufl = fileBroker.buildUfl(fileName);
	String realUrl = fileBroker.toRealPath(ufl);
	int index = realUrl.indexOf("://");
	if (index == -1) {
	    realUrl = String.format("%s%s", "file:///", realUrl);
	}
	return new Path(realUrl);
    }

    @Override
    public void setWorkingDirectory(Path path) {
	throw new UnsupportedOperationException();
    }

    @Override
    public Path getWorkingDirectory() {
	throw new UnsupportedOperationException();
    }

    @Override
    public boolean mkdirs(Path path, FsPermission fsPermission)
	    throws IOException {
	throw new UnsupportedOperationException();
    }

    @Override
    public FileStatus getFileStatus(Path path) throws IOException {
	path = toRealPath(path);
	return fileSystem.getFileStatus(path);
    }

    /**
     * Gives callers the delegate directly; calls made on it skip the path translation.
     */
    public FileSystem getFileSystem() {
	return fileSystem;
    }

}
