/*
 * Describes a prediction step that takes rows on the "dataIn" port and a fitted model on the
 * "modelIn" port, and works out the columns it will output. readParameters loads the feature list,
 * the optional label column and the prediction column name, and validateParameters then checks
 * them against the dataIn schema. Every model query is forwarded to the node wired into modelIn,
 * which is found and cached on first use, so this node can answer the same questions as the model
 * it consumes.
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

public class ESPMDescriptor extends AbstractOperatorDescriptor
        implements EstimatorModelAccessDescriptor {
    public static final String PARAM_FEATURE_SET = "featureSet";
    public static final String PARAM_MODEL_FEATURE = "modelFeature";
    public static final String PARAM_FEATURE_NAME = "featureName";
    public static final String PARAM_LABEL_COLUMN = "labelColumn";
    public static final String PARAM_PREDICT_COLUMN = "predictColumn";

    /**
     * Feature column names in the order of the feature-set table rows; set by readParameters and
     * checked by validateFeatureColumns.
     */
    protected String[] features;
    protected String labelColumn;
    protected String predictColumn;

    /**
     * Upstream node on the modelIn port, cached by bindModelAccessDescriptor; it stays null until
     * the first method that needs the model runs.
     */
    protected EstimatorModelAccessDescriptor modelAccessDescriptor;

    public ESPMDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public ESPMDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext) {
        super(id, parent, compilationContext);
    }

    /**
     * Builds the output schema by appending prediction columns after every input column. For input
     * columns [a, b], a label present, predictColumn "prediction" and a classification model, the
     * result is [a, b, intLabel, prediction, rawPrediction, rawProb, prob#[w]]; with no label and
     * any other category it is just [a, b, prediction, rawPrediction].
     */
    public static ColumnSetMetadata createPredictionOutputMetadata(
            ModelCategory modelCategory, boolean hasLabel,
            ColumnSetMetadata columnSetMetadata, String predictColumn,
            DataType columnType) {
        ColumnSetMetadata outputColumnSetMetadata = new GeneralColumnSetMetadata(
                "/preds");
        outputColumnSetMetadata.getColumns()
                .addAll(columnSetMetadata.getColumns());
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

        // Only classification models get rawProb, an array of doubles, and the double column
        // prob#[w]; any other category, including null, stops at rawPrediction.
        if (modelCategory == ModelCategory.CLASSIFICATION) {
            columnMetadata = new GeneralColumnMetadata("rawProb");
            columnMetadata.setType(DataTypeUtils.createDataType(
                    DataTypeName.Array, new DataType[] {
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
     * Derives the output schema from the dataIn schema and the bound model: the model's category
     * decides whether probability columns appear, and its predict type, turned into a DataType
     * from the type name alone, becomes the type of the prediction column.
     */
    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        ColumnSetMetadata columnSetMetadata = getPortColumnSetMetadata(
                "dataIn");
        if (modelAccessDescriptor == null) {
            bindModelAccessDescriptor();
        }
        boolean hasLabel = this.labelColumn != null;
        return createPredictionOutputMetadata(
                modelAccessDescriptor.getModelCategory(), hasLabel,
                columnSetMetadata, predictColumn,
                DataTypeUtils.createDataType(
                        modelAccessDescriptor.getPredictType(), null, null));
    }

    /**
     * Assumes readParameters has already run, since predictColumn and features are only set there;
     * an empty prediction name fails before any feature is examined.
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
     * Takes the first node feeding modelIn and treats it as the model. With nothing connected,
     * iterator().next() throws NoSuchElementException, and a node that is not an
     * EstimatorModelAccessDescriptor fails the cast with ClassCastException.
     */
    protected void bindModelAccessDescriptor() {
        FlowNode fromNode = (FlowNode) getModelInputPort().getFroms()
                .iterator().next();
        this.modelAccessDescriptor = (EstimatorModelAccessDescriptor) fromNode;
    }

    /**
     * Fills features, labelColumn and predictColumn from the node parameters; it must run before
     * validateParameters and compileCsmOfOutputPort read them. Example: rows with featureName "x"
     * and "y" give features = [x, y], and without a predictColumn parameter the name defaults to
     * "prediction".
     */
    protected void readParameters() {
        TableParameter columnSetParameter = (TableParameter) parameters
                .getParameter(PARAM_FEATURE_SET);
        this.features = new String[columnSetParameter.getParameters().size()];
        int i = 0;
        for (RowParameter rowParameter : columnSetParameter.getParameters()) {
            this.features[i] = rowParameter.getParameterValue(
                    PARAM_FEATURE_NAME, "");
            // A row with no feature name stops reading at once; the message carries that row's
            // modelFeature value.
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
     * Looks up the dataIn schema in columnSetMetadataMap by port name and checks each feature: it
     * may not share the prediction column's name, and it must be numeric.
     */
    protected void validateFeatureColumns() {
        FlowPort inputPort = getDataInputPort();
        ColumnSetMetadata columnSetMetadata = columnSetMetadataMap
                .get(inputPort.getName());
        for (String column : features) {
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
     * This getter and the three below forward to the upstream model, binding it first if needed,
     * so downstream nodes can query this node as if it were the model.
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
