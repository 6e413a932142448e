/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): reads and writes the <compoxes>
   element, e.g. <compoxes><compox id="c1" compox="sightx-input"><props>{..}</props>
   <data dataType="String"><constraint type="RANGE">{..}</constraint></data></compox></compoxes>. */
package org.gardavan.footstone.sightx.util;

import java.util.LinkedList;
import java.util.List;

import org.dom4j.Element;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.constraint.ConstriantDescriptor;
import org.gardavan.footstone.sightx.data.DataDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;

public class CompoxesFormater extends AbstractElementFormater {
    private static final long serialVersionUID = 1L;

    public static final String COMPOXES_ELEMENT = "compoxes";
    public static final String COMPOX_ELEMENT = "compox";
    public static final String PROPS_ELEMENT = "props";
    public static final String DATA_ELEMENT = "data";
    public static final String CONSTRAINT_ELEMENT = "constraint";
    public static final String ID_ATTRIBUTE = "id";
    public static final String COMPOX_ATTRIBUTE = "compox";
    public static final String DATA_TYPE_ATTRIBUTE = "dataType";
    public static final String TYPE_ATTRIBUTE = "type";

    protected List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();

    public CompoxesFormater() {
        supportElementNames = new String[] { COMPOXES_ELEMENT };
    }

    public List<CompoxDescriptor> getCompoxDescriptors() {
        return compoxDescriptors;
    }

    public void setCompoxDescriptors(List<CompoxDescriptor> compoxDescriptors) {
        this.compoxDescriptors = compoxDescriptors;
    }

    @Override
    public void importObjectFromElement(Element element) throws XmlAccessException {
        List<CompoxDescriptor> result = new LinkedList<CompoxDescriptor>();
        for (Element el : element.elements(COMPOX_ELEMENT)) {
            CompoxDescriptor descriptor = new CompoxDescriptor(getAttribute(el, ID_ATTRIBUTE, false),
                    getAttribute(el, COMPOX_ATTRIBUTE, true), null);
            Element elProps = el.element(PROPS_ELEMENT);
            if (elProps != null) {
                descriptor.setProps(elProps.getText());
            }
            Element elData = el.element(DATA_ELEMENT);
            if (elData != null) {
                DataDescriptor dataDescriptor = new DataDescriptor();
                dataDescriptor.setDataType(getAttribute(elData, DATA_TYPE_ATTRIBUTE, true));
                Element elConstraint = elData.element(CONSTRAINT_ELEMENT);
                if (elConstraint != null) {
                    ConstriantDescriptor constraint = new ConstriantDescriptor();
                    constraint.setConstriantType(getAttribute(elConstraint, TYPE_ATTRIBUTE, false));
                    constraint.setProperties(elConstraint.getText());
                    dataDescriptor.setConstriantDescriptor(constraint);
                }
                descriptor.setDataDescriptor(dataDescriptor);
            }
            result.add(descriptor);
        }
        compoxDescriptors = result;
    }

    @Override
    public Element exportObjectToElement(Element parent) throws XmlAccessException {
        Element element = createRootElement(parent, COMPOXES_ELEMENT);
        if (compoxDescriptors == null) {
            return element;
        }
        for (CompoxDescriptor descriptor : compoxDescriptors) {
            Element el = element.addElement(COMPOX_ELEMENT);
            el.addAttribute(ID_ATTRIBUTE, descriptor.getId());
            if (descriptor.getCompox() != null) {
                el.addAttribute(COMPOX_ATTRIBUTE, descriptor.getCompox());
            }
            if (descriptor.getProps() != null) {
                el.addElement(PROPS_ELEMENT).addText(descriptor.getProps());
            }
            DataDescriptor dataDescriptor = descriptor.getDataDescriptor();
            if (dataDescriptor != null) {
                Element elData = el.addElement(DATA_ELEMENT);
                if (dataDescriptor.getDataType() != null) {
                    elData.addAttribute(DATA_TYPE_ATTRIBUTE, dataDescriptor.getDataType());
                }
                ConstriantDescriptor constraint = dataDescriptor.getConstriantDescriptor();
                if (constraint != null) {
                    Element elConstraint = elData.addElement(CONSTRAINT_ELEMENT);
                    elConstraint.addAttribute(TYPE_ATTRIBUTE, constraint.getConstriantType());
                    if (constraint.getProperties() != null) {
                        elConstraint.addText(constraint.getProperties());
                    }
                }
            }
        }
        return element;
    }
}
