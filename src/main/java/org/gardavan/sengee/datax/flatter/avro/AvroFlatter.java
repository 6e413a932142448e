/*
 * Connects the generic serializer flattening base to Avro by overriding its two factory hooks. One
 * hook turns metadata for a nested collection into another AvroFlatter. The other turns metadata
 * for a single field into an AvroFlatField, which decides how each value becomes a string.
 */
package org.gardavan.sengee.datax.flatter.avro;

import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractSerializerFlatter;
import org.gardavan.sengee.datax.flatter.AbstractStructureDataFlatter;
import org.gardavan.sengee.datax.flatter.StructureCollectionMetadata;
import org.gardavan.sengee.datax.flatter.StructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

public class AvroFlatter extends AbstractSerializerFlatter {
    public AvroFlatter(StructureCollectionMetadata collectionMetadata)
            throws MoqlException {
        super(collectionMetadata);
    }

    @Override
    protected AbstractStructureDataFlatter createStructureDataFlatter(
            StructureCollectionMetadata structureCollectionMetadata)
            throws MoqlException {
        // Returns this same class, so nested structures use the same Avro field rendering as the
        // top level.
        return new AvroFlatter(structureCollectionMetadata);
    }

    @Override
    protected StructureField createStructureField(
            StructureFieldMetadata flatFieldMetadata) throws MoqlException {
        // Field values handled by this flatter are therefore stringified by
        // AvroFlatField.toString.
        return new AvroFlatField(flatFieldMetadata);
    }
}
