/*
 * Describes an extractor operator whose output port is always given ordered-relations column
 * metadata, and which reads either from upstream nodes or from a file named by the filePath
 * parameter. readParameters loads filePath, defaulting to "". validateParameters then demands a
 * non-empty path only when getFrom() is empty, so readParameters must run first or the isEmpty
 * call fails on a null field. getIOEntityTypes reports a single file input entity in that same
 * no-upstream case, typed by the subclass's getEntityType.
 */
package org.gardavan.sengee.op.input.extractor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.IOOperatorDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The descriptor of stream relation extractor
 *
 */
public abstract class AbstractStreamRelExtractorDescriptor
    extends AbstractOperatorDescriptor implements IOOperatorDescriptor
{
    private static Logger logger = LoggerFactory
        .getLogger(AbstractStreamRelExtractorDescriptor.class);

    public static final String PARAM_FILE_PATH = "filePath";

    /**
     * Null until readParameters runs, then the configured path or "" when the parameter is absent.
     */
    protected String filePath;

    /**
     * Defaults to a single wildcard entry "*" and is exposed through getEntityTypes.
     */
    protected String[] entityTypes = new String[] { "*" };

    public AbstractStreamRelExtractorDescriptor(
        FlowNodeMetadata flowNodeMetadata, FlowNode parent,
        CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractStreamRelExtractorDescriptor(String id, FlowNode parent,
        CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
        FlowPort<PlRowSet> flowPort)
    {
        // Any port whose flow data type begins with "/dataStream" gets the shared data-stream
        // metadata, whatever its own declaration says; other ports use the superclass's declared
        // metadata.
        if (flowPort.getFlowDataType().startsWith("/dataStream"))
        {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
        FlowPort<PlRowSet> outputPort)
    {
        // The output port parameter is ignored, so every output port gets the same
        // ordered-relations metadata.
        return ColumnSetMetadataLibrary.createOrderedRelationsMetadata();
    }

    protected void readParameters()
    {
        filePath = parameters.getParameterValue(PARAM_FILE_PATH, "");
    }

    protected void validateParameters()
    {
        // A path is only mandatory when no upstream node feeds this one; for example, an empty
        // getFrom() with filePath "" throws, naming the alias and the filePath key.
        if (getFrom().size() == 0)
        {
            if (filePath.isEmpty())
            {
                throw new IllegalArgumentException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, PARAM_FILE_PATH));
            }
        }
    }

    public List<IOEntityType> getIOEntityTypes(IOType ioType)
    {
        // Returns null when upstream nodes exist, so only a node that reads its own file reports
        // I/O entities.
        if (getFrom().size() != 0)
        {
            return null;
        }
        return getNativeIOEntityTypes(ioType);
    }

    public GroupParameter getDataSourceParameters()
    {
        return null;
    }

    protected List<IOEntityType> getNativeIOEntityTypes(IOType ioType)
    {
        // OUTPUT yields null; any other type yields one entity, which is always marked INPUT with
        // FILE media.
        if (ioType == IOType.OUTPUT)
        {
            return null;
        }
        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.INPUT);
        ioEntityType.setMediaType(MediaType.FILE);
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    protected abstract String getEntityType();

    public List<String> getEntityTypes()
    {
        // Arrays.asList returns a fixed-size view backed by the field, so add or remove throws and
        // later changes to the array show through.
        return Arrays.asList(entityTypes);
    }
}
