/*
 * Trainer descriptor base for clustering models, reporting a clustering category and an Integer
 * prediction type. Its validation replaces the inherited one instead of extending it: it does not
 * call super.validateParameters, requires at least one feature column, and then delegates to
 * validateFeatureColumns.
 */
package org.gardavan.sengee.op.algor.clustering;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.algor.AbstractTrainerDescriptor;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractClusteringDescriptor
        extends AbstractTrainerDescriptor
{
    public AbstractClusteringDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractClusteringDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    @Override
    protected void validateParameters()
    {
        // An empty feature list fails before any per-column check runs, and the message names
        // "featureSet" as the missing setting.
        if (featureColumns.size() == 0) {
            throw new IllegalArgumentException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, "featureSet"));
        }

        validateFeatureColumns();
    }

    public ModelCategory getModelCategory()
    {
        return ModelCategory.CLUSTERING;
    }

    public DataTypeName getPredictType()
    {
        return DataTypeName.Integer;
    }
}
