/*
 * Describes a prediction evaluation operator at compile time. It reads label and prediction column
 * names from the columns group parameter and checks them against the first input port's column
 * metadata. Output ports get either a pazo layout or a metrics layout. readParameters must run
 * before validateParameters, which reads the fields it sets, and subclasses extend each step by
 * calling these methods first.
 */
package org.gardavan.sengee.op.algor.evaluator;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * 预测指标计算操作符描述器
 */
public class AbstractEvaluatorDescriptor extends AbstractOperatorDescriptor
{
    //输出端口
    public static final String OUT_PORT_METRICSOUT = "metricsOut";

    //算法参数
    public static final String PARAM_GROUP_COLUMNS = "columns";

    public static final String PARAM_GROUP_METRICS = "metrics";

    public static final String PARAM_LABEL_COLUMN = "labelColumn";

    public static final String PARAM_PREDICT_COLUMN = "predictColumn";

    protected List<String> metricNames = new LinkedList<String>();

    /**
     * Defaults to the empty string, which validateParameters rejects, so a label must be
     * configured.
     */
    protected String labelColumn;

    /**
     * Defaults to prediction when the parameter is absent.
     */
    protected String predictColumn;

    public AbstractEvaluatorDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractEvaluatorDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort)
    {
        // Declared port layouts: /pazo and /metrics are built here, and any other type goes to
        // AbstractOperatorDescriptor.
        if (flowPort.getFlowDataType().equals("/pazo"))
        {
            return ColumnSetMetadataLibrary.createPazoMetadata();
        }
        else if (flowPort.getFlowDataType()
                .equals("/metrics"))
        {
            return ColumnSetMetadataLibrary
                    .createMetricsMetadata("/metrics");
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> port)
    {
        // Every port that is not /pazo is compiled as a metrics port, whatever its declared type.
        if (port.getFlowDataType().equals("/pazo"))
        {
            return ColumnSetMetadataLibrary.createPazoMetadata();
        }
        return ColumnSetMetadataLibrary
                .createMetricsMetadata("/metrics");
    }

    protected void readParameters()
    {
        // The cast requires the columns parameter to be a GroupParameter; any other kind throws
        // ClassCastException.
        GroupParameter groupParam = (GroupParameter) parameters
                .getParameter(PARAM_GROUP_COLUMNS);
        labelColumn = groupParam.getParameterValue(PARAM_LABEL_COLUMN, "");
        predictColumn = groupParam.getParameterValue(PARAM_PREDICT_COLUMN,
                "prediction");
    }

    protected void validateParameters()
    {
        // Empty names are rejected before any metadata lookup, each naming the missing parameter
        // through the same message key.
        if (labelColumn.isEmpty())
        {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_LABEL_COLUMN));
        }
        if (predictColumn.isEmpty())
        {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_PREDICT_COLUMN));
        }
        FlowPort<PlRowSet> port = inputPorts.iterator().next();
        ColumnSetMetadata csm = getPortColumnSetMetadata(port.getName());

        // Both names are looked up on the first input port's metadata, and their types must then
        // be compatible.
        ColumnMetadata label = csm.getColumn(labelColumn);
        ColumnMetadata prediction = csm.getColumn(predictColumn);

        if (!validateDataType(label.getType(), prediction.getType()))
        {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001109.msg", alias,
                            labelColumn, predictColumn));
        }
    }

    protected boolean validateDataType(DataType labelDataType,
            DataType predictionDataType)
    {
        // Equal types pass at once. Otherwise both must be numeric by DataTypeUtils, so two
        // different numeric types pass, while a pair where either side is not numeric fails.
        if (labelDataType.equals(predictionDataType))
        {
            return true;
        }
        else if (DataTypeUtils.isNumbericType(labelDataType)
                && DataTypeUtils.isNumbericType(predictionDataType))
        {
            return true;
        }
        return false;
    }
}
