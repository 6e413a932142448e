/*
 * Reads a program plugin package. It parses the package's descriptor file into a
 * ProgramPluginDescriptor with ProgramPluginDescriptorFormatter and stores the result in the
 * inherited pluginDescriptor field. It then checks that the main archive the descriptor names
 * exists under the package path. XML errors surface as SengeeRuntimeException, and a missing
 * archive file as FileNotFoundException.
 */
package org.gardavan.sengee.devpkg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.gardavan.pluginx.dev.AbstractPluginDescriptorReader;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public class ProgramPackageReader extends AbstractPluginDescriptorReader<ProgramPluginDescriptor>
{
    protected String portraits;

    protected String makeFile;

    public ProgramPackageReader(String tempDir)
    {
        super(tempDir);
    }

    @Override
    protected ProgramPluginDescriptor readPackageDescriptor(String packagePath,
                                                                      String pluginDescriptorFile)
            throws IOException
    {
        DefaultDocumentFormater documentFormatter = new DefaultDocumentFormater();
        ProgramPluginDescriptorFormatter descriptorFormatter = new ProgramPluginDescriptorFormatter();
        documentFormatter.setFormater(descriptorFormatter);
        try {
            documentFormatter.importObjectFromFile(pluginDescriptorFile);

            pluginDescriptor = descriptorFormatter
                    .getProgramDescriptor();

            // Must follow the assignment above, because dealMainArchive reads the descriptor from
            // the field.
            dealMainArchive(packagePath);
            return (ProgramPluginDescriptor) pluginDescriptor;
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException("Load program descriptor failed!",
                    e);
        }
    }

    protected void dealMainArchive(String packagePath)
            throws FileNotFoundException
    {
        // A null or empty mainArchive fails with SengeeRuntimeException before any file check.
        if (((ProgramPluginDescriptor) pluginDescriptor).getMainArchive() == null
                || ((ProgramPluginDescriptor) pluginDescriptor).getMainArchive()
                .isEmpty()) {
            throw new SengeeRuntimeException("The main archive is empty!");
        }

        // Joins the two strings with no separator, so packagePath must end with one: /tmp/pkg/ and
        // lib/app.jar give /tmp/pkg/lib/app.jar.
        File archive = new File(String.format("%s%s", packagePath,
                ((ProgramPluginDescriptor) pluginDescriptor).getMainArchive()));
        if (!archive.exists()) {
            throw new FileNotFoundException(String.format(
                    "The main archive file '%s' doesn't existed!!",
                    archive.getName()));
        }
    }

    public String getPortraits()
    {
        return portraits;
    }

    public String getMakeFile()
    {
        return makeFile;
    }
}
