/*
 * Describes a database-reading operator at compile time. It resolves data-source settings through
 * a settings service taken from the compilation context, declares one input table entity, and
 * requires at least one configured table name. initializeSettingService lazily fills the
 * settingServiceParameter and settingsService fields, and both getDataSourceParameters and
 * validateParameters call it first, so either may run first. Port metadata for "/res" and "/csm"
 * data types comes from helper libraries, and other types fall back to the superclass. Catalog and
 * schema listing give empty lists, and the entity types hold only a wildcard.
 */
package org.gardavan.sengee.op.reader.db;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.GdColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.IOOperatorDescriptor;
import org.gardavan.sengee.opd.TableListDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;

/**
 * Awareable DB reader operation descriptor.
 * 
 */
public abstract class AbstractGdDBReaderDescriptor extends AbstractOperatorDescriptor
        implements IOOperatorDescriptor, TableListDescriptor {
    /**
     * Name of parameter: tableNames
     */
    public static final String PARAM_TABLE_NAMES = "tableNames";
    /**
     * Name of parameter: tableName
     */
    public static final String PARAM_TABLE_NAME = "tableName";
    /**
     * Name of parameter: maxSize
     */
    public static final String PARAM_MAX_SIZE = "maxSize";

    /**
     * These two fields are set together by initializeSettingService and stay null until it runs.
     */
    protected SettingServiceParameter settingServiceParameter;
    protected SettingsService settingsService;
    protected int maxSize = 0;

    public AbstractGdDBReaderDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort<PlRowSet> flowPort) {
        // The "/res" check runs first, so a type such as "/res/x" gets metadata built from the
        // whole type string. A type starting with "/csm" gets a fixed csm column set built with a
        // null argument.
        if (flowPort.getFlowDataType().startsWith("/res")) {
            return ColumnSetMetadataLibrary.createResMetadata(flowPort.getFlowDataType());
        } else if (flowPort.getFlowDataType().startsWith("/csm")) {
            return GdColumnSetMetadataLibrary.createCsmColumnSetMetadata(null);
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Ignores the port and returns the same csm metadata that the "/csm" port case builds.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
        return GdColumnSetMetadataLibrary.createCsmColumnSetMetadata(null);
    }

    /**
     * Left empty; the parameters this class needs are read on demand by initializeSettingService
     * and validateParameters.
     */
    @Override
    protected void readParameters() {
    }

    protected void initializeSettingService() {
        // Once settingsService is non-null, later calls return here, so the setting-service
        // parameter is read only once per instance.
        if (settingsService != null) {
            return;
        }

        GroupParameter groupParameter = parameters
                .checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(groupParameter);
        // flowContext must be a CompilationContext; any other kind fails this cast with a
        // ClassCastException.
        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext.lookupService(SettingsService.class);
    }

    public GroupParameter getDataSourceParameters() {
        initializeSettingService();
        // Settings are looked up by the configured service id, and tab parameters are stripped
        // from the returned group before it is handed back.
        GroupParameter groupParameter = settingsService
                .getSettings(settingServiceParameter.getServiceId());
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
        // Only the input side is described; for OUTPUT the result is null rather than an empty
        // list, so callers must check for null.
        if (ioType == IOType.OUTPUT) {
            return null;
        }

        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.INPUT);
        ioEntityType.setMediaType(MediaType.TABLE);
        // The entity type string is supplied by the subclass through getEntityType.
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);

        return ioEntityTypes;
    }

    protected abstract String getEntityType();

    @Override
    protected void validateParameters() {
        // Runs first so that the settings fields are filled by the time validation finishes.
        initializeSettingService();

        List<String> tableNames = readTableNames(
                (TableParameter) parameters.getParameter(PARAM_TABLE_NAMES));
        // A tableNames table with zero rows fails with message "00000002.msg" naming that
        // parameter. A row whose tableName value is null still counts as an entry.
        if (tableNames.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000002.msg", PARAM_TABLE_NAMES));
        }
    }

    /**
     * Gives one entry per row, in row order, with each value cast to String; duplicates and null
     * values are kept.
     */
    public static List<String> readTableNames(TableParameter tableParameter) {
        List<String> tableNames = new LinkedList<String>();
        for (RowParameter rowParameter : tableParameter.getParameters()) {
            tableNames.add((String) rowParameter.getParameterValue(PARAM_TABLE_NAME));
        }
        return tableNames;
    }

    /**
     * Returns the owner node of the source port of the first incoming connection on the port with
     * this name, or null if no input port has that name. A matching port with no incoming
     * connections makes next() throw NoSuchElementException.
     */
    protected FlowNode getInportByName(String name) {
        for (FlowPort port : inputPorts) {
            if (port.getName().equals(name)) {
                FlowConnection flowConnection = (FlowConnection) port.getFromConnections()
                        .iterator().next();
                return flowConnection.getSourcePort().getOwner();
            }
        }
        return null;

    }

    @Override
    public List<String> getEntityTypes() {
        List<String> entityTypes = new LinkedList<String>();
        // The single entry "*" stands for every entity type.
        entityTypes.add("*");

        return entityTypes;
    }

    /**
     * The pattern is ignored and a fresh empty list is returned each time; listSchemas below does
     * the same.
     */
    @Override
    public List<String> listCatalogs(String pattern) {
        return new LinkedList<String>();
    }

    @Override
    public List<String> listSchemas(String catalog, String pattern) {
        return new LinkedList<String>();
    }

}
