/*
 * Reads one semi-structured file and turns it into rows of a PlRowSet, leaving the parsing of the
 * file format and the flattening step to subclasses. readParameters builds a tree of
 * StructureCollectionMetadata from nested structureMappings groups, and from that tree it builds
 * the column list, with an optional trailing streamName column. Files are reached through a
 * UniformFileBroker that is created lazily from the sengee_fs_settings settings and released by
 * innerDestroy. readData buffers the whole stream into an EntityMap, runs the subclass flatter
 * over it and gathers rows in InnerDataListener, which stops parsing after limit rows.
 * readParameters must run before validateParameters and createColumnSetMetadata, because both
 * depend on the state it sets.
 */
package org.gardavan.sengee.op.reader.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.lang.Pair;
import org.gardavan.base.types.DataTypeName;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.brackets.fs.BrokerFactory;
import org.gardavan.brackets.ufl.UFL;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.brackets.ufl.UniformFileBroker;
import org.gardavan.brackets.ufl.conf.UflBrokerConfiguration;
import org.gardavan.brackets.util.FSConfigurationUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.listener.DataListener;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.moql.EntityMap;
import org.gardavan.sengee.datax.flatter.StructureCollectionMetadata;
import org.gardavan.sengee.datax.flatter.StructureDataFlatter;
import org.gardavan.sengee.datax.flatter.StructureFieldMetadata;
import org.gardavan.sengee.datax.util.FileListHelper;
import org.gardavan.sengee.exception.InterruptReadingException;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.InterfaceEntry;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.FileListDescriptor;
import org.gardavan.sengee.service.DocumentService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.util.OperatorUtils;
import org.gardavan.util.io.InputStreamUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSemiStructedReaderDescriptor
    extends AbstractStreamReaderDescriptor
    implements FileListDescriptor
{
    /**
     * Default value for both the mapping name and the data path of a mapping group when neither is
     * given.
     */
    public static final String OBJECT_ENTITY_NAME = "o";
    public static final String PARAM_SCHEMA_FILE = "schemaFile";

    public static final String PARAM_FILE_PATH = "filePath";

    public static final String PARAM_CHARSET = "charset";

    public static final String PARAM_NAME_AS_DATA = "nameAsData";

    public static final String PARAM_STRUCT_MAPPINGS = "structureMappings";

    public static final String PARAM_MAPPING_NAME = "mappingName";

    /**
     * Only the value "index" selects the startPos/endPos range. Any other value, including the
     * default "filter", makes the mapping use the filter expression instead.
     */
    public static final String PARAM_FILTER_MODE = "filterMode";

    public static final String PARAM_START_POS = "startPos";

    public static final String PARAM_END_POS = "endPos";

    public static final String PARAM_FILTER = "filter";

    public static final String PARAM_STRUCTURE_FIELDS = "structureFields";

    public static final String PARAM_COLUMN_NAME = "columnName";

    public static final String PARAM_DATA_PATH = "dataPath";

    public static final String PARAM_COLUMN_TYPE = "columnType";

    public static final String PARAM_DATA_FORMAT = "dataFormat";

    public static final String PARAM_FORMAT_FUNC = "formatFunc";

    private static Logger logger = LoggerFactory.getLogger(AbstractSemiStructedReaderDescriptor.class);

    /**
     * Root of the mapping tree. It stays null until loadColumnSetFromParameters runs, and
     * validateParameters dereferences it.
     */
    protected StructureCollectionMetadata structureCollectionMetadata;

    /**
     * readParameters stores an empty string when the parameter is missing. An empty value means no
     * direct file path: getInnerInputStreamName then returns null and getInnerInputStreamEntry
     * throws.
     */
    protected String filePath = null;

    protected String charset;

    /**
     * When true, readParameters adds a string column named streamName after all mapped fields, and
     * each row carries the stream's name in that slot.
     */
    protected boolean nameAsData = false;

    /**
     * Key passed to DocumentService by readSchemaFile. Null makes readSchemaFile throw.
     */
    protected String schemaFile = null;

    /**
     * Created on first use by initializeFileSystemBroker and reused by later calls. innerDestroy
     * clears it, so the next use builds a fresh broker.
     */
    protected UniformFileBroker fileBroker;

    public AbstractSemiStructedReaderDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * Builds one column per field returned by getAllStructureFields, in that order, with a type
     * built only from the field's DataTypeName. The returned LinkedList can be changed, which lets
     * loadColumnSetFromParameters append the streamName column.
     */
    public static List<ColumnMetadata> trans2ColumnMetadatas(
            StructureCollectionMetadata structureCollectionMetadata)
    {
        List<ColumnMetadata> columnMetadatas = new LinkedList<>();
        for (StructureFieldMetadata fieldMetadata : structureCollectionMetadata
                .getAllStructureFields()) {
            ColumnMetadata columnMetadata = new GeneralColumnMetadata(
                    fieldMetadata.getFieldName());
            columnMetadata
                    .setType(DataTypeUtils.createDataType(fieldMetadata.getFieldType(), null, null));
            columnMetadatas.add(columnMetadata);
        }
        return columnMetadatas;
    }

    /**
     * Recursive: each group may hold one nested structureMappings group, which becomes the single
     * child of the collection. For example, filterMode "index" with startPos 2 and no endPos
     * yields start 2 and end -1, while a group with no settings gets the name "o", the data path
     * "o" and a null filter.
     */
    public static StructureCollectionMetadata loadStructureMappings(GroupParameter structureMappings)
    {
        StructureCollectionMetadata collectionMetadata = new StructureCollectionMetadata();
        collectionMetadata.setFieldName(structureMappings.getParameterValue(PARAM_MAPPING_NAME,
                OBJECT_ENTITY_NAME));
        collectionMetadata
                .setDataPath(structureMappings.getParameterValue(PARAM_DATA_PATH, OBJECT_ENTITY_NAME));
        String filterMode = structureMappings.getParameterValue(PARAM_FILTER_MODE, PARAM_FILTER);
        if (filterMode.equals("index")) {
            collectionMetadata.setStart(structureMappings.getParameterValueAsInt(PARAM_START_POS, 0));
            collectionMetadata
                    .setEnd(structureMappings.getParameterValueAsInt(PARAM_END_POS, -1));
        }
        else {
            collectionMetadata.setFilter(structureMappings.getParameterValue(PARAM_FILTER));
        }

        // A missing structureFields table is accepted: loadStructureFields returns without adding
        // anything, so a group may exist only to hold a child group.
        loadStructureFields((TableParameter) structureMappings
                .getParameter(PARAM_STRUCTURE_FIELDS), collectionMetadata);

        Parameterization childStructureCollectionMetadata = structureMappings
                .getParameter(PARAM_STRUCT_MAPPINGS);
        // The recursion ends at the first group that has no nested structureMappings parameter.
        if (childStructureCollectionMetadata != null) {
            collectionMetadata.setChildCollectionMetadata(loadStructureMappings(
                    (GroupParameter) childStructureCollectionMetadata));
        }
        return collectionMetadata;
    }

    /**
     * Appends one StructureFieldMetadata per table row to the collection's own field list.
     * columnType must exactly match a DataTypeName constant, since Enum.valueOf throws
     * IllegalArgumentException for any other name and NullPointerException when the value is
     * missing. dataFormat and formatFunc default to null.
     */
    protected static void loadStructureFields(TableParameter tableParameter,
            StructureCollectionMetadata collectionMetadata)
    {
        if (tableParameter == null) {
            return;
        }

        for (RowParameter rowParameter : tableParameter.getParameters()) {
            StructureFieldMetadata structureFieldMetadata = new StructureFieldMetadata();
            structureFieldMetadata.setFieldName(rowParameter.getParameterValue(PARAM_COLUMN_NAME));
            String value = rowParameter.getParameterValue(PARAM_COLUMN_TYPE);
            structureFieldMetadata.setFieldType(DataTypeName.valueOf(value));
            structureFieldMetadata.setDataPath(rowParameter.getParameterValue(PARAM_DATA_PATH));
            structureFieldMetadata
                    .setDataFormat(rowParameter.getParameterValue(PARAM_DATA_FORMAT, null));

            structureFieldMetadata
                    .setFormatFunc(rowParameter.getParameterValue(PARAM_FORMAT_FUNC, null));
            collectionMetadata.getStructureFields().add(structureFieldMetadata);
        }
    }

    /**
     * Intentionally empty: this descriptor only reads its parameters and never writes them back.
     */
    @Override
    protected void write2Parameters()
    {
    }

    /**
     * nameAsData must be assigned before loadColumnSetFromParameters is called, because that call
     * reads the flag to decide whether to add the streamName column.
     */
    protected void readParameters()
    {
        filePath = parameters.getParameterValue(PARAM_FILE_PATH, "");
        charset = parameters.getParameterValue(PARAM_CHARSET, "utf-8");
        parameters.getParameterValue(PARAM_NAME_AS_DATA, "false");
        nameAsData = parameters.getParameterValueAsBoolean(PARAM_NAME_AS_DATA, false);

        schemaFile = parameters.getParameterValue(PARAM_SCHEMA_FILE, null);

        columnSet = loadColumnSetFromParameters();
    }

    /**
     * As a side effect, this stores the mapping tree in structureCollectionMetadata. For example,
     * two mapped fields with nameAsData set produce three columns, with streamName last.
     */
    @Override
    protected List<ColumnMetadata> loadColumnSetFromParameters()
    {
        structureCollectionMetadata = loadStructureMappings(
                (GroupParameter) parameters.getParameter(PARAM_STRUCT_MAPPINGS));
        List<ColumnMetadata> columnMetadatas = trans2ColumnMetadatas(structureCollectionMetadata);
        if (nameAsData) {
            ColumnMetadata columnMetadata = new GeneralColumnMetadata("streamName");
            columnMetadata.setType(DataTypeUtils.STRING_TYPE);
            columnMetadatas.add(columnMetadata);
        }
        return columnMetadatas;
    }

    /**
     * Together with compileColumnSet returning null, this makes the columns come only from the
     * parameters, never from inspecting the stream.
     */
    @Override
    protected boolean whetherCompileColumnSet()
    {
        return false;
    }

    @Override
    protected List<ColumnMetadata> compileColumnSet()
    {
        return null;
    }

    /**
     * Always throws, because column metadata is never derived from the stream content here.
     */
    @Override
    protected ColumnSetMetadata readColumnSetMetadata(InputStreamEntry inputStreamEntry)
            throws IOException
    {
        throw new UnsupportedOperationException("");
    }

    /**
     * Copies columnSet into a new metadata object that takes the port's flow data type. A null or
     * empty columnSet raises IllegalArgumentException with message 01000999 instead of producing a
     * port without columns.
     */
    @Override
    protected ColumnSetMetadata createColumnSetMetadata(FlowPort flowPort)
    {
        GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
                flowPort.getFlowDataType());
        if (columnSet != null && columnSet.size() > 0) {
            columnSetMetadata.getColumns().addAll(columnSet);
        }
        else {
            throw new IllegalArgumentException(
                    OperatorsI18nMessageResource.format("01000999.msg", alias));
        }
        return columnSetMetadata;
    }

    /**
     * Fetches the bytes of schemaFile from the DocumentService looked up through the compilation
     * context. A missing parameter and a missing document both raise the same 00000001 message.
     */
    protected byte[] readSchemaFile()
    {
        if (schemaFile == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000001.msg", alias, PARAM_SCHEMA_FILE));
        }
        CompilationContext compilationContext = (CompilationContext) flowContext;
        DocumentService documentService = (DocumentService) compilationContext.lookupService(DocumentService.class);
        byte[] data = documentService.getDocument(schemaFile);
        if (data == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000001.msg", alias, PARAM_SCHEMA_FILE));
        }
        return data;
    }

    /**
     * Returns at once if a broker already exists. If initialize fails, the URL is read before the
     * field is cleared, so the error message can name it and the next call can try again from
     * scratch.
     */
    protected void initializeFileSystemBroker()
    {
        if (fileBroker != null) {
            return;
        }
        GroupParameter groupParameter = getDataSourceParameters();
        UflBrokerConfiguration brokerConfiguration = FSConfigurationUtils
                .readUflBrokerConfiguration(groupParameter);
        fileBroker = BrokerFactory.createBroker(brokerConfiguration);
        try {
            CompilationContext compilationContext = (CompilationContext) flowContext;
            fileBroker.initialize((AuthSettingsService) compilationContext.lookupService(AuthSettingsService.class));
        }
        catch (IOException e) {
            String url = fileBroker.getUrl();
            fileBroker = null;
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000019.msg", alias, url), e);
        }
    }

    /**
     * Loads the sengee_fs_settings group from SettingsService and passes it through
     * OpParameterHelper.stripOffTabParameter before handing it to the broker configuration reader.
     */
    public GroupParameter getDataSourceParameters()
    {
        CompilationContext compilationContext = (CompilationContext) flowContext;
        SettingsService settingsService = (SettingsService) compilationContext.lookupService(SettingsService.class);
        GroupParameter groupParameter = settingsService.getSettings("sengee_fs_settings");
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    /**
     * Needs a non-empty filePath. It copies the file's modification time, size and owner into the
     * entry and records charset under STREAM_META_CHARSET, where readText looks for it. loadData
     * uses the size to pick its buffering path. The input stream is returned open.
     */
    @Override
    protected InputStreamEntry getInnerInputStreamEntry()
    {
        if (filePath.isEmpty()) {
            throw new IllegalArgumentException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias, PARAM_FILE_PATH));
        }
        initializeFileSystemBroker();
        InputStreamEntry inputStreamEntry = new InputStreamEntry(filePath);
        UniformFile file = null;
        try {
            file = fileBroker.openFile(fileBroker.buildUfl(filePath));
            inputStreamEntry.setLastModifiedTime(file.getLastModifiedTime());
            inputStreamEntry.setStreamSize(file.getSize());
            inputStreamEntry.setOwner(file.getOwner());
            inputStreamEntry.getStreamMetas().put(SengeeOperatorConstants.STREAM_META_CHARSET, charset);
            inputStreamEntry.setInputStream(file.getInputStream());
            return inputStreamEntry;
        }
        catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, filePath), e);
        }

    }

    /**
     * The finally block clears the field even when destroy throws, so a failed shutdown never
     * leaves a half-destroyed broker to be reused.
     */
    protected void innerDestroy()
    {
        if (fileBroker != null) {
            try {
                fileBroker.destroy();
            }
            catch (IOException e) {
                throw new OperationRuntimeException(e);
            }
            finally {
                fileBroker = null;
            }
        }
    }

    /**
     * An empty path counts as no name at all, so null is returned.
     */
    @Override
    protected String getInnerInputStreamName()
    {
        if (filePath.isEmpty()) {
            return null;
        }
        return filePath;
    }

    @Override
    protected MediaType getMediaType()
    {
        return MediaType.FILE;
    }

    /**
     * Opens path as a directory and converts its children both ways between the search type and
     * the broker's file types. Catching Throwable means any failure, runtime errors included, is
     * reported as message 00000016 with the UFL.
     */
    public List<FileEntry> listFiles(String path, FileSearchType searchType)
    {
        initializeFileSystemBroker();
        UFL ufl = fileBroker.buildUfl(path);
        try {
            UniformFile file = fileBroker.openFile(ufl);
            return FileListHelper
                    .toFileEntires(file.listFiles(FileListHelper.toBracketFileType(searchType)));
        }
        catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, ufl), t);
        }
    }

    /**
     * When fromOpId names a different operator, the question is forwarded to that upstream
     * FileListDescriptor found on the input port, with fromOpId set to null; in this class a null
     * id means answer locally. A null id or this operator's own id uses the local broker.
     * OperationRuntimeException passes through unchanged, and any other failure is wrapped with
     * 01001001.
     */
    @Override
    public boolean isDirectory(String fromOpId, String path)
    {
        if (fromOpId != null && !fromOpId.equals(getId())) {
            InterfaceEntry<FileListDescriptor> interfaceEntry = OperatorUtils.getFromOperator(
                    getInputPort(), FileListDescriptor.class, fromOpId);
            if (interfaceEntry == null) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("00000003.msg", alias, fromOpId));
            }
            try {
                FileListDescriptor opInputDescriptor = (FileListDescriptor) interfaceEntry
                        .getInterfaceClazz();
                return opInputDescriptor.isDirectory(null, path);
            }
            catch (OperationRuntimeException t) {
                throw t;
            }
            catch (Throwable t) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("01001001.msg", alias), t);
            }
        }
        return isDirectory(path);
    }

    /**
     * Answers from this operator's own broker by opening the path. I/O failures are wrapped with
     * the same 00000016 message that listFiles uses.
     */
    @Override
    protected boolean isDirectory(String path)
    {

        initializeFileSystemBroker();
        UFL ufl = fileBroker.buildUfl(path);
        try {
            UniformFile file = fileBroker.openFile(ufl);
            return file.isDirectory();
        }
        catch (IOException e) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000016.msg", alias, ufl), e);
        }
    }

    /**
     * A file path is required only when no upstream operator feeds this one. At least one field
     * must exist across the whole mapping tree, children included. This relies on readParameters
     * having already set structureCollectionMetadata.
     */
    protected void validateParameters()
    {
        if (getFrom().size() == 0) {
            if (filePath.isEmpty()) {
                throw new IllegalArgumentException(OperatorsI18nMessageResource
                        .format("00000002.msg", alias, PARAM_FILE_PATH));
            }
        }
        if (structureCollectionMetadata.getAllStructureFields().size() == 0) {
            throw new IllegalArgumentException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, PARAM_STRUCTURE_FIELDS));
        }
    }

    /**
     * Ignores the charset argument. The charset comes from the stream meta that
     * getInnerInputStreamEntry stored, defaulting to utf-8 when the entry has none.
     */
    @Override
    protected String readText(InputStreamEntry inputStreamEntry, int size, String charset)
            throws IOException
    {
        return InputStreamUtils.readAsString(inputStreamEntry.getInputStream(),
                (String) inputStreamEntry.getStreamMeta(SengeeOperatorConstants.STREAM_META_CHARSET,
                        "utf-8"),
                size);
    }

    /**
     * Uses the first output port's metadata to size each row. The flatter pushes field lists to
     * the listener, and an InterruptReadingException thrown by the listener ends parsing early
     * while keeping the rows already added.
     */
    @Override
    protected PlRowSet readData(InputStreamEntry inputStreamEntry, int limit) throws IOException
    {
        StructureDataFlatter dataFlatter = createDataFlatter();
        ColumnSetMetadata columnSetMetadata = createColumnSetMetadata(outputPorts.iterator().next());
        PlRowSet plRowSet = new GeneralPlRowSet(this.name, columnSetMetadata);
        String streamName = null;
        if (nameAsData) {
            streamName = inputStreamEntry.getStreamName();
        }

        InnerDataListener dataListener = new InnerDataListener(plRowSet, limit, streamName);
        dataFlatter.setDataListener(dataListener);
        EntityMap entityMap = loadData(inputStreamEntry);
        try {
            dataFlatter.structure(entityMap);
        }
        catch (InterruptReadingException e) {
            // 主动中断解析
        }
        return dataListener.getPlRowSet();
    }

    /**
     * The whole stream is held in memory. A known size between 1 and 4194303 is parsed straight
     * from the stream. A size of 0 or less is treated as unknown: the stream is read with a cap of
     * 4194304 and accepted only if fewer bytes came back. For example, a size of 5,000,000, or an
     * unknown-size stream that reaches the cap, raises message 00000030.
     */
    protected EntityMap loadData(InputStreamEntry streamEntry) throws IOException
    {
        if (streamEntry.getStreamSize() > 0
                && streamEntry.getStreamSize() < 4194304) {
            return loadData(streamEntry.getInputStream());
        }
        else if (streamEntry.getStreamSize() <= 0) {
            byte[] data = InputStreamUtils.readInputStream(streamEntry.getInputStream(),
                    4194304);
            if (data.length < 4194304) {
                return loadData(new ByteArrayInputStream(data));
            }
        }

        throw new OperationRuntimeException(OperatorsI18nMessageResource
                .format("00000030.msg", alias, 4194304));
    }

    /**
     * Parses the subclass's file format into the EntityMap that the flatter walks.
     */
    protected abstract EntityMap loadData(InputStream inputStream) throws IOException;

    /**
     * Called once per readData, so each read gets its own flatter wired to a new listener.
     */
    protected abstract StructureDataFlatter createDataFlatter();

    /**
     * Receives flattened field lists from the flatter and turns each one into a row of the
     * PlRowSet.
     */
    protected static class InnerDataListener implements DataListener<Pair<String, Object>>
    {
        /**
         * limit caps the number of rows, and cur counts onData calls, including the one that
         * interrupts.
         */
        protected int limit = 0;

        protected int cur = 0;

        protected PlRowSet plRowSet;

        protected String streamName;

        public InnerDataListener(PlRowSet plRowSet, int limit, String streamName)
        {
            this.plRowSet = plRowSet;
            this.limit = limit;
            this.streamName = streamName;
        }

        /**
         * The flatter must deliver whole rows through the list overload; single pairs are
         * rejected.
         */
        @Override
        public void onData(Pair<String, Object> stringObjectPair)
        {
            throw new UnsupportedOperationException("");
        }

        public void onData(List<Pair<String, Object>> list)
        {
            // The call that comes once limit rows have been added throws InterruptReadingException
            // instead of adding another row. readData catches it to stop parsing and keep the rows
            // gathered so far.
            if (cur++ >= limit) {
                throw new InterruptReadingException("");
            }
            // The row is sized from the full column list, so when streamName is set there is one
            // slot left after the pair values. For example, three columns and two pairs give [v0,
            // v1, streamName]. Only each pair's position matters, not its key.
            Object[] row = new Object[plRowSet.getColumnSetMetadata().getColumns().size()];
            int i = 0;
            for (Pair<String, Object> pair : list) {
                row[i++] = pair.getValue();
            }
            // streamName is non-null only when readData saw nameAsData set.
            if (streamName != null) {
                row[i] = streamName;
            }
            plRowSet.addRow(row);
        }

        public PlRowSet getPlRowSet()
        {
            return plRowSet;
        }
    }

}
