/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): compox descriptors to and from
   their XML text, and from the @Compox annotation. */
package org.gardavan.footstone.sightx.util;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.footstone.sightx.annotation.Compox;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public class CompoxUtils {

    public static String list2XmlString(List<CompoxDescriptor> compoxDescriptors) throws XmlAccessException {
        CompoxesFormater formater = new CompoxesFormater();
        formater.setCompoxDescriptors(compoxDescriptors);
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(formater);
        return documentFormater.exportObjectToString();
    }

    public static List<CompoxDescriptor> xmlString2List(String xml) throws XmlAccessException {
        if (xml == null || xml.trim().isEmpty()) {
            return new LinkedList<CompoxDescriptor>();
        }
        CompoxesFormater formater = new CompoxesFormater();
        DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
        documentFormater.setFormater(formater);
        documentFormater.importObjectFromString(xml);
        return formater.getCompoxDescriptors();
    }

    public static CompoxDescriptor loadCompoxDescriptor(Compox compox) {
        String props = compox.props();
        return new CompoxDescriptor(compox.id(), compox.compox(), props.isEmpty() ? null : props);
    }
}
