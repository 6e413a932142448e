/*
 * Serves streams that are already open, held in memory, instead of using a real file system.
 * Callers first register streams per UFL path with addInputStream or addOutputStream. While either
 * map holds the path, innerExist reports it as present. innerOpen removes both entries and wraps
 * them in an EngfsUniformFile, so each registration can be opened once, and innerDelete drops them
 * without opening. Creating, renaming, copying, moving, listing and making directories all throw
 * UnsupportedOperationException. buildUfl turns plain or foreign-scheme paths into UFLs under the
 * url field.
 */
package org.gardavan.sengee.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.brackets.ufl.AbstractUniformFileBroker;
import org.gardavan.brackets.ufl.FileType;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.footstone.auth.AuthSettingsService;

public class EngfsUFLBroker extends AbstractUniformFileBroker
{

    /**
     * Both maps are keyed by UFL.getPath(). An entry lives from its add call until innerOpen or
     * innerDelete removes it.
     */
    protected Map<String, InputStream> inputStreamMap;
    protected Map<String, OutputStream> outputStreamMap;

    public EngfsUFLBroker(String url, String baseDir,
            List<Parameterization> propParams)
    {
        super(url, baseDir, propParams);
        inputStreamMap = new HashMap<String, InputStream>();
        outputStreamMap = new HashMap<String, OutputStream>();
    }

    /**
     * No URI is exposed, so callers of getURI get null.
     */
    @Override
    public URI getURI()
    {
        return null;
    }

    /**
     * Nothing needs setting up or releasing, because the only state is the two in-memory maps.
     */
    @Override
    public void initialize(AuthSettingsService authSettingsService)
            throws IOException
    {
    }

    @Override
    public void destroy() throws IOException
    {

    }

    @Override
    protected void innerMkDirs(UFL ufl) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void rename(UFL original, UFL target) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * A path exists if either map holds a non-null stream for it. A path registered with a null
     * stream therefore reports as absent.
     */
    @Override
    protected boolean innerExist(UFL ufl) throws IOException
    {
        String path = ufl.getPath();
        InputStream is = inputStreamMap.get(path);
        if (is == null)
        {
            OutputStream os = outputStreamMap.get(path);
            if (os == null)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean innerIsDirectory(UFL ufl) throws IOException
    {
        // Every registered path is treated as a plain file, never as a directory.
        return false;
    }

    @Override
    protected UniformFile innerCreate(UFL ufl) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Removing both entries means a second open of the same path gets an EngfsUniformFile whose
     * streams are null. A path registered in only one map gets null on the other side.
     */
    @Override
    protected UniformFile innerOpen(UFL ufl) throws IOException
    {
        String path = ufl.getPath();
        InputStream is = inputStreamMap.remove(path);
        OutputStream os = outputStreamMap.remove(path);
        return new EngfsUniformFile(ufl, is, os);
    }

    /**
     * Replaces any earlier stream for the same path without closing it. The same holds for
     * addOutputStream.
     */
    public void addInputStream(UFL ufl, InputStream inputStream)
    {
        this.inputStreamMap.put(ufl.getPath(), inputStream);
    }

    public void addOutputStream(UFL ufl, OutputStream outputStream)
    {
        this.outputStreamMap.put(ufl.getPath(), outputStream);
    }

    @Override
    public void copy(UFL original, UFL target) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void move(UFL original, UFL target) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true whether or not anything was registered for the path.
     */
    @Override
    protected boolean innerDelete(UFL ufl) throws IOException
    {
        String path = ufl.getPath();
        this.inputStreamMap.remove(path);
        this.outputStreamMap.remove(path);
        return true;
    }

    @Override
    protected List<UFL> innerList(FileType fileType, String pattern)
            throws IOException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected List<UniformFile> innerListFiles(FileType fileType,
            String pattern) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public UFL buildUfl(String path)
    {
        int index1 = path.indexOf("://");
        if (index1 != -1)
        {
            if (path.startsWith(url))
            {
                return new UFL(path);
            }
            else
            {
                // The ".." replacement happens only in this foreign-scheme branch. Plain paths
                // keep any ".." they contain.
                path = path.replace("://", "#$$");
                path = path.replace("..", "_$");
            }
        }

        if (path.charAt(0) != '/')
        {
            path = "/" + path;
        }
        return new UFL(url + path);
    }

    /**
     * No mapping is applied; the real path is just the UFL's string form.
     */
    public String toRealPath(UFL ufl)
    {
        return ufl.toString();
    }
}
