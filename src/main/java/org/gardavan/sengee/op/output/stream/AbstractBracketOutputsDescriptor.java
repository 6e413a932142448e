/*
 * Provides a file-backed stream output descriptor. It lazily builds a UniformFileBroker from the
 * data source settings and uses that broker to open streams for browsing, list a directory and
 * test whether a path is a directory. Subclasses choose the broker implementation through
 * createBroker. Every file operation calls initializeFileSystemBroker first, so one broker is
 * reused until innerDestroy releases it. Broker IOExceptions are wrapped in
 * OperationRuntimeException with a localized message that names the operator alias.
 */
package org.gardavan.sengee.op.output.stream;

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
import org.gardavan.sengee.opd.FileListDescriptor;

public abstract class AbstractBracketOutputsDescriptor extends AbstractStreamOutputDescriptor
        implements FileListDescriptor {

    public static final String PARAM_FILE_PATH = "filePath";

    public static final String PARAM_OVERWRITE = "overwrite";

    /**
     * Null until first use, and null again after innerDestroy or a failed initialization.
     * initializeFileSystemBroker treats null as the sign that a broker must be built.
     */
    protected UniformFileBroker fileBroker;

    public AbstractBracketOutputsDescriptor(FlowNodeMetadata flowNodeMetadata,
                                            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        // Compiles no column set metadata for output ports and returns null.
        return null;
    }

    protected void innerDestroy() {
        if (fileBroker != null) {
            try {
                fileBroker.destroy();
            } catch (IOException e) {
                throw new OperationRuntimeException(e);
            } finally {
                // The field is cleared in finally, so even when destroy throws, the next file call
                // builds a new broker instead of reusing the destroyed one.
                fileBroker = null;
            }
        }
    }

    @Override
    protected InputStream getInputStream(String streamName) {
        initializeFileSystemBroker();

        try {
            UFL ufl = fileBroker.buildUfl(streamName);
            UniformFile uniformFile = fileBroker
                    .openFile(ufl);
            return uniformFile.getInputStream();
        } catch (Throwable t) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000004.msg", alias, new Object[]{PARAM_FILE_PATH}), t);
        }
    }

    protected void initializeFileSystemBroker() {
        if (fileBroker != null) {
            return;
        }
        GroupParameter groupParameter = getDataSourceParameters();
        UflBrokerConfiguration brokerConfiguration = FSConfigurationUtils
                .readUflBrokerConfiguration(groupParameter);
        fileBroker = createBroker(brokerConfiguration);
        try {
            // The cast assumes flowContext is a CompilationContext and throws ClassCastException
            // if it is not.
            CompilationContext compilationContext = (CompilationContext) flowContext;
            fileBroker.initialize((AuthSettingsService) compilationContext
                    .lookupService(AuthSettingsService.class));
        } catch (IOException e) {
            // A reference is kept for the error message before the field is cleared, so a later
            // call retries initialization instead of using a broker whose initialize failed.
            UniformFileBroker failedBroker = fileBroker;
            fileBroker = null;
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000019.msg", alias,
                            new Object[]{failedBroker.getUrl()}), e);
        }
    }

    protected abstract UniformFileBroker createBroker(
            UflBrokerConfiguration brokerConfiguration);

    protected void readParameters() {
    }

    protected void validateParameters() {
        // A missing parameter defaults to an empty string, so an absent path and an empty path
        // both fail the check below.
        String filePath = (String) parameters.getParameterValue(PARAM_FILE_PATH, "");
        if (filePath.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, new Object[]{PARAM_FILE_PATH}));
        }
    }

    public List<FileEntry> listFiles(String path, FileSearchType fileSearchType) {
        // A trailing slash is appended, so "/data" becomes "/data/", while the root "/" is passed
        // through unchanged.
        if (!path.equals("/")) {
            path = path + "/";
        }

        initializeFileSystemBroker();
        // buildUfl runs outside the try, so its exceptions propagate unwrapped. Only IOException
        // from opening or listing is wrapped.
        UFL ufl = fileBroker.buildUfl(path);
        try {
            UniformFile file = fileBroker.openFile(ufl);
            // The search type is mapped to the broker's file type, and the broker's listing is
            // converted into FileEntry objects.
            return FileListHelper
                    .toFileEntires(file.listFiles(FileListHelper
                            .toBracketFileType(fileSearchType)));
        } catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000016.msg", alias, new Object[]{ufl}), e);
        }
    }

    public boolean isDirectory(String context, String path) {
        initializeFileSystemBroker();
        UFL ufl = fileBroker.buildUfl(path);
        try {
            // The path is opened through the broker and its directory flag is returned. An
            // IOException becomes an operation error that names the UFL.
            UniformFile file = fileBroker.openFile(ufl);
            return file.isDirectory();
        } catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000016.msg", alias, new Object[]{ufl}), e);
        }
    }
    
}
