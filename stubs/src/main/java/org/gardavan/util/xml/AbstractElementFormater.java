/* Stand-in for the org.gardavan.util library (absent, not served by any registry): base of the element formatters
   (the element names a formatter reads, attribute access, root creation). */
package org.gardavan.util.xml;

import java.io.Serializable;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class AbstractElementFormater implements XmlSerializable, Serializable {
    private static final long serialVersionUID = 1L;

    /** names of the elements this formatter imports; set by the subclass */
    protected String[] supportElementNames = new String[0];

    public boolean canImport(Element element) {
        if (element == null || supportElementNames == null) {
            return false;
        }
        for (String name : supportElementNames) {
            if (element.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** the attribute's value; a missing attribute gives null when nullable, else XmlAccessException */
    protected String getAttribute(Element element, String name, boolean nullable) throws XmlAccessException {
        String value = element.attributeValue(name);
        if (value == null && !nullable) {
            throw new XmlAccessException(String.format("The '%s' element has no '%s' attribute!",
                    element.getName(), name));
        }
        return value;
    }

    /** a new element name under parent, or the root element of a new document when parent is null */
    protected Element createRootElement(Element parent, String name) {
        if (parent == null) {
            return DocumentHelper.createDocument().addElement(name);
        }
        return parent.addElement(name);
    }
}
