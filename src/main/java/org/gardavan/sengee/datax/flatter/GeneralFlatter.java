/*
 * Concrete flatter that builds every nested level as another GeneralFlatter and every field as a
 * GeneralStructureField, inheriting Iterable and array handling from AbstractSerializerFlatter.
 */
package org.gardavan.sengee.datax.flatter;

import org.gardavan.moql.MoqlException;

public class GeneralFlatter extends AbstractSerializerFlatter {
    public GeneralFlatter(StructureCollectionMetadata collectionMetadata)
	    throws MoqlException {
	super(collectionMetadata);
    }

    @Override
    protected AbstractStructureDataFlatter createStructureDataFlatter(
	    StructureCollectionMetadata structureCollectionMetadata)
	    throws MoqlException {
	// Called from the superclass constructor for the child metadata, so the recursion ends at the
	// level without a child.
	return new GeneralFlatter(structureCollectionMetadata);
    }

    @Override
    protected StructureField createStructureField(
	    StructureFieldMetadata flatFieldMetadata) throws MoqlException {
	return new GeneralStructureField(flatFieldMetadata);
    }
}
