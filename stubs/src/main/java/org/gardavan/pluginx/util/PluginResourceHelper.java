/* Stand-in for the org.gardavan.pluginx library (absent, not served by any registry): reads a plugin resource file
   (resDescs/<operator>*.xml):
     <resource><name/><alias/><type>account</type><version/><portrait>portraits/a.svg</portrait>
       <descriptor>text, or one XML element kept as its XML text</descriptor></resource> */
package org.gardavan.pluginx.util;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.PluginResourceDto;
import org.gardavan.util.xml.XmlAccessException;

public class PluginResourceHelper {
    public static PluginResourceDescriptor readPluginResourceDescriptor(InputStream inputStream)
            throws XmlAccessException {
        Document document;
        try {
            document = SAXReader.createDefault().read(inputStream);
        } catch (DocumentException e) {
            throw new XmlAccessException(String.format("Parse plugin resource failed: %s", e.getMessage()), e);
        }
        Element root = document.getRootElement();
        PluginResourceDescriptor descriptor = new PluginResourceDescriptor();
        descriptor.setName(root.elementTextTrim("name"));
        descriptor.setAlias(root.elementTextTrim("alias"));
        descriptor.setType(root.elementTextTrim("type"));
        descriptor.setVersion(root.elementTextTrim("version"));
        descriptor.setPortrait(root.elementTextTrim("portrait"));
        Element elDescriptor = root.element("descriptor");
        if (elDescriptor != null) {
            List<Element> children = elDescriptor.elements();
            descriptor.setDescriptor(children.isEmpty() ? elDescriptor.getText().trim() : children.get(0).asXML());
        }
        if (descriptor.getType() == null) {
            throw new XmlAccessException("The plugin resource has no type!");
        }
        return descriptor;
    }

    public static PluginResourceDto toPluginResourceDto(PluginResourceDescriptor descriptor) {
        PluginResourceDto dto = new PluginResourceDto();
        dto.setName(descriptor.getName());
        dto.setAlias(descriptor.getAlias());
        dto.setType(descriptor.getType());
        dto.setVersion(descriptor.getVersion());
        dto.setPortrait(descriptor.getPortrait());
        dto.setDescriptor(descriptor.getDescriptor());
        return dto;
    }
}
