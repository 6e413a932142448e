/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): a file of a Hadoop file system,
   described by its FileStatus. */
package org.gardavan.brackets.ufl.hdfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.gardavan.brackets.ufl.AbstractUniformFile;
import org.gardavan.brackets.ufl.FileType;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;

public class HdfsUniformFile extends AbstractUniformFile {
    protected FileStatus fileStatus;

    protected HdfsUFLBroker broker;

    public HdfsUniformFile(UFL ufl, FileStatus fileStatus, HdfsUFLBroker broker) {
        super(ufl, fileStatus.isDirectory(), broker);
        this.fileStatus = fileStatus;
        this.broker = broker;
    }

    @Override
    public long getLastModifiedTime() throws IOException {
        return fileStatus.getModificationTime();
    }

    @Override
    public long getSize() throws IOException {
        return fileStatus.getLen();
    }

    @Override
    public String getOwner() throws IOException {
        return fileStatus.getOwner();
    }

    @Override
    public String getGroup() throws IOException {
        return fileStatus.getGroup();
    }

    /** e.g. "rwxr-xr-x". */
    @Override
    public String getPermissions() throws IOException {
        return fileStatus.getPermission().toString();
    }

    /** The entries of the directory, sorted by name (a file lists itself). */
    @Override
    protected List<UniformFile> innerListFiles(FileType fileType, String pattern) throws IOException {
        Pattern namePattern = pattern == null ? null : Pattern.compile(pattern);
        List<UniformFile> files = new LinkedList<UniformFile>();
        if (!isDirectory()) {
            if (accept(fileStatus, getUfl().getName(), fileType, namePattern)) {
                files.add(this);
            }
            return files;
        }
        for (FileStatus status : broker.getFileSystem().listStatus(broker.toPath(getUfl()))) {
            String name = status.getPath().getName();
            if (accept(status, name, fileType, namePattern)) {
                files.add(broker.toUniformFile(getUfl().child(name), status));
            }
        }
        files.sort((a, b) -> a.getUfl().getName().compareTo(b.getUfl().getName()));
        return files;
    }

    protected boolean accept(FileStatus status, String name, FileType fileType, Pattern namePattern) {
        if (fileType == FileType.FILE && status.isDirectory()
                || fileType == FileType.DIRECTORY && !status.isDirectory()) {
            return false;
        }
        return namePattern == null || namePattern.matcher(name).matches();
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
    protected InputStream innerGetInputStream() throws IOException {
        return broker.getFileSystem().open(broker.toPath(getUfl()));
    }

    /** Overwrites (or appends to) the file, creating it and its parents when missing. */
    @Override
    protected OutputStream innerGetOutputStream(boolean append) throws IOException {
        Path path = broker.toPath(getUfl());
        if (append && broker.getFileSystem().exists(path)) {
            return broker.getFileSystem().append(path);
        }
        return broker.getFileSystem().create(path, true);
    }

    @Override
    protected void innerWrite(InputStream inputStream, boolean append) throws IOException {
        try (OutputStream outputStream = innerGetOutputStream(append)) {
            IOUtils.copyBytes(inputStream, outputStream, 4096, false);
        }
    }
}
