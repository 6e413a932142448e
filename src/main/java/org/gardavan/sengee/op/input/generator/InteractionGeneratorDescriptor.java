/*
 * Defines a generator input operator that has no input ports and one optional "dataOut" port,
 * whose rows come from the "dataSet" table parameter. readParameters stores that parameter in a
 * field, and both compileCsmOfOutputPort and validateParameters read that field.
 * compileCsmOfOutputPort gives the port's column metadata, or null for a table with no columns.
 * validateParameters loads the rows and rejects a table that lacks columns or rows.
 */
package org.gardavan.sengee.op.input.generator;

import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneratorOperatorDescriptor;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;
import org.gardavan.sengee.util.SengeeRowSetUtils;

@OpDefiner(name = "InteractionGenerator", type = "Input", version = "1.0", portrait = "", computionFramework = "sengee", tags = {
        @TagPair(name = "opCats", value = "generator")}, inputPorts = {}, outputPorts = {
        @Port(name = "dataOut", flowDataType = "/", option = true)}, parameters = "<parameters><parametergroup name=\"general\" c_Alias=\"一般\" c_Compox=\"sightx-tab\"><parametertable name=\"dataSet\" c_Alias=\"输入数据集\" c_Compox=\"sengee-custom-tablelist\"><head></head></parametertable></parametergroup></parameters>", compoxes = {})
public class InteractionGeneratorDescriptor extends AbstractOperatorDescriptor implements GeneratorOperatorDescriptor {
    public static final String PARAM_DATA_SET = "dataSet";

    // Null until readParameters or preview assigns it.
    protected TableParameter tableParameter;

    public InteractionGeneratorDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
                                          CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public InteractionGeneratorDescriptor(String id, FlowNode parent, FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    protected void readParameters() {
        tableParameter = (TableParameter) parameters.getParameter(PARAM_DATA_SET);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
        // Metadata is built only from the table's head, so no rows are loaded here.
        ColumnSetMetadata columnSetMetadata = SengeeColumnSetMetadataUtils.loadTableParameterColumnSetMetadata(tableParameter);
        // A table whose head defines no columns yields null rather than an empty column set.
        if (columnSetMetadata.getColumnsCount() == 0) {
            return null;
        }
        return columnSetMetadata;
    }

    protected void validateParameters() {
        // Each failure is caught below, including the two exceptions thrown in this block, and
        // rethrown under message 00000003 with the original as its cause.
        try {
            PlRowSet plRowSet = SengeeRowSetUtils.loadTableParameterRowSet(tableParameter);
            // An empty head is checked before rows, so a table with no columns and no rows reports
            // "dataSet head".
            if (plRowSet.getColumnSetMetadata().getColumnsCount() == 0) {
                throw new IllegalArgumentException(OperatorsI18nMessageResource.format("00000002.msg", alias,
                        new Object[]{PARAM_DATA_SET + " head"}));
            }
            if (plRowSet.getRowsCount() == 0) {
                throw new IllegalArgumentException(OperatorsI18nMessageResource.format("00000002.msg", alias,
                        new Object[]{PARAM_DATA_SET + " data"}));
            }
        } catch (Throwable t) {
            throw new IllegalArgumentException(OperatorsI18nMessageResource.format("00000003.msg", alias,
                    new Object[]{PARAM_DATA_SET}), t);
        }
    }

    // The size argument is not read; the method stores the parameter, loads its rows, discards
    // them, and always returns null.
    public PlRowSet preview(int size) {
        tableParameter = (TableParameter) parameters.getParameter(PARAM_DATA_SET);
        SengeeRowSetUtils.loadTableParameterRowSet(tableParameter);
        return null;
    }
}
