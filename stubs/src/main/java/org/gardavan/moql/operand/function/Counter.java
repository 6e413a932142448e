/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a mutable count ordered by its value. */
package org.gardavan.moql.operand.function;

import java.io.Serializable;

public class Counter implements Comparable<Counter>, Serializable {
    private static final long serialVersionUID = 1L;

    protected long count;

    public Counter(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public void add(long delta) {
        count += delta;
    }

    @Override
    public int compareTo(Counter o) {
        return Long.compare(count, o.count);
    }

    @Override
    public String toString() {
        return String.valueOf(count);
    }
}
