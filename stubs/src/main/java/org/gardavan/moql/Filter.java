/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): a compiled boolean condition. */
package org.gardavan.moql;

public interface Filter {

    /**
     * True only if the condition evaluates to Boolean.TRUE.
     */
    boolean isMatch(EntityMap entityMap);

    boolean isMatch(Object[] entityArray);
}
