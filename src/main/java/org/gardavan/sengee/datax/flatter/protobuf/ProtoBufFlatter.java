/*
 * Connects the generic serializer flattening base to protobuf by overriding its two factory hooks.
 * One hook turns metadata for a nested collection into another ProtoBufFlatter. The other turns
 * metadata for a single field into a ProtoBufFlatField, which decides how each value becomes a
 * string.
 */
package org.gardavan.sengee.datax.flatter.protobuf;

import org.gardavan.moql.MoqlException;
import org.gardavan.sengee.datax.flatter.AbstractSerializerFlatter;
import org.gardavan.sengee.datax.flatter.AbstractStructureDataFlatter;
import org.gardavan.sengee.datax.flatter.StructureCollectionMetadata;
import org.gardavan.sengee.datax.flatter.StructureField;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;

public class ProtoBufFlatter extends AbstractSerializerFlatter {
    public ProtoBufFlatter(StructureCollectionMetadata collectionMetadata)
            throws MoqlException {
        super(collectionMetadata);
    }

    @Override
    protected AbstractStructureDataFlatter createStructureDataFlatter(
            StructureCollectionMetadata structureCollectionMetadata)
            throws MoqlException {
        // Returns this same class, so nested structures use the same protobuf field rendering as
        // the top level.
        return new ProtoBufFlatter(structureCollectionMetadata);
    }

    @Override
    protected StructureField createStructureField(
            StructureFieldMetadata flatFieldMetadata) throws MoqlException {
        // Field values handled by this flatter are therefore stringified by
        // ProtoBufFlatField.toString.
        return new ProtoBufFlatField(flatFieldMetadata);
    }
}
