/*
 * Plans a prediction operator fed by two ports: "dataIn" carries the rows to score and "modelIn"
 * carries a fitted model. Parameters are read once into features, labelColumn and predictColumn,
 * then validated against the dataIn schema. The output schema keeps every input column and appends
 * prediction columns shaped by the model's category and predict type. Model questions are
 * delegated to the node on modelIn, located and cached lazily, so downstream nodes can treat this
 * node as the model.
 */
package org.gardavan.sengee.op.algor.timeSeries;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.EstimatorModelAccessDescriptor;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;

public class MulSeasonalityDescriptor extends AbstractOperatorDescriptor
        implements EstimatorModelAccessDescriptor {
    public static final String PARAM_FEATURE_SET = "featureSet";
    public static final String PARAM_MODEL_FEATURE = "modelFeature";
    public static final String PARAM_FEATURE_NAME = "featureName";
    public static final String PARAM_LABEL_COLUMN = "labelColumn";
    public static final String PARAM_PREDICT_COLUMN = "predictColumn";

    /**
     * Names of the feature columns in feature-set table order; readParameters fills them and
     * validateFeatureColumns checks them.
     */
    protected String[] features;
    protected String labelColumn;
    protected String predictColumn;

    /**
     * Node on the modelIn port; null until bindModelAccessDescriptor runs, which happens on the
     * first call that needs the model.
     */
    protected EstimatorModelAccessDescriptor modelAccessDescriptor;

    public MulSeasonalityDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public MulSeasonalityDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }

    /**
     * Example: a non-classification model, no label, input [t, y] and predictColumn "forecast"
     * give [t, y, forecast, rawPrediction]; with a label and a classification model the order
     * becomes [t, y, intLabel, forecast, rawPrediction, rawProb, prob#[w]].
     */
    public static ColumnSetMetadata createPredictionOutputMetadata(
            ModelCategory modelCategory, boolean hasLabel,
            ColumnSetMetadata columnSetMetadata, String predictColumn,
            DataType columnType) {
        ColumnSetMetadata outputColumnSetMetadata = new GeneralColumnSetMetadata(
                "/preds");
        // Input columns go first so the appended prediction columns follow them in order.
        outputColumnSetMetadata.getColumns().addAll(columnSetMetadata.getColumns());
        ColumnMetadata columnMetadata = null;
        if (hasLabel) {
            columnMetadata = new GeneralColumnMetadata("intLabel");
            columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
            outputColumnSetMetadata.addColumn(columnMetadata);
        }
        columnMetadata = new GeneralColumnMetadata(predictColumn);
        columnMetadata.setType(columnType);
        outputColumnSetMetadata.addColumn(columnMetadata);

        columnMetadata = new GeneralColumnMetadata("rawPrediction");
        columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
        outputColumnSetMetadata.addColumn(columnMetadata);

        // rawProb, an array of doubles, and prob#[w], a double, are added only for classification;
        // a null or any other category skips both.
        if (modelCategory == ModelCategory.CLASSIFICATION) {
            columnMetadata = new GeneralColumnMetadata("rawProb");
            columnMetadata
                    .setType(
                            DataTypeUtils.createDataType(DataTypeName.Array,
                                    new DataType[] {
                                            DataTypeUtils.DOUBLE_TYPE },
                                    null));
            outputColumnSetMetadata.addColumn(columnMetadata);

            columnMetadata = new GeneralColumnMetadata(
                    String.format("%s%s", "prob", "#[w]"));
            columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
            outputColumnSetMetadata.addColumn(columnMetadata);
        }
        return outputColumnSetMetadata;
    }

    /**
     * Builds the output schema from the dataIn metadata; the model contributes only its category
     * and its predict type, turned into a DataType from the type name alone.
     */
    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        ColumnSetMetadata columnSetMetadata = getPortColumnSetMetadata(
                "dataIn");
        if (modelAccessDescriptor == null) {
            bindModelAccessDescriptor();
        }
        // Only whether a label column was configured counts here; its name is not carried into the
        // output, which uses intLabel instead.
        boolean hasLabel = this.labelColumn != null;
        return createPredictionOutputMetadata(
                modelAccessDescriptor.getModelCategory(), hasLabel,
                columnSetMetadata, predictColumn,
                DataTypeUtils.createDataType(
                        modelAccessDescriptor.getPredictType(), null, null));
    }

    /**
     * Needs readParameters to have run, because predictColumn and features are null before it; the
     * prediction name is checked before the features.
     */
    @Override
    public void validateParameters() {
        if (predictColumn.isEmpty()) {
            throw new IllegalArgumentException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_PREDICT_COLUMN));
        }
        validateFeatureColumns();
    }

    /**
     * Binds to the first upstream node of modelIn. An empty port makes iterator().next() throw
     * NoSuchElementException, and an upstream node that is not an EstimatorModelAccessDescriptor
     * throws ClassCastException at the cast.
     */
    protected void bindModelAccessDescriptor() {
        FlowNode fromNode = (FlowNode) getModelInputPort().getFroms()
                .iterator().next();
        this.modelAccessDescriptor = (EstimatorModelAccessDescriptor) fromNode;
    }

    /**
     * Reads one feature name per row of the feature-set table into an array sized to the row
     * count, then the optional label and the prediction name, which defaults to "prediction";
     * three rows naming p, q and r give features = [p, q, r].
     */
    protected void readParameters() {
        TableParameter columnSetParameter = (TableParameter) parameters
                .getParameter(PARAM_FEATURE_SET);
        this.features = new String[columnSetParameter.getParameters().size()];
        int i = 0;
        for (RowParameter rowParameter : columnSetParameter.getParameters()) {
            this.features[i] = rowParameter.getParameterValue(
                    PARAM_FEATURE_NAME, "");
            // An empty feature name aborts reading; the error carries the row's modelFeature value
            // to identify the row.
            if (this.features[i].isEmpty()) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("00000002.msg",
                                rowParameter.getParameterValue(
                                        PARAM_MODEL_FEATURE)));
            }
            i++;
        }

        this.labelColumn = parameters.getParameterValue(PARAM_LABEL_COLUMN,
                null);
        this.predictColumn = parameters.getParameterValue(PARAM_PREDICT_COLUMN,
                "prediction");
    }

    /**
     * Uses the dataIn schema from columnSetMetadataMap, keyed by port name, and checks each
     * feature in order, stopping at the first failure.
     */
    protected void validateFeatureColumns() {
        FlowPort inputPort = getDataInputPort();
        ColumnSetMetadata columnSetMetadata = columnSetMetadataMap
                .get(inputPort.getName());
        for (String column : features) {
            // A feature with the same name as the prediction column is rejected, since the output
            // keeps every input column and would then hold two columns of that name.
            if (predictColumn.equals(column)) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("01001104.msg",
                                alias, column));
            }
            ColumnMetadata columnMetadata = columnSetMetadata.getColumn(column);
            validateNumericType(columnMetadata);
        }
    }

    protected void validateNumericType(ColumnMetadata columnMetadata) {
        if (!SengeeColumnSetMetadataUtils.isNumeric(columnMetadata)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001101.msg", alias,
                            columnMetadata.getName()));
        }
    }

    protected FlowPort getDataInputPort() {
        return getInputPortByName("dataIn");
    }

    protected FlowPort getModelInputPort() {
        return getInputPortByName("modelIn");
    }

    /**
     * All four model getters bind lazily and then return the upstream model's answer unchanged.
     */
    @Override
    public ModelCategory getModelCategory() {
        if (modelAccessDescriptor == null) {
            bindModelAccessDescriptor();
        }
        return modelAccessDescriptor.getModelCategory();
    }

    @Override
    public String[] getFeatureNames() {
        if (modelAccessDescriptor == null) {
            bindModelAccessDescriptor();
        }
        return modelAccessDescriptor.getFeatureNames();
    }

    @Override
    public Object[] getLabels() {
        if (modelAccessDescriptor == null) {
            bindModelAccessDescriptor();
        }
        return modelAccessDescriptor.getLabels();
    }

    @Override
    public DataTypeName getPredictType() {
        if (modelAccessDescriptor == null) {
            bindModelAccessDescriptor();
        }
        return modelAccessDescriptor.getPredictType();
    }
}
