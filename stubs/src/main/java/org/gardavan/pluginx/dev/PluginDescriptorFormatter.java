/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): reads and writes the common
   children of a plugin descriptor element:
     <name/> <alias/> <type/> <tags><tag name value/></tags> <portrait/> <provider/> <version/> <pluginInterface/>
     <pluginJar/> <envInitCommand/> <dependencies><jar>x-1.2.jar:1.2</jar></dependencies>
     <props><prop name value/></props> <parameters>..configx..</parameters> <compoxes>..footstone..</compoxes> */
package org.gardavan.pluginx.dev;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class PluginDescriptorFormatter extends AbstractElementFormater {
    private static final long serialVersionUID = 1L;

    public static final String NAME_ELEMENT = "name";
    public static final String ALIAS_ELEMENT = "alias";
    public static final String TYPE_ELEMENT = "type";
    public static final String PORTRAIT_ELEMENT = "portrait";
    public static final String PROVIDER_ELEMENT = "provider";
    public static final String VERSION_ELEMENT = "version";
    public static final String PLUGIN_INTERFACE_ELEMENT = "pluginInterface";
    public static final String PLUGIN_JAR_ELEMENT = "pluginJar";
    public static final String ENV_INIT_COMMAND_ELEMENT = "envInitCommand";
    public static final String TAGS_ELEMENT = "tags";
    public static final String TAG_ELEMENT = "tag";
    public static final String DEPENDENCIES_ELEMENT = "dependencies";
    public static final String JAR_ELEMENT = "jar";
    public static final String PROPS_ELEMENT = "props";
    public static final String PROP_ELEMENT = "prop";
    public static final String PARAMETERS_ELEMENT = "parameters";
    public static final String COMPOXES_ELEMENT = "compoxes";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String VALUE_ATTRIBUTE = "value";

    /** Fills the descriptor from the common children of element; other children are left to the subclass. */
    protected void readPluginDescriptor(Element element, PluginDescriptor pluginDescriptor)
            throws XmlAccessException {
        for (Element el : element.elements()) {
            String name = el.getName();
            if (name.equals(NAME_ELEMENT)) {
                pluginDescriptor.setName(el.getTextTrim());
            } else if (name.equals(ALIAS_ELEMENT)) {
                pluginDescriptor.setAlias(el.getTextTrim());
            } else if (name.equals(TYPE_ELEMENT)) {
                pluginDescriptor.setType(el.getTextTrim());
            } else if (name.equals(PORTRAIT_ELEMENT)) {
                pluginDescriptor.setPortrait(el.getTextTrim());
            } else if (name.equals(PROVIDER_ELEMENT)) {
                pluginDescriptor.setProvider(el.getTextTrim());
            } else if (name.equals(VERSION_ELEMENT)) {
                pluginDescriptor.setVersion(el.getTextTrim());
            } else if (name.equals(PLUGIN_INTERFACE_ELEMENT)) {
                pluginDescriptor.setPluginInterface(el.getTextTrim());
            } else if (name.equals(PLUGIN_JAR_ELEMENT)) {
                pluginDescriptor.setPluginJar(el.getTextTrim());
            } else if (name.equals(ENV_INIT_COMMAND_ELEMENT)) {
                pluginDescriptor.setEnvInitCommand(el.getTextTrim());
            } else if (name.equals(TAGS_ELEMENT)) {
                pluginDescriptor.getAllTags().putAll(readNameValues(el, TAG_ELEMENT));
            } else if (name.equals(DEPENDENCIES_ELEMENT)) {
                List<String> dependencies = new LinkedList<String>();
                for (Element elJar : el.elements(JAR_ELEMENT)) {
                    dependencies.add(elJar.getTextTrim());
                }
                pluginDescriptor.setDependencies(dependencies);
            } else if (name.equals(PROPS_ELEMENT)) {
                pluginDescriptor.setProps(readNameValues(el, PROP_ELEMENT));
            } else if (name.equals(PARAMETERS_ELEMENT)) {
                GroupParameter parameters = new GroupParameter();
                parameters.getParameters().addAll(new XmlParameterAccessor().readParameters(el));
                pluginDescriptor.setParameters(parameters);
            } else if (name.equals(COMPOXES_ELEMENT)) {
                CompoxesFormater compoxesFormater = new CompoxesFormater();
                compoxesFormater.importObjectFromElement(el);
                pluginDescriptor.setCompoxDescriptors(compoxesFormater.getCompoxDescriptors());
            }
        }
    }

    private Map<String, String> readNameValues(Element element, String childName) throws XmlAccessException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Element el : element.elements(childName)) {
            values.put(getAttribute(el, NAME_ATTRIBUTE, false), getAttribute(el, VALUE_ATTRIBUTE, true));
        }
        return values;
    }

    private void writeNameValues(Element element, String childName, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            Element el = element.addElement(childName);
            el.addAttribute(NAME_ATTRIBUTE, entry.getKey());
            if (entry.getValue() != null) {
                el.addAttribute(VALUE_ATTRIBUTE, entry.getValue());
            }
        }
    }

    /** <tags> with one <tag name value/> per entry; nothing for no tags */
    protected void writeTags(Map<String, String> tags, Element element) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        writeNameValues(element.addElement(TAGS_ELEMENT), TAG_ELEMENT, tags);
    }

    /** <dependencies> with one <jar> per entry ("file.jar:version") */
    protected void writeDependencies(Element element, List<String> dependencies) {
        Element elDependencies = element.addElement(DEPENDENCIES_ELEMENT);
        if (dependencies != null) {
            for (String dependency : dependencies) {
                elDependencies.addElement(JAR_ELEMENT).setText(dependency);
            }
        }
    }

    /** <props> with one <prop name value/> per entry; nothing for no props */
    protected void writeProps(Element element, Map<String, String> props) {
        if (props == null || props.isEmpty()) {
            return;
        }
        writeNameValues(element.addElement(PROPS_ELEMENT), PROP_ELEMENT, props);
    }

    /** <parameters> holding the group's parameters; nothing for no group */
    protected void writeParameters(Element element, GroupParameter parameters) throws XmlAccessException {
        if (parameters == null) {
            return;
        }
        new XmlParameterAccessor().writeParameters(parameters.getParameters(),
                element.addElement(PARAMETERS_ELEMENT));
    }

    /** <compoxes> holding the descriptors; nothing for none */
    protected void writeCompoxes(Element element, List<CompoxDescriptor> compoxDescriptors)
            throws XmlAccessException {
        if (compoxDescriptors == null || compoxDescriptors.isEmpty()) {
            return;
        }
        CompoxesFormater compoxesFormater = new CompoxesFormater();
        compoxesFormater.setCompoxDescriptors(compoxDescriptors);
        compoxesFormater.exportObjectToElement(element);
    }
}
