/*
 * Reads a classmappings XML element whose child elements each carry name and clazz attributes into
 * a map from name to class name, exposed through getClassMapping. Export is not supported and
 * throws UnsupportedOperationException. The constructor declares classmappings as the supported
 * element name, and import is refused with XmlAccessException when canImport rejects the element.
 */
package org.gardavan.sengee.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;

public class ClassMappingFormater extends AbstractElementFormater
        implements
            XmlSerializable {

    private static final long serialVersionUID = 1L;

    public static final String CLASS_MAPPINGS_ELEMENT = "classmappings";
    public static final String CLASS_MAPPING_ELEMENT = "classmapping";

    public static final String NAME_ATTRIBUTE = "name";
    public static final String CLASS_ATTRIBUTE = "clazz";

    private Map<String, String> classMapping;

    public ClassMappingFormater() {
        classMapping = new HashMap<String, String>();
        supportElementNames = new String[]{CLASS_MAPPINGS_ELEMENT};
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException {
        if (!canImport(element)) {
            throw new XmlAccessException(
                    String.format("Can't import object from '%s' element!",
                            element.getName()));
        }

        // The map is built separately and assigned only after reading succeeds, so an exception
        // from getAttribute leaves the previous mapping in place.
        this.classMapping = readClassMapping(element);
    }

    private Map<String, String> readClassMapping(Element element)
            throws XmlAccessException {
        Map<String, String> classMapping = new HashMap<String, String>();
        // Every child is read whatever its tag name. For example, <classmapping name="a"
        // clazz="x.Y"/> adds "a" to "x.Y", and a repeated name keeps the last clazz.
        Iterator<Element> it = element.elementIterator();
        while (it.hasNext()) {
            Element el = it.next();
            String name = getAttribute(el, NAME_ATTRIBUTE, false);
            String clazz = getAttribute(el, CLASS_ATTRIBUTE, false);
            classMapping.put(name, clazz);
        }
        return classMapping;
    }

    /**
     * Returns the field itself, so changes through the result change this formatter's mapping.
     */
    public Map<String, String> getClassMapping() {
        return classMapping;
    }
}
