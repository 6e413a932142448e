/*
 * Supplies shared file-system browsing for operator descriptors, building its file broker lazily
 * from the settings service's data-source parameters. A call to listFiles or isDirectory first
 * runs initializeFileSystemBroker, which reads the data-source group through
 * getDataSourceParameters (itself triggering the one-time settings-service lookup), asks the
 * subclass's createBroker for a broker, initializes it with the auth settings service and
 * registers it on the compilation context. The settings service, its parameter and the broker are
 * instance state filled on first use and reused afterwards. FileBean and DirBean are serializable
 * holders for configured paths and directory search options.
 */
package org.gardavan.sengee.op.action.stream;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.brackets.ufl.FileType;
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
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.FileListDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;

/**
 * Base for operators that browse a file system through a broker built from the setting service's
 * data-source settings.
 */
public abstract class AbstractFileTraversalDescriptor
		extends
		AbstractOperatorDescriptor
		implements
		FileListDescriptor {
	public static final String PARAM_FILES = "files";

	public static final String PARAM_FILE_SET = "fileSet";

	public static final String PARAM_PATH = "path";

	public static final String PARAM_DIR_SET = "dirSet";

	public static final String PARAM_PATTERN = "pattern";

	public static final String PARAM_FILE_TYPE = "fileType";

	public static final String PARAM_INCLUDE_SUBDIR = "includeSubDir";

	/**
	 * Filled together with settingsService by initializeSettingService, so it is null until that
	 * has run.
	 */
	protected SettingServiceParameter settingServiceParameter;

	protected SettingsService settingsService;

	/**
	 * Null until initializeFileSystemBroker is first called, and set back to null when broker
	 * initialization fails so that the next call builds a fresh broker.
	 */
	protected UniformFileBroker fileBroker;

	public AbstractFileTraversalDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public AbstractFileTraversalDescriptor(String id, FlowNode parent,
			CompilationContext compilationContext) {
		super(id, parent, compilationContext);
	}

	/**
	 * Runs once; later calls return early because settingsService is already set.
	 */
	protected void initializeSettingService() {
		if (settingsService != null) {
			return;
		}

		// checkAndGetParameter is relied on to produce the setting-service parameter, and the cast
		// requires it to be a group parameter.
		GroupParameter groupParameter = (GroupParameter) parameters
				.checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
		settingServiceParameter = new SettingServiceParameter(groupParameter);
		// Lookup setting service
		CompilationContext compilationContext = (CompilationContext) flowContext;
		settingsService = (SettingsService) compilationContext
				.lookupService(SettingsService.class);
	}

	@Override
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		// Every output port gets the same stream-info metadata, whatever flowPort is passed.
		return ColumnSetMetadataLibrary.createStreamInfoMetadata();
	}

	public GroupParameter getDataSourceParameters() {
		// Ensures settingServiceParameter is read before its service id is used.
		initializeSettingService();
		// The settings are fetched again on every call rather than cached, so each caller gets the
		// service's current group.
		GroupParameter groupParameter = settingsService
				.getSettings(settingServiceParameter.getServiceId());
		// Strips the tab parameter from the group returned by the settings service on every call.
		OpParameterHelper.stripOffTabParameter(groupParameter);
		return groupParameter;
	}

	/**
	 * Creates and initializes the broker once, then registers it and its configuration on the
	 * compilation context under the broker URL.
	 */
	protected void initializeFileSystemBroker() {
		if (fileBroker != null) {
			return;
		}

		GroupParameter groupParameter = getDataSourceParameters();
		UflBrokerConfiguration uflBrokerConfiguration = FSConfigurationUtils
				.readUflBrokerConfiguration(groupParameter);
		// Assigned before initialize so the error message below can still report the broker URL.
		fileBroker = createBroker(uflBrokerConfiguration);
		try {
			CompilationContext compilationContext = (CompilationContext) flowContext;
			// The broker cannot be used before this initialize call, which needs the auth settings
			// service from the compilation context.
			fileBroker.initialize((AuthSettingsService) compilationContext
					.lookupService(AuthSettingsService.class));
			try {
				// The broker and its configuration are both stored under the broker URL, so other
				// code can find them by that URL.
				getCompilationContext().addProperty(fileBroker.getUrl(),
						"ecp.ds.handle",
						fileBroker);
				getCompilationContext().addProperty(fileBroker.getUrl(),
						"ecp.ds.configuration",
						uflBrokerConfiguration);
			} catch (DuplicatedResourceException e) {

			}
		} catch (IOException e) {
			String brokerUrl = fileBroker.getUrl();
			// Clearing the field means the early return no longer applies, so a later call retries
			// with a new broker.
			fileBroker = null;
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000019.msg", alias,
							brokerUrl),
					e);
		}
	}

	/**
	 * Called on each initialization attempt, including the retry that follows a failed initialize.
	 */
	protected abstract UniformFileBroker createBroker(
			UflBrokerConfiguration uflBrokerConfiguration);

	@Override
	public List<FileEntry> listFiles(String path, FileSearchType fileType) {
		// Every path except "/" gets a trailing slash, e.g. "/data" becomes "/data/", before it is
		// listed.
		if (!path.equals("/")) {
			path = path + "/";
		}

		// The broker is built on first use, so listing can happen before any other
		// broker-dependent call.
		initializeFileSystemBroker();
		UFL ufl = fileBroker.buildUfl(path);
		try {
			UniformFile file = fileBroker.openFile(ufl);
			// The search type is converted to the broker's file type, and only matching children
			// of the directory are returned as entries.
			return FileListHelper.toFileEntires(file.listFiles(FileListHelper
					.toBracketFileType(fileType)));
		} catch (IOException e) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000016.msg", alias,
							ufl),
					e);
		}
	}

	@Override
	public boolean isDirectory(String context, String path) {
		initializeFileSystemBroker();
		// Unlike listFiles, the path is used exactly as given, with no trailing slash added.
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

	/**
	 * Serializable holder for one configured path.
	 */
	public static class FileBean
			implements
			Serializable {

		protected String path;

		public FileBean(String path) {
			// Validate.notEmpty throws for a null or empty path, so a bean always has a non-empty
			// path.
			Validate.notEmpty(path, "path is empty!");
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	public static class DirBean
			extends
			FileBean {

		/**
		 * Held as the raw expression text, separate from the compiled regex field.
		 */
		protected String pattern;

		/**
		 * Subdirectories are not searched unless this is set.
		 */
		protected boolean includeSubDir = false;

		protected Pattern regex;

		/**
		 * Null until setFileType is called.
		 */
		protected FileType fileType;

		public DirBean(String path, String pattern) {
			super(path);
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}

		public boolean isIncludeSubDir() {
			return includeSubDir;
		}

		public void setIncludeSubDir(boolean includeSubDir) {
			this.includeSubDir = includeSubDir;
		}

		public FileType getFileType() {
			return fileType;
		}

		public void setFileType(FileType fileType) {
			this.fileType = fileType;
		}

		/**
		 * Uses find rather than matches, so a match anywhere in the name counts: "csv" matches
		 * "a.csv" and also "csv_old.txt".
		 */
		public boolean match(String fileName) {
			Matcher matcher = regex.matcher(fileName);
			if (matcher != null && matcher.find()) {
				return true;
			}
			return false;
		}
	}
}
