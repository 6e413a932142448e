/*
 * Checks Moxpr expressions whose aggregates are computed once over a row set during prepare and
 * then evaluated on a single row. Each case runs twice, once over a PlRowSet and once over a plain
 * RowSet wrapping the same rows, and must give the same number both times. value creates and
 * prepares the expression over the source rows and then operates it on one row, whose array holds
 * x and y in column order. The worked figures come from the non-null x values 4, 1, 7, 10, 2: sum
 * 24, count 5, mean 4.8.
 */
package org.gardavan.sengee.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.moxpr.MoxprAggregationFunction;
import org.gardavan.sengee.moxpr.MoxprException;
import org.gardavan.sengee.moxpr.main.Moxpr;
import org.junit.Test;

/**
 * Job 73: Moxpr expressions, whose aggregates are worked out over a whole row set and then used
 * row by row, on both row-set forms. Column x holds
 * null, 4, 1, 7, 10, 2, null; y holds 1..7.
 */
public class MoxprTest extends AbstractSengeeTest {
    /**
     * Row i holds x then y, matching the column order that plRowSet declares.
     */
    static final Object[][] ROWS = { { null, 1 }, { 4, 2 }, { 1, 3 }, { 7, 4 }, { 10, 5 }, { 2, 6 }, { null, 7 } };

    @Test
    public void aggregatesAColumnForEveryRow() throws Exception {
        for (boolean pl : new boolean[] { false, true }) {
            // Aggregates skip nulls: 24 / 5 = 4.8, the same value on every row.
            assertEquals(4.8, value("mean(x)", pl, 0), 1e-9);
            // Row 3 has x = 7, so 7 - 4.8 = 2.2.
            assertEquals(2.2, value("x - mean(x)", pl, 3), 1e-9);
            assertEquals(4.8, value("sum(x) / count(x)", pl, 0), 1e-9);
            // 10 + 1 = 11.
            assertEquals(11, value("max(x) + min(x)", pl, 0), 1e-9);
            // avg(y) is 28 / 7 = 4, so 4 * 2 plus x = 10 on row 4 gives 18.
            assertEquals(18.0, value("avg(y) * 2 + x", pl, 4), 1e-9);
        }
    }

    @Test
    public void ranksAndPicksOnBothRowSetForms() throws Exception {
        for (boolean pl : new boolean[] { false, true }) {
            // sorted 1, 2, 4, 7, 10; percentiles at p(n + 1) / 100: 5.4 is past the end, 1.5 halfway
            assertEquals(4, value("median(x)", pl, 0), 1e-9);
            assertEquals(10, value("percentile(x, 90)", pl, 0), 1e-9);
            assertEquals(1.5, value("percentile(x, 25)", pl, 0), 1e-9);
            // first and last take the raw end rows, both null, and give NaN; the NotNull forms
            // skip to 4 and 2.
            assertTrue(Double.isNaN(value("first(x)", pl, 0)));
            assertEquals(4, value("firstNotNull(x)", pl, 0), 1e-9);
            assertTrue(Double.isNaN(value("last(x)", pl, 0)));
            assertEquals(2, value("lastNotNull(x)", pl, 0), 1e-9);
            // Positions count from 0, so position 2 is the third row, x = 1; -1 is the last row,
            // so -2 is x = 2.
            assertEquals(1, value("index(x, 2)", pl, 0), 1e-9);
            assertEquals(2, value("index(x, -2)", pl, 0), 1e-9);
            // Positions beyond either end clamp to the first or last row: y = 1 and y = 7.
            assertEquals(1, value("index(y, -10)", pl, 0), 1e-9);
            assertEquals(7, value("index(y, 9)", pl, 0), 1e-9);
        }
    }

    @Test
    public void picksNaNFromAnEmptyRowSet() throws Exception {
        for (boolean pl : new boolean[] { false, true }) {
            for (String expression : new String[] { "first(x)", "last(x)", "index(x, 2)", "mode(x)" }) {
                // No source rows, evaluated on ROWS[1]; every picking function must give NaN
                // rather than fail.
                assertTrue(expression, Double.isNaN(value(expression, pl, new Object[0][], ROWS[1])));
            }
        }
    }

