/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): the parts of a SELECT statement and their XML syntax-tree form. */
package org.gardavan.moql.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.SelectorDefinition;

/**
 * Clause texts are SQL with quoted identifiers in backticks. The XML form is
 * <pre>
 * &lt;selector distinct="false"&gt;
 *   &lt;columns&gt;&lt;column alias="n"&gt;name&lt;/column&gt;&lt;/columns&gt;
 *   &lt;from&gt;t&lt;/from&gt; &lt;where&gt;..&lt;/where&gt;
 *   &lt;groupBy&gt;&lt;column&gt;..&lt;/column&gt;&lt;/groupBy&gt; &lt;having&gt;..&lt;/having&gt;
 *   &lt;orderBy&gt;&lt;column order="DESC"&gt;..&lt;/column&gt;&lt;/orderBy&gt;
 *   &lt;limit offset="0" count="10"/&gt;
 * &lt;/selector&gt;
 * </pre>
 */
public class SelectorMetadata implements SelectorDefinition {
    private static final long serialVersionUID = 1L;

    protected boolean distinct;
    protected List<SelectColumn> columns = new ArrayList<SelectColumn>();
    protected String from;
    protected String where;
    protected List<String> groupBy = new ArrayList<String>();
    protected String having;
    protected List<OrderColumn> orderBy = new ArrayList<OrderColumn>();
    protected Long offset;
    protected Long limit;

    public static class SelectColumn implements Serializable {
        private static final long serialVersionUID = 1L;

        protected String expression;
        protected String alias;

        public SelectColumn(String expression, String alias) {
            this.expression = expression;
            this.alias = alias;
        }

        public String getExpression() {
            return expression;
        }

        public String getAlias() {
            return alias;
        }
    }

    public static class OrderColumn implements Serializable {
        private static final long serialVersionUID = 1L;

        protected String expression;
        protected boolean descending;

        public OrderColumn(String expression, boolean descending) {
            this.expression = expression;
            this.descending = descending;
        }

        public String getExpression() {
            return expression;
        }

        public boolean isDescending() {
            return descending;
        }
    }

    public String toXml() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("selector");
        root.addAttribute("distinct", String.valueOf(distinct));
        Element columnsElement = root.addElement("columns");
        for (SelectColumn column : columns) {
            Element element = columnsElement.addElement("column");
            element.setText(column.expression);
            if (column.alias != null) {
                element.addAttribute("alias", column.alias);
            }
        }
        addText(root, "from", from);
        addText(root, "where", where);
        if (!groupBy.isEmpty()) {
            Element groupElement = root.addElement("groupBy");
            for (String column : groupBy) {
                groupElement.addElement("column").setText(column);
            }
        }
        addText(root, "having", having);
        if (!orderBy.isEmpty()) {
            Element orderElement = root.addElement("orderBy");
            for (OrderColumn column : orderBy) {
                Element element = orderElement.addElement("column");
                element.setText(column.expression);
                element.addAttribute("order", column.descending ? "DESC" : "ASC");
            }
        }
        if (offset != null || limit != null) {
            Element limitElement = root.addElement("limit");
            if (offset != null) {
                limitElement.addAttribute("offset", offset.toString());
            }
            if (limit != null) {
                limitElement.addAttribute("count", limit.toString());
            }
        }
        return root.asXML();
    }

    protected static void addText(Element parent, String name, String text) {
        if (text != null) {
            parent.addElement(name).setText(text);
        }
    }

    public static SelectorMetadata fromXml(String xml) throws MoqlException {
        if (xml == null || xml.trim().isEmpty()) {
            throw new MoqlException("The syntax tree is empty!");
        }
        Element root;
        try {
            root = DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new MoqlException("The syntax tree is not valid XML!", e);
        }
        if (!"selector".equals(root.getName())) {
            throw new MoqlException(String.format("Unknown syntax tree root '%s'!", root.getName()));
        }
        SelectorMetadata metadata = new SelectorMetadata();
        metadata.distinct = Boolean.parseBoolean(root.attributeValue("distinct"));
        Element columnsElement = root.element("columns");
        if (columnsElement != null) {
            for (Element element : columnsElement.elements("column")) {
                metadata.columns.add(new SelectColumn(element.getText(), element.attributeValue("alias")));
            }
        }
        if (metadata.columns.isEmpty()) {
            throw new MoqlException("The syntax tree has no columns!");
        }
        metadata.from = root.elementText("from");
        metadata.where = root.elementText("where");
        Element groupElement = root.element("groupBy");
        if (groupElement != null) {
            for (Element element : groupElement.elements("column")) {
                metadata.groupBy.add(element.getText());
            }
        }
        metadata.having = root.elementText("having");
        Element orderElement = root.element("orderBy");
        if (orderElement != null) {
            for (Element element : orderElement.elements("column")) {
                metadata.orderBy.add(new OrderColumn(element.getText(),
                        "DESC".equalsIgnoreCase(element.attributeValue("order"))));
            }
        }
        Element limitElement = root.element("limit");
        if (limitElement != null) {
            try {
                String offset = limitElement.attributeValue("offset");
                String count = limitElement.attributeValue("count");
                metadata.offset = offset == null ? null : Long.valueOf(offset);
                metadata.limit = count == null ? null : Long.valueOf(count);
            } catch (NumberFormatException e) {
                throw new MoqlException("Invalid limit in the syntax tree!", e);
            }
        }
        return metadata;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public List<SelectColumn> getColumns() {
        return columns;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public List<String> getGroupBy() {
        return groupBy;
    }

    public String getHaving() {
        return having;
    }

    public void setHaving(String having) {
        this.having = having;
    }

    public List<OrderColumn> getOrderBy() {
        return orderBy;
    }

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getLimit() {
        return limit;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }
}
