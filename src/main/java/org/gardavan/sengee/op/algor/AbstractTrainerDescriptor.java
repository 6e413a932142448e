package org.gardavan.sengee.op.algor;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.types.DataTypeName;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.TrainerDescriptor;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;

/**
 * Base of the trainers: the feature columns (the "featureSet" table, one "featureName" per row)
 * and the label column of the training data, which comes in on the default input port.
 */
public abstract class AbstractTrainerDescriptor extends AbstractOperatorDescriptor
        implements TrainerDescriptor
{
    public static final String PARAM_FEATURE_SET = "featureSet";
    public static final String PARAM_FEATURE_NAME = "featureName";
    public static final String PARAM_LABEL_COLUMN = "labelColumn";

    protected List<String> featureColumns = new LinkedList<String>();

    protected String labelColumn;

    public AbstractTrainerDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractTrainerDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    /**
     * Rows without a feature name are skipped; a missing label column leaves it null.
     */
    @Override
    protected void readParameters()
    {
        featureColumns.clear();
        TableParameter featureSet = (TableParameter) parameters
                .getParameter(PARAM_FEATURE_SET);
        if (featureSet != null) {
            for (RowParameter rowParameter : featureSet.getParameters()) {
                String featureName = rowParameter.getParameterValue(
                        PARAM_FEATURE_NAME, "");
                if (!featureName.isEmpty()) {
                    featureColumns.add(featureName);
                }
            }
        }
        labelColumn = parameters.getParameterValue(PARAM_LABEL_COLUMN, null);
    }

    /**
     * A trainer needs at least one feature column and a label column, all of them in the
     * training data; the label must not be one of the features.
     */
    @Override
    protected void validateParameters()
    {
        if (featureColumns.size() == 0) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, PARAM_FEATURE_SET));
        }
        if (labelColumn == null || labelColumn.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, PARAM_LABEL_COLUMN));
        }
        if (featureColumns.contains(labelColumn)
                || getTrainingColumnSetMetadata().getColumn(labelColumn) == null) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000003.msg", alias, PARAM_LABEL_COLUMN));
        }
        validateFeatureColumns();
    }

    /**
     * Every feature column must be in the training data and numeric.
     */
    protected void validateFeatureColumns()
    {
        ColumnSetMetadata columnSetMetadata = getTrainingColumnSetMetadata();
        for (String featureColumn : featureColumns) {
            ColumnMetadata columnMetadata = columnSetMetadata.getColumn(featureColumn);
            if (columnMetadata == null) {
                throw new OperationRuntimeException(OperatorsI18nMessageResource
                        .format("00000003.msg", alias, PARAM_FEATURE_SET));
            }
            if (!SengeeColumnSetMetadataUtils.isNumeric(columnMetadata)) {
                throw new OperationRuntimeException(OperatorsI18nMessageResource
                        .format("01001101.msg", alias, featureColumn));
            }
        }
    }

    /**
     * The compiled column set of the training data port (the default input port).
     */
    protected ColumnSetMetadata getTrainingColumnSetMetadata()
    {
        return getPortColumnSetMetadata(getDefaultInputPort());
    }

    @Override
    public String getLabelColumn()
    {
        return labelColumn;
    }

    /**
     * A label is nominal when its column holds names (strings, booleans) rather than numbers.
     */
    @Override
    public boolean isNominalLabel()
    {
        return SengeeColumnSetMetadataUtils.isNominal(
                getTrainingColumnSetMetadata().getColumn(labelColumn));
    }

    public abstract ModelCategory getModelCategory();

    public abstract DataTypeName getPredictType();
}
