/*
 * Provides the Avro-specific string rendering for a flattened field; construction is passed
 * unchanged to AbstractStructureField.
 */
package org.gardavan.sengee.datax.flatter.avro;

import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractStructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

public class AvroFlatField extends AbstractStructureField {
    public AvroFlatField(StructureFieldMetadata flatFieldMetadata)
            throws MoqlException {
        super(flatFieldMetadata);
    }

    @Override
    protected String toString(Object object) {
        // Renders through the value's own toString, so an Avro Utf8 string gives its plain text.
        return object.toString();
    }
}
