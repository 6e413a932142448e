/*
 * Exposes the entries of a zip archive as this operator's own streams, reading the archive from
 * the first stream of the upstream stream provider connected to the single input port. Listing
 * names reads the archive's entry list, with entry names decoded by the upstream stream's charset
 * metadata (default utf-8). Fetching a stream reads the archive again from upstream, loads the
 * named entry's bytes into memory and wraps them in a new InputStreamEntry. Each call finds the
 * upstream provider again through the input port, so no state is kept between calls.
 */
package org.gardavan.sengee.op.input.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;

import org.gardavan.base.lang.Pair;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.annotation.Port;
import org.gardavan.flowx.annotation.TagPair;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.annotation.OpDefiner;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.InterfaceEntry;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.gardavan.sengee.util.OperatorUtils;
import org.gardavan.util.io.ZipStreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OpDefiner(name = "ZipInput", type = "Input", tags = {@TagPair(name = "opCats", value = "trans") }, version = "1.0", portrait = "", inputPorts = {@Port(name = "streamIn", flowDataType = "/dataStream", connectionLimit = 1, option = true) }, outputPorts = {@Port(name = "streamOut", flowDataType = "/dataStream", connectionLimit = 1, option = true) }, parameters = "<parameters></parameters>", computionFramework = "sengee", compoxes = {})
public class ZipInputDescriptor extends AbstractInputDescriptor
{
    private static Logger logger = LoggerFactory.getLogger(ZipInputDescriptor.class);

    public ZipInputDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected void readParameters()
    {
    }

