/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): statistics of one column, computed
   from the rows by RowSetUtils.statColumnFeatures. */
package org.gardavan.datax.sd;

import java.io.Serializable;

public class ColumnStatFeature implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String columnName;
    protected String dataType;
    protected int count;
    protected int missingCount;
    protected int distinctCount;
    /** Number for numeric columns, text otherwise; null when every cell is missing. */
    protected Object min;
    protected Object max;
    /** Numeric columns only. */
    protected Double mean;
    protected Double std;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMissingCount() {
        return missingCount;
    }

    public void setMissingCount(int missingCount) {
        this.missingCount = missingCount;
    }

    public int getDistinctCount() {
        return distinctCount;
    }

    public void setDistinctCount(int distinctCount) {
        this.distinctCount = distinctCount;
    }

    public Object getMin() {
        return min;
    }

    public void setMin(Object min) {
        this.min = min;
    }

    public Object getMax() {
        return max;
    }

    public void setMax(Object max) {
        this.max = max;
    }

    public Double getMean() {
        return mean;
    }

    public void setMean(Double mean) {
        this.mean = mean;
    }

    public Double getStd() {
        return std;
    }

    public void setStd(Double std) {
        this.std = std;
    }
}
