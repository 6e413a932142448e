/* Stand-in for the org.gardavan.configx library (absent, not served by any registry): parameters to and from XML text
   ("<parameters>...</parameters>", format of XmlParameterAccessor), lookup by dotted path, numbering. */
package org.gardavan.configx.parameter.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.configx.parameter.accessor.XmlParameterAccessor;
import org.gardavan.util.xml.XmlAccessException;

public abstract class ParameterUtils {
    public static final String CTRL_INDEX = "c_Index";

    public static String toXmlString(List<Parameterization> parameters) throws XmlAccessException {
        Element root = DocumentHelper.createDocument().addElement(XmlParameterAccessor.PARAMETERS_ELEMENT);
        new XmlParameterAccessor().writeParameters(parameters, root);
        return root.asXML();
    }

    /** The parameters of a "<parameters>" text (a lone parameter element is read as a list of one); blank: none. */
    public static List<Parameterization> fromXmlString(String xml) throws XmlAccessException {
        if (xml == null || xml.trim().isEmpty()) {
            return new ArrayList<Parameterization>();
        }
        Document document;
        try {
            document = DocumentHelper.parseText(xml);
        } catch (DocumentException e) {
            throw new XmlAccessException("Parse parameters failed!", e);
        }
        Element root = document.getRootElement();
        XmlParameterAccessor accessor = new XmlParameterAccessor();
        if (root.getName().equals(XmlParameterAccessor.PARAMETERS_ELEMENT)) {
            return accessor.readParameters(root);
        }
        Parameterization parameterization = accessor.readParameter(root);
        if (parameterization == null) {
            throw new XmlAccessException(String.format("'%s' is no parameters element!", root.getName()));
        }
        List<Parameterization> list = new ArrayList<Parameterization>();
        list.add(parameterization);
        return list;
    }

    public static GroupParameter fromXmlString2Group(String xml) throws XmlAccessException {
        GroupParameter group = new GroupParameter();
        group.getParameters().addAll(fromXmlString(xml));
        return group;
    }

    public static Map<String, Object> parseFromXmlString(String xml) throws XmlAccessException {
        return parseFrom(fromXmlString(xml));
    }

    /**
     * name -> value: a parameter gives its value (null kept), a group a nested map, a table the list of its rows
     * as column -> value maps.
     */
    public static Map<String, Object> parseFrom(List<Parameterization> parameters) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Parameterization parameterization : parameters) {
            if (parameterization instanceof Parameter) {
                map.put(parameterization.getName(), ((Parameter) parameterization).getValue());
            } else if (parameterization instanceof GroupParameter) {
                map.put(parameterization.getName(), parseFrom(((GroupParameter) parameterization).getParameters()));
            } else if (parameterization instanceof TableParameter) {
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (RowParameter row : ((TableParameter) parameterization).getParameters()) {
                    rows.add(toMap(row));
                }
                map.put(parameterization.getName(), rows);
            } else if (parameterization instanceof RowParameter) {
                map.put(parameterization.getName(), toMap((RowParameter) parameterization));
            }
        }
        return map;
    }

    protected static Map<String, String> toMap(RowParameter row) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Parameter cell : row.getParameters()) {
            map.put(cell.getName(), cell.getValue());
        }
        return map;
    }

    /** The parameter at a dotted path through nested groups ("a.b" = child b of group a); null if absent. */
    public static Parameterization findParameter(GroupParameter group, String path) {
        String[] names = path.split("\\.");
        Parameterization parameterization = group;
        for (String name : names) {
            if (!(parameterization instanceof GroupParameter)) {
                return null;
            }
            parameterization = ((GroupParameter) parameterization).getParameter(name);
            if (parameterization == null) {
                return null;
            }
        }
        return parameterization;
    }

    /** Puts parameter in the place of the one at the path; false if there is none. */
    public static boolean replaceParameter(GroupParameter group, String path, Parameterization parameter) {
        int index = path.lastIndexOf('.');
        GroupParameter parent = group;
        if (index != -1) {
            Parameterization p = findParameter(group, path.substring(0, index));
            if (!(p instanceof GroupParameter)) {
                return false;
            }
            parent = (GroupParameter) p;
        }
        String name = path.substring(index + 1);
        List<Parameterization> children = parent.getParameters();
        for (int i = 0; i < children.size(); i++) {
            if (name.equals(children.get(i).getName())) {
                children.set(i, parameter);
                return true;
            }
        }
        return false;
    }

    /**
     * Numbers the parameters of the group depth first (control property c_Index), the first one start; returns
     * the next number.
     */
    public static int insertIndex(GroupParameter group, int start) {
        int index = start;
        for (Parameterization parameterization : group.getParameters()) {
            parameterization.getCtrlProperties().put(CTRL_INDEX, String.valueOf(index++));
            if (parameterization instanceof GroupParameter) {
                index = insertIndex((GroupParameter) parameterization, index);
            }
        }
        return index;
    }
}
