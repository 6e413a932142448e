/*
 * Converts between a groups XML element and a tree of GeeGroup objects, and finds a group's dotted
 * id from an operator type and a category list. Import reads nested group elements recursively,
 * fills attributes, i18n texts and a dotted i18nId, and appends each top-level group to geeGroups;
 * export writes the tree back in the same shape. getGroup keeps top-level groups with the given
 * opType and searches their subtrees for one whose sorted categories equal the sorted input.
 */
package org.gardavan.sengee.operator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.util.xml.AbstractElementFormater;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.util.xml.XmlSerializable;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 算子类别
 */
public class OperatorGroupsFormatter extends AbstractElementFormater implements
        XmlSerializable {
    public OperatorGroupsFormatter() {
        supportElementNames = new String[]{ELEMENT_GROUPS};
    }
    public static Logger logger = Logger.getLogger(OperatorGroupsFormatter.class);

    public static final String ELEMENT_GROUPS = "groups";
    public static final String ELEMENT_GROUP = "group";
    public static final String ELEMENT_I18NS = "i18ns";

    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_ALIAS = "alias";
    public static final String ATTRIBUTE_OP_TYPE = "opType";
    public static final String ATTRIBUTE_OP_CATS = "opCats";
    public static final String ATTRIBUTE_VISIBLE = "visible";
    public static final String ATTRIBUTE_MODIFIABLE = "modifiable";

    /**
     * Holds top-level groups only, with nested groups reached through their children; each import
     * appends to it.
     */
    protected List<GeeGroup> geeGroups = new LinkedList<GeeGroup>();

    @Override
    public void importObjectFromElement(Element element)
            throws XmlAccessException {
        if (!canImport(element)) {
            throw new XmlAccessException(String.format(
                    "Can't import object from '%s' element!", element.getName()));
        }
        readOperatorGroups(element);
    }

    protected void readOperatorGroups(Element element)
            throws XmlAccessException {
        // Only group children are read; any other child element is logged as a warning and
        // skipped.
        Iterator<Element> it = element.elementIterator();
        while (it.hasNext()) {
            Element el = (Element) it.next();
            if (el.getName().equals(ELEMENT_GROUP)) {
                geeGroups.add(readOperatorGroup(null, el));
            } else {
                log(element, el);
            }
        }
    }

    /**
     * A child adds itself to its parent's children during its own call, so the returned group is
     * kept only by the top-level caller.
     */
    private GeeGroup readOperatorGroup(GeeGroup parent, Element element)
            throws XmlAccessException {
        GeeGroup geeGroup = new GeeGroup();
        geeGroup.setResourceType("/OpGrp");
        // The children set must exist before nested groups are read, because they add themselves
        // to it; LinkedHashSet keeps document order.
        geeGroup.setChildren(new LinkedHashSet<>());
        readAttributes(geeGroup, element);

        Element i18ns = element.element(ELEMENT_I18NS);
        if (i18ns != null) {
            readI18ns(geeGroup, i18ns);
            // Removing the i18ns element keeps the child loop below from logging it as invalid;
            // this changes the caller's document.
            element.remove(i18ns);
        }

        // i18nId is the dotted path of names from the top, e.g. group b inside group a gets a.b;
        // the parent's id is set before its children are read.
        if (parent == null) {
            geeGroup.setI18nId(geeGroup.getName());
        } else {
            geeGroup.setI18nId(parent.getI18nId() + "." + geeGroup.getName());
            parent.getChildren().add(geeGroup);
        }

        Iterator<Element> it = element.elementIterator();
        while (it.hasNext()) {
            Element el = (Element) it.next();
            if (el.getName().equals(ELEMENT_GROUP)) {
                readOperatorGroup(geeGroup, el);
            } else {
                log(element, el);
            }
        }

        return geeGroup;
    }

    private void readI18ns(GeeGroup geeGroup, Element i18ns) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Attribute attribute : i18ns.attributes()) {
            result.put(attribute.getName(), attribute.getValue());
        }
        geeGroup.setI18ns(result);
    }

    private void log(Element element, Element el) {
        logger.warn(String.format("The %s encounted an invalid element '%s'!", element.getName(), el.getName()));
    }

    private void readAttributes(GeeGroup geeGroup, Element element)
            throws XmlAccessException {
        String name = getAttribute(element, ATTRIBUTE_NAME, false);
        String alias = getAttribute(element, ATTRIBUTE_ALIAS, true);
        String visible = getAttribute(element, ATTRIBUTE_VISIBLE, true);
        String modifiable = getAttribute(element, ATTRIBUTE_MODIFIABLE, true);
        String opType = getAttribute(element, ATTRIBUTE_OP_TYPE, true);
        String opCats = getAttribute(element, ATTRIBUTE_OP_CATS, true);

        // visible defaults to true and modifiable to false when absent or blank. Any other text
        // counts as true only if it equals true, ignoring case.
        if (StringUtils.isNotBlank(visible)) {
            geeGroup.setVisible(Boolean.parseBoolean(visible.toLowerCase()));
        } else {
            geeGroup.setVisible(true);
        }

        if (StringUtils.isNotBlank(modifiable)) {
            geeGroup.setModifiable(Boolean.parseBoolean(modifiable.toLowerCase()));
        } else {
            geeGroup.setModifiable(false);
        }

        geeGroup.setName(name);
        geeGroup.setAlias(StringUtils.isNotBlank(alias) ? alias : name);
        geeGroup.setOpType(opType);
        // Categories are split on commas without trimming and then sorted, e.g. b,a is stored as
        // [a, b], so lookups match in any order; a missing attribute gives an empty array.
        if(null != opCats) {
            String[] opCatsArr = opCats.split(",");
            if(opCatsArr.length > 1) {
                Arrays.sort(opCatsArr);
            }
            geeGroup.setOpCats(opCatsArr);
        } else {
            geeGroup.setOpCats(new String[0]);
        }
    }

    @Override
    public Element exportObjectToElement(Element element)
            throws XmlAccessException {
        element = createRootElement(element, ELEMENT_GROUPS);
        for(GeeGroup geeGroup : geeGroups) {
            writeGeeGroup(geeGroup, element);
        }
        return element;
    }

    private void writeGeeGroup(GeeGroup geeGroup, Element parentElement) {
        Element group = parentElement.addElement(ELEMENT_GROUP);
        group.addAttribute(ATTRIBUTE_NAME, geeGroup.getName());
        group.addAttribute(ATTRIBUTE_ALIAS, geeGroup.getAlias());
        group.addAttribute(ATTRIBUTE_OP_TYPE, geeGroup.getOpType());
        // Categories are written only when present, matching import, where a missing attribute
        // yields an empty array.
        if (geeGroup.getOpCats() != null && geeGroup.getOpCats().length > 0) {
            group.addAttribute(ATTRIBUTE_OP_CATS, String.join(",", geeGroup.getOpCats()));
        }
        group.addAttribute(ATTRIBUTE_VISIBLE, String.valueOf(geeGroup.isVisible()));
        group.addAttribute(ATTRIBUTE_MODIFIABLE, String.valueOf(geeGroup.isModifiable()));
        writeI18ns(geeGroup.getI18ns(), group);
        // Children are written recursively inside this element. i18nId is not written, because
        // import derives it again from the nesting.
        for (GeeGroup child : geeGroup.getChildren()) {
            writeGeeGroup(child, group);
        }
    }

    private void writeI18ns(Map<String, String> i18ns, Element element) {
        Element ele = element.addElement(ELEMENT_I18NS);
        i18ns.forEach((key, value) -> {
            ele.addAttribute(key, value);
        });
    }

    public List<GeeGroup> getOperatorGroups() {
        return geeGroups;
    }

    /**
     * Returns an empty string for null or empty opCats and null when no top-level group has this
     * opType. Otherwise it returns the dotted path of the matching group, or null if none matches.
     */
    public String getGroup(String opType, String opCats) {
        if(opCats == null) {
            return "";
        }

        if(opCats.isEmpty()) {
            return "";
        }
        // Sorted the same way as stored categories, so a,b and b,a find the same group.
        String[] opCatsArr = opCats.split(",");
        if(opCatsArr.length > 1) {
            Arrays.sort(opCatsArr);
        }
        // groups without an opType attribute must not break the lookup
        Set<GeeGroup> groups = geeGroups.stream().filter(v -> StringUtils.equals(v.getOpType(), opType)).collect(Collectors.toSet());
        if (groups.size() == 0) {
            return null;
        }
        return getI18nIdByOpCats(groups, opCatsArr, "");
    }

    /**
     * Depth-first: a group whose categories equal the input returns its path, and only groups with
     * fewer categories than the input are descended into. Example: input [a, b], top group x with
     * [a] and child y with [a, b]; x fails equality, 2 > 1 so x's children are searched, and y
     * returns x.y. The top-level set from toSet has no defined iteration order.
     */
    private String getI18nIdByOpCats(Set<GeeGroup> geeGroups, String[] opCats, String parent) {
        for (GeeGroup group : geeGroups) {
            if (opCats.length == group.getOpCats().length && Arrays.equals(opCats, group.getOpCats())) {
                return parent.isEmpty() ? group.getName() : parent + "." + group.getName();
            }
            if(opCats.length > group.getOpCats().length) {
                String i18nId = getI18nIdByOpCats(group.getChildren(), opCats, parent.isEmpty() ? group.getName() : parent + "." + group.getName());
                if(i18nId != null) {
                    return i18nId;
                }
            }
        }
        return null;
    }
}
