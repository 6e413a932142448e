/*
 * Wraps the input and output streams that EngfsUFLBroker.innerOpen hands over, and gives them back
 * unchanged on request. Either stream may be null if nothing was registered for that side.
 * Metadata is fixed: modified time and size are 0, and owner, group and permissions are null.
 * Listing and innerWrite throw UnsupportedEncodingException, which callers see as an IOException.
 */
package org.gardavan.sengee.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.gardavan.brackets.ufl.AbstractUniformFile;
import org.gardavan.brackets.ufl.FileType;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;

public class EngfsUniformFile extends AbstractUniformFile
{
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    public EngfsUniformFile(UFL ufl, InputStream inputStream,
            OutputStream outputStream)
    {
        super(ufl, false, null);
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    @Override
    public long getLastModifiedTime() throws IOException
    {
        return 0;
    }

    @Override
    public long getSize() throws IOException
    {
        return 0;
    }

    @Override
    public String getOwner() throws IOException
    {
        return null;
    }

    @Override
    public String getGroup() throws IOException
    {
        return null;
    }

    @Override
    public String getPermissions() throws IOException
    {
        return null;
    }

    @Override
    protected List<UniformFile> innerListFiles(FileType fileType,
            String pattern) throws IOException
    {
        throw new UnsupportedEncodingException();
    }

    @Override
    protected List<UFL> innerList(FileType fileType, String pattern)
            throws IOException
    {
        throw new UnsupportedEncodingException();
    }

    /**
     * Returns the same stream instance on every call, so reading it twice continues where the
     * first read stopped.
     */
    @Override
    protected InputStream innerGetInputStream() throws IOException
    {
        return inputStream;
    }

    /**
     * The append flag is ignored. The registered stream is returned whether or not appending was
     * asked for.
     */
    @Override
    protected OutputStream innerGetOutputStream(boolean append)
            throws IOException
    {
        return outputStream;
    }

    @Override
    protected void innerWrite(InputStream is, boolean append)
            throws IOException
    {
        throw new UnsupportedEncodingException();
    }
}
