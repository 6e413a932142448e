/*
 * Provides the protobuf-specific string rendering for a flattened field; construction is passed
 * unchanged to AbstractStructureField.
 */
package org.gardavan.sengee.datax.flatter.protobuf;

import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractStructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

public class ProtoBufFlatField extends AbstractStructureField {
    public ProtoBufFlatField(StructureFieldMetadata flatFieldMetadata)
            throws MoqlException {
        super(flatFieldMetadata);
    }

    @Override
    protected String toString(Object object) {
        // Renders through the value's own toString, whatever protobuf or Java type it holds.
        return object.toString();
    }
}
