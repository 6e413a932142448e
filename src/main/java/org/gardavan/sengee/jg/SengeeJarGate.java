/*
 * Wraps another JarGate and discards a jar's cached local copy when its stamp from the dependency
 * service changes. The stamp last seen for each jar lives in a map that is read from a JSON file
 * at construction and rewritten in full whenever a stamp changes. getJarURL checks the stamp first
 * and then always hands the request to the wrapped gate. The other operations pass straight
 * through. getJarURL and removeJar are synchronized on this instance, so stamp checks and file
 * rewrites do not overlap with each other.
 */
package org.gardavan.sengee.jg;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.Validate;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.pluginx.jg.LocalJarGate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SengeeJarGate implements JarGate
{
    private static Logger logger = LoggerFactory
            .getLogger(SengeeJarGate.class);

    protected JarGate jarGate;

    protected JarDependencyService jarDependencyService;

    protected String localJarStampsFile;

    /**
     * Last stamp seen for each jar; the constructor replaces this initial map.
     */
    protected Map<String, String> jarStamps = new HashMap<>();

    protected Gson gson;

    public SengeeJarGate(JarGate jarGate,
            JarDependencyService jarDependencyService, String localJarStampsFile)
    {
        Validate.notNull(jarGate, "jarGate is null!");
        Validate.notNull(jarDependencyService,
                "jarDependencyService is null!");
        Validate.notEmpty(localJarStampsFile, "localJarStampsFile is empty!");
        InputStreamReader isr = null;
        gson = new GsonBuilder().create();
        try
        {
            isr = new InputStreamReader(new FileInputStream(localJarStampsFile));
            // Any failure to open or parse the file leaves an empty map, as does a file that
            // parses to null, so a first run starts with no known stamps.
            jarStamps = gson.fromJson(isr, Map.class);
            if (jarStamps == null)
            {
                jarStamps = new HashMap<>();
            }
        }
        catch (Throwable t)
        {
            jarStamps = new HashMap<>();
        }
        finally
        {
            if (isr != null)
            {
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        this.jarGate = jarGate;
        this.jarDependencyService = jarDependencyService;
        this.localJarStampsFile = localJarStampsFile;
    }

    @Override
    public synchronized URL getJarURL(String s) throws IOException
    {
        // A null stamp from the service skips the check and goes straight to the wrapped gate.
        String jarStamp = jarDependencyService.getJarStamp(s);
        if (jarStamp != null)
        {
            String lJarStamp = jarStamps.get(s);
            // With local a.jar at s1 and the service at s2, the local jar is removed and s2 is
            // saved; the next call sees s2 on both sides and skips. A LocalJarGate never takes
            // this branch.
            if (!(Objects.equals(jarStamp, lJarStamp))
                    && !(jarGate instanceof LocalJarGate))
            {
                // The copy is removed before the new stamp is recorded, so if removal throws, the
                // old stamp stays and the next call tries again.
                jarGate.removeLocalJar(s);
                jarStamps.put(s, jarStamp);
                FileWriter fileWriter = null;
                try
                {
                    // createNewFile makes the file if it is absent, and the FileWriter then
                    // overwrites it with the whole map.
                    File file = new File(localJarStampsFile);
                    file.createNewFile();
                    fileWriter = new FileWriter(file);
                    gson.toJson(jarStamps, fileWriter);
                }
                catch (IOException ioException)
                {
                    // A failed write is only logged: the in-memory map already holds the new
                    // stamp, and the URL is still returned.
                    logger.info(ioException.getMessage(), ioException);
                }
                finally
                {
                    if (fileWriter != null)
                    {
                        fileWriter.close();
                    }
                }
            }
        }
        return jarGate.getJarURL(s);
    }

    @Override
    public void uploadJar(String s, InputStream inputStream, boolean b)
            throws IOException
    {
        // Not synchronized, unlike getJarURL and removeJar.
        jarGate.uploadJar(s, inputStream, b);
    }

    @Override
    public synchronized boolean removeJar(String s) throws IOException
    {
        return jarGate.removeJar(s);
    }

    @Override
    public boolean removeLocalJar(String s) throws IOException
    {
        return jarGate.removeLocalJar(s);
    }
}
