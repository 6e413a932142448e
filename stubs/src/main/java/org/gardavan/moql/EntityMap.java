/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): named entities an operand is evaluated against. */
package org.gardavan.moql;

public interface EntityMap {

    void putEntity(String name, Object value);

    Object removeEntity(String name);

    Object getEntity(String name);

    void putAll(EntityMap entityMap);
}
