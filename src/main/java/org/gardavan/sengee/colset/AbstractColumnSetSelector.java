/*
 * Picks columns out of a column set. select walks every column in order and asks the subclass's
 * match for the filter entry that fits it. It keeps matched columns, or only unmatched ones when
 * inverted, together with their position and the entry's payload. It then passes the kept list to
 * the subclass's order to build the final array.
 */
package org.gardavan.sengee.colset;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;

public abstract class AbstractColumnSetSelector implements ColumnSetSelector {

    protected boolean invert = false;
    protected FilterEntry[] filterEntries;

    public AbstractColumnSetSelector(FilterEntry[] filterEntries, boolean invert) {
        Validate.notNull(filterEntries, "filterEntries is null!");
        this.filterEntries = filterEntries;
        this.invert = invert;
    }

    @Override
    public ColumnInfo[] select(ColumnSetMetadata columnSetMetadata) {
        List<ColumnInfo> columnInfos = new LinkedList<>();
        // i counts every column, kept or not, so a kept column records its position in the full
        // set; if the first column is dropped, the third still gets index 2.
        int i = 0;
        for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
            FilterEntry filterEntry = match(columnMetadata);
            if (filterEntry != null && !invert) {
                ColumnInfo columnInfo = new ColumnInfo(columnMetadata, i, filterEntry.getPayload());
                columnInfos.add(columnInfo);
            } else if (invert && filterEntry == null) {
                // no matching entry, so there is no payload
                ColumnInfo columnInfo = new ColumnInfo(columnMetadata, i, null);
                columnInfos.add(columnInfo);
            }
            i++;
        }

        return order(columnInfos);
    }

    protected abstract ColumnInfo[] order(List<ColumnInfo> columnInfos);

    protected abstract FilterEntry match(ColumnMetadata columnMetadata);
}
