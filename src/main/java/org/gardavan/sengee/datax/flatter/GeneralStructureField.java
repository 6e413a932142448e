/*
 * Field implementation whose string form of a value that cannot be returned as is comes from the
 * object's own toString.
 */
package org.gardavan.sengee.datax.flatter;

import org.gardavan.moql.MoqlException;

public class GeneralStructureField extends AbstractStructureField {
    public GeneralStructureField(StructureFieldMetadata flatFieldMetadata)
	    throws MoqlException {
	super(flatFieldMetadata);
    }

    @Override
    protected String toString(Object object) {
	if(object==null){
	    return null;
	}
	return object.toString();
    }

}
