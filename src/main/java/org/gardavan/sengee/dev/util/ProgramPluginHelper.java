/*
 * Creates a skeleton program plugin package. It fills a ProgramPluginDescriptor with bracketed
 * placeholder text and default settings, wraps it in a ProgramPluginDescriptorFormatter, and
 * passes that to the inherited createPluginPackage overload that writes the package.
 */
package org.gardavan.sengee.dev.util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.Validate;
import org.gardavan.pluginx.util.PluginHelper;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.devpkg.ProgramPluginDescriptor;
import org.gardavan.sengee.devpkg.ProgramPluginDescriptorFormatter;
import org.gardavan.util.xml.XmlAccessException;

public class ProgramPluginHelper extends PluginHelper {

    /**
     * Validate.notEmpty throws NullPointerException for a null argument and
     * IllegalArgumentException for an empty one, so nothing is created unless both values are
     * given.
     */
    public static void createPluginPackage(String packageName, String provider)
            throws XmlAccessException {
        Validate.notEmpty(packageName, "packageName is empty!");
        Validate.notEmpty(provider, "provider is empty!");

        File dir = new File(packageName);

        ProgramPluginDescriptor programPluginDescriptor = new ProgramPluginDescriptor();
        // The name is the last path element of packageName, so "out/myProg" gives name and alias
        // "myProg".
        programPluginDescriptor.setName(dir.getName());
        programPluginDescriptor.setAlias(programPluginDescriptor.getName());
        programPluginDescriptor.addTag("tag", "tag");
        // Portrait, main command, params and archive are literal placeholder strings meant to be
        // edited in the generated descriptor.
        programPluginDescriptor.setPortrait("[portraitPath]");
        programPluginDescriptor.setProvider(provider);
        programPluginDescriptor
                .setComputionFramework(ComputionFramework.oyez);
        programPluginDescriptor.setCfVersion("1.0");
        programPluginDescriptor.setMainCommand("[cmmand line]");
        programPluginDescriptor.setCommandParams("[cmmand params]");
        programPluginDescriptor.setMainArchive("[main archive]");
        // Props and dependencies start as empty mutable collections rather than null.
        programPluginDescriptor.setProps(new HashMap<>());
        programPluginDescriptor.setDependencies(new LinkedList<>());

        ProgramPluginDescriptorFormatter programPluginDescriptorFormatter = new ProgramPluginDescriptorFormatter();
        programPluginDescriptorFormatter
                .setProgramPluginDescriptor(programPluginDescriptor);

        // Resolves to the inherited overload taking the formatter, not a recursive call to this
        // method.
        createPluginPackage(packageName, programPluginDescriptorFormatter);
    }
}
