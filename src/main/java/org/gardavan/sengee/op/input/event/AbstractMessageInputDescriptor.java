/*
 * Base for message-input operators, where each subclass supplies readAMessage to fetch one message
 * for a stream name. The read methods turn that message into an InputStream through
 * InputStreamUtils, drain it fully, and return it as a hex string, a decoded string, or a stream
 * entry. The settings service is looked up lazily from the setting-service group parameter and the
 * flow context, and only getDataSourceParameters uses it. The descriptor declares one CHANNEL
 * input entity, gives output ports data-stream metadata, and accepts the wildcard entity type.
 */
package org.gardavan.sengee.op.input.event;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.MessageInputDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.io.InputStreamUtils;
import org.gardavan.util.io.VByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象消息输入描述符
 */
public abstract class AbstractMessageInputDescriptor
        extends AbstractOperatorDescriptor
        implements MessageInputDescriptor
{

    /**
     * Name of a table parameter whose rows each carry a metaName and a columnName cell.
     */
    public static final String PARAM_STREAM_METAS = "streamMetas";

    public static final String PARAM_META_NAME = "metaName";

    public static final String PARAM_COLUMN_NAME = "columnName";

    private static final Logger logger = LoggerFactory
            .getLogger(AbstractMessageInputDescriptor.class);

    /**
     * Both fields stay null until initializeSettingService runs, and are then reused for the
     * descriptor's lifetime.
     */
    protected SettingServiceParameter settingServiceParameter;

    protected SettingsService settingsService;

    public AbstractMessageInputDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent,
            CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractMessageInputDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    /**
     * The port argument is ignored, so every output port gets the same data-stream metadata.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort)
    {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    /**
     * Unlike the event variant, this does not check the service id for emptiness; it only caches
     * the parameter and the looked-up service.
     */
    protected void initializeSettingService()
    {
        if (settingsService != null) {
            return;
        }

        GroupParameter groupParameter = (GroupParameter) parameters
                .checkAndGetParameter(
                        SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(groupParameter);
        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext
                .lookupService(SettingsService.class);
    }

    /**
     * Builds a map keyed by each row's metaName, with that row's columnName as the value. With
     * duplicate names the later row wins, so rows (a,x) then (a,y) give {a=y}.
     */
    public static Map<String, Object> readStreamMetas(GroupParameter groupParameter)
    {
        Map<String, Object> streamMetas = new HashMap<String, Object>();
        TableParameter tableParameter = (TableParameter) groupParameter
                .getParameter(PARAM_STREAM_METAS);
        for (RowParameter parameter : tableParameter.getParameters()) {
            streamMetas.put(parameter.getParameterValue(PARAM_META_NAME),
                    parameter.getParameterValue(PARAM_COLUMN_NAME));
        }
        return streamMetas;
    }

    /**
     * Fetches settings from the service on every call instead of caching them. The returned group
     * has been passed through stripOffTabParameter.
     */
    @Override
    public GroupParameter getDataSourceParameters()
    {
        initializeSettingService();
        GroupParameter groupParameter = settingsService
                .getSettings(settingServiceParameter.getServiceId());
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    /**
     * outPortName and size are not used. With no message this returns an empty string, but a
     * message with zero bytes returns null through the stream overload, so callers see two
     * different empty results.
     */
    @Override
    public String readAsBinary(String outPortName, String streamName, int size)
    {
        Object message = readAMessage(streamName);
        if (message != null) {
            InputStream inputStream = InputStreamUtils.toInputStream(message);
            return readAsBinary(inputStream);
        }
        return "";
    }

    protected abstract Object readAMessage(String streamName);

    /**
     * Encodes every byte as two lowercase hex digits; for example, bytes 0x0A, 0xFF give "0aff".
     * The finally block always closes the stream. A close failure is only logged at info, while a
     * read failure is wrapped in OperationRuntimeException.
     */
    protected String readAsBinary(InputStream inputStream)
    {
        try {
            byte[] buf = readInputStream(inputStream);
            if (buf != null) {
                return Hex.encodeHexString(buf);
            }
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000012.msg", alias, new Object[] {}), e);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                logger.info(ExceptionUtils.stackTrace2String(e));
            }
        }
        return null;
    }

    // Returns null when the stream holds no data.
    protected byte[] readInputStream(InputStream inputStream)
            throws IOException
    {
        // Reads in 4096-byte chunks until read returns -1. For example, a 5000-byte stream is read
        // as 4096 then 904 bytes, and total ends at 5000. The stream is not closed here; the
        // callers close it.
        int len;
        int total = 0;

        VByteArrayOutputStream vbaos = new VByteArrayOutputStream();

        byte[] buf = new byte[4096];
        while (true) {
            len = inputStream.read(buf);
            if (len < 0) {
                // Returning null only when nothing at all was read lets callers tell an empty
                // message apart from a non-empty one.
                if (total == 0) {
                    return null;
                }
                break;
            }
            vbaos.write(buf, 0, len);
            total += len;
        }
        return vbaos.toByteArray();
    }

    /**
     * outPortName and size are not used. A null or empty charset falls back to utf-8, and no
     * message returns an empty string.
     */
    @Override
    public String readAsString(String outPortName, String streamName, int size,
            String charset)
    {
        Object message = readAMessage(streamName);
        if (null != message) {
            InputStream inputStream = InputStreamUtils.toInputStream(message);
            if (charset == null || charset.isEmpty()) {
                charset = "utf-8";
            }
            return readAsString(inputStream, charset);
        }
        return "";
    }

    protected String readAsString(InputStream inputStream, String charset)
    {
        try {
            byte[] buf = readInputStream(inputStream);
            if (buf != null) {
                // An unknown charset name throws UnsupportedEncodingException, an IOException, so
                // it is wrapped by the catch below like a read failure.
                return new String(buf, charset);
            }
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000012.msg", alias, new Object[] {}), e);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                logger.info(ExceptionUtils.stackTrace2String(e));
            }
        }
        return null;
    }

    /**
     * Same shape as the event variant but with CHANNEL media type. The entity type is null unless
     * a subclass overrides getEntityType.
     */
    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType)
    {
        if (ioType == IOType.OUTPUT) {
            return null;
        }
        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.INPUT);
        ioEntityType.setMediaType(MediaType.CHANNEL);
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    protected String getEntityType()
    {
        return null;
    }

    /**
     * A stream name missing from listInputStreamNames("") throws, while a known name with no
     * pending message returns null. The returned entry holds an open stream that is not closed
     * here, so closing it falls to the caller.
     */
    @Override
    public InputStreamEntry getInputStreamEntry(String outPortName,
            String streamName)
    {
        List<String> streamNames = listInputStreamNames("");
        if (streamNames.contains(streamName)) {
            InputStreamEntry inputStreamEntry = new InputStreamEntry(
                    streamName);
            Object message = readAMessage(streamName);
            if (null != message) {
                InputStream inputStream = InputStreamUtils.toInputStream(message);
                inputStreamEntry.setInputStream(inputStream);
                return inputStreamEntry;
            }
            return null;
        }
        throw new OperationRuntimeException(OperatorsI18nMessageResource
                .format("00000101.msg", alias, new Object[] { streamName }));
    }

    /**
     * Returns only the wildcard "*", independent of getEntityType.
     */
    @Override
    public List<String> getEntityTypes()
    {
        List<String> entityTypes = new LinkedList<String>();
        entityTypes.add("*");
        return entityTypes;
    }
}
