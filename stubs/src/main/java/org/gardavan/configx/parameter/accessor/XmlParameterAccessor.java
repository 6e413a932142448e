/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): reads and writes parameters as
   the children of a <parameters> element:
     <parameter name="n" dataType="Integer" defaultValue="1" c_Alias=".." ...>value</parameter>   (no text = null value)
     <parametergroup name="g" c_*...> children </parametergroup>
     <parametertable name="t" c_*...><head><parameter name="col" c_DataType=".."/>...</head>
         <row><parameter name="col">v</parameter>...</row>...</parametertable>
   Every attribute other than name, dataType and defaultValue is a control property, kept under its own name. */
package org.gardavan.configx.parameter.accessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.configx.parameter.AbstractParameter;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;

public class XmlParameterAccessor extends AbstractElementFormater {
    private static final long serialVersionUID = 1L;

    public static final String PARAMETERS_ELEMENT = "parameters";
    public static final String PARAMETER_ELEMENT = "parameter";
    public static final String GROUP_ELEMENT = "parametergroup";
    public static final String TABLE_ELEMENT = "parametertable";
    public static final String HEAD_ELEMENT = "head";
    public static final String ROW_ELEMENT = "row";

    public static final String NAME_ATTRIBUTE = "name";
    public static final String DATA_TYPE_ATTRIBUTE = "dataType";
    public static final String DEFAULT_VALUE_ATTRIBUTE = "defaultValue";

    protected List<Parameterization> parameters = new ArrayList<Parameterization>();

    public XmlParameterAccessor() {
        supportElementNames = new String[] { PARAMETERS_ELEMENT };
    }

    /** Replaces the held parameters by those read from the <parameters> element. */
    @Override
    public void importObjectFromElement(Element element) throws XmlAccessException {
        if (!canImport(element)) {
            throw new XmlAccessException(String.format("Can't import parameters from '%s' element!",
                    element == null ? null : element.getName()));
        }
        parameters = readParameters(element);
    }

    /** Writes the held parameters as a <parameters> element (a new document root when parent is null). */
    @Override
    public Element exportObjectToElement(Element parent) throws XmlAccessException {
        Element element = createRootElement(parent, PARAMETERS_ELEMENT);
        writeParameters(parameters, element);
        return element;
    }

    public List<Parameterization> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameterization> parameters) {
        this.parameters = parameters;
    }

    /** The parameters held by the child elements of el, in document order; other elements are skipped. */
    public List<Parameterization> readParameters(Element element) {
        List<Parameterization> list = new ArrayList<Parameterization>();
        for (Element el : element.elements()) {
            Parameterization parameterization = readParameter(el);
            if (parameterization != null) {
                list.add(parameterization);
            }
        }
        return list;
    }

    /** One parameter element, or null if the element is no parameter. */
    public Parameterization readParameter(Element el) {
        String name = el.getName();
        if (name.equals(PARAMETER_ELEMENT)) {
            return readSimpleParameter(el);
        }
        if (name.equals(GROUP_ELEMENT)) {
            GroupParameter group = new GroupParameter();
            readAttributes(el, group);
            group.getParameters().addAll(readParameters(el));
            return group;
        }
        if (name.equals(TABLE_ELEMENT)) {
            TableParameter table = new TableParameter();
            readAttributes(el, table);
            for (Element child : el.elements()) {
                if (child.getName().equals(HEAD_ELEMENT)) {
                    table.setVHead(readRow(child));
                } else if (child.getName().equals(ROW_ELEMENT)) {
                    table.getParameters().add(readRow(child));
                }
            }
            return table;
        }
        return null;
    }

    protected Parameter readSimpleParameter(Element el) {
        Parameter parameter = new Parameter();
        readAttributes(el, parameter);
        String dataType = el.attributeValue(DATA_TYPE_ATTRIBUTE);
        if (dataType != null && !dataType.isEmpty()) {
            parameter.setDataType(DataTypeName.valueOf(dataType));
        }
        parameter.setDefaultValue(el.attributeValue(DEFAULT_VALUE_ATTRIBUTE));
        String text = el.getText();
        parameter.setValue(text == null || text.isEmpty() ? null : text);
        return parameter;
    }

    protected RowParameter readRow(Element el) {
        RowParameter row = new RowParameter();
        readAttributes(el, row);
        for (Element child : el.elements(PARAMETER_ELEMENT)) {
            row.getParameters().add(readSimpleParameter(child));
        }
        return row;
    }

    protected void readAttributes(Element el, AbstractParameter parameter) {
        for (Attribute attribute : el.attributes()) {
            String name = attribute.getName();
            if (name.equals(NAME_ATTRIBUTE)) {
                parameter.setName(attribute.getValue());
            } else if (!name.equals(DATA_TYPE_ATTRIBUTE) && !name.equals(DEFAULT_VALUE_ATTRIBUTE)) {
                parameter.getCtrlProperties().put(name, attribute.getValue());
            }
        }
    }

    /** Appends one element per parameter under el. */
    public void writeParameters(List<Parameterization> list, Element element) {
        for (Parameterization parameterization : list) {
            writeParameter(parameterization, element);
        }
    }

    public Element writeParameter(Parameterization parameterization, Element parent) {
        if (parameterization instanceof Parameter) {
            return writeSimpleParameter((Parameter) parameterization, parent.addElement(PARAMETER_ELEMENT));
        }
        if (parameterization instanceof GroupParameter) {
            GroupParameter group = (GroupParameter) parameterization;
            Element el = parent.addElement(GROUP_ELEMENT);
            writeAttributes(group, el);
            writeParameters(group.getParameters(), el);
            return el;
        }
        if (parameterization instanceof TableParameter) {
            TableParameter table = (TableParameter) parameterization;
            Element el = parent.addElement(TABLE_ELEMENT);
            writeAttributes(table, el);
            writeRow(table.getVHead(), el.addElement(HEAD_ELEMENT));
            for (RowParameter row : table.getParameters()) {
                writeRow(row, el.addElement(ROW_ELEMENT));
            }
            return el;
        }
        if (parameterization instanceof RowParameter) {
            return writeRow((RowParameter) parameterization, parent.addElement(ROW_ELEMENT));
        }
        throw new IllegalArgumentException(String.format("Unsupported parameter type '%s'!",
                parameterization.getClass().getName()));
    }

    protected Element writeSimpleParameter(Parameter parameter, Element el) {
        writeAttributes(parameter, el);
        if (parameter.getDataType() != null) {
            el.addAttribute(DATA_TYPE_ATTRIBUTE, parameter.getDataType().name());
        }
        if (parameter.getDefaultValue() != null) {
            el.addAttribute(DEFAULT_VALUE_ATTRIBUTE, parameter.getDefaultValue());
        }
        if (parameter.getValue() != null && !parameter.getValue().isEmpty()) {
            el.setText(parameter.getValue());
        }
        return el;
    }

    protected Element writeRow(RowParameter row, Element el) {
        if (row == null) {
            return el;
        }
        writeAttributes(row, el);
        for (Parameter parameter : row.getParameters()) {
            writeSimpleParameter(parameter, el.addElement(PARAMETER_ELEMENT));
        }
        return el;
    }

    protected void writeAttributes(Parameterization parameterization, Element el) {
        if (parameterization.getName() != null) {
            el.addAttribute(NAME_ATTRIBUTE, parameterization.getName());
        }
        for (Map.Entry<String, String> entry : parameterization.getCtrlProperties().entrySet()) {
            if (entry.getValue() != null) {
                el.addAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
