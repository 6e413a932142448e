/*
 * Collects the file and directory entries an input node reads from. readFilesParameter walks the
 * fileSet table and then the dirSet table of a group parameter, turns each row into a FileBean or
 * DirBean, and appends it to fileBeans or dirBeans. Each row's optional streamMetas JSON text
 * becomes that bean's metadata map. DirBean adds a name pattern and a subdirectory flag, and match
 * tests file names against the pattern. The media type is fixed to FILE, and the entity type is
 * left null for the inherited getIOEntityTypes.
 */
package org.gardavan.sengee.op.input.stream;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.translator.Map2JsonUtils;
import org.gardavan.datax.util.json.JsonConvertor;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.FileListDescriptor;

public abstract class AbstractFileInputDescriptor extends
	AbstractInputDescriptor implements FileListDescriptor {
    public static final String PARAM_FILES = "files";
    public static final String PARAM_FILE_SET = "fileSet";
    public static final String PARAM_PATH = "path";
    public static final String PARAM_STREAM_METAS = "streamMetas";
    public static final String PARAM_DIR_SET = "dirSet";
    public static final String PARAM_PATTERN = "pattern";
    public static final String PARAM_INCLUDE_SUBDIR = "includeSubDir";

    /**
     * Filled in table-row order by readFileSet and readDirSet; each read appends rather than
     * replaces, so reading the same parameter twice duplicates every entry.
     */
    protected List<FileBean> fileBeans = new LinkedList<>();
    protected List<DirBean> dirBeans = new LinkedList<>();

    public AbstractFileInputDescriptor(FlowNodeMetadata flowNodeMetadata,
	    FlowNode parent, CompilationContext compilationContext) {
	super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractFileInputDescriptor(String id, FlowNode parent,
	    CompilationContext compilationContext) {
	super(id, parent, compilationContext);
    }

    protected void readFilesParameter(GroupParameter filesParam) {
	readFileSet(filesParam);
	readDirSet(filesParam);
    }

    protected void readFileSet(GroupParameter parameter) {
	// The cast assumes fileSet is a table; a row whose path is null or empty makes the FileBean
	// constructor throw and stops the loop there.
	TableParameter fileSet = (TableParameter) parameter
		.getParameter(PARAM_FILE_SET);
	for (RowParameter rowParameter : fileSet.getParameters()) {
	    String path = rowParameter.getParameterValue(PARAM_PATH);
	    FileBean fileBean = new FileBean(path);
	    // An absent or empty streamMetas leaves the bean's default empty map in place.
	    String v = rowParameter.getParameterValue(PARAM_STREAM_METAS,
		    "");
	    if (!v.isEmpty()) {
		fileBean.setMetadatas((Map<String, Object>) JsonConvertor
			.fromJson(v));
	    }
	    fileBeans.add(fileBean);
	}
    }

    protected void readDirSet(GroupParameter parameter) {
	TableParameter dirSet = (TableParameter) parameter
		.getParameter(PARAM_DIR_SET);
	for (RowParameter rowParameter : dirSet.getParameters()) {
	    String path = rowParameter.getParameterValue(PARAM_PATH);
	    // Without a pattern the directory accepts every name, since .* finds a match in any
	    // string, even an empty one.
	    String pattern = rowParameter.getParameterValue(PARAM_PATTERN,
		    ".*");
	    DirBean dirBean = new DirBean(path, pattern);
	    // Subdirectories are excluded unless the row sets includeSubDir.
	    dirBean.setIncludeSubDir(rowParameter.getParameterValueAsBoolean(
		    PARAM_INCLUDE_SUBDIR, false));
	    String v = rowParameter.getParameterValue(PARAM_STREAM_METAS, "");
	    if (!v.isEmpty()) {
		dirBean.setMetadatas(Map2JsonUtils.json2Map(v));
	    }
	    dirBeans.add(dirBean);
	}
    }

    @Override
    protected MediaType getMediaType() {
	return MediaType.FILE;
    }

    @Override
    protected String getEntityType() {
	// getIOEntityTypes passes this null to setEntityType on its single input entry.
	return null;
    }

    public static class FileBean implements Serializable {
	protected String path;
	protected Map<String, Object> metadatas = new HashMap<>();

	public FileBean(String path) {
	    // Validate throws NullPointerException for null and IllegalArgumentException for empty, so
	    // every bean that exists has a non-empty path.
	    Validate.notEmpty(path, "path is empty!");
	    this.path = path;
	}

	public String getPath() {
	    return path;
	}

	public Map<String, Object> getMetadatas() {
	    return metadatas;
	}

	public void setMetadatas(Map<String, Object> metadatas) {
	    this.metadatas = metadatas;
	}
    }

    public static class DirBean extends FileBean {
	protected String pattern;
	protected boolean includeSubDir = false;

	/**
	 * Compiled lazily by match and then kept; pattern has no setter here, so the cached regex
	 * stays in step with it unless a subclass writes the field.
	 */
	private Pattern regex;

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

	public boolean match(String fileName) {
	    // compiled on first use from the configured pattern
	    if (regex == null) {
		regex = Pattern.compile(pattern);
	    }
	    Matcher matcher = regex.matcher(fileName);
	    // find accepts a match anywhere in the name, so the pattern log matches catalog.txt; only
	    // ^ and $ in the pattern force a whole-name match.
	    if (matcher != null && matcher.find()) {
		return true;
	    }
	    return false;
	}
    }
}