    /** An aggregate fed again: clear() starts it afresh, and firstNotNull keeps the earlier row set's value. */
    @Test
    public void aggregatesRowSetAfterRowSet() throws Exception {
        Operand count = Moxpr.createAndPrepare("count(x)", plRowSet(ROWS));
        // Nulls are not counted, so 5 of the 7 rows.
        assertEquals(5, Moxpr.operate(count, ROWS[0]), 1e-9);
        ((MoxprAggregationFunction) count).clear();
        // After clear, preparing over the single row ROWS[1] counts only that row.
        Moxpr.prepare(count, plRowSet(new Object[][] { ROWS[1] }));
        assertEquals(1, Moxpr.operate(count, ROWS[0]), 1e-9);

        Operand first = Moxpr.createAndPrepare("firstNotNull(x)", plRowSet(ROWS));
        // Without clear, the second prepare over ROWS[2] leaves the 4 found in the first row set.
        Moxpr.prepare(first, plRowSet(new Object[][] { ROWS[2] }));
        assertEquals(4, Moxpr.operate(first, ROWS[0]), 1e-9);
    }

    @Test
    public void refusesWhatItCannotAggregate() throws Exception {
        try {
            // A comparison is not an aggregating expression and is refused with an
            // UnsupportedOperationException.
            value("x > 1", false, 0);
            throw new AssertionError("a relation is refused");
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().startsWith("Unsupport operand"));
        }
        try {
            value("mean(z)", true, 0);
            throw new AssertionError("an absent column is refused");
        } catch (IllegalArgumentException e) {
            assertEquals("Field doesn't exist!", e.getMessage());
        }
        try {
            Moxpr.createMoxprOperand("index(x, y)");
            throw new AssertionError("a position that is no constant is refused");
        } catch (MoxprException e) {
            // The message sits two causes down inside the MoxprException.
            assertEquals("The index parameter should be a number constant in index function!",
                    e.getCause().getCause().getMessage());
        }
    }

    /**
     * Prepares the expression over ROWS as a RowSet or a PlRowSet and evaluates it on one row.
     */
    static double value(String expression, boolean pl, int row) throws MoxprException {
        return value(expression, pl, ROWS, ROWS[row]);
    }

    /**
     * The same over the given rows, evaluated on the given row.
     */
    static double value(String expression, boolean pl, Object[][] source, Object[] row) throws MoxprException {
        Operand operand;
        if (pl) {
            operand = Moxpr.createAndPrepare(expression, plRowSet(source));
        } else {
            // The plain RowSet reuses the column metadata of a PlRowSet built from the same rows,
            // so both forms see the same x and y columns.
            ColumnSetMetadata columns = plRowSet(source).getColumnSetMetadata();
            List<Serializable[]> rows = new ArrayList<>();
            for (Object[] r : source) {
                // Each row is copied into a Serializable array, because getRows returns
                // Serializable arrays; the cast accepts null and Integer values.
                rows.add(new Serializable[] { (Serializable) r[0], (Serializable) r[1] });
            }
            operand = Moxpr.createAndPrepare(expression, new RowSet() {
                @Override
                public String getName() {
                    return "t";
                }

                @Override
                public ColumnSetMetadata getColumnSetMetadata() {
                    return columns;
                }

                @Override
                public List<Serializable[]> getRows() {
                    return rows;
                }

                @Override
                public int getRowsCount() {
                    return rows.size();
                }
            });
        }
        // The operand is evaluated on the one row passed in, not on the source rows.
        return Moxpr.operate(operand, row);
    }

    /**
     * The rows as a PlRowSet of columns x and y.
     */
    static PlRowSet plRowSet(Object[][] source) {
        // Columns are named x and y in this order, so the first value of each row is x.
        ColumnSetMetadata columns = new GeneralColumnSetMetadata("t");
        columns.getColumns().add(new GeneralColumnMetadata("x"));
        columns.getColumns().add(new GeneralColumnMetadata("y"));
        PlRowSet rowSet = new GeneralPlRowSet("t", columns);
        for (Object[] r : source) {
            // Each row is added as a copy, so the row set gets its own arrays, apart from the
            // shared ROWS constant.
            rowSet.addRow(r.clone());
        }
        return rowSet;
    }
}
