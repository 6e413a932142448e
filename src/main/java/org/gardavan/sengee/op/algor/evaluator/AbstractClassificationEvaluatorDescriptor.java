/*
 * Extends the evaluator descriptor for classification: besides the label and prediction columns,
 * it reads a probability column prefix and checks that the first input port has a column matching
 * it. It also adds threshold-metric and curve-metric port layouts. Each override calls the parent
 * first or falls back to it, so the base checks and port types still apply.
 */
package org.gardavan.sengee.op.algor.evaluator;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.colset.ColumnInfo;
import org.gardavan.sengee.colset.ColumnNameBasedSelector;
import org.gardavan.sengee.colset.ColumnSetSelector;
import org.gardavan.sengee.colset.FilterEntry;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * 分类指标计算操作符描述器
 */
public class AbstractClassificationEvaluatorDescriptor
    extends AbstractEvaluatorDescriptor
{
    /**
     * Key inside the columns group parameter; readParameters uses prob when it is unset.
     */
    public static final String PARAM_PROB_COLUMNS_PREFIX = "probColumnsPrefix";

    /**
     * Set by readParameters and read by validateParameters, so readParameters must run first.
     */
    protected String probPrefix;

    public AbstractClassificationEvaluatorDescriptor(
            FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractClassificationEvaluatorDescriptor(String id,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort)
    {
        // Only the two classification port types are answered here; /pazo and /metrics go to the
        // parent, and anything else reaches AbstractOperatorDescriptor.
        if (flowPort.getFlowDataType().equals("/thresholdMetrics"))
        {
            return ColumnSetMetadataLibrary.createThresholdMetricsMetadata();
        }
        if (flowPort.getFlowDataType().equals("/curveMetrics"))
        {
            return ColumnSetMetadataLibrary.createCurveMetricsMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> port)
    {
        // Unlike the parent, every type not matched by the first three branches gets curve metrics
        // metadata, so /curveMetrics and any other type share the last branch.
        if (port.getFlowDataType().equals("/pazo"))
        {
            return ColumnSetMetadataLibrary.createPazoMetadata();
        }
        else if (port.getFlowDataType()
                .equals("/metrics"))
        {
            return ColumnSetMetadataLibrary.createMetricsMetadata(
                    "/metrics");
        }
        else if (port.getFlowDataType().equals("/thresholdMetrics"))
        {
            return ColumnSetMetadataLibrary.createThresholdMetricsMetadata();
        }
        else
        {
            return ColumnSetMetadataLibrary.createCurveMetricsMetadata();
        }
    }

    @Override
    protected void readParameters()
    {
        // Label and prediction columns are read first so both validateParameters levels see them.
        super.readParameters();
        GroupParameter groupParam = (GroupParameter) parameters
                .getParameter(PARAM_GROUP_COLUMNS);
        probPrefix = groupParam.getParameterValue(PARAM_PROB_COLUMNS_PREFIX,
                "prob");
    }

    @Override
    protected void validateParameters()
    {
        super.validateParameters();
        FlowPort<PlRowSet> port = inputPorts.iterator().next();
        ColumnSetMetadata csm = getPortColumnSetMetadata(port.getName());

        // With the default prefix, the single filter condition is prob#[w], and it is first tried
        // as a literal column name.
        FilterEntry[] filterEntries = new FilterEntry[] {
                new FilterEntry(String.format("%s%s", probPrefix, "#[w]")) };

        ColumnMetadata columnMetadata = csm
                .getColumn(filterEntries[0].getCondition());
        // When no column has that exact name, the same text is used as a name filter. Any selected
        // column is enough; a null or empty result raises the error with the operator alias and
        // the prefix parameter name.
        if (null == columnMetadata)
        {
            ColumnSetSelector selector = new ColumnNameBasedSelector(
                    filterEntries, false);
            ColumnInfo[] columnInfos = selector.select(csm);
            if (null == columnInfos || columnInfos.length == 0)
            {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                alias, PARAM_PROB_COLUMNS_PREFIX));
            }
        }
    }
}
