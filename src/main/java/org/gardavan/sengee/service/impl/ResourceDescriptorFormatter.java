/*
 * Turns a resourcedescriptor XML element into a GeeResourceDescriptor, which callers read through
 * getGeeResourceDescriptor after importObjectFromElement has run. The element's attributes supply
 * name, alias, tags and category. Each parametersDescriptor child supplies the parameter XML and,
 * when present, the compox descriptor XML.
 */
package org.gardavan.sengee.service.impl;

import java.util.Iterator;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Element;

public class ResourceDescriptorFormatter extends AbstractElementFormater implements XmlSerializable {
    /**
     * Limits the formatter to the root name held in ROOT; being static, ROOT is set before any
     * instance is built.
     */
    public ResourceDescriptorFormatter() {
        this.supportElementNames = new String[]{ROOT};
    }

    private static String ROOT = "resourcedescriptor";
    public static final String ATTRIBUTE_NAME =  "name";
    public static final String ATTRIBUTE_ALIAS = "alias";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_CATEGORY = "category";
    public static final String ELEMENT_PARAMETERS = "parameters";

    public static final String ELEMENT_COMPOXES = "compoxes";

    public static final String PARAMETERS_DESCRIPTOR = "parametersDescriptor";

    /**
     * Null until importObjectFromElement has succeeded; each later import replaces the previous
     * result.
     */
    public GeeResourceDescriptor getGeeResourceDescriptor() {
        return geeResourceDescriptor;
    }

    private GeeResourceDescriptor geeResourceDescriptor;

    @Override
    public void importObjectFromElement(Element element) throws XmlAccessException {
        if (!canImport(element)) {
            throw new XmlAccessException(String.format("Can't import object from '%s' element!", element.getName()));
        }

        geeResourceDescriptor = readResourceDescriptor(element);
    }

    private GeeResourceDescriptor readResourceDescriptor(Element element) throws XmlAccessException {
        GeeResourceDescriptor geeResourceDescriptor = new GeeResourceDescriptor();
        // All four attributes are required: dom4j returns null for an absent attribute, so
        // getValue would then throw. The type attribute is stored as tags.
        geeResourceDescriptor.setName(element.attribute(ATTRIBUTE_NAME).getValue());
        geeResourceDescriptor.setAlias(element.attribute(ATTRIBUTE_ALIAS).getValue());
        geeResourceDescriptor.setTags(element.attribute(ATTRIBUTE_TYPE).getValue());
        geeResourceDescriptor.setDescriptorCategory(element.attribute(ATTRIBUTE_CATEGORY).getValue());

        // Only children named parametersDescriptor are used; with several such children, later
        // ones overwrite the values set by earlier ones.
        Iterator<Element> it = element.elementIterator();
        while (it.hasNext()) {
            Element el = it.next();
            if(el.getName().equals(PARAMETERS_DESCRIPTOR)) {
                Element e = el.element(ELEMENT_PARAMETERS);
                GroupParameter groupParameter = parseGroupParameter(e);
                // insertIndex is given the start value 1 before serialisation, so the stored
                // descriptorXml is the rewritten parameter list rather than the source text.
                ParameterUtils.insertIndex(groupParameter,1);
                geeResourceDescriptor.setDescriptorXml(ParameterUtils.toXmlString(groupParameter.getParameters()));
                e = el.element(ELEMENT_COMPOXES);
                // The compoxes element is optional; without it compoxDescriptors is left unset.
                if(e != null) {
                    CompoxesFormater compoxesFormater = new CompoxesFormater();

                    compoxesFormater.importObjectFromElement(e);
                    List<CompoxDescriptor> compoxDescriptors = compoxesFormater.getCompoxDescriptors();
                    geeResourceDescriptor.setCompoxDescriptors(CompoxUtils.list2XmlString(compoxDescriptors));
                }
            }
        }
        return geeResourceDescriptor;
    }

    private GroupParameter parseGroupParameter(Element e) {
        // Wraps the parameters read from the element in a new GroupParameter so ParameterUtils can
        // work on the whole set at once.
        XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
        List<Parameterization> parameterizations = xmlParameterAccessor.readParameters(e);
        GroupParameter groupParameter = new GroupParameter();
        groupParameter.getParameters().addAll(parameterizations);
        return groupParameter;
    }

    @Override
    public Element exportObjectToElement(Element element) throws XmlAccessException {
        return null;
    }
}
