/* Stand-in for the org.gardavan.util library (absent, not served by any registry): an object read from and written
   to a dom4j element. */
package org.gardavan.util.xml;

import org.dom4j.Element;

public interface XmlSerializable {
    void importObjectFromElement(Element element) throws XmlAccessException;

    /** writes the object under parent, or as the root of a new document when parent is null */
    Element exportObjectToElement(Element parent) throws XmlAccessException;
}
