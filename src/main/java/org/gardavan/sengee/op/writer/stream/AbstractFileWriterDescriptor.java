/*
 * Describes a flow operator that writes its output to a file through a uniform file broker, and
 * lets the flow browse that output, list files and test for directories. Parameters are read into
 * fields first. The broker is built lazily from the "sengee_fs_settings" group of the
 * SettingsService and initialized with the AuthSettingsService. Browse and directory requests name
 * a target operator: null or this operator's own id means this operator's file, and any other id
 * is passed on to that downstream node. Subclasses parse a stream into rows and name the entity
 * type.
 */
package org.gardavan.sengee.op.writer.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.brackets.fs.BrokerFactory;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.util.FSConfigurationUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.sengee.datax.util.FileListHelper;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.FileListDescriptor;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.StreamOutputDescriptor;
import org.gardavan.sengee.opd.WriterOperatorDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.io.InputStreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFileWriterDescriptor extends AbstractOperatorDescriptor
        implements WriterOperatorDescriptor, FileListDescriptor {
    public static final String PARAM_FILE_PATH = "filePath";
    public static final String PARAM_MODIFIABLE = "modifiable";
    public static final String PARAM_APPEND_MODE = "appendMode";

    private static Logger logger = LoggerFactory.getLogger(AbstractFileWriterDescriptor.class);

    /**
     * Stays null until readParameters runs; the isEmpty checks below need readParameters to have
     * run first.
     */
    protected String filePath;
    protected boolean modifiable = true;
    protected boolean appendMode = false;
    
    /**
     * Built on first use and then reused; null means no broker has been initialized yet.
     */
    protected UniformFileBroker fileBroker;

    public AbstractFileWriterDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
                                        CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * Missing values fall back to an empty path, modifiable true and append false, which match the
     * field defaults.
     */
    protected void readParameters() {
        filePath = parameters.getParameterValue(PARAM_FILE_PATH, "");
        modifiable = parameters.getParameterValueAsBoolean(PARAM_MODIFIABLE, true);
        appendMode = parameters.getParameterValueAsBoolean(PARAM_APPEND_MODE, false);
    }

    protected void initializeFileSystemBroker() {
        // Repeated calls reuse the cached broker, so browsing, listing and directory checks can
        // each call this method freely.
        if(fileBroker != null) {
            return;
        }
        GroupParameter groupParameter = getDataSourceParameters();
        UflBrokerConfiguration brokerConfiguration = FSConfigurationUtils.readUflBrokerConfiguration(groupParameter);
        UniformFileBroker broker = BrokerFactory.createBroker(brokerConfiguration);
        try {
			CompilationContext compilationContext = (CompilationContext) flowContext;
			broker.initialize((AuthSettingsService) compilationContext.lookupService(AuthSettingsService.class));
			// Assigned only after initialize succeeds, so a failed attempt leaves the field null
			// and the next call builds a fresh broker.
			fileBroker = broker;
		} catch (IOException e) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000019.msg", alias,
							broker.getUrl()),
					e);
		}
    }

    /**
     * Every output port gets the same data-bytes metadata, whatever the port.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataBytesMetadata();
    }

    /**
     * Gives null when the node has downstream targets or when input types are asked for. Only a
     * terminal node asked for OUTPUT gets a list, holding one FILE entity of the subclass's entity
     * type.
     */
    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
        if (getTo().size() != 0) {
            return null;
        }
        if (ioType == IOType.INPUT) {
            return null;
        }
        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.OUTPUT);
        ioEntityType.setMediaType(MediaType.FILE);
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    public GroupParameter getDataSourceParameters() {
        CompilationContext compilationContext = (CompilationContext) flowContext;
        SettingsService settingsService = (SettingsService) compilationContext
                .lookupService(SettingsService.class);
        GroupParameter groupParameter = settingsService.getSettings("sengee_fs_settings");
        // The group is adjusted in place by the helper before it is returned, and broker
        // configuration is read from the adjusted group.
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    /**
     * Always reads this operator's own file, never a downstream one. The text is cut at the size
     * limit by InputStreamUtils.
     */
    public String browseAsText(String streamName, int size, String charset) {
        prepareParameters();

        InputStream browseStream = getInnerBrowseStream(streamName);
        if (charset == null) {
            // A null charset defaults to UTF-8, so callers may omit it.
            charset = "utf-8";
        }
        try {
            return readText(browseStream, size, charset);
        } finally {
            // Close failures are swallowed so they cannot replace the text already read or an
            // earlier exception.
            if (browseStream != null) {
                try {
                    browseStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected String readText(InputStream inputStream, int size, String charset) {
        try {
            return InputStreamUtils.readAsString(inputStream, charset, size);
        } catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000012.msg", alias), e);
        }
    }

    /**
     * The limit goes straight to the subclass's readData. IOExceptions from parsing are wrapped
     * with the operator alias, and the stream is closed in every case.
     */
    public PlRowSet browse(String toOpId, String stream, int limit) {
        prepareParameters();

        InputStream browseStream = getBrowseStream(toOpId, stream);
        try {
            return readData(browseStream, limit);
        } catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000012.msg", alias), e);
        } finally {
            if (browseStream != null) {
                try {
                    browseStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    protected InputStream getBrowseStream(String toOpId, String streamName) {
        // Example: browse(null, "out.csv", 10) or browse(getId(), ...) reads this operator's own
        // file, while any other id is looked up among the downstream nodes.
        if (toOpId == null || toOpId.equals(getId())) {
            return getInnerBrowseStream(streamName);
        }
        FlowNode flowNode = getToById(toOpId);
        if (flowNode == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg", alias,
                            toOpId));
        }
        try {
            // If the target does not implement StreamOutputDescriptor, the ClassCastException is
            // caught below and wrapped. OperationRuntimeExceptions are rethrown unchanged so their
            // own messages survive.
            StreamOutputDescriptor opOutputDescriptor = (StreamOutputDescriptor) flowNode;
            return opOutputDescriptor.getBrowseStream(streamName);
        } catch (OperationRuntimeException t) {
            throw t;
        } catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001001.msg", alias), t);
        }
    }

    /**
     * The caller owns the returned stream and must close it, as browse and browseAsText do.
     */
    protected InputStream getInnerBrowseStream(String stream) {
        initializeFileSystemBroker();
        // A null stream name falls back to the configured path. It is an error only when both are
        // missing.
        if (stream == null) {
            if (filePath.isEmpty()) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format(
                                "00000002.msg", alias, PARAM_FILE_PATH));
            }
            stream = filePath;
        }
        InputStream inputStream = null;
        UniformFile uniformFile = null;
        try {
            uniformFile = fileBroker.openFile(fileBroker.buildUfl(stream));
            return uniformFile.getInputStream();
        } catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, filePath), e);
        }
    }

    protected abstract PlRowSet readData(InputStream inputStream, int limit) throws IOException;

    protected abstract String getEntityType();

    /**
     * The search type is mapped to the broker's file type, and the broker's listing is converted
     * back into FileEntry objects.
     */
    public List<FileEntry> listFiles(String path, FileSearchType searchType) {
        initializeFileSystemBroker();
        UFL ufl = fileBroker.buildUfl(path);
        try {
			UniformFile file = fileBroker.openFile(ufl);
			return FileListHelper
					.toFileEntires(file.listFiles(FileListHelper.toBracketFileType(searchType)));
		} catch (IOException e) {
			// The failing location is put into the message so the error names the path that could
			// not be opened.
			throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, ufl), e);
		}
    }

    /**
     * Follows the same routing as getBrowseStream. A downstream target that cannot list files is
     * reported as not a directory instead of raising an error.
     */
    @Override
    public boolean isDirectory(String toOpId, String path) {
        if (toOpId == null || toOpId.equals(getId())) {
            return isDirectory(path);
        }
        FlowNode flowNode = getToById(toOpId);
        if (flowNode == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg", alias,
                            toOpId));
        }
        try {
            if (!(flowNode instanceof FileListDescriptor)) {
                return false;
            }
            FileListDescriptor opOutputDescriptor = (FileListDescriptor) flowNode;
            // Passes a null target id, so the downstream node checks the path against its own file
            // system.
            return opOutputDescriptor.isDirectory(null, path);
        } catch (OperationRuntimeException t) {
            throw t;
        } catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001001.msg", alias), t);
        }
    }

    /**
     * Opening the location only to query it; the UniformFile is not kept afterwards.
     */
    protected boolean isDirectory(String path) {
    	initializeFileSystemBroker();
		UFL ufl = fileBroker.buildUfl(path);
		try {
			UniformFile file = fileBroker.openFile(ufl);
			return file.isDirectory();
		} catch (IOException e) {
			throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, ufl), e);
		}
    }

    protected void validateParameters() {
        // Passes when the operator has upstream inputs or a non-empty path. Example: no inputs and
        // filePath "" throws IllegalArgumentException naming filePath.
        if (getFrom().size() != 0 || !filePath.isEmpty()) {
            return;
        }
        throw new IllegalArgumentException(
                OperatorsI18nMessageResource.format(
                        "00000002.msg",
                        alias, PARAM_FILE_PATH));
    }
}
