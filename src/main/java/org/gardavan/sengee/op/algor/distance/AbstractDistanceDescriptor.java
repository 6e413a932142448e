/*
 * Describes an operator that computes distances between two inputs, "srcIn" and "dstIn". Each
 * input supplies an id column and an array column, and the operator also takes a named distance
 * algorithm. The output schema always comes from ColumnSetMetadataLibrary.createDistanceMetadata,
 * whatever the inputs contain. readParameters defaults each of the five settings to "".
 * validateParameters rejects any setting still empty, in a fixed order, and then checkDataTypes
 * requires both array columns to exist on their ports with equal types.
 */
package org.gardavan.sengee.op.algor.distance;

import org.gardavan.base.types.DataType;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.OutputPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;

public class AbstractDistanceDescriptor extends AbstractOperatorDescriptor
{
    public static final String PARAM_SRC_ID_COLUMN = "srcIdColumn";
    public static final String PARAM_SRC_ARRAY_COLUMN = "srcArrayColumn";
    public static final String PARAM_DST_ID_COLUMN = "dstIdColumn";
    public static final String PARAM_DST_ARRAY_COLUMN = "dstArrayColumn";
    public static final String PARAM_DISTANCE_ALGORITHM = "distanceAlgorithm";

    protected String srcIdColumn;
    protected String srcArrayColumn;
    protected String dstIdColumn;
    protected String dstArrayColumn;
    protected String distanceAlgorithm;

    public AbstractDistanceDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractDistanceDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    /**
     * Output ports get the fixed distance schema, and every other port defers to the overload that
     * takes the port object. An unknown name throws a NullPointerException that carries the name,
     * so callers never receive null.
     */
    public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName)
    {
        FlowPort port = getPortByName(portName);
        if (port == null) {
            throw new NullPointerException(
                    String.format("There is no port named '%s'", portName));
        }

        if (port instanceof OutputPort) {
            return ColumnSetMetadataLibrary.createDistanceMetadata();
        }
        else {
            return getPortDeclaredColumnSetMetadata(port);
        }
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort)
    {
        return ColumnSetMetadataLibrary.createDistanceMetadata();
    }

    protected void readParameters()
    {
        // Missing parameters read as "", so the isEmpty checks in validateParameters are the
        // single test for a setting that was not given.
        srcIdColumn = parameters.getParameterValue(PARAM_SRC_ID_COLUMN, "");
        srcArrayColumn = parameters.getParameterValue(PARAM_SRC_ARRAY_COLUMN,
                "");
        dstIdColumn = parameters.getParameterValue(PARAM_DST_ID_COLUMN, "");
        dstArrayColumn = parameters.getParameterValue(PARAM_DST_ARRAY_COLUMN,
                "");
        distanceAlgorithm = parameters.getParameterValue(
                PARAM_DISTANCE_ALGORITHM, "");
    }

    protected void validateParameters()
    {
        // The checks run in declaration order, and only the first empty setting is reported.
        if (srcIdColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_SRC_ID_COLUMN));
        }

        if (srcArrayColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_SRC_ARRAY_COLUMN));
        }

        if (dstIdColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_DST_ID_COLUMN));
        }

        if (dstArrayColumn.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_DST_ARRAY_COLUMN));
        }

        if (distanceAlgorithm.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_DISTANCE_ALGORITHM));
        }

        // Type checking runs only after all five names are non-empty. The id columns are not
        // looked up here, only the array columns.
        checkDataTypes();
    }

    protected void checkDataTypes()
    {
        ColumnSetMetadata srcMetadata = getPortColumnSetMetadata("srcIn");
        ColumnSetMetadata dstMetadata = getPortColumnSetMetadata("dstIn");
        // Existence is checked before the lookups are repeated below, so getType is never called
        // on a missing column. The message names the missing column.
        if (srcMetadata.getColumn(srcArrayColumn) == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001104.msg", alias,
                            srcArrayColumn));
        }
        if (dstMetadata.getColumn(dstArrayColumn) == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001104.msg", alias,
                            dstArrayColumn));
        }
        DataType srcType = srcMetadata.getColumn(srcArrayColumn).getType();
        DataType dstType = dstMetadata.getColumn(dstArrayColumn).getType();

        // The two array columns must have equal DataType objects. The message names both columns
        // so the user can see which pair differs.
        if (!srcType.equals(dstType)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001109.msg", alias,
                            srcArrayColumn, dstArrayColumn));
        }
    }
}
