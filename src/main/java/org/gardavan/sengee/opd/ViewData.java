package org.gardavan.sengee.opd;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A block of the data a view shows: the column names, the rows from the requested offset, and
 * the total number of rows of the view.
 */
public class ViewData implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> columns = new LinkedList<>();
    private List<Object[]> rows = new LinkedList<>();
    private long total;

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
