/*
 * Base descriptor for event-style operators that act as triggers. readParameters first resolves
 * the auth settings service once from the auth-service group parameter and the flow context, then
 * reads the poll interval. The descriptor declares a single input entity with media type TRIGGER
 * and gives every output port key-value table metadata. It offers no data source parameters, and
 * the poll interval stays 0 until readParameters has run.
 */
package org.gardavan.sengee.op.input.event;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.footstone.auth.utils.AuthSettingsServiceParameter;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.EventDescriptor;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEventDescriptor
	extends AbstractOperatorDescriptor
	implements EventDescriptor
{
    public static final String ENTITY_TYPE = "event";

    public static final String PARAM_POLL_INTERVAL = "pollInterval";

    private static final Logger logger = LoggerFactory
            .getLogger(AbstractEventDescriptor.class);

    protected AuthSettingsServiceParameter authSettingsServiceParameter;

    protected AuthSettingsService authSettingsService;

    /**
     * Filled only by readParameters; defaults to 1000 when the parameter is absent and is always
     * at least 1 once set.
     */
    protected int pollInterval;

    public AbstractEventDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent,
            CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractEventDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    /**
     * The auth service is resolved before the poll interval is read, so a missing or empty
     * auth-service setting fails first. For example, pollInterval=0 is rejected with an
     * OperationRuntimeException, and an absent value becomes 1000.
     */
    protected void readParameters()
    {
        initializeAuthSettingService();

        // pollInterval
        pollInterval = parameters.getParameterValueAsInt(
                PARAM_POLL_INTERVAL, 1000);
        if (pollInterval < 1) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000003.msg", alias, new Object[] {
                            PARAM_POLL_INTERVAL }));
        }
    }

    protected void validateParameters()
    {
    }

    /**
     * Lazy and idempotent: once authSettingsService is set, later calls return at once and do not
     * re-read parameters.
     */
    protected void initializeAuthSettingService()
    {
        if (authSettingsService != null) {
            return;
        }

        GroupParameter groupParameter = (GroupParameter) parameters
                .checkAndGetParameter(
                        SengeeOperatorConstants.PARAM_AUTH_SERVICE);
        authSettingsServiceParameter = new AuthSettingsServiceParameter(
                groupParameter);
        // An empty service id is rejected before any service lookup, so authSettingsService stays
        // null and the next call retries.
        if (authSettingsServiceParameter.getServiceId().isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000002.msg",
                            alias,
                            new Object[] {
                                    SengeeOperatorConstants.PARAM_AUTH_SERVICE }));
        }
        // flowContext is assumed to be the CompilationContext; any other type fails this cast with
        // ClassCastException.
        CompilationContext compilationContext = (CompilationContext) flowContext;
        authSettingsService = (AuthSettingsService) compilationContext
                .lookupService(AuthSettingsService.class);
    }

    /**
     * The port argument is ignored, so every output port gets the same key-value table metadata.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort)
    {
        return ColumnSetMetadataLibrary.createKVTableMetadata();
    }

    /**
     * Returns null rather than an empty list for OUTPUT, so callers must null-check. Any other
     * IOType yields one INPUT/TRIGGER entry whose entity type comes from the overridable
     * getEntityType.
     */
    @Override
    public List<IOEntityType> getIOEntityTypes(IOType ioType)
    {
        if (ioType == IOType.OUTPUT) {
            return null;
        }
        List<IOEntityType> ioEntityTypes = new LinkedList<IOEntityType>();
        GeneralIOEntityType ioEntityType = new GeneralIOEntityType();
        ioEntityType.setIOType(IOType.INPUT);
        ioEntityType.setMediaType(MediaType.TRIGGER);
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    protected String getEntityType()
    {
        return ENTITY_TYPE;
    }

    /**
     * Uses the ENTITY_TYPE constant directly, so a subclass override of getEntityType does not
     * change this list.
     */
    @Override
    public List<String> getEntityTypes()
    {
        List<String> entityTypes = new LinkedList<String>();
        entityTypes.add(ENTITY_TYPE);
        return entityTypes;
    }

    @Override
    public GroupParameter getDataSourceParameters()
    {
        return null;
    }

    public int getPollInterval()
    {
        return pollInterval;
    }
}
