/*
 * Provides the base for database reader operator descriptors. readParameters loads only the
 * control options, while the SQL text and context-variable mappings are read when they are needed.
 * Validation resolves the setting service, requires non-empty SQL, and checks the SQL's context
 * variables against the mapping table and the "ctxIn" port's columns. Data-source settings come
 * from the SettingsService found in the compilation context, as in the data-cleaner descriptors.
 * The class also turns previews into comma-separated text and translates between SQL and an XML
 * MOQL syntax tree.
 */
package org.gardavan.sengee.op.reader.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.base.lang.Pair;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.SelectorDefinition;
import org.gardavan.moql.parser.MoqlParser;
import org.gardavan.moql.sql.SqlDialectType;
import org.gardavan.moql.translator.MoqlTranslator;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.DBReaderOperatorDescriptor;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.variable.VariableUtils;

public abstract class AbstractDBReaderDescriptor
        extends AbstractOperatorDescriptor
        implements DBReaderOperatorDescriptor {

    /**
     * 读取参数
     */
    public static final String PARAM_SQL = "sql";
    /**
     * Table parameter whose rows each hold ctxVar, column and defaultValue, binding a context
     * variable in the SQL to a column of the "ctxIn" input.
     */
    public static final String PARAM_CTX_VAR_MAPPINGS = "ctxVarMappings";
    public static final String PARAM_CTX_VAR = "ctxVar";
    public static final String PARAM_COLUMN = "column";
    public static final String PARAM_DEFAULT_VALUE = "defaultValue";
    /**
     * Table parameter of name/value rows collected into ctrlOptions.
     */
    public static final String PARAM_CTRL_OPTIONS = "ctrlOptions";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_VALUE = "value";

    protected SettingServiceParameter settingServiceParameter;

    protected SettingsService settingsService;

    /**
     * Filled by readCtrlOptions and never cleared, so a repeated readParameters call overwrites
     * entries with equal names and keeps the others.
     */
    protected Map<String, String> ctrlOptions = new HashMap<>();

    public AbstractDBReaderDescriptor(FlowNodeMetadata flowNodeMetadata,
                                      FlowNode parent,
                                      CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/res")) {
            return ColumnSetMetadataLibrary
                    .createResMetadata(flowPort.getFlowDataType());
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    @Override
    protected void readParameters() {
        readCtrlOptions();
    }

    protected String readSql() {
        // Returns an empty string rather than null when no SQL is configured; getAndValidateSql is
        // the variant that rejects it.
        return parameters.getParameterValue(PARAM_SQL, "");
    }

    public static Map<String, Pair<String, String>> readCtxVarMappings(
            GroupParameter groupParameter) {
        // Passes an empty alias, so a missing-column error from this overload carries no operator
        // alias.
        return readCtxVarMappings("", groupParameter);
    }

    public static Map<String, Pair<String, String>> readCtxVarMappings(
            String alias, GroupParameter groupParameter) {
        // The result is keyed by ctxVar; for example, row ctxVar "deptId", column "dept_id",
        // defaultValue "10" yields "deptId" mapped to (dept_id, 10). With no mapping table the map
        // is empty, and a repeated ctxVar keeps only its last row.
        Map<String, Pair<String, String>> contextVariableMap = new HashMap<>();
        TableParameter tableParameter = (TableParameter) groupParameter
                .getParameter(PARAM_CTX_VAR_MAPPINGS);
        if (null != tableParameter) {
            for (RowParameter rowParameter : tableParameter.getParameters()) {
                String column = rowParameter.getParameterValue(PARAM_COLUMN);
                // Only the column is required; a missing defaultValue or ctxVar is stored as null.
                if (column == null) {
                    throw new OperationRuntimeException(
                            OperatorsI18nMessageResource.format("00000002.msg",
                                    alias, PARAM_COLUMN));
                }
                String defaultValue = rowParameter
                        .getParameterValue(PARAM_DEFAULT_VALUE);
                Pair<String, String> pair = new Pair<>(column, defaultValue);
                contextVariableMap.put(rowParameter.getParameterValue(PARAM_CTX_VAR), pair);
            }
        }
        return contextVariableMap;
    }

    protected void readCtrlOptions() {
        TableParameter tableParameter = (TableParameter) parameters
                .getParameter(AbstractDBReaderDescriptor.PARAM_CTRL_OPTIONS);
        if (null != tableParameter) {
            for (RowParameter rowParameter : tableParameter.getParameters()) {
                // Rows with the same name overwrite one another, so the last row wins.
                ctrlOptions.put(
                        rowParameter
                                .getParameterValue(AbstractDBReaderDescriptor.PARAM_NAME),
                        rowParameter
                                .getParameterValue(AbstractDBReaderDescriptor.PARAM_VALUE));
            }
        }
    }

    /**
     * Sets settingServiceParameter and settingsService on the first call and does nothing once
     * settingsService is set; getDataSourceParameters and validateParameters both depend on it.
     */
    protected void initializeSettingService() {
        if (settingsService != null) {
            return;
        }
        GroupParameter groupParameter = (GroupParameter) parameters
                .checkAndGetParameter(
                        SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(groupParameter);
        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext
                .lookupService(SettingsService.class);
    }

    @Override
    public GroupParameter getDataSourceParameters() {
        initializeSettingService();
        GroupParameter groupParameter = settingsService
                .getSettings(settingServiceParameter.getServiceId());
        // The stripping is applied to the returned group itself, as the helper's result is not
        // used.
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
        // Output returns null rather than an empty list, so callers must check for null.
        if (ioType == IOType.OUTPUT) {
            return null;
        }
        // Input yields exactly one entry: a table medium whose entity type is supplied by the
        // subclass.
        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.INPUT);
        ioEntityType.setMediaType(MediaType.TABLE);
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    protected abstract String getEntityType();

    /**
     * Catalogs and schemas are not listed here, as in AbstractGdDBReaderDescriptor.
     */
    @Override
    public List<String> listCatalogs(String pattern) {
        return new LinkedList<>();
    }

    @Override
    public List<String> listSchemas(String catalog, String pattern) {
        return new LinkedList<>();
    }

    /**
     * Text previews are the rows of preview and previewBySql rendered by toText.
     */
    @Override
    public String readAsText(String tableName, int size) {
        // Null catalog and schema are passed, so the preview relies on the table name alone.
        return toText(preview(null, null, tableName, size));
    }

    @Override
    public String readAsTextBySql(String sql, int size) {
        return toText(previewBySql(sql, size));
    }

    /**
     * A header line of column names, then one line per row; cells are separated by commas and a
     * null cell is left empty.
     */
    protected String toText(PlRowSet plRowSet) {
        // For columns id,name and rows [1,"a"] and [2,null], the result is "id,name\n1,a\n2,",
        // with values joined as-is and not quoted.
        StringBuilder sb = new StringBuilder(StringUtils.join(
                ColumnSetMetadataUtils.getColumnNames(plRowSet.getColumnSetMetadata()), ','));
        for (Object[] row : plRowSet.getRows()) {
            sb.append('\n').append(StringUtils.join(row, ','));
        }
        return sb.toString();
    }

    protected String extractTableName(String tableName) {
        // Only the text up to the first slash is dropped: "db/orders" becomes "orders", "a/b/c"
        // becomes "b/c", and a name without a slash is returned unchanged.
        int inx = tableName.indexOf('/');
        if (inx != -1) {
            return tableName.substring(inx + 1);
        }
        return tableName;
    }

    @Override
    protected void validateParameters() {
        initializeSettingService();
        // The SQL is validated before the mappings because the mapping check needs the variables
        // found in that SQL.
        String sql = getAndValidateSql();
        validateCtxVarMappings(sql);
    }

    protected String getAndValidateSql() {
        String sql = parameters.getParameterValue(PARAM_SQL, "");
        if (sql.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            PARAM_SQL));
        }
        return sql;
    }

    protected void validateCtxVarMappings(String sql) {
        Map<String, Pair<String, String>> contextVariableMap = readCtxVarMappings(
                alias, parameters);
        List<String> ctxVars = VariableUtils.getContextVariables(sql);
        // Only the counts are compared: two variables in the SQL and two mapping rows pass even if
        // the names differ.
        if (ctxVars.size() != contextVariableMap.size()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("01001116.msg", alias));
        }
        // Each mapped column must exist on the "ctxIn" port's metadata, or error 01001112 names
        // the missing column.
        ColumnSetMetadata columnSetMetadata = getPortColumnSetMetadata(
                "ctxIn");
        for (Pair<String, String> pair : contextVariableMap.values()) {
            if (columnSetMetadata.getColumn(pair.getKey()) == null) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("01001112.msg",
                                alias, pair.getKey()));
            }
        }
    }

    protected FlowNode getInportByName(String name) {
        // Unlike getFromNodeByPortName in the data-cleaner base, the search continues past an
        // unconnected port, so a later port with the same name and a connection can still be
        // returned.
        Iterator portIterator = inputPorts.iterator();
        while (portIterator.hasNext()) {
            FlowPort port = (FlowPort) portIterator.next();
            if (port.getName().equals(name)) {
                Iterator iterator = port.getFromConnections().iterator();
                if (iterator.hasNext()) {
                    FlowConnection fromChannel = (FlowConnection) iterator.next();
                    return fromChannel.getSourcePort().getOwner();
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getEntityTypes() {
        List<String> entityTypes = new LinkedList<String>();
        // The list holds the single entry "*".
        entityTypes.add("*");
        return entityTypes;
    }

    @Override
    public String toSql(String syntaxTree) {
        try {
            // The target dialect is fixed to MySQL, whatever database the settings point to.
            return MoqlTranslator.translateXml2Sql(syntaxTree,
                    SqlDialectType.MYSQL);
        } catch (MoqlException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("01002006.msg", alias));
        }
    }

    @Override
    public String toSyntaxTree(String sql) {
        try {
            // Parses the SQL into a selector definition and serializes it as the XML tree that
            // toSql accepts.
            SelectorDefinition selectorDefinition = MoqlParser
                    .parseMoql(sql, false);
            return MoqlParser.translateMetadata2Xml(selectorDefinition);
        } catch (MoqlException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("01002007.msg", alias));
        }
    }
}
