/*
 * Provides the shared base for data-cleaner operator descriptors: it reads a table name and an
 * optional filter, resolves data-source settings, and answers catalog and schema queries with
 * empty lists. initializeSettingService sets settingServiceParameter and settingsService, looking
 * the service up in the compilation context. getDataSourceParameters and validateParameters both
 * call it first, so neither depends on a prior call. Ports typed under "/res" get resource
 * metadata instead of declared columns. getFromNodeByPortName lets subclasses reach the node wired
 * into a named input port.
 */
package org.gardavan.sengee.op.action.db;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.TableListDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;

public abstract class AbstractDBDataCleanerDescriptor
        extends AbstractOperatorDescriptor implements TableListDescriptor {

    /**
     * 输入参数
     */
    public static final String PARAM_TABLE_NAME = "tableName";
    /**
     * Name of the optional filter parameter; readParameters stores an empty string when it has no
     * value.
     */
    public static final String PARAM_FILTER = "filter";

    protected SettingServiceParameter settingServiceParameter;

    protected SettingsService settingsService;

    protected String tableName;
    protected String filter;

    public AbstractDBDataCleanerDescriptor(FlowNodeMetadata flowNodeMetadata,
                                           FlowNode parent,
                                           CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    @Override
    protected void readParameters() {
        tableName = parameters.getParameterValue(PARAM_TABLE_NAME);
        // The empty-string default means subclasses can test filter.isEmpty() instead of checking
        // for null.
        filter = parameters.getParameterValue(PARAM_FILTER, "");
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Resource ports carry objects rather than declared rows, so their metadata is built from
        // the type string itself.
        if (flowPort.getFlowDataType().startsWith("/res")) {
            return ColumnSetMetadataLibrary
                    .createResMetadata(flowPort.getFlowDataType());
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected void initializeSettingService() {
        // Once the service is set, later calls return at once, so the parameter is read and the
        // service looked up only on the first successful call.
        if (settingsService != null) {
            return;
        }
        // The setting-service entry must be a GroupParameter, or this cast throws
        // ClassCastException.
        GroupParameter groupParameter = (GroupParameter) parameters
                .checkAndGetParameter(
                        SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(groupParameter);
        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext
                .lookupService(SettingsService.class);
    }

    public GroupParameter getDataSourceParameters() {
        initializeSettingService();
        GroupParameter groupParameter = settingsService
                .getSettings(settingServiceParameter.getServiceId());
        // The stripping is applied to the group the service returned, and that same object is
        // handed to the caller, since the helper's result is not used.
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    @Override
    public List<String> listCatalogs(String pattern) {
        // Catalogs are not listed, so this always returns an empty list.
        return new LinkedList<>();
    }

    @Override
    public List<String> listSchemas(String catalog, String pattern) {
        return new LinkedList<>();
    }

    @Override
    protected void validateParameters() {
        // Validation here only proves that the setting service resolves; tableName and filter are
        // not checked.
        initializeSettingService();
    }

    protected FlowNode getFromNodeByPortName(String name) {
        // Only the first port with this name is examined, and its first incoming connection
        // decides the result; an unconnected or missing port yields null.
        for (FlowPort flowPort : inputPorts) {
            if (flowPort.getName().equals(name)) {
                if (flowPort.getFromConnections().size() > 0) {
                    FlowConnection flowConnection = (FlowConnection) flowPort
                            .getFromConnections().iterator().next();
                    return flowConnection.getSourcePort().getOwner();
                }
                return null;
            }
        }
        return null;
    }
}
