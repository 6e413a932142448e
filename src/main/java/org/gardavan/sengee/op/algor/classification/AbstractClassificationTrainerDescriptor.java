/*
 * Adds an optional list of thresholds to a trainer descriptor for classification models.
 * readParameters extends the base read by parsing the "thresholds" parameter into a double array,
 * but only when that parameter has a non-empty value. validateParameters runs the base checks
 * first and then range-checks the array if one was read. The descriptor reports a classification
 * model category and an Integer prediction type.
 */
package org.gardavan.sengee.op.algor.classification;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.algor.AbstractTrainerDescriptor;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.util.OpParameterHelper;

public abstract class AbstractClassificationTrainerDescriptor
        extends AbstractTrainerDescriptor
{
    public static final String PARAM_THRESHOLDS = "thresholds";

    /**
     * Stays null when the parameter is absent, has a null value or has an empty value, and
     * validateParameters then skips the range check.
     */
    protected double[] thresholds;

    public AbstractClassificationTrainerDescriptor(
            FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractClassificationTrainerDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    @Override
    protected void readParameters()
    {
        super.readParameters();
        Parameter p = parameters.getParameter(PARAM_THRESHOLDS);
        if (p != null && p.getValue() != null && !p.getValue().isEmpty()) {
            thresholds = OpParameterHelper.readDoubleArray(p);
        }
    }

    @Override
    protected void validateParameters()
    {
        super.validateParameters();

        if (thresholds != null) {
            for (int i = 0; i < thresholds.length; i++) {
                // The bounds are inclusive: 0 and 1 pass, while -0.1 or 1.5 fail. The first entry
                // out of range throws, and the message names the operator alias and the parameter.
                if (thresholds[i] < 0 || thresholds[i] > 1) {
                    throw new IllegalArgumentException(OperatorsI18nMessageResource
                            .format("00000003.msg", alias, PARAM_THRESHOLDS));
                }
            }
        }
    }

    public ModelCategory getModelCategory()
    {
        return ModelCategory.CLASSIFICATION;
    }

    public DataTypeName getPredictType()
    {
        return DataTypeName.Integer;
    }
}
