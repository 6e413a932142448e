/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a column with name, type, scale,
   tags and child columns. */
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;

public class GeneralColumnMetadata implements ColumnMetadata {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected DataType type;
    protected int scale = -1;
    protected List<ColumnMetadata> childColumns;
    protected Map<String, Serializable> tags = new LinkedHashMap<String, Serializable>();

    public GeneralColumnMetadata() {
    }

    public GeneralColumnMetadata(String name) {
        this.name = name;
    }

    /** Copies name, type, scale, tags (a new map) and child columns (a new list of copies). */
    public GeneralColumnMetadata(ColumnMetadata columnMetadata) {
        this.name = columnMetadata.getName();
        this.type = columnMetadata.getType();
        this.scale = columnMetadata.getScale();
        this.tags.putAll(columnMetadata.getAllTags());
        if (columnMetadata.getChildColumns() != null) {
            for (ColumnMetadata child : columnMetadata.getChildColumns()) {
                addChildColumn(new GeneralColumnMetadata(child));
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public void setType(DataType type) {
        this.type = type;
    }

    @Override
    public int getScale() {
        return scale;
    }

    @Override
    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public List<ColumnMetadata> getChildColumns() {
        return childColumns;
    }

    @Override
    public void addChildColumn(ColumnMetadata childColumn) {
        if (childColumns == null) {
            childColumns = new ArrayList<ColumnMetadata>();
        }
        childColumns.add(childColumn);
    }

    @Override
    public void addTag(String key, Serializable value) {
        tags.put(key, value);
    }

    @Override
    public Serializable getTag(String key) {
        return tags.get(key);
    }

    @Override
    public Map<String, Serializable> getAllTags() {
        return tags;
    }

    @Override
    public String toString() {
        return name + ":" + (type == null ? null : type.getType());
    }
}
