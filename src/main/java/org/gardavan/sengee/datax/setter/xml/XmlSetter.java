/*
 * Writes fields into a dom4j Document: the first createObject makes the document with a root
 * element of the given name, and later calls add child elements to their parent Element.
 */
package org.gardavan.sengee.datax.setter.xml;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.sengee.datax.setter.AbstractStructureSetter;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlSetter extends AbstractStructureSetter {
	protected Document doc = null;

	@Override
	protected Object createObject(Object parent, String fieldName) {
		if (doc == null) {
			doc = DocumentHelper.createDocument();
			return doc.addElement(fieldName);
		}
		Element p = (Element) parent;
		return p.addElement(fieldName);
	}

	@Override
	protected void setField(Object object, String fieldName, Object value) {
		// Child elements were already added by createObject, so they are skipped here; any other
		// value becomes a new child element whose text is the value as a string, left empty for
		// null.
		if (value instanceof Element) {
			return;
		}
		Element element = (Element) object;
		Element el = element.addElement(fieldName);
		if(value!=null) {
			el.setText(DataTypeUtils.toString(value, null));
		}
	}

	@Override
	public void reset() {
		super.reset();
		doc = null;
	}
}
