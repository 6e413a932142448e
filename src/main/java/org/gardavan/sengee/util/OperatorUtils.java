package org.gardavan.sengee.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.opa.InterfaceEntry;

/**
 * Helpers of the operator descriptors: the upstream operators of a port, and column sets.
 */
public abstract class OperatorUtils {

    /**
     * The first upstream operator connected to the input port that implements the interface,
     * with the input port as the port of the connection (its from ports lead back to the
     * upstream operator); null when there is none.
     */
    public static <T> InterfaceEntry<T> getFromOperator(FlowPort inputPort, Class<T> interfaceClazz) {
        return getFromOperator(inputPort, interfaceClazz, null);
    }

    /**
     * As getFromOperator(inputPort, interfaceClazz), but only the upstream operator with the id
     * fromOpId counts (any when fromOpId is null).
     */
    public static <T> InterfaceEntry<T> getFromOperator(FlowPort inputPort, Class<T> interfaceClazz,
            String fromOpId) {
        for (Object object : inputPort.getFromConnections()) {
            FlowNode fromNode = ((FlowConnection) object).getSourcePort().getOwner();
            if (interfaceClazz.isInstance(fromNode)
                    && (fromOpId == null || fromOpId.equals(fromNode.getId()))) {
                return new InterfaceEntry<>(interfaceClazz.cast(fromNode), inputPort);
            }
        }
        return null;
    }

    /**
     * Every upstream operator connected to the input port that implements the interface, in the
     * order of the connections.
     */
    public static <T> List<InterfaceEntry<T>> getFromOperators(FlowPort inputPort, Class<T> interfaceClazz) {
        List<InterfaceEntry<T>> result = new LinkedList<>();
        for (Object object : inputPort.getFromConnections()) {
            FlowNode fromNode = ((FlowConnection) object).getSourcePort().getOwner();
            if (interfaceClazz.isInstance(fromNode)) {
                result.add(new InterfaceEntry<>(interfaceClazz.cast(fromNode), inputPort));
            }
        }
        return result;
    }

    /**
     * True when both column sets have the same columns, name for name and type for type, in the
     * same order.
     */
    public static boolean compareColumns(ColumnSetMetadata columnSetMetadata,
            ColumnSetMetadata otherColumnSetMetadata) {
        if (columnSetMetadata.getColumnsCount() != otherColumnSetMetadata.getColumnsCount()) {
            return false;
        }
        for (int i = 0; i < columnSetMetadata.getColumnsCount(); i++) {
            ColumnMetadata column = columnSetMetadata.getColumn(i);
            ColumnMetadata otherColumn = otherColumnSetMetadata.getColumn(i);
            if (!Objects.equals(column.getName(), otherColumn.getName())
                    || !Objects.equals(column.getType(), otherColumn.getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A column set of the port, named by its flow data type, holding copies of the columns.
     */
    public static ColumnSetMetadata buildColumnSetMetadata(FlowPort ownerPort,
            List<ColumnMetadata> columnMetadatas) {
        GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
                ownerPort.getFlowDataType());
        for (ColumnMetadata columnMetadata : columnMetadatas) {
            columnSetMetadata.addColumn(new GeneralColumnMetadata(columnMetadata));
        }
        return columnSetMetadata;
    }

    /**
     * The layout of a parameter output ("/pazo") port: one row per parameter of the operator,
     * with the operator and the parameter name and value.
     */
    public static ColumnSetMetadata createPazoMetadata() {
        GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata("/pazo");

        GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata("operatorId");
        columnMetadata.setType(DataTypeUtils.STRING_TYPE);
        columnSetMetadata.addColumn(columnMetadata);

        columnMetadata = new GeneralColumnMetadata("operatorName");
        columnMetadata.setType(DataTypeUtils.STRING_TYPE);
        columnSetMetadata.addColumn(columnMetadata);

        columnMetadata = new GeneralColumnMetadata("paramName");
        columnMetadata.setType(DataTypeUtils.STRING_TYPE);
        columnSetMetadata.addColumn(columnMetadata);

        columnMetadata = new GeneralColumnMetadata("paramValue");
        columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
        columnSetMetadata.addColumn(columnMetadata);

        return columnSetMetadata;
    }
}
