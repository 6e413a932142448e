/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): a row set over an ArrayList. */
package org.gardavan.datax.sd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralPlRowSet implements PlRowSet {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected ColumnSetMetadata columnSetMetadata;
    protected List<Object[]> rows = new ArrayList<Object[]>();

    public GeneralPlRowSet(String name, ColumnSetMetadata columnSetMetadata) {
        this.name = name;
        this.columnSetMetadata = columnSetMetadata;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ColumnSetMetadata getColumnSetMetadata() {
        return columnSetMetadata;
    }

    @Override
    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public int getRowsCount() {
        return rows.size();
    }

    @Override
    public void addRow(Object[] row) {
        rows.add(row);
    }

    @Override
    public void addRows(List<Object[]> rows) {
        this.rows.addAll(rows);
    }

    @Override
    public void addAll(PlRowSet plRowSet) {
        rows.addAll(plRowSet.getRows());
    }

    @Override
    public Map<String, Object> getRowAsMap(int i) {
        Object[] row = rows.get(i);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        List<ColumnMetadata> columns = columnSetMetadata.getColumns();
        for (int j = 0; j < columns.size(); j++) {
            map.put(columns.get(j).getName(), j < row.length ? row[j] : null);
        }
        return map;
    }
}