    @Override
    public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName)
    {
        // Every port gets the same generic data-stream metadata, whatever portName is given.
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort)
    {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected void validateParameters()
    {

    }

    // A size of -1 or 5,000,000 both become 4,194,304 (4 × 1024 × 1024); the entry comes from
    // getInputStreamEntry, so its whole content is already held in memory as a byte array.
    @Override
    public String readAsBinary(String portName, String streamName, int size)
    {
        // clamp the read size to at most 4 MB
        if (size < 0 || size > 4194304) {
            size = 4194304;
        }
        // portName is handed on, but getInputStreamEntry always reads from the first upstream
        // stream regardless of it.
        InputStreamEntry inputStreamEntry = getInputStreamEntry(portName,
                streamName);
        return this.readAsBinary(inputStreamEntry.getInputStream(), size);
    }

    @Override
    public String readAsString(String portName, String streamName, int size,
            String charset)
    {
        // clamp the read size to at most 4 MB
        if (size < 0 || size > 4194304) {
            size = 4194304;
        }
        // This charset only decodes the entry's content; entry names are decoded with the charset
        // taken from the upstream stream's metadata.
        if (charset == null) {
            charset = "utf-8";
        }
        InputStreamEntry inputStreamEntry = getInputStreamEntry(portName,
                streamName);
        return this.readAsString(inputStreamEntry.getInputStream(), size,
                charset);
    }

    @Override
    public List<String> listInputStreamNames(String portName)
    {
        // The upstream provider is found through this operator's input port, and its own connected
        // port name is used, not the portName argument.
        InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
                .getFromOperator(getInputPort(), StreamInputDescriptor.class);
        StreamInputDescriptor opInputDescriptor = interfaceEntry
                .getInterfaceClazz();
        List<String> zipStreams = opInputDescriptor
                .listInputStreamNames(interfaceEntry.getConnectionPort().getName());
        // Returning early keeps get(0) below from being reached on an empty upstream list.
        if (zipStreams.size() == 0) {
            return new LinkedList<>();
        }
        // the first upstream stream is read as the zip archive
        InputStreamEntry zipInputStream = opInputDescriptor
                .getInputStreamEntry(interfaceEntry.getConnectionPort().getName(),
                        zipStreams.get(0));
        // Entry names are decoded with the upstream stream's charset metadata, falling back to
        // utf-8 when none is set; 20 is passed as a fixed argument.
        try {
            return ZipStreamUtils.listZipEntries(zipInputStream.getInputStream(),
                    (String) zipInputStream.getStreamMeta(
                            SengeeOperatorConstants.STREAM_META_CHARSET,
                            "utf-8"), 20);
        }
        catch (IOException e) {
            // Read failures surface as a runtime exception carrying a localized message built with
            // this operator's alias.
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource
                            .format("00000016.msg", alias),
                    e);
        }
    }

    protected FlowPort getInputPort()
    {
        // Only the first input port is used; the operator declares one input port, streamIn.
        return (FlowPort) inputPorts.iterator().next();
    }

    @Override
    public InputStreamEntry getInputStreamEntry(String portName,
            String streamName)
    {
        InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
                .getFromOperator(getInputPort(), StreamInputDescriptor.class);
        StreamInputDescriptor opInputDescriptor = interfaceEntry
                .getInterfaceClazz();
        // There is no empty check here, so an empty upstream list reaches get(0), which throws
        // IndexOutOfBoundsException.
        List<String> zipStreams = opInputDescriptor
                .listInputStreamNames(interfaceEntry.getConnectionPort().getName());
        InputStreamEntry zipInputStream = opInputDescriptor
                .getInputStreamEntry(interfaceEntry.getConnectionPort().getName(),
                        zipStreams.get(0));
        try {
            // The archive stream is fetched and scanned again on every call, and the matching
            // entry is returned together with its fully read data.
            Pair<ZipEntry, byte[]> zipEntryPair = ZipStreamUtils.getZipEntryWithData(
                    zipInputStream.getInputStream(),
                    (String) zipInputStream.getStreamMeta(
                            SengeeOperatorConstants.STREAM_META_CHARSET,
                            "utf-8"),
                    streamName);

            return toInputStreamEntry(zipEntryPair.getKey(),
                    zipEntryPair.getValue());
        }
        catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource
                            .format("00000016.msg", alias),
                    e);
        }
    }

    @Override
    public InputStreamEntry getUnsafeInputStreamEntry(String portName, String streamName)
    {
        // Delegates directly, so the unsafe variant behaves exactly like getInputStreamEntry.
        return getInputStreamEntry(portName, streamName);
    }

    protected InputStreamEntry toInputStreamEntry(ZipEntry zipEntry, byte[] data)
    {
        // Name, modification time in milliseconds and size come from the zip entry's header; the
        // content is served from the in-memory byte array, so it can be read any number of times
        // without touching the archive again.
        InputStreamEntry inputStreamEntry = new InputStreamEntry(
                zipEntry.getName());
        inputStreamEntry.setLastModifiedTime(
                zipEntry.getLastModifiedTime().toMillis());
        // ZipEntry.getSize returns -1 when the size is not known, and that value is stored as
        // given.
        inputStreamEntry.setStreamSize(zipEntry.getSize());
        inputStreamEntry.setInputStream(new ByteArrayInputStream(data));
        return inputStreamEntry;
    }

    @Override
    public GroupParameter getDataSourceParameters()
    {
        // Data-source parameters are forwarded unchanged from the upstream provider, since this
        // operator has no parameters of its own.
        InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
                .getFromOperator(this.getInputPort(),
                        StreamInputDescriptor.class);
        StreamInputDescriptor opInputDescriptor = interfaceEntry
                .getInterfaceClazz();
        return opInputDescriptor.getDataSourceParameters();
    }

    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType)
    {
        // A new empty list is returned for any ioType, so no IO entity types are offered.
        return new LinkedList<>();
    }

    @Override
    protected InputStream getInputStream(String streamName)
    {
        return null;
    }

    @Override
    protected MediaType getMediaType()
    {
        // Reports the generic file media type, whatever the archive contains.
        return MediaType.FILE;
    }

    @Override
    protected String getEntityType()
    {
        // Marks the entity as a zip archive through the shared operator constant.
        return SengeeOperatorConstants.ET_ZIP;
    }
}
