/*
 * Lazily builds a file broker from the data source parameters and uses it to open an input stream,
 * list a directory's entries and test whether a path is a directory. getInputStream, listFiles and
 * isDirectory each call initializeFileSystemBroker first, so the shared fileBroker field holds one
 * broker that is reused until innerDestroy clears it. Subclasses supply only createBroker.
 * Failures are rethrown as OperationRuntimeException with a localized message naming the alias
 * and, where available, the broker URL or UFL.
 */
package org.gardavan.sengee.op.output.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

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
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opd.CompilationContext;

/**
 * Output descriptor that reaches files through a UniformFileBroker built from the data source
 * settings.
 */
public abstract class AbstractBracketOutputDescriptor extends
	AbstractFileOutputDescriptor {

    /**
     * A non-null value makes initializeFileSystemBroker return early, so later calls reuse the
     * same broker.
     */
    protected UniformFileBroker fileBroker;

    public AbstractBracketOutputDescriptor(FlowNodeMetadata flowNodeMetadata,
	    FlowNode parent, CompilationContext compilationContext) {
	super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * Builds the broker once, in this order: settings, then broker configuration, then broker,
     * then initialize. An initialize failure is reported with the broker URL.
     */
    protected void initializeFileSystemBroker() {
	if (fileBroker != null) {
	    return;
	}
	GroupParameter groupParameter = getDataSourceParameters();
	UflBrokerConfiguration brokerConfiguration = FSConfigurationUtils
		.readUflBrokerConfiguration(groupParameter);
	fileBroker = createBroker(brokerConfiguration);
	try {
	    // flowContext is cast to CompilationContext so the AuthSettingsService can be looked up
	    // and passed to initialize.
	    CompilationContext compilationContext = (CompilationContext) flowContext;
	    fileBroker.initialize(
		    (AuthSettingsService) compilationContext
			    .lookupService(AuthSettingsService.class));
	} catch (IOException e) {
	    // The broker is kept in a local before the field is reset, so the message can still report
	    // its URL while a later call starts over with a fresh broker.
	    UniformFileBroker failedBroker = fileBroker;
	    fileBroker = null;
	    throw new OperationRuntimeException(
		    OperatorsI18nMessageResource.format("00000019.msg", alias,
			    failedBroker.getUrl()),
		    e);
	}
    }

    /**
     * Called only from initializeFileSystemBroker, and only while fileBroker is null.
     */
    protected abstract UniformFileBroker createBroker(
	    UflBrokerConfiguration brokerConfiguration);

    protected ColumnSetMetadata compileCsmOfOutputPort(
	    FlowPort<PlRowSet> flowPort) {
	// Returns null for every port, so no column-set metadata is produced.
	return null;
    }

    @Override
    protected InputStream getInputStream(String streamName) {
	initializeFileSystemBroker();
	// With no stream name, the configured filePath is used after parameters are prepared.
	if (streamName == null) {
	    prepareParameters();
	    streamName = filePath;
	}
	try {
	    UniformFile uniformFile = fileBroker
		    .openFile(fileBroker.buildUfl(streamName));
	    return uniformFile.getInputStream();
	} catch (Throwable t) {
	    throw new OperationRuntimeException(
		    OperatorsI18nMessageResource.format("00000012.msg", alias),
		    t);
	}
    }

    /**
     * fileBroker is cleared even when destroy throws, so the next use builds a new broker.
     */
    protected void innerDestroy() {
	if (fileBroker != null) {
	    try {
		fileBroker.destroy();
	    } catch (IOException e) {
		// The finally block still runs after this throw, so the field is cleared before the
		// exception propagates.
		throw new OperationRuntimeException(e);
	    } finally {
		fileBroker = null;
	    }
	}
    }

    public List<FileEntry> listFiles(String path, FileSearchType searchType) {
	// Appends "/" unless the path is exactly "/", e.g. "data" becomes "data/". A null path throws.
	if (!path.equals("/")) {
	    path += "/";
	}
	initializeFileSystemBroker();
	// The UFL is built outside the try so the catch block can include it in the message.
	UFL ufl = fileBroker.buildUfl(path);
	try {
	    UniformFile file = fileBroker.openFile(ufl);
	    return FileListHelper
		    .toFileEntires(file.listFiles(FileListHelper.toBracketFileType(searchType)));
	} catch (IOException e) {
	    throw new OperationRuntimeException(
		    OperatorsI18nMessageResource.format("00000016.msg", alias,
			    ufl),
		    e);
	}
    }

    public boolean isDirectory(String context, String path) {
	initializeFileSystemBroker();
	// The path is passed unchanged, unlike listFiles, which appends a trailing slash.
	UFL ufl = fileBroker.buildUfl(path);
	try {
	    UniformFile file = fileBroker.openFile(ufl);
	    return file.isDirectory();
	} catch (IOException e) {
	    throw new OperationRuntimeException(
		    OperatorsI18nMessageResource.format("00000016.msg", alias,
			    ufl),
		    e);
	}
    }
}
