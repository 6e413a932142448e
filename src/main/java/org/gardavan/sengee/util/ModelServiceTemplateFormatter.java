/*
 * Converts a MooServiceTemplate to and from a mooServiceTemplate XML element using dom4j. Import
 * walks the element's children by name and fills a new template. Export writes the template held
 * in the mooServiceTemplate field, which must be set first. Launch scripts and script fragments
 * are stored as Base64 of their UTF-8 bytes. Parameter groups go through XmlParameterAccessor, and
 * component descriptors go through CompoxesFormater.
 */
package org.gardavan.sengee.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.MooServiceTemplate;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.dom4j.Element;

public class ModelServiceTemplateFormatter extends AbstractElementFormater {

    public ModelServiceTemplateFormatter() {
        // Registers mooServiceTemplate as the only element name this formatter supports.
        supportElementNames = new String[] { MOO_SERVICE_TEMPLATE_ELEMENT };
    }

    /**
     * The root element name, used both as the supported name and as the name created on export.
     */
    public static String MOO_SERVICE_TEMPLATE_ELEMENT = "mooServiceTemplate";

    public static final String NAME_ELEMENT = "name";
    public static final String MODEL_CATEGORY_ELEMENT = "modelCategory";
    public static final String MODEL_TYPE_ELEMENT = "modelType";
    public static final String PARAMETERS_DESCRIPTOR_ELEMENT = "parametersDescriptor";
    public static final String RESULT_DESCRIPTOR_ELEMENT = "resultDescriptor";
    public static final String COMPOXES_ELEMENT = "compoxes";
	/**
	 * Element names are matched literally on import, so renaming one stops XML written with the
	 * current name from being read.
	 */
	public static final String LAUCH_SCRIPT_ELEMENT = "lauchScript";
	public static final String SCRIPT_FRAGMENT_ELEMENT = "scriptFragment";
	

    /**
     * Holds the result of the last import and is the source for export.
     */
    protected MooServiceTemplate mooServiceTemplate;

    public void importObjectFromElement(Element element) throws XmlAccessException {
        // An element whose name is not supported is rejected before any child is read.
        if (!this.canImport(element)) {
            throw new XmlAccessException(String.format("Can't import object from '%s' element!", element.getName()));
        }

        mooServiceTemplate = readMooServiceTemplate(element);
    }

    protected MooServiceTemplate readMooServiceTemplate(Element element) throws XmlAccessException {
        MooServiceTemplate mooServiceTemplate = new MooServiceTemplate();
        List<Element> elementList = element.elements();
        // Unknown child elements are skipped. If an element repeats, the later value overwrites
        // the earlier one.
        for (Element el : elementList) {
        	if (el.getName().equals(NAME_ELEMENT)) {
                mooServiceTemplate.setName(el.getTextTrim());
            } else if (el.getName().equals(MODEL_CATEGORY_ELEMENT)) {

            	String v = el.getTextTrim();
            	// valueOf needs the exact enum constant name, as written by name() on export. An
            	// unknown or empty value throws IllegalArgumentException.
            	mooServiceTemplate.setModelCategory(ModelCategory.valueOf(v));
				
            } else if (el.getName().equals(MODEL_TYPE_ELEMENT)) {
                mooServiceTemplate.setModelType(el.getTextTrim());
            } else if (el.getName().equals(PARAMETERS_DESCRIPTOR_ELEMENT)) {
                mooServiceTemplate.setServiceParamsDescriptor(readParameters(el));
            } else if (el.getName().equals(RESULT_DESCRIPTOR_ELEMENT)) {
                mooServiceTemplate.setServiceResultDescriptor(readParameters(el));
            } else if (el.getName().equals(LAUCH_SCRIPT_ELEMENT)) {
                // Script text is stored as Base64 in the XML and decoded back to plain text here.
                mooServiceTemplate.setLauchScript(decode(el.getTextTrim()));
            } else if (el.getName().equals(SCRIPT_FRAGMENT_ELEMENT)) {
                mooServiceTemplate.setScriptFragment(decode(el.getTextTrim()));
            } else if (el.getName().equals(COMPOXES_ELEMENT)) {
                mooServiceTemplate.setCompoxDescriptors(readCompoxes(el));
            }
        }
        return mooServiceTemplate;
    }
    
