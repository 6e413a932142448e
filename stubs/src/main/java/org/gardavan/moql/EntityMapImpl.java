/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): EntityMap over a HashMap. */
package org.gardavan.moql;

import java.util.HashMap;
import java.util.Map;

public class EntityMapImpl implements EntityMap {
    protected Map<String, Object> entities = new HashMap<String, Object>();

    public EntityMapImpl() {
    }

    /**
     * Copies the given map; null gives an empty entity map.
     */
    public EntityMapImpl(Map<String, Object> map) {
        if (map != null) {
            entities.putAll(map);
        }
    }

    @Override
    public void putEntity(String name, Object value) {
        entities.put(name, value);
    }

    @Override
    public Object removeEntity(String name) {
        return entities.remove(name);
    }

    @Override
    public Object getEntity(String name) {
        return entities.get(name);
    }

    @Override
    public void putAll(EntityMap entityMap) {
        if (entityMap instanceof EntityMapImpl) {
            entities.putAll(((EntityMapImpl) entityMap).entities);
        } else if (entityMap != null) {
            throw new IllegalArgumentException("Unsupported entity map " + entityMap.getClass().getName());
        }
    }

    public Map<String, Object> getEntities() {
        return entities;
    }

    @Override
    public String toString() {
        return entities.toString();
    }
}
