/*
 * Base for stream output operators whose output can be browsed. It resolves data source settings
 * through a SettingsService, declares one file output entity, and renders a subclass-supplied
 * input stream as hex or decoded text capped at 4 MiB. The browse methods clamp the size, obtain
 * the stream from getInputStream, read up to the limit and close the stream on both success and
 * failure. Settings lookup is lazy: initializeSettingService runs its body once, and the parameter
 * and service fields are reused after that.
 */
package org.gardavan.sengee.op.output.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.gardavan.configx.parameter.GroupParameter;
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
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.StreamOutputDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.io.InputStreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStreamOutputDescriptor extends
        AbstractOperatorDescriptor implements StreamOutputDescriptor {

    private static Logger logger = LoggerFactory
            .getLogger(AbstractStreamOutputDescriptor.class);

    /**
     * Set by initializeSettingService together with settingsService, and supplies the service id
     * used to fetch the data source settings.
     */
    protected SettingServiceParameter settingServiceParameter;

    protected SettingsService settingsService;

    public AbstractStreamOutputDescriptor(FlowNodeMetadata flowNodeMetadata,
                                          FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort<PlRowSet> flowPort) {
        // Ports whose flow data type starts with "/dataStream" get the fixed data stream metadata.
        // All other ports fall back to the superclass declaration.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected void initializeSettingService() {
        // settingsService acts as the initialized flag. settingServiceParameter is assigned before
        // it, so both fields are set once it is non-null.
        if (settingsService != null) {
            return;
        }

        GroupParameter dataSourceParameter = (GroupParameter) parameters
                .checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(
                dataSourceParameter);
        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext
                .lookupService(SettingsService.class);
    }

    public GroupParameter getDataSourceParameters() {
        initializeSettingService();
        GroupParameter groupParameter = settingsService
                .getSettings(settingServiceParameter.getServiceId());
        // Tab parameters are stripped from the group in place before it is returned to callers,
        // such as the broker configuration reader.
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
        if (ioType == IOType.INPUT) {
            // For INPUT this returns null rather than an empty list, so callers must check for
            // null.
            return null;
        }

        // For any other IOType the result is a new list holding one OUTPUT entity with the FILE
        // media type.
        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.OUTPUT);
        ioEntityType.setMediaType(MediaType.FILE);
        ioEntityTypes.add(ioEntityType);

        return ioEntityTypes;
    }

    public String browseAsBinary(String streamName, int size) {
        // Negative sizes and sizes over 4 MiB are clamped to 4194304 bytes. For example, -1 and
        // 10000000 both become 4194304, while 0 is kept.
        if (size < 0 || size > 4 * 1024 * 1024) {
            size = 4 * 1024 * 1024;
        }
        return browseAsBinary(getInputStream(streamName), size);
    }

    protected String browseAsBinary(InputStream inputStream, int size) {
        try {
            byte[] buf = InputStreamUtils.readInputStream(inputStream, size);
            // Each byte becomes two hex digits, so a 3-byte read yields a 6-character string.
            return Hex.encodeHexString(buf);
        } catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000012.msg", alias, new Object[0]), e);
        } finally {
            // The stream is closed after success or failure. A close error is only logged at info
            // level, so it does not replace the result or the read error.
            try {
                inputStream.close();
            } catch (IOException e) {
                logger.info(ExceptionUtils.stackTrace2String(e));
            }
        }
    }

    protected abstract InputStream getInputStream(String streamName);

    public String browseAsString(String streamName, int size, String charset) {
        if (size < 0 || size > 4 * 1024 * 1024) {
            size = 4 * 1024 * 1024;
        }
        // A null charset falls back to UTF-8. The size is clamped the same way as in
        // browseAsBinary.
        if (charset == null) {
            charset = "utf-8";
        }
        return browseAsString(getInputStream(streamName), size, charset);
    }

    protected String browseAsString(InputStream inputStream, int size,
                                    String charset) {
        try {
            byte[] buf = InputStreamUtils.readInputStream(inputStream, size);
            // An empty read returns null rather than an empty string.
            if (buf.length != 0) {
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so it is wrapped by the catch below.
                return new String(buf, 0, buf.length, charset);
            } else {
                return null;
            }
        } catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000012.msg", alias, new Object[0]), e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                logger.info(ExceptionUtils.stackTrace2String(e));
            }
        }
    }

    /**
     * Returns the stream with no size cap and does not close it, so the caller must close it.
     */
    public InputStream getBrowseStream(String streamName) {
        return getInputStream(streamName);
    }

    public List<String> getEntityTypes() {
        List<String> entityTypes = new LinkedList<String>();
        // Each call returns a new list with the single entry "*".
        entityTypes.add("*");
        return entityTypes;
    }
}
