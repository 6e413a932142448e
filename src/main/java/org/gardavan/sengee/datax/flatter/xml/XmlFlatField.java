/*
 * Turns a value picked from a dom4j XML tree into the string for a flattened field.
 */
package org.gardavan.sengee.datax.flatter.xml;

import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractStructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;
import org.dom4j.Element;
import org.dom4j.Node;

public class XmlFlatField extends AbstractStructureField
{
    public XmlFlatField(StructureFieldMetadata flatFieldMetadata)
	    throws MoqlException
    {
        super(flatFieldMetadata);
    }

    @Override
    protected String toString(Object object)
    {
	// Element goes before Node because every dom4j Element is also a Node; this order keeps an
	// element's full markup instead of just its text.
	if (object instanceof Element)
	{
	    return ((Element) object).asXML();
	}
	else if (object instanceof Node)
	{
	    return ((Node) object).getText();
	}
	else
	{
	    return object.toString();
	}
    }

}
