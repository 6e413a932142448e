/*
 * Describes an operator that reads from an application data source whose connection settings come
 * from a settings service. Each lookup first runs initializeAppSource. It fetches the service's
 * settings, has the subclass build an AbstractAppSource, and caches it in appSource. The operator
 * then resolves an object URL to a DataServiceObject to get its column metadata, parameter
 * profile, child listing or preview rows. readParameters fills objectUrl and operandParamMap,
 * which validateParameters and buildParamMap then use. innerDestroy closes the cached source and
 * clears it, so a later lookup builds a new one.
 */
package org.gardavan.sengee.op.reader.app;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.base.types.DataType;
import org.gardavan.brackets.app.AbstractAppSource;
import org.gardavan.brackets.app.DataServiceObject;
import org.gardavan.brackets.ds.DataObject;
import org.gardavan.brackets.ds.DataObjectType;
import org.gardavan.brackets.ds.DataPage;
import org.gardavan.brackets.ds.DataSourceContext;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PageMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxesFormater;
import org.gardavan.moql.EntityMap;
import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Operand;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.op.GoodeeOpConstants;
import org.gardavan.sengee.op.SengeeOperatorConstants;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.DataObjectEntry;
import org.gardavan.sengee.opa.ParameterProfile;
import org.gardavan.sengee.opa.SettingServiceParameter;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.AppReaderOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralIOEntityType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.proxy.SettingsServiceHttpProxyService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.http.HttpProxyService;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAppReaderDescriptor extends
                                                  AbstractOperatorDescriptor
        implements AppReaderOperatorDescriptor
{
    /**
     * Keys of the operator parameters used by readParameters and buildParamMap; PARAM_DATA_OBJECT
     * names a group holding PARAM_OBJECT_URL, while PARAM_OBJECT_PARAMS is read from the top-level
     * parameters, not from inside that group.
     */
    public static final String PARAM_DATA_OBJECT = "dataObject";

    public static final String PARAM_OBJECT_NAME = "objectName";

    public static final String PARAM_OBJECT_URL = "objectUrl";

    public static final String PARAM_OBJECT_PARAMS = "objectParams";

    private static Logger logger = LoggerFactory
            .getLogger(AbstractAppReaderDescriptor.class);

    /**
     * Wraps the setting-service group parameter and supplies the service id used to fetch settings
     * and the service name passed to buildAppSource.
     */
    protected SettingServiceParameter settingServiceParameter;

    /**
     * Being non-null marks initializeSettingService as done, so the three settings fields are
     * filled together once.
     */
    protected SettingsService settingsService;

    /**
     * Proxy backed by settingsService; InnerDataSourceContext hands it out whenever the app source
     * asks for HttpProxyService.
     */
    protected SettingsServiceHttpProxyService httpProxyService;

    /**
     * Cached source shared by every lookup method; null until first needed and again after
     * innerDestroy.
     */
    protected AbstractAppSource appSource;

    /**
     * URL of the selected data object; stays null until readParameters runs, which makes
     * compileCsmOfOutputPort return null.
     */
    protected String objectUrl;

    /**
     * Parameter name to operand, evaluated by buildParamMap; starts empty, so before
     * readParameters the preview gets an empty parameter map.
     */
    protected Map<String, Operand> operandParamMap = new HashMap<String, Operand>();

    public AbstractAppReaderDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent,
            CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractAppReaderDescriptor(String id,
            FlowNode parent,
            FlowContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    /**
     * Requires flowContext to be a CompilationContext, since it is cast without a check; the early
     * return keeps repeated calls from rebuilding the proxy.
     */
    protected void initializeSettingService()
    {
        if (settingsService != null) {
            return;
        }
        GroupParameter groupParameter = (GroupParameter) parameters
                .checkAndGetParameter(SengeeOperatorConstants.PARAM_SETTING_SERVICE);
        settingServiceParameter = new SettingServiceParameter(groupParameter);

        CompilationContext compilationContext = (CompilationContext) flowContext;
        settingsService = (SettingsService) compilationContext
                .lookupService(SettingsService.class);
        httpProxyService = new SettingsServiceHttpProxyService(settingsService);
    }

    /**
     * Fetches the settings from the service on every call, without caching, and strips tab
     * parameters so only data-source values reach buildAppSource.
     */
    public GroupParameter getDataSourceParameters()
    {
        initializeSettingService();
        GroupParameter groupParameter = settingsService
                .getSettings(settingServiceParameter.getServiceId());
        OpParameterHelper.stripOffTabParameter(groupParameter);
        return groupParameter;
    }

    /**
     * Builds the source once; initializeSettingService runs inside getDataSourceParameters, so
     * settingServiceParameter is set before its service name is read here.
     */
    protected void initializeAppSource()
    {
        if (appSource != null) {
            return;
        }
        GroupParameter groupParameter = getDataSourceParameters();
        appSource = buildAppSource(
                settingServiceParameter.getServiceName(),
                groupParameter,
                new InnerDataSourceContext((CompilationContext) flowContext));
    }

    /**
     * Subclass hook that turns the named service's settings into a concrete source; the context
     * given lets that source look up services, with HttpProxyService redirected to the settings
     * proxy.
     */
    protected abstract AbstractAppSource buildAppSource(
            String serviceName,
            GroupParameter groupParameter,
            DataSourceContext context);

    /**
     * The finally block clears appSource even when close throws, so a failed close still leaves
     * the next lookup to build a fresh source.
     */
    protected void innerDestroy()
    {
        if (appSource != null) {
            try {
                appSource.close();
            }
            catch (IOException e) {
                throw new OperationRuntimeException(e);
            }
            finally {
                appSource = null;
            }
        }
    }

    /**
     * Uses getParameter rather than checkAndGetParameter, so a missing URL stays null here and is
     * reported later by validateParameters.
     */
    protected void readParameters()
    {
        GroupParameter dataObjectParam = (GroupParameter) parameters
                .getParameter(PARAM_DATA_OBJECT);
        objectUrl = dataObjectParam
                .getParameterValue(PARAM_OBJECT_URL);

        GroupParameter objectParams = (GroupParameter) parameters
                .getParameter(PARAM_OBJECT_PARAMS);
        operandParamMap = readObjectParams(objectParams);
    }

    /**
     * Operands are checked against the column types of the "ctxIn" port, so an operand may refer
     * to any column arriving on that port.
     */
    protected Map<String, Operand> readObjectParams(
            GroupParameter groupParameter)
    {
        Map<String, DataType> columnSetTypes = getColumnSetTypes();
        return OpParameterHelper.readAndCheckOperandParameter(groupParameter,
                                                              columnSetTypes,
                                                              null);
    }

    /**
     * Returns an empty map when "ctxIn" has no metadata; with duplicate column names the last
     * column's type wins, because HashMap.put replaces the earlier entry.
     */
    protected Map<String, DataType> getColumnSetTypes()
    {
        ColumnSetMetadata columnSetMetadata = getPortColumnSetMetadata("ctxIn");
        Map<String, DataType> columnSetTypes = new HashMap<String, DataType>();
        if (columnSetMetadata != null) {
            for (ColumnMetadata columnMetadata : columnSetMetadata
                    .getColumns()) {
                columnSetTypes.put(columnMetadata.getName(),
                                   columnMetadata.getType());
            }
        }
        return columnSetTypes;
    }

    /**
     * Returning null when no URL is chosen leaves the output port without declared columns instead
     * of failing; an IOException becomes message 00000040 naming the URL and source.
     */
    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort)
    {
        if (objectUrl == null) {
            return null;
        }
        initializeAppSource();
        try {
            DataServiceObject dataObject = (DataServiceObject) appSource
                    .getDataObject(objectUrl);
            return dataObject.getColumnSetMetadata(getSchema(objectUrl));
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000040.msg",
                            alias,
                            new Object[] {objectUrl, appSource.getName()}));
        }
    }

    /**
     * Compiles and validates before touching the source, so an empty objectUrl fails with 00000002
     * first; the port name is only checked for existence, and every existing port gets the same
     * data object's metadata.
     */
    @Override
    public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName)
    {
        compileColumnSetMetadata();
        validateParameters();
        initializeAppSource();
        FlowPort port = getPortByName(portName);
        if (port == null) {
            throw new NullPointerException(String.format(
                    "There is no port named '%s'",
                    portName));
        }
        try {
            DataServiceObject dataObject = (DataServiceObject) appSource
                    .getDataObject(objectUrl);
            return dataObject.getColumnSetMetadata(getSchema(objectUrl));
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000040.msg",
                            alias,
                            new Object[] {objectUrl, appSource.getName()}));
        }
    }

    /**
     * Default gives no schema for any URL; subclasses may override to pass one per object to
     * getColumnSetMetadata.
     */
    protected String getSchema(String objectUrl)
    {
        return null;
    }

    /**
     * Null and empty URLs are both rejected with message 00000002.
     */
    protected void validateParameters()
    {
        if (objectUrl == null || objectUrl.isEmpty()) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000002.msg", alias, new Object[] {}));
        }
    }

    @Override
    public boolean hugeAmountOfChildren()
    {
        return false;
    }

    /**
     * Three cases: an empty URL lists the source root's children, a directory URL lists its
     * children, and any other object comes back as a one-entry list of itself; namePattern and the
     * page only filter the two child listings.
     */
    @Override
    public List<DataObjectEntry> listDataObjects(String objectUrl,
            String namePattern,
            PageMetadata pageMetadata)
    {
        initializeAppSource();
        DataPage dataPage = toDataPage(pageMetadata);
        try {
            if (objectUrl == null || objectUrl.isEmpty()) {
                return toDataObjectEntries(appSource.getChildren(namePattern,
                                                                 dataPage));
            }
            DataObject dataObject = appSource.getDataObject(objectUrl);
            // An unknown URL is reported as 00000101 instead of causing a NullPointerException on
            // the type check.
            if (dataObject == null) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("00000101.msg",
                                                            alias,
                                                            new Object[] {objectUrl}));
            }
            if (dataObject.getType() == DataObjectType.DIRECTORY) {
                return toDataObjectEntries(dataObject.getChildren(namePattern,
                                                                  dataPage));
            }

            List<DataObject> dataObjects = new LinkedList<DataObject>();
            dataObjects.add(dataObject);
            return toDataObjectEntries(dataObjects);
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000040.msg",
                            alias,
                            new Object[] {objectUrl, appSource.getName()}), e);
        }
    }

    /**
     * A null page passes through as null, leaving paging to the source; page 2 with size 50
     * becomes DataPage(2, 50).
     */
    protected DataPage toDataPage(PageMetadata pageMetadata)
    {
        if (pageMetadata == null) {
            return null;
        }
        return new DataPage(pageMetadata.getPageNo(),
                pageMetadata.getPageSize());
    }

    /**
     * Keeps input order, marking an entry as a directory exactly when its type is DIRECTORY.
     */
    protected List<DataObjectEntry> toDataObjectEntries(
            List<DataObject> dataObjects)
    {
        List<DataObjectEntry> dataObjectEntries = new LinkedList<DataObjectEntry>();
        for (DataObject dataObject : dataObjects) {
            DataObjectEntry doe = new DataObjectEntry(dataObject.getAlias(),
                    dataObject.getType() == DataObjectType.DIRECTORY,
                    dataObject.getUrl());
            dataObjectEntries.add(doe);
        }
        return dataObjectEntries;
    }

    /**
     * The broad catch also wraps the 00000101 not-found exception thrown inside the try, so
     * callers always see 00000040 with the original as cause; appSource is checked for null
     * because initializeAppSource itself may have failed.
     */
    @Override
    public ParameterProfile getDataObjectParameters(String objectUrl)
    {
        try {
            initializeAppSource();
            DataServiceObject dataObject = (DataServiceObject) appSource
                    .getDataObject(objectUrl);
            if (dataObject == null) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("00000101.msg",
                                                            alias,
                                                            new Object[] {objectUrl}));
            }
            ParameterProfile parameterProfile = new ParameterProfile();
            GroupParameter parameter = dataObject.getParameters();
            // A profile built from an object with no parameters and no compox descriptors carries
            // neither value.
            if (parameter != null) {
                parameterProfile.setParameter(ParameterUtils.toXmlString(
                        parameter.getParameters()));
            }
            List<CompoxDescriptor> compoxDescriptors = dataObject
                    .getCompoxDescriptors();
            // The descriptors are exported to an XML element and stored as text only when the list
            // is non-empty.
            if (compoxDescriptors != null && compoxDescriptors.size() > 0) {
                CompoxesFormater compoxesFormater = new CompoxesFormater();
                compoxesFormater.setCompoxDescriptors(compoxDescriptors);
                Element element = compoxesFormater.exportObjectToElement(null);
                parameterProfile.setCompoxDescriptors(element.asXML());
            }
            return parameterProfile;
        }
        catch (Exception e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000040.msg",
                            alias,
                            new Object[] {objectUrl, appSource == null ? null : appSource.getName()}), e);
        }
    }

    /**
     * Works on the URL argument rather than objectUrl and skips validateParameters, so it can
     * inspect any object before one is selected.
     */
    @Override
    public ColumnSetMetadata getDataObjectColumnSetMetadata(String objectUrl)
    {
        initializeAppSource();
        try {
            DataServiceObject dataObject = (DataServiceObject) appSource
                    .getDataObject(objectUrl);
            return dataObject.getColumnSetMetadata(getSchema(objectUrl));
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000040.msg",
                            alias,
                            new Object[] {objectUrl, appSource.getName()}));
        }
    }

    /**
     * Always reads the first page; a size below 1, such as 0 or -5, is replaced by
     * GoodeeOpConstants.DEFAULT_MAX_SIZE, while 20 fetches the first 20 rows.
     */
    @Override
    public PlRowSet previewDataObject(int size)
    {
        compileColumnSetMetadata();
        validateParameters();
        initializeAppSource();
        try {
            DataServiceObject dataObject = (DataServiceObject) appSource
                    .getDataObject(objectUrl);
            Map<String, Object> paramMap = buildParamMap();
            if (size < 1) {
                size = GoodeeOpConstants.DEFAULT_MAX_SIZE;
            }
            DataPage dataPage = new DataPage(1, size);
            return (PlRowSet) dataObject.getData(paramMap, dataPage);
        }
        catch (IOException e) {
            throw new OperationRuntimeException(OperatorsI18nMessageResource
                    .format("00000040.msg",
                            alias,
                            new Object[] {objectUrl, appSource.getName()}));
        }
    }

    /**
     * Operands are evaluated against an entity map of the parameters' default values. For example,
     * an operand that reads a parameter whose default is 10 yields 10 under that operand's name.
     */
    protected Map<String, Object> buildParamMap()
    {
        GroupParameter objectParams = (GroupParameter) parameters
                .getParameter(AbstractAppReaderDescriptor.PARAM_OBJECT_PARAMS);
        Map<String, Object> defaultValues = OpParameterHelper
                .readOperandParameterDefaultValues(objectParams);
        EntityMap entityMap = new EntityMapImpl(defaultValues);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (Map.Entry<String, Operand> operandParamEntry : operandParamMap
                .entrySet()) {
            paramMap.put(operandParamEntry.getKey(),
                         operandParamEntry.getValue().operate(entityMap));
        }
        return paramMap;
    }

    /**
     * OUTPUT gets null; every other IOType gets one INPUT entry of media type DATAOBJECT whose
     * entity type comes from the subclass.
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
        ioEntityType.setMediaType(MediaType.DATAOBJECT);
        ioEntityType.setEntityType(getEntityType());
        ioEntityTypes.add(ioEntityType);
        return ioEntityTypes;
    }

    protected abstract String getEntityType();

    /**
     * Returns a fresh single-element list containing "*".
     */
    @Override
    public List<String> getEntityTypes()
    {
        List<String> entityTypes = new LinkedList<String>();
        entityTypes.add("*");
        return entityTypes;
    }

    /**
     * Non-static, so it reads the outer httpProxyService when called; that field is set by
     * initializeSettingService before initializeAppSource creates this context.
     */
    protected class InnerDataSourceContext implements DataSourceContext
    {
        protected CompilationContext compilationContext;

        public InnerDataSourceContext(CompilationContext compilationContext)
        {
            this.compilationContext = compilationContext;
        }

        @Override
        public Object lookupService(Class<?> aClass)
        {
            // Compares classes by identity, so only a request for exactly HttpProxyService is
            // redirected; requests for any other class, subtypes included, go to the compilation
            // context.
            if (aClass == HttpProxyService.class) {
                return httpProxyService;
            }
            return compilationContext.lookupService(aClass);
        }

        @Override
        public Object lookupNamedService(String s)
        {
            return compilationContext.lookupNamedService(s);
        }
    }
}
