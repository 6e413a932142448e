package org.gardavan.sengee.op.reader.stream;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.gardavan.base.lang.Pair;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.InterfaceEntry;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.ReaderOperatorDescriptor;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.gardavan.sengee.util.OperatorUtils;

/**
 * Base of the readers that parse a stream into rows. The stream comes from an upstream stream
 * input connected to the input port, or, with no upstream, from the reader itself (its inner
 * stream, e.g. a file named in its parameters). The columns are loaded from the parameters or,
 * when whetherCompileColumnSet says so, compiled (e.g. from the data) and written back to the
 * parameters.
 */
public abstract class AbstractStreamReaderDescriptor extends AbstractOperatorDescriptor
        implements ReaderOperatorDescriptor
{
    /**
     * The columns of the rows the reader produces.
     */
    protected List<ColumnMetadata> columnSet;

    public AbstractStreamReaderDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * Writes the compiled column set back into the parameters.
     */
    protected abstract void write2Parameters();

    protected abstract List<ColumnMetadata> loadColumnSetFromParameters();

    protected abstract boolean whetherCompileColumnSet();

    protected abstract List<ColumnMetadata> compileColumnSet();

    protected abstract ColumnSetMetadata readColumnSetMetadata(InputStreamEntry inputStreamEntry)
            throws IOException;

    protected abstract ColumnSetMetadata createColumnSetMetadata(FlowPort flowPort);

    /**
     * The stream the reader reads itself when no upstream feeds it.
     */
    protected abstract InputStreamEntry getInnerInputStreamEntry();

    /**
     * The name of the inner stream, null when there is none.
     */
    protected abstract String getInnerInputStreamName();

    protected abstract MediaType getMediaType();

    protected abstract boolean isDirectory(String path);

    protected abstract String readText(InputStreamEntry inputStreamEntry, int size, String charset)
            throws IOException;

    protected abstract PlRowSet readData(InputStreamEntry inputStreamEntry, int limit)
            throws IOException;

    @Override
    protected void beforeCsmCompile()
    {
        if (whetherCompileColumnSet()) {
            columnSet = compileColumnSet();
            write2Parameters();
        } else {
            columnSet = loadColumnSetFromParameters();
        }
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> outputPort)
    {
        return createColumnSetMetadata(outputPort);
    }

    /**
     * The port upstream streams come in at: the first input port, null when there is none.
     */
    protected FlowPort getInputPort()
    {
        if (inputPorts.isEmpty()) {
            return null;
        }
        return inputPorts.iterator().next();
    }

    /**
     * Pairs of operator id and stream name: those of the upstream stream inputs (only of
     * fromOpId when given), or the reader's own inner stream when nothing is connected.
     */
    @Override
    public List<Pair<String, String>> listInputStreamNames(String fromOpId)
    {
        prepareParameters();
        List<Pair<String, String>> result = new LinkedList<Pair<String, String>>();
        FlowPort inputPort = getInputPort();
        if (inputPort != null && inputPort.hasFromConnections()) {
            for (InterfaceEntry<StreamInputDescriptor> interfaceEntry : OperatorUtils
                    .getFromOperators(inputPort, StreamInputDescriptor.class)) {
                String opId = interfaceEntry.getInterfaceClazz().getId();
                if (fromOpId != null && !fromOpId.equals(opId)) {
                    continue;
                }
                for (String streamName : interfaceEntry.getInterfaceClazz()
                        .listInputStreamNames(interfaceEntry.getConnectionPort().getName())) {
                    result.add(new Pair<String, String>(opId, streamName));
                }
            }
        } else {
            String streamName = getInnerInputStreamName();
            if (streamName != null) {
                result.add(new Pair<String, String>(getId(), streamName));
            }
        }
        return result;
    }

    /**
     * The stream streamName of the upstream operator fromOpId, or the inner stream when fromOpId
     * is null or the reader's own id.
     */
    protected InputStreamEntry getInputStreamEntry(String fromOpId, String streamName)
    {
        if (fromOpId == null || fromOpId.equals(getId())) {
            return getInnerInputStreamEntry();
        }
        InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
                .getFromOperator(getInputPort(), StreamInputDescriptor.class, fromOpId);
        if (interfaceEntry == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias, fromOpId));
        }
        return interfaceEntry.getInterfaceClazz().getInputStreamEntry(
                interfaceEntry.getConnectionPort().getName(), streamName);
    }

    @Override
    public ColumnSetMetadata parseColumnSetMetadata(String fromOpId, String streamName)
    {
        prepareParameters();
        InputStreamEntry inputStreamEntry = getInputStreamEntry(fromOpId, streamName);
        try {
            return readColumnSetMetadata(inputStreamEntry);
        } catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, streamName), e);
        } finally {
            IOUtils.closeQuietly(inputStreamEntry.getInputStream());
        }
    }

    @Override
    public String readAsText(String fromOpId, String streamName, int size, String charset)
    {
        prepareParameters();
        InputStreamEntry inputStreamEntry = getInputStreamEntry(fromOpId, streamName);
        try {
            return readText(inputStreamEntry, size, charset);
        } catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, streamName), e);
        } finally {
            IOUtils.closeQuietly(inputStreamEntry.getInputStream());
        }
    }

    @Override
    public PlRowSet preview(String fromOpId, String streamName, int rowCount)
    {
        prepareParameters();
        InputStreamEntry inputStreamEntry = getInputStreamEntry(fromOpId, streamName);
        try {
            return readData(inputStreamEntry, rowCount);
        } catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, streamName), e);
        } finally {
            IOUtils.closeQuietly(inputStreamEntry.getInputStream());
        }
    }

    @Override
    public List<String> getEntityTypes()
    {
        return Arrays.asList("*");
    }

    /**
     * A reader only reads: it describes its input side, and nothing for OUTPUT.
     */
    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType)
    {
        if (ioType == IOType.OUTPUT) {
            return null;
        }
        List<IOEntityType> ioEntityTypes = new LinkedList<>();
        ioEntityTypes.add(new GeneralIOEntityType(IOType.INPUT, "*", getMediaType()));
        return ioEntityTypes;
    }
}
