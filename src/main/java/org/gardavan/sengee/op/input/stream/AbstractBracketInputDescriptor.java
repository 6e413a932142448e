/*
 * Resolves a node's input files through a lazily created uniform file broker and serves them as
 * named streams. initializeFiles prepares parameters, creates and registers the broker, then
 * gathers entries for explicitly listed files followed by matching files under listed directories.
 * That list is cached in files until innerDestroy clears it along with the broker. Stream lookups,
 * directory listings and type checks share the same broker field, and whichever of them runs first
 * creates it.
 */
package org.gardavan.sengee.op.input.stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.StreamEntry;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractBracketInputDescriptor
		extends
		AbstractFileInputDescriptor {

	/**
	 * Created on first use by initializeFileSystemBroker and reset to null by innerDestroy or a
	 * failed initialization, so null means the next caller builds a new one.
	 */
	protected UniformFileBroker fileBroker;

	/**
	 * Cached result of initializeFiles; null means not yet listed, and it is only assigned once
	 * the whole list is built.
	 */
	protected List<StreamEntry> files = null;

	public AbstractBracketInputDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	protected void initializeFileSystemBroker() {
		// Once a broker exists, repeated calls from the many entry points do nothing.
		if (fileBroker != null) {
			return;
		}

		GroupParameter groupParameter = getDataSourceParameters();
		UflBrokerConfiguration uflBrokerConfiguration = FSConfigurationUtils
				.readUflBrokerConfiguration(groupParameter);
		fileBroker = createBroker(uflBrokerConfiguration);
		try {
			// The flow context is cast to a CompilationContext to look up the authentication
			// service the broker is initialized with.
			CompilationContext compilationContext = (CompilationContext) flowContext;
			fileBroker.initialize((AuthSettingsService) compilationContext
					.lookupService(AuthSettingsService.class));
			try {
				// Publishes the broker and its configuration under the broker URL; if that URL is
				// already registered the duplicate is ignored and this broker stays in the field.
				getCompilationContext().addProperty(fileBroker.getUrl(),
						"ecp.ds.handle",
						fileBroker);
				getCompilationContext().addProperty(fileBroker.getUrl(),
						"ecp.ds.configuration",
						uflBrokerConfiguration);
			} catch (DuplicatedResourceException e) {

			}
		} catch (IOException e) {
			// Clears the field before throwing so the next call retries from scratch rather than
			// reusing a broker whose initialization failed; the saved reference still supplies the
			// URL for the message.
			UniformFileBroker failedBroker = fileBroker;
			fileBroker = null;
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000019.msg", alias,
							failedBroker.getUrl()),
					e);
		}
	}

	/**
	 * Subclass hook that builds the broker from the configuration read out of the data-source
	 * parameters; initialization happens afterwards in initializeFileSystemBroker.
	 */
	protected abstract UniformFileBroker createBroker(
			UflBrokerConfiguration uflBrokerConfiguration);

	@Override
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		return createOutputPortMetadata(flowPort);
	}

	@Override
	protected void innerDestroy() {
		// Drops the cached listing first so the next initializeFiles lists again.
		files = null;
		if (fileBroker != null) {
			try {
				fileBroker.destroy();
			} catch (IOException e) {
				throw new OperationRuntimeException(e);
			} finally {
				// Runs even when destroy throws, so a failed shutdown still leaves the field null.
				fileBroker = null;
			}
		}
	}

	@Override
	public List<String> listInputStreamNames(String outPortName) {
		initializeFiles();
		List<String> streamNames = new ArrayList<>(files.size());
		for (StreamEntry fileEntry : files) {
			// Names are returned as full UFL strings built from the stored paths, the form
			// getInputStreamEntry accepts back.
			streamNames.add(
					fileBroker.buildUfl(fileEntry.getStreamName()).toString());
		}
		return streamNames;
	}

	@Override
	protected void readParameters() {
		GroupParameter filesParam = (GroupParameter) parameters
				.getParameter("files");
		readFilesParameter(filesParam);
	}

	/**
	 * Synchronized so concurrent callers list the files once; entries are collected locally and
	 * only assigned to files at the end, so an exception part-way leaves files null and a later
	 * call starts over.
	 */
	protected synchronized void initializeFiles() {
		if (files != null) {
			return;
		}

		List<StreamEntry> entries = new LinkedList<>();
		prepareParameters();
		initializeFileSystemBroker();
		// Explicitly listed files are added before directory matches, and both loops use the
		// broker set up just above.
		listFileEntriesByFileSet(entries);
		listFileEntriesByDirSet(entries);
		files = entries;
	}

	protected void listFileEntriesByFileSet(List<StreamEntry> streamEntries) {
		// Each listed path is opened to copy its modification time, size and owner; the first path
		// that cannot be opened aborts the whole listing with an error naming it.
		for (FileBean fileBean : fileBeans) {
			StreamEntry fileEntry = new StreamEntry(fileBean.getPath());
			try {
				UFL ufl = fileBroker.buildUfl(fileBean.getPath());
				UniformFile file = fileBroker.openFile(ufl);
				fileEntry.setLastModifiedTime(file.getLastModifiedTime());
				fileEntry.setStreamSize(file.getSize());
				fileEntry.setOwner(file.getOwner());
				fileEntry.setStreamMetas(fileBean.getMetadatas());
				streamEntries.add(fileEntry);
			} catch (IOException e) {
				throw new OperationRuntimeException(
						OperatorsI18nMessageResource.format("00000016.msg",
								alias, fileBean.getPath()),
						e);
			}
		}
	}

	protected void listFileEntriesByDirSet(List<StreamEntry> streamEntries) {
		// A directory that is missing, is not a directory or cannot be read stops the listing with
		// the same message used for a bad file.
		for (DirBean dirBean : dirBeans) {
			try {
				UniformDir localDir = new UniformDir(fileBroker, dirBean);
				streamEntries.addAll(localDir.listFiles());
			} catch (IOException e) {
				throw new OperationRuntimeException(
						OperatorsI18nMessageResource.format("00000016.msg",
								alias, dirBean.getPath()),
						e);
			}
		}
	}

	@Override
	public InputStreamEntry getInputStreamEntry(String outPortName,
			String streamName) {
		initializeFiles();
		try {
			UFL ufl = fileBroker.buildUfl(streamName);
			// The lookup key is the path part of the UFL, which must equal a stored stream name
			// exactly, so a stream outside the listed set is rejected.
			StreamEntry entry = getFileEntry(ufl.getPath());
			if (entry == null) {
				throw new OperationRuntimeException(
						OperatorsI18nMessageResource.format("00000101.msg",
								alias, streamName));
			}
			InputStreamEntry inputStreamEntry = new InputStreamEntry(
					ufl.toString());
			inputStreamEntry.setStreamSize(entry.getStreamSize());
			inputStreamEntry.setLastModifiedTime(entry.getLastModifiedTime());
			inputStreamEntry.setOwner(entry.getOwner());
			inputStreamEntry.setStreamMetas(entry.getStreamMetas());
			// Streams larger than 4 MB are rejected
			if (inputStreamEntry
					.getStreamSize() > 4194304L) {
				// The limit is 4 * 1024 * 1024 bytes and the test is strict: a stream of exactly
				// 4194304 bytes passes while 4194305 is refused, judged on the cached size before
				// the file is opened.
				throw new OperationRuntimeException(
						OperatorsI18nMessageResource.format("00000030.msg",
								alias, 4194304));
			}
			// Opened only after the size check, so oversized files are never read.
			UniformFile uniformFile = fileBroker.openFile(ufl);
			inputStreamEntry.setInputStream(uniformFile.getInputStream());
			return inputStreamEntry;
		} catch (IOException e) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000015.msg", alias,
							streamName),
					e);
		}
	}

	@Override
	protected InputStream getInputStream(String streamName) {
		// Unlike getInputStreamEntry, this opens the path through the broker without consulting
		// the cached listing or the size limit.
		initializeFileSystemBroker();
		try {
			UniformFile uniformFile = fileBroker
					.openFile(fileBroker.buildUfl(streamName));
			return uniformFile.getInputStream();
		} catch (IOException e) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000015.msg", alias,
							streamName),
					e);
		}
	}

	protected StreamEntry getFileEntry(String streamName) {
		// Linear scan returning the first entry whose name matches, or null; it reads the cached
		// list, so initializeFiles must have run first.
		for (StreamEntry entry : files) {
			if (entry.getStreamName().equals(streamName)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public List<FileEntry> listFiles(String path, FileSearchType searchType) {
		// Appends a separator to every path except the root, e.g. "/data" becomes "/data/" while
		// "/" is kept as is.
		if (!path.equals("/")) {
			path = path + "/";
		}

		initializeFileSystemBroker();
		UFL ufl = fileBroker.buildUfl(path);
		try {
			UniformFile file = fileBroker.openFile(ufl);
			// The search type is mapped onto the broker's file type filter, and the files found
			// are converted into FileEntry objects.
			return FileListHelper.toFileEntires(file.listFiles(FileListHelper
					.toBracketFileType(searchType)));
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

	@Override
	protected void validateParameters() {

	}

	/**
	 * Walks one configured directory, collecting files whose path matches the bean's regular
	 * expression.
	 */
	public static class UniformDir {

		protected DirBean dirBean;

		protected UniformFile dir;

		protected Pattern pattern;

		public UniformDir(UniformFileBroker fileBroker, DirBean dirBean)
				throws IOException {
			this.dirBean = dirBean;
			String path = dirBean.getPath();
			// Normalizes to a trailing slash before building the UFL, e.g. "/in" becomes "/in/".
			if (!path.endsWith("/")) {
				path += "/";
			}
			UFL ufl = fileBroker.buildUfl(path);
			// Existence is checked before opening so a missing directory gives
			// FileNotFoundException, while an existing plain file gives the IOException below.
			if (!fileBroker.exist(ufl)) {
				throw new FileNotFoundException(
						String.format(
								"The directory of '%s' doesn't existed!", ufl));
			}
			dir = fileBroker.openFile(ufl);
			if (!dir.isDirectory()) {
				throw new IOException(String.format("'%s' is not a directory!",
						dirBean.getPath()));
			}
			// Compiled once per directory and reused for every file in the walk.
			pattern = Pattern.compile(dirBean.getPattern());
		}

		public List<StreamEntry> listFiles() throws IOException {
			List<StreamEntry> fileEntries = new LinkedList<>();
			listFiles(dir, fileEntries);
			return fileEntries;
		}

		protected void listFiles(UniformFile dir,
				List<StreamEntry> fileEntries) throws IOException {
			// Directories never become entries; they are descended into, to any depth, only when
			// the bean includes subdirectories.
			for (UniformFile file : dir.listFiles(FileType.ALL)) {
				if (file.isDirectory()) {
					if (dirBean.isIncludeSubDir()) {
						listFiles(file, fileEntries);
					}
					continue;
				}
				Matcher matcher = pattern.matcher(file.getUfl().getPath());
				// find() matches anywhere in the full path, so a pattern such as \.csv$ selects
				// "/in/sub/a.csv"; an anchored pattern has to account for the directory prefix.
				if (matcher.find()) {
					// Entries store the path part of the UFL, the key getFileEntry later compares
					// against, and all share the directory bean's metadata.
					StreamEntry entry = new StreamEntry(file.getUfl().getPath());
					entry.setLastModifiedTime(file.getLastModifiedTime());
					entry.setStreamSize(file.getSize());
					entry.setOwner(file.getOwner());
					entry.setStreamMetas(dirBean.getMetadatas());
					fileEntries.add(entry);
				}
			}
		}
	}
}
