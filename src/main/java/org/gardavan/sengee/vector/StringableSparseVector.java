/*
 * Sparse real vector with a compact text form, "$dimension$index:value ...", that it can be
 * rebuilt from. toString writes the stored entries sorted by index, and createInstance parses the
 * same form. The nested Gson adapter uses both, so the vector is stored as a single JSON string.
 * The static initializer registers that adapter with RowSetUtils, which happens only once the
 * class is initialized.
 */
package org.gardavan.sengee.vector;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.linear.OpenMapRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.gardavan.base.lang.Pair;
import org.gardavan.datax.util.sd.RowSetUtils;

public class StringableSparseVector extends OpenMapRealVector {

    static {
        // Runs once, when the class is initialized; until then RowSetUtils has no adapter for this
        // type.
        RowSetUtils.registTypeAdapter(StringableSparseVector.class,
                new StringableSparseVectorAdapter());
    }

    public StringableSparseVector() {
    }

    public StringableSparseVector(int dimension) {
        super(dimension);
    }

    public StringableSparseVector(int dimension, double epsilon) {
        super(dimension, epsilon);
    }

    public StringableSparseVector(OpenMapRealVector v, int resize) {
        super(v, resize);
    }

    public StringableSparseVector(int dimension, int expectedSize) {
        super(dimension, expectedSize);
    }

    public StringableSparseVector(int dimension, int expectedSize,
                                  double epsilon) {
        super(dimension, expectedSize, epsilon);
    }

    public StringableSparseVector(double[] values) {
        super(values);
    }

    public StringableSparseVector(double[] values, double epsilon) {
        super(values, epsilon);
    }

    public StringableSparseVector(Double[] values) {
        super(values);
    }

    public StringableSparseVector(Double[] values, double epsilon) {
        super(values, epsilon);
    }

    public StringableSparseVector(OpenMapRealVector v) {
        super(v);
    }

    public StringableSparseVector(RealVector v) {
        super(v);
    }

    @Override
    public String toString() {
        // Example: dimension 5 with 1.5 at index 0 and 2.0 at index 3 gives "$5$0:1.5 3:2.0", and
        // a vector with no stored entries gives "$5$".
        StringBuilder sbud = new StringBuilder();
        sbud.append("$");
        sbud.append(getDimension());
        sbud.append("$");

        // first suppresses the separator before the first pair, so entries are joined by single
        // spaces.
        boolean first = true;
        for (Pair<Integer, Double> entry : getSortedEntries()) {
            if (!first) {
                sbud.append(" ");
            }

            first = false;

            sbud.append(entry.getKey());
            sbud.append(":");
            sbud.append(entry.getValue());
        }

        return sbud.toString();
    }

    /**
     * Collects the entries reported by sparseIterator into index/value pairs, then sorts them
     * ascending by index so the text form is the same regardless of the iterator's order.
     */
    protected List<Pair<Integer, Double>> getSortedEntries() {
        List<Pair<Integer, Double>> entries = new LinkedList<Pair<Integer, Double>>();
        Iterator<RealVector.Entry> it = sparseIterator();
        while (it.hasNext()) {
            RealVector.Entry entry = it.next();
            Pair<Integer, Double> pair = new Pair<Integer, Double>(
                    entry.getIndex(), entry.getValue());
            entries.add(pair);
        }

        Collections.sort(entries, new Comparator<Pair<Integer, Double>>() {

            @Override
            public int compare(Pair<Integer, Double> o1,
                               Pair<Integer, Double> o2) {
                // Compares by index only; indexes are unique within one vector, so ties do not
                // occur.
                if (o1.getKey() > o2.getKey()) {
                    return 1;
                } else if (o1.getKey() < o2.getKey()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return entries;
    }

    public static StringableSparseVector createInstance(String vectorString) {
        // keep the trailing empty segment so that a vector without entries parses
        String[] segs = vectorString.split("\\$", -1);
        // Exactly two "$" are required. Any text before the first is ignored, and an extra "$"
        // anywhere changes the segment count and is rejected.
        if (segs.length != 3) {
            throw new IllegalArgumentException("Invalid vector string!");
        }
        int dimension = Integer.valueOf(segs[1]);
        StringableSparseVector ssv = new StringableSparseVector(dimension);
        // Splitting an empty entry part yields one empty string, which is skipped below, so an
        // entry-free vector stays all zeros.
        segs = segs[2].split(" ");
        for (int i = 0; i < segs.length; i++) {
            if (segs[i].isEmpty()) {
                continue;
            }
            // Each pair must be an index, a colon and a value. A non-numeric part throws
            // NumberFormatException, and setEntry rejects an index outside 0 to dimension minus 1.
            String[] kv = segs[i].split(":");
            int index = Integer.valueOf(kv[0]);
            double d = Double.valueOf(kv[1]);
            ssv.setEntry(index, d);
        }

        return ssv;
    }

    protected static class StringableSparseVectorAdapter extends
            TypeAdapter<StringableSparseVector> {

        @Override
        public void write(JsonWriter jsonWriter,
                          StringableSparseVector stringableSparseVector)
                throws IOException {
            // The whole vector is written as one JSON string value in the toString form.
            jsonWriter.value(stringableSparseVector.toString());
        }

        @Override
        public StringableSparseVector read(JsonReader jsonReader)
                throws IOException {
            // Expects a JSON string token; malformed text surfaces as the exceptions thrown by
            // createInstance.
            String v = jsonReader.nextString();
            return StringableSparseVector.createInstance(v);
        }
    }

}
