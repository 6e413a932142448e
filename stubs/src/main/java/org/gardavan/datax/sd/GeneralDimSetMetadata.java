/* Stand-in for the org.gardavan.datax library (absent, not served by any registry): the columns of a row set split into
   dimensions and measures by RowSetUtils.analyzeDimSetMetadata. */
package org.gardavan.datax.sd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeneralDimSetMetadata implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String name;
    protected List<DimColumn> dimensions = new ArrayList<DimColumn>();
    protected List<DimColumn> measures = new ArrayList<DimColumn>();

    public GeneralDimSetMetadata() {
    }

    public GeneralDimSetMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DimColumn> getDimensions() {
        return dimensions;
    }

    public List<DimColumn> getMeasures() {
        return measures;
    }

    /** A column with its type text and the share of distinct values among its non-missing cells. */
    public static class DimColumn implements Serializable {
        private static final long serialVersionUID = 1L;

        protected String name;
        protected String type;
        protected double distinctRatio;

        public DimColumn() {
        }

        public DimColumn(String name, String type, double distinctRatio) {
            this.name = name;
            this.type = type;
            this.distinctRatio = distinctRatio;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public double getDistinctRatio() {
            return distinctRatio;
        }
    }
}
