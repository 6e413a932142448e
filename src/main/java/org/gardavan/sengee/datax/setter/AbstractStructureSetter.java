/*
 * Builds one nested structure from dotted field paths, creating each intermediate object on first
 * use and caching it by its path in structureMap. Subclasses decide how objects are created and
 * how a field is set on them. reset drops the root and the cache so a new structure can be built.
 */
package org.gardavan.sengee.datax.setter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractStructureSetter implements StructureDataSetter {

	protected Map<String, Object> structureMap = new HashMap<String, Object>();

	protected Object structureObject = null;

	public AbstractStructureSetter() {

	}

	@Override
	public void setField(String fieldPath, Object value) {
		// The last dot splits the path: "a.b.c" sets field "c" on the object at "a.b"; a path with
		// no dot is rejected.
		int index = fieldPath.lastIndexOf('.');
		if (index == -1) {
			throw new IllegalArgumentException(String.format(
					"The format of fieldPath '%s' is invalid!", fieldPath));
		}
		String objectPath = fieldPath.substring(0, index);
		String fieldName = fieldPath.substring(index + 1);
		Object object = getAndCreate(objectPath);
		setField(object, fieldName, value);
	}

	protected Object getAndCreate(String objectPath) {
		Object carrier = structureMap.get(objectPath);
		if (carrier == null) {
			int index = objectPath.lastIndexOf('.');
			// A dotless path names the root, and only one root is allowed until reset, so setting
			// "x.f" and then "y.f" throws.
			if (index == -1) {
				if (structureObject != null) {
					throw new IllegalArgumentException(
							"The structure object has been existed!");
				}
				carrier = createObject(null, objectPath);
				structureObject = carrier;
			} else {
				String parentPath = objectPath.substring(0, index);
				String fieldName = objectPath.substring(index + 1);
				// The parent is resolved or created first, then the new child is attached to it
				// under the field name and cached, so a later path through the same object reuses
				// it.
				Object parent = getAndCreate(parentPath);
				carrier = createObject(parent, fieldName);
				setField(parent, fieldName, carrier);
			}
			structureMap.put(objectPath, carrier);
		}
		return carrier;
	}

	protected abstract Object createObject(Object parent, String fieldName);

	protected abstract void setField(Object object, String fieldName,
			Object value);

	@Override
	public Object getStructureObject() {
		return structureObject;
	}

	@Override
	public void reset() {
		structureObject = null;
		structureMap.clear();
	}
}
