/*
 * Converts between a program plugin descriptor and its dom4j XML form. Import checks the element
 * with canImport and lets the inherited readPluginDescriptor fill the common fields. It then reads
 * the program-specific children into a new ProgramPluginDescriptor stored in the
 * programPluginDescriptor field. Export appends or creates a program element and writes that field
 * back out. ProgramPackageReader drives the import and then reads the result through
 * getProgramDescriptor. The field must be set, by an import or the setter, before an export.
 */
package org.gardavan.sengee.devpkg;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dev.DevLang;
import org.gardavan.util.xml.XmlAccessException;
import org.dom4j.Element;

public class ProgramPluginDescriptorFormatter extends PluginDescriptorFormatter
{
    /**
     * Makes program the only element name this formatter supports; the static PROGRAM_ELEMENT is
     * already set before any instance exists.
     */
    public ProgramPluginDescriptorFormatter()
    {
        supportElementNames = new String[]{PROGRAM_ELEMENT};
    }

    public static String PROGRAM_ELEMENT = "program";

    public static final String COMPUTION_FRAMEWORK_ELEMENT = "computionFramework";

    public static final String CF_VERSION_ELEMENT = "cfVersion";

    public static final String DEV_LANG_ELEMENT = "devLang";

    public static final String MAIN_COMMAND_ELEMENT = "mainCommand";

    public static final String COMMAND_PARAMS_ELEMENT = "commandParams";

    public static final String MAIN_ARCHIVE_ELEMENT = "mainArchive";

    protected ProgramPluginDescriptor programPluginDescriptor;

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException
    {
        // Fails before any parsing, leaving the held descriptor unchanged.
        if (!canImport(element)) {
            throw new XmlAccessException(String.format(
                    "Can't import object from '%s' element!",
                    element.getName()));
        }

        programPluginDescriptor = readProgramDescriptor(element);
    }

    protected ProgramPluginDescriptor readProgramDescriptor(Element element)
            throws XmlAccessException
    {
        // This local shadows the field; the field changes only when importObjectFromElement stores
        // the returned value.
        ProgramPluginDescriptor programPluginDescriptor = new ProgramPluginDescriptor();
        readPluginDescriptor(element, programPluginDescriptor);
        // Children are read in document order, so a later duplicate overwrites an earlier one;
        // names not matched here are skipped by this loop.
        for (Object obj : element.elements()) {
            Element el = (Element) obj;
            if (el.getName().equals(COMPUTION_FRAMEWORK_ELEMENT)) {
                // valueOf needs the exact enum constant name; any other text, including an empty
                // element, throws IllegalArgumentException.
                programPluginDescriptor.setComputionFramework(ComputionFramework.valueOf(el.getTextTrim()));
            } else if (el.getName().equals(CF_VERSION_ELEMENT)) {
                programPluginDescriptor.setCfVersion(el.getTextTrim());
            } else if (el.getName().equals(DEV_LANG_ELEMENT)) {
                // Follows the same exact-name rule as the framework; without this element the
                // descriptor keeps its Java default.
                programPluginDescriptor.setDevLang(DevLang.valueOf(el.getTextTrim()));
            } else if (el.getName().equals(MAIN_COMMAND_ELEMENT)) {
                // Stored as the plugin interface, so it replaces any plugin interface value
                // already on the descriptor.
                programPluginDescriptor.setMainCommand(el.getTextTrim());
            } else if (el.getName().equals(COMMAND_PARAMS_ELEMENT)) {
                programPluginDescriptor.setCommandParams(el.getTextTrim());
            } else if (el.getName().equals(MAIN_ARCHIVE_ELEMENT)) {
                programPluginDescriptor.setMainArchive(el.getTextTrim());
            }
        }

        return programPluginDescriptor;
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException
    {
        // With no parent, a new root element is created; otherwise a child is appended. The
        // program element itself is returned.
        if (element == null) {
            element = createRootElement(element, PROGRAM_ELEMENT);
        } else {
            element = element.addElement(PROGRAM_ELEMENT);
        }

        writeProgramDescriptor(element, programPluginDescriptor);
        return element;
    }

    /**
     * Writes the children in a fixed order. The name, computation framework, development language
     * and main command are always written, so the framework and the language must be non-null. The
     * other strings are written only when they are non-empty.
     */
    public void writeProgramDescriptor(Element element,
                                       ProgramPluginDescriptor pluginDescriptor)
            throws XmlAccessException
    {
        element.addElement("name").setText(pluginDescriptor.getName());

        if (StringUtils.isNotEmpty(pluginDescriptor.getAlias()))
            element.addElement("alias").setText(pluginDescriptor.getAlias());

        if (StringUtils.isNotEmpty(pluginDescriptor.getType()))
            element.addElement("type").setText(
                    pluginDescriptor.getType());

        writeTags(pluginDescriptor.getAllTags(), element);

        if (StringUtils.isNotEmpty(pluginDescriptor.getPortrait()))
            element.addElement("portrait").setText(
                    pluginDescriptor.getPortrait());

        if (StringUtils.isNotEmpty(pluginDescriptor.getProvider()))
            element.addElement("provider").setText(
                    pluginDescriptor.getProvider());

        if (StringUtils.isNotEmpty(pluginDescriptor.getVersion()))
            element.addElement("version").setText(
                    pluginDescriptor.getVersion());

        // The main command lives in the plugin interface, so a non-empty value appears twice:
        // here, and as mainCommand below.
        if (StringUtils.isNotEmpty(pluginDescriptor.getPluginInterface()))
            element.addElement("pluginInterface").setText(
                    pluginDescriptor.getPluginInterface());

        if (StringUtils.isNotEmpty(pluginDescriptor.getEnvInitCommand()))
            element.addElement("envInitCommand").setText(
                    pluginDescriptor.getEnvInitCommand());

        element.addElement(COMPUTION_FRAMEWORK_ELEMENT).setText(
                pluginDescriptor.getComputionFramework().name());

        if (StringUtils.isNotEmpty(pluginDescriptor.getCfVersion()))
            element.addElement(CF_VERSION_ELEMENT).setText(
                    pluginDescriptor.getCfVersion());

        element.addElement(DEV_LANG_ELEMENT).setText(
                pluginDescriptor.getDevLang().name());

        element.addElement(MAIN_COMMAND_ELEMENT).setText(
                pluginDescriptor.getMainCommand());

        if (StringUtils.isNotEmpty(pluginDescriptor.getCommandParams()))
            element.addElement(COMMAND_PARAMS_ELEMENT).setText(
                    pluginDescriptor.getCommandParams());

        // Omitted when empty; ProgramPackageReader refuses to load a package whose descriptor has
        // no main archive.
        if (StringUtils.isNotEmpty(pluginDescriptor.getMainArchive()))
            element.addElement(MAIN_ARCHIVE_ELEMENT).setText(
                    pluginDescriptor.getMainArchive());

        writeDependencies(element, pluginDescriptor.getDependencies());

        writeProps(element, pluginDescriptor.getProps());

        writeParameters(element, pluginDescriptor.getParameters());

        writeCompoxes(element, pluginDescriptor.getCompoxDescriptors());
    }

    /**
     * Returns the descriptor from the last import or setter call, or null before either has run.
     */
    public ProgramPluginDescriptor getProgramDescriptor()
    {
        return programPluginDescriptor;
    }

    public void setProgramPluginDescriptor(ProgramPluginDescriptor programPluginDescriptor)
    {
        this.programPluginDescriptor = programPluginDescriptor;
    }
}
