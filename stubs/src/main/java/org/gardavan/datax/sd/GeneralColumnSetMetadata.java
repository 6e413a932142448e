/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a named list of columns; lookups
   scan the live list, since callers also add through getColumns(). */
package org.gardavan.datax.sd;

import java.util.ArrayList;
import java.util.List;

public class GeneralColumnSetMetadata implements ColumnSetMetadata {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

    public GeneralColumnSetMetadata() {
    }

    public GeneralColumnSetMetadata(String name) {
        this.name = name;
    }

    /** Same name, a new list holding copies of the columns. */
    public GeneralColumnSetMetadata(ColumnSetMetadata columnSetMetadata) {
        this.name = columnSetMetadata.getName();
        for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
            columns.add(new GeneralColumnMetadata(columnMetadata));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<ColumnMetadata> getColumns() {
        return columns;
    }

    @Override
    public int getColumnsCount() {
        return columns.size();
    }

    @Override
    public ColumnMetadata getColumn(String name) {
        int index = getColumnIndex(name);
        return index == -1 ? null : columns.get(index);
    }

    @Override
    public ColumnMetadata getColumn(int index) {
        return columns.get(index);
    }

    @Override
    public int getColumnIndex(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName() != null && columns.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void addColumn(ColumnMetadata columnMetadata) {
        columns.add(columnMetadata);
    }

    @Override
    public String toString() {
        return name + columns;
    }
}
