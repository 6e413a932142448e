/*
 * Base for byte-stream output nodes: it supplies the settings-service lookup, declares itself as
 * an output of media type FILE that accepts any entity type, and lets callers preview a named
 * stream from getInputStream as hex or text. Ports whose flow data type starts with /dataBytes get
 * the data-bytes column set. The browse methods clamp the size, make a single read and close the
 * stream afterwards. getBrowseStream instead hands the open stream to the caller.
 */
package org.gardavan.sengee.op.output.bytes;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBytesOutputDescriptor extends
	AbstractOperatorDescriptor implements StreamOutputDescriptor {
    private static Logger logger = LoggerFactory
	    .getLogger(AbstractBytesOutputDescriptor.class);

    protected SettingServiceParameter settingServiceParameter;
    protected SettingsService settingsService;

    public AbstractBytesOutputDescriptor(FlowNodeMetadata flowNodeMetadata,
	    FlowNode parent, CompilationContext compilationContext) {
	super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
	    FlowPort<PlRowSet> flowPort) {
	// Any flow data type beginning with /dataBytes gets the data-bytes column layout; all others
	// use the inherited declaration.
	if (flowPort.getFlowDataType().startsWith("/dataBytes")) {
	    return ColumnSetMetadataLibrary.createDataBytesMetadata();
	}
	return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The same once-only lookup as on the input side: flowContext must be a CompilationContext,
     * and a null service from the lookup is retried on the next call.
     */
    protected void initializeSettingService() {
	if (settingsService != null) {
	    return;
	}
	GroupParameter groupParameter = (GroupParameter) parameters
		.checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
	settingServiceParameter = new SettingServiceParameter(groupParameter);
	CompilationContext compilationContext = (CompilationContext) flowContext;
	settingsService = (SettingsService) compilationContext
		.lookupService(SettingsService.class);
    }

    public GroupParameter getDataSourceParameters() {
	initializeSettingService();
	GroupParameter groupParameter = settingsService
		.getSettings(settingServiceParameter.getServiceId());
	OpParameterHelper.stripOffTabParameter(groupParameter);
	return groupParameter;
    }

    /**
     * Mirror of the input descriptor: INPUT gives null, and anything else gives one OUTPUT entry
     * with media type FILE and no entity type set.
     */
    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
	if (ioType == IOType.INPUT) {
	    return null;
	}
	List<IOEntityType> ioEntityTypes = new LinkedList<>();
	GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
	ioEntityType.setIOType(IOType.OUTPUT);
	ioEntityType.setMediaType(MediaType.FILE);
	ioEntityTypes.add(ioEntityType);
	return ioEntityTypes;
    }

    public String browseAsBinary(String streamName, int size) {
	// Out-of-range limits fall back to 4194304 bytes, and the clamped value also fixes the size of
	// the buffer allocated below.
	if (size < 0 || size > 4194304) {
	    size = 4194304;
	}
	return browseAsBinary(getInputStream(streamName), size);
    }

    protected String browseAsBinary(InputStream inputStream, int size) {
	// The whole limit, up to 4194304 bytes, is allocated up front on each call before anything is
	// read.
	byte[] buf = new byte[size];
	try {
	    try {
		int l;
		// A single read may return fewer bytes than the stream holds, so the preview can be
		// shorter than size even when more data exists.
		l = inputStream.read(buf);
		// End of stream (-1) gives null. With size 0 the read returns 0, the empty buffer is kept,
		// and the result is an empty string.
		if (l < 0) {
		    return null;
		}
		// Trims to the bytes actually read; for example, 10 bytes read into a 4194304-byte buffer
		// become a 10-byte array and 20 hex characters.
		if (l != size) {
		    byte[] tmp = new byte[l];
		    System.arraycopy(buf, 0, tmp, 0, l);
		    buf = tmp;
		}
		return Hex.encodeHexString(buf);
	    } catch (IOException e) {
		throw new OperationRuntimeException(
			OperatorsI18nMessageResource.format("00000012.msg",
				alias), e);
	    }
	} finally {
	    try {
		inputStream.close();
	    } catch (IOException e) {
		logger.info(ExceptionUtils.stackTrace2String(e));
	     }
	}
    }

    protected abstract InputStream getInputStream(String streamName);

    public String browseAsString(String streamName, int size, String charset) {
	if (size < 0 || size > 4194304) {
	    size = 4194304;
	}
	if (charset == null) {
	    charset = "utf-8";
	}
	return browseAsString(getInputStream(streamName), size, charset);
    }

    protected String browseAsString(InputStream inputStream, int size,
	    String charset) {
	byte[] buf = new byte[size];
	try {
	    try {
		int l = inputStream.read(buf);
		// Unlike browseAsBinary, a zero-byte read also returns null, so size 0 always gives null
		// here.
		if (l <= 0) {
		    return null;
		}
		// A character cut in half by the size limit is decoded with the charset's replacement
		// character rather than raising an error.
		return new String(buf, 0, l, charset);
	    } catch (IOException e) {
		throw new OperationRuntimeException(
			OperatorsI18nMessageResource.format("00000012.msg",
				alias), e);
	    }
	} finally {
	    try {
		inputStream.close();
	    } catch (IOException e) {
		logger.info(ExceptionUtils.stackTrace2String(e));
	     }
	}
    }

    /**
     * Returns the stream unread and unclosed; the caller owns it and must close it.
     */
    public InputStream getBrowseStream(String streamName) {
	return getInputStream(streamName);
    }

    /**
     * Builds a fresh mutable list on each call, holding only the wildcard *.
     */
    public List<String> getEntityTypes() {
	List<String> entityTypes = new LinkedList<>();
	entityTypes.add("*");
	return entityTypes;
    }
}
