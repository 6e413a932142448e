/*
 * Describes a stream-reading operator: it reads an optional size limit from its parameters and
 * reports the column-set metadata each port carries. The metadata is chosen from the port's flow
 * data type, and stream-info, csm and key-value table types get fixed layouts from the metadata
 * libraries. maxSize starts at 0 and only becomes a usable limit once readParameters has run.
 */
package org.gardavan.sengee.op.reader.stream;

import java.util.Arrays;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.GdColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.IOOperatorDescriptor;

public class AbstractGdStreamReaderDescriptor extends AbstractOperatorDescriptor
        implements IOOperatorDescriptor {

    public static final String PARAM_MAX_SIZE = "maxSize";

    /**
     * Once readParameters has run, this is always positive, and Integer.MAX_VALUE stands for no
     * limit.
     */
    protected int maxSize = 0;

    /**
     * Holds a single wildcard entry by default; subclasses may replace the array.
     */
    protected String[] entityTypes = new String[] { "*" };

    public AbstractGdStreamReaderDescriptor(
            FlowNodeMetadata flowNodeMetadata,
            FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractGdStreamReaderDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    protected void readParameters() {
        // The default of 0 sends an absent parameter into the no-limit branch, while a value such
        // as 500 is kept as is.
        maxSize = parameters.getParameterValueAsInt(PARAM_MAX_SIZE, 0);
        // a missing or non-positive size means no limit
        if (maxSize <= 0) {
            maxSize = Integer.MAX_VALUE;
        }
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Prefixes are tested in order and the first match wins, so "/csmX" takes the csm branch.
        if (flowPort.getFlowDataType().startsWith("/streamInfo")) {
            return ColumnSetMetadataLibrary.createStreamInfoMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/csm")) {
            return GdColumnSetMetadataLibrary.createCsmColumnSetMetadata(null);
        }
        if (flowPort.getFlowDataType().startsWith("/kvTable")) {
            return ColumnSetMetadataLibrary.createKVTableMetadata();
        } else {
            return super.getPortDeclaredColumnSetMetadata(flowPort);
        }
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        // This is an exact match, so every other type, "/streamInfo" included, gets key-value
        // table metadata.
        if (flowPort.getFlowDataType().equals("/csm")) {
            return GdColumnSetMetadataLibrary.createCsmColumnSetMetadata(null);
        } else {
            return ColumnSetMetadataLibrary.createKVTableMetadata();
        }
    }

    protected void validateParameters() {
    }

    public List<String> getEntityTypes() {
        // Returns a fixed-size view backed by the array, so adding or removing elements throws
        // UnsupportedOperationException.
        return Arrays.asList(entityTypes);
    }

    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
        return null;
    }

    public GroupParameter getDataSourceParameters() {
        return null;
    }
}
