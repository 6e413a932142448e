/*
 * Base for stream input nodes: it gives them a lazily looked-up settings service, bounded previews
 * of a named stream as hex or text, and a description of what they accept. Subclasses supply
 * getInputStream, getMediaType and getEntityType. readAsBinary and readAsString open the stream
 * through getInputStream, read up to a size limit and close it in a finally block.
 * initializeSettingService must run, directly or through getDataSourceParameters, before
 * settingServiceParameter or settingsService are used. getEntityTypes prefers the entity types of
 * a downstream IO node and otherwise falls back to entityTypes.
 */
package org.gardavan.sengee.op.input.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Hex;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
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
import org.gardavan.sengee.opd.IOOperatorDescriptor;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.io.InputStreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractInputDescriptor extends
	AbstractOperatorDescriptor implements StreamInputDescriptor {
    private static Logger logger = LoggerFactory
	    .getLogger(AbstractInputDescriptor.class);

    protected SettingServiceParameter settingServiceParameter;
    protected SettingsService settingsService;
    /**
     * Default answer of getInnerEntityTypes: a single wildcard entry.
     */
    protected String[] entityTypes = { "*" };

    public AbstractInputDescriptor(FlowNodeMetadata flowNodeMetadata,
	    FlowNode parent, CompilationContext compilationContext) {
	super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractInputDescriptor(String id, FlowNode parent,
	    CompilationContext compilationContext) {
	super(id, parent, compilationContext);
    }

    protected ColumnSetMetadata createOutputPortMetadata(FlowPort flowPort) {
	return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    /**
     * Runs once: after a service is found, later calls return at once. A null lookup result leaves
     * settingsService null, so the next call repeats the whole lookup.
     */
    protected void initializeSettingService() {
	if (settingsService != null) {
	    return;
	}
	GroupParameter groupParameter = (GroupParameter) parameters
		.checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
	settingServiceParameter = new SettingServiceParameter(groupParameter);
	// flowContext must be a CompilationContext, or this cast throws ClassCastException.
	CompilationContext compilationContext = (CompilationContext) flowContext;
	settingsService = (SettingsService) compilationContext
		.lookupService(SettingsService.class);
    }

    public GroupParameter getDataSourceParameters() {
	initializeSettingService();
	// Settings are fetched by the configured service id on every call, and tab parameters are
	// stripped from the returned group before it is handed back.
	GroupParameter groupParameter = settingsService
		.getSettings(settingServiceParameter.getServiceId());
	OpParameterHelper.stripOffTabParameter(groupParameter);
	return groupParameter;
    }

    public String readAsBinary(String outPutName, String streamName, int size) {
	// Negative or oversized limits fall back to 4194304 bytes (4 × 1024 × 1024); for example, -1
	// or 5000000 becomes 4194304, while 0 is kept.
	if (size < 0 || size > 4194304) {
	    size = 4194304;
	}
	return readAsBinary(getInputStream(streamName), size);
    }

    protected abstract InputStream getInputStream(String streamName);

    /**
     * Hex encoding gives two characters per byte, so the 4194304-byte cap yields at most 8388608
     * characters. A failure to close is only logged at info level, so it never replaces the result
     * or the read exception.
     */
    protected String readAsBinary(InputStream inputStream, int size) {
	try {
	    try {
		byte[] buf = InputStreamUtils.readInputStream(inputStream,
			size);
		return Hex.encodeHexString(buf);
	    } catch (IOException e) {
		// Read failures surface as OperationRuntimeException, with this node's alias placed in
		// message 00000012.msg.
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

    public String readAsString(String outPutName, String streamName, int size,
	    String charset) {
	if (size < 0 || size > 4194304) {
	    size = 4194304;
	}
	if (charset == null) {
	    charset = "utf-8";
	}
	return readAsString(getInputStream(streamName), size, charset);
    }

    protected String readAsString(InputStream inputStream, int size,
	    String charset) {
	try {
	    try {
		byte[] buf = InputStreamUtils.readInputStream(inputStream,
			size);
		// An empty read yields null rather than an empty string, so callers must handle null.
		if (buf.length == 0) {
		    return null;
		}
		// An unknown charset name throws UnsupportedEncodingException, which is an IOException, so
		// the catch below wraps it like a read failure.
		return new String(buf, 0, buf.length, charset);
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
     * Input nodes only: OUTPUT gives null, and any other value gives one INPUT entry built from
     * the subclass's media and entity types.
     */
    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
	if (ioType == IOType.OUTPUT) {
	    return null;
	}
	List<IOEntityType> ioEntityTypes = new LinkedList<>();
	GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
	ioEntityType.setIOType(IOType.INPUT);
	ioEntityType.setMediaType(getMediaType());
	ioEntityType.setEntityType(getEntityType());
	ioEntityTypes.add(ioEntityType);
	return ioEntityTypes;
    }

    protected abstract MediaType getMediaType();

    protected abstract String getEntityType();

    public List<String> getEntityTypes() {
	// Only the first node from getTo's set iterator is consulted; with several downstream nodes,
	// which one that is depends on the set's iteration order.
	Set<FlowNode> toOps = getTo();
	if (toOps.size() > 0) {
	    FlowNode toOp = toOps.iterator().next();
	    if (toOp instanceof IOOperatorDescriptor) {
		IOOperatorDescriptor toIoOp = (IOOperatorDescriptor) toOp;
		return toIoOp.getEntityTypes();
	    }
	}
	return getInnerEntityTypes();
    }

    protected List<String> getInnerEntityTypes() {
	// This is a fixed-size view over the array, so add or remove on the returned list throws
	// UnsupportedOperationException.
	return Arrays.asList(entityTypes);
    }
}
