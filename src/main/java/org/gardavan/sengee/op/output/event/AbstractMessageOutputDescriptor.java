/*
 * Describes a stream output operator that sends to a message channel. It checks that a topic is
 * set, declares a single output channel entity, and fetches its data source settings from a
 * settings service found through the compilation context. The service is looked up once, on first
 * use. The browse methods read no data; each returns the same localized message built from the
 * operator alias.
 */
package org.gardavan.sengee.op.output.event;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.StreamOutputDescriptor;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMessageOutputDescriptor extends AbstractOperatorDescriptor
        implements StreamOutputDescriptor {
    /**
     * Key under which validateParameters reads the topic from the operator parameters.
     */
    public static String PARAM_TOPIC = "topic";

    private static Logger logger = LoggerFactory.getLogger(AbstractMessageOutputDescriptor.class);

    protected SettingServiceParameter settingServiceParameter;
    protected SettingsService settingsService;

    public AbstractMessageOutputDescriptor(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
                                           CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    /**
     * Sets up settingServiceParameter and settingsService on first call; later calls return at
     * once because settingsService is already set. Requires flowContext to be a
     * CompilationContext, or the cast throws ClassCastException.
     */
    protected void initializeSettingService() {
        if (settingsService != null) {
            return;
        }
        GroupParameter dataSourceParameter = (GroupParameter) parameters
                .checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(dataSourceParameter);
        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext.lookupService(SettingsService.class);
    }

    @Override
    public GroupParameter getDataSourceParameters() {
        // Must run first, since both fields used below stay null until it does.
        initializeSettingService();
        GroupParameter groupParameter = settingsService.getSettings(settingServiceParameter.getServiceId());
        // Drops the tab parameter from the fetched settings before returning them.
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    @Override
    protected void validateParameters() {
        // The "" default makes a missing topic fail the same way as an empty one. A
        // whitespace-only topic passes, because only isEmpty is checked.
        String topic = parameters.getParameterValue(PARAM_TOPIC, "");
        if (topic.isEmpty()) {
            throw new IllegalArgumentException(OperatorsI18nMessageResource.format(
                    "00000003.msg", alias, PARAM_TOPIC));
        }
    }

    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType) {
        // The input side gets null, not an empty list, so callers must check for null.
        if (ioType == IOType.INPUT) {
            return null;
        }
        List<IOEntityType> ioEntityTypes = new LinkedList<>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.OUTPUT);
        ioEntityType.setMediaType(MediaType.CHANNEL);
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    /**
     * No column set metadata is compiled for output ports; callers always get null.
     */
    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort) {
        //do nothing
        return null;
    }

    @Override
    public List<String> getEntityTypes() {
        List<String> entityTypes = new LinkedList<>();
        // The single entry "*" is returned in place of a list of specific entity types.
        entityTypes.add("*");
        return entityTypes;
    }

    @Override
    public String browseAsBinary(String streamName, int size) {
        return OperatorsI18nMessageResource.format("05000001.msg", alias);
    }

    @Override
    public String browseAsString(String streamName, int size, String charset) {
        return OperatorsI18nMessageResource.format("05000001.msg", alias);
    }

    @Override
    public InputStream getBrowseStream(String streamName) {
        String data = OperatorsI18nMessageResource.format("05000001.msg", alias);
        // getBytes uses the platform default charset, so the bytes can differ between machines.
        return new ByteArrayInputStream(data.getBytes());
    }

}