    /**
     * Base64 keeps script text intact inside XML whatever characters it contains; for example,
     * "ab" becomes "YWI=". The value must not be null.
     */
    protected String encode(String value) {
    	return Base64.encodeBase64String(value.getBytes(StandardCharsets.UTF_8));
    }
    
    protected String decode(String value) {
        try {
			return new String(Base64.decodeBase64(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new SengeeRuntimeException(e);
		}
    }

    protected GroupParameter readParameters(Element el) {
        XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
        List<Parameterization> parameterizations = xmlParameterAccessor.readParameters(el);
        // A new group is built for every parameters element, holding whatever the accessor read.
        GroupParameter groupParameter = new GroupParameter();
        groupParameter.getParameters().addAll(parameterizations);
        return groupParameter;
    }

    protected List<CompoxDescriptor> readCompoxes(Element el) throws XmlAccessException {
        CompoxesFormater compoxesFormater = new CompoxesFormater();
        compoxesFormater.importObjectFromElement(el);
        return compoxesFormater.getCompoxDescriptors();
    }

    public Element exportObjectToElement(Element element) throws XmlAccessException {
        // With no parent, a new root element is created. Otherwise the template element is
        // appended as a child of the given element, and that child is returned.
        if (element == null) {
            element = createRootElement(element, MOO_SERVICE_TEMPLATE_ELEMENT);
        } else {
            element = element.addElement(MOO_SERVICE_TEMPLATE_ELEMENT);
        }

        writeMooServiceTemplate(element, mooServiceTemplate);

        return element;
    }

    protected void writeMooServiceTemplate(Element element, MooServiceTemplate mooServiceTemplate) throws XmlAccessException {
        element.addElement(NAME_ELEMENT).setText(mooServiceTemplate.getName());
        // The model category must be non-null, because name() is called on it.
        element.addElement(MODEL_CATEGORY_ELEMENT).setText(mooServiceTemplate.getModelCategory().name());
        element.addElement(MODEL_TYPE_ELEMENT).setText(mooServiceTemplate.getModelType());
        // The parameter, result and compoxes elements are always written, even when there is
        // nothing to put in them.
        Element el =element.addElement(PARAMETERS_DESCRIPTOR_ELEMENT);
        writeParameters(el, mooServiceTemplate.getServiceParamsDescriptor());
        el =element.addElement(RESULT_DESCRIPTOR_ELEMENT);
        writeParameters(el, mooServiceTemplate.getServiceResultDescriptor());
        el =element.addElement(COMPOXES_ELEMENT);
        writeCompoxes(el, mooServiceTemplate.getCompoxDescriptors());
        // The launch script is always encoded, so it must be non-null; the script fragment is
        // written only when present.
        element.addElement(LAUCH_SCRIPT_ELEMENT).setText(encode(mooServiceTemplate.getLauchScript()));
        if (mooServiceTemplate.getScriptFragment() != null)
        	element.addElement(SCRIPT_FRAGMENT_ELEMENT).setText(encode(mooServiceTemplate.getScriptFragment()));
    }

    protected void writeParameters(Element element,
                                   GroupParameter groupParameter) {
        // A null or empty group leaves the element without children.
        if (groupParameter != null && groupParameter.getParameters().size() > 0) {
            XmlParameterAccessor xmlParameterAccessor = new XmlParameterAccessor();
            xmlParameterAccessor.writeParameters(groupParameter.getParameters(),
                    element);
        }
    }

    protected void writeCompoxes(Element element,
                                 List<CompoxDescriptor> compoxDescriptors) throws XmlAccessException {
        // A null or empty list leaves the compoxes element empty.
        if (compoxDescriptors != null && compoxDescriptors.size() > 0) {
            CompoxesFormater compoxesFormater = new CompoxesFormater();
            compoxesFormater.setCompoxDescriptors(compoxDescriptors);
            compoxesFormater.exportObjectToElement(element);
        }
    }

    public MooServiceTemplate getMooServiceTemplate() {
        return mooServiceTemplate;
    }

    public void setMooServiceTemplate(MooServiceTemplate mooServiceTemplate) {
        // This must be set before export; fillModelDescriptor passes a script-only clone here.
        this.mooServiceTemplate = mooServiceTemplate;
    }

}
