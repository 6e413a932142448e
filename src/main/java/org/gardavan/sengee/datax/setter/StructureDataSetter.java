/*
 * Contract for filling one structured object field by field through paths, reading it back, and
 * clearing it for reuse.
 */
package org.gardavan.sengee.datax.setter;

import java.io.Serializable;

public interface StructureDataSetter extends Serializable {
	public void setField(String fieldPath, Object value);

	public Object getStructureObject();

	public void reset();
}
