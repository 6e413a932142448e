/*
 * Selects columns by name. Each filter entry's condition is either an exact column name or, when
 * it ends in "_[n]" or "#[w]", a name prefix turned into a regex. match returns the first entry
 * that fits a column. order regroups the kept columns by entry order rather than column order, and
 * fails when an entry finds no kept column.
 */
package org.gardavan.sengee.colset;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gardavan.datax.sd.ColumnMetadata;

public class ColumnNameBasedSelector extends AbstractColumnSetSelector {

    /**
     * One slot per filter entry, at the same index; a slot stays null for plain-name entries,
     * which are then compared by exact equality.
     */
    protected Pattern[] columnPatterns;

    public ColumnNameBasedSelector(FilterEntry[] filterEntries, boolean invert) {
        super(filterEntries, invert);
        columnPatterns = new Pattern[filterEntries.length];
        int i = 0;
        for (FilterEntry filterEntry : filterEntries) {
            // A condition such as "price_[n]" drops its four-character suffix and becomes the
            // regex "price_\d+", matching names like price_1 or price_12.
            if (filterEntry.getCondition().endsWith("_[n]")) {
                String colName = filterEntry.getCondition().substring(0, filterEntry.getCondition().length() - 4);
                String patt = colName + "_\\d+";
                columnPatterns[i] = Pattern.compile(patt);
            } else if (filterEntry.getCondition().endsWith("#[w]")) {
                String colName = filterEntry.getCondition().substring(0, filterEntry.getCondition().length() - 4);
                String patt = colName + "#\\w+";
                columnPatterns[i] = Pattern.compile(patt);
            }
            i++;
        }
    }

    @Override
    protected ColumnInfo[] order(List<ColumnInfo> columnInfos) {
        // An inverted selection holds only unmatched columns, so it keeps column order.
        if (invert) {
            return columnInfos.toArray(new ColumnInfo[columnInfos.size()]);
        }
        // Output follows filter entry order: with entries b then a_[n] and kept columns a_1, b,
        // a_2, the result is b, a_1, a_2.
        List<ColumnInfo> orderList = new LinkedList<>();
        if (columnInfos.size() > 0) {
            for (int i = 0; i < columnPatterns.length; i++) {
                if (columnPatterns[i] != null) {
                    orderList.addAll(find(columnPatterns[i], columnInfos));
                } else {
                    orderList.addAll(find(filterEntries[i], columnInfos));
                }
            }
        }

        return orderList.toArray(new ColumnInfo[orderList.size()]);
    }

    protected List<ColumnInfo> find(Pattern pattern, List<ColumnInfo> columnInfos) {
        List<ColumnInfo> outInfos = new LinkedList<>();
        for (ColumnInfo columnInfo : columnInfos) {
            Matcher matcher = pattern.matcher(columnInfo.getColumnMetadata().getName());
            // find is unanchored, so the pattern may match anywhere inside the column name, not
            // only the whole name.
            if (matcher.find()) {
                outInfos.add(columnInfo);
            }
        }
        // Every entry must hit at least one kept column, otherwise the whole selection fails with
        // IllegalStateException.
        if (outInfos.size() == 0) {
            throw new IllegalStateException(String.format("There is no column matched %s!", pattern.pattern()));
        }
        return outInfos;
    }

    protected List<ColumnInfo> find(FilterEntry filterEntry, List<ColumnInfo> columnInfos) {
        List<ColumnInfo> outInfos = new LinkedList<>();
        for (ColumnInfo columnInfo : columnInfos) {
            if (filterEntry.getCondition().equals(columnInfo.getColumnMetadata().getName())) {
                outInfos.add(columnInfo);
            }
        }
        if (outInfos.size() == 0) {
            throw new IllegalStateException(String.format("There is no column matched %s!", filterEntry.getCondition()));
        }
        return outInfos;
    }

    @Override
    protected FilterEntry match(ColumnMetadata columnMetadata) {
        // Entries are tried in order and the first hit wins, so that entry's payload is the one
        // attached to the column.
        for (int i = 0; i < columnPatterns.length; i++) {
            if (columnPatterns[i] != null) {
                Matcher matcher = columnPatterns[i].matcher(columnMetadata.getName());
                if (matcher.find()) {
                    return filterEntries[i];
                }
            } else {
                if (filterEntries[i].getCondition().equals(columnMetadata.getName())) {
                    return filterEntries[i];
                }
            }
        }

        return null;
    }
}
