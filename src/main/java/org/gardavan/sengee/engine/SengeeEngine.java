/*
 * Builds a tree of operator descriptors from flow node metadata and answers design-time questions
 * about it, such as port column-set metadata, whether two ports may be connected, the graph's
 * boundary metadata and configuration-support lookups. The constructor builds the root descriptor,
 * then walks its descendants recursively to collect qualified supporter names and an
 * id-to-descriptor map. Most queries first call compileColumnSetMetadata on the root so that port
 * metadata reflects the current graph. Several methods set the thread context class loader to a
 * descriptor's own loader and restore it in a finally block. initialize and destroy toggle a flag
 * under the instance lock.
 */
package org.gardavan.sengee.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.flowx.exception.FlowxException;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.flowx.util.FlowxUtils;
import org.gardavan.sengee.SengeeFlowScope;
import org.gardavan.sengee.domain.core.GeeColumnSetMetadata;
import org.gardavan.sengee.domain.core.GeeIOStyle;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.IOStyleHelper;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.opd.CsBrowse;
import org.gardavan.sengee.opd.CsBrowseAsBinary;
import org.gardavan.sengee.opd.CsBrowseAsString;
import org.gardavan.sengee.opd.CsBrowseAsText;
import org.gardavan.sengee.opd.CsDBParseColumnSetMetadata;
import org.gardavan.sengee.opd.CsDBPreview;
import org.gardavan.sengee.opd.CsDBPreviewByDsl;
import org.gardavan.sengee.opd.CsDBPreviewBySql;
import org.gardavan.sengee.opd.CsDBReadAsText;
import org.gardavan.sengee.opd.CsDBReadAsTextBySql;
import org.gardavan.sengee.opd.CsEstimatorModelFeatureNames;
import org.gardavan.sengee.opd.CsGetColumnSetMetadata;
import org.gardavan.sengee.opd.CsGetData;
import org.gardavan.sengee.opd.CsGetDataObjectColumnSetMetadata;
import org.gardavan.sengee.opd.CsGetDataObjectParameters;
import org.gardavan.sengee.opd.CsGetDependencies;
import org.gardavan.sengee.opd.CsGetPageCount;
import org.gardavan.sengee.opd.CsGetScript;
import org.gardavan.sengee.opd.CsHugeAmountOfChildren;
import org.gardavan.sengee.opd.CsIsDirectory;
import org.gardavan.sengee.opd.CsListCatalogs;
import org.gardavan.sengee.opd.CsListDataObjects;
import org.gardavan.sengee.opd.CsListFiles;
import org.gardavan.sengee.opd.CsListInputSteamNames;
import org.gardavan.sengee.opd.CsListInputSteamNamesByOpId;
import org.gardavan.sengee.opd.CsListSchemas;
import org.gardavan.sengee.opd.CsListTables;
import org.gardavan.sengee.opd.CsPageListInputSteamNames;
import org.gardavan.sengee.opd.CsParseColumnSetMetadata;
import org.gardavan.sengee.opd.CsPreview;
import org.gardavan.sengee.opd.CsPreviewDataObject;
import org.gardavan.sengee.opd.CsReadAsBinary;
import org.gardavan.sengee.opd.CsReadAsString;
import org.gardavan.sengee.opd.CsReadAsText;
import org.gardavan.sengee.opd.CsReadPageAsImage;
import org.gardavan.sengee.opd.CsReadPageAsText;
import org.gardavan.sengee.opd.CsTestConnection;
import org.gardavan.sengee.opd.CsTransformerModelFeatureNames;
import org.gardavan.sengee.opd.CsTransformerModelOutputColumns;
import org.gardavan.sengee.opd.MethodConfigSupporter;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.gardavan.sengee.service.ProcessDefinitionService;
import org.gardavan.sengee.service.impl.SengeeCompilationContext;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;

public class SengeeEngine implements ProcessDefinitionService {
    /**
     * Registry shared by every engine, keyed by each supporter's getName(); getSupportInfo checks
     * it before falling back to the operator itself.
     */
    protected static Map<String, MethodConfigSupporter> methodConfSupporters = new HashMap<String, MethodConfigSupporter>();

    static {
        MethodConfigSupporter mcs = new CsListInputSteamNames();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsReadAsBinary();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsReadAsString();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsReadAsText();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsListInputSteamNamesByOpId();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsPreview();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsParseColumnSetMetadata();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsListFiles();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsIsDirectory();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsBrowse();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsBrowseAsText();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsBrowseAsBinary();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsBrowseAsString();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsTestConnection();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsDBParseColumnSetMetadata();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsDBReadAsText();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsDBReadAsTextBySql();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsDBPreview();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsDBPreviewBySql();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsDBPreviewByDsl();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsListSchemas();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsListTables();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetColumnSetMetadata();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsEstimatorModelFeatureNames();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsTransformerModelFeatureNames();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsTransformerModelOutputColumns();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsListDataObjects();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetDataObjectParameters();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetDataObjectColumnSetMetadata();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsPreviewDataObject();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsHugeAmountOfChildren();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsListCatalogs();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsPageListInputSteamNames();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetPageCount();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsReadPageAsImage();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsReadPageAsText();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetData();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetScript();
        methodConfSupporters.put(mcs.getName(), mcs);

        mcs = new CsGetDependencies();
        methodConfSupporters.put(mcs.getName(), mcs);
    }

    /**
     * Every descendant's supporters, each stored as the walked parent's simple class name, a dot
     * and the supporter name; duplicates collapse in the set.
     */
    protected Set<String> configSupporters = new HashSet<String>();
    /**
     * Root of the descriptor tree built in the constructor; every lookup and compilation starts
     * here.
     */
    protected OperatorDescriptor rootDescriptor;
    /**
     * Each descendant descriptor keyed by its id, filled depth-first; the root itself is not
     * added, and a repeated id keeps the last one visited.
     */
    protected Map<String, OperatorDescriptor> operatorDescriptorMap = new HashMap<String, OperatorDescriptor>();
    /**
     * Owns the closeables that destroy releases; assigned only after both tree walks succeed.
     */
    protected SengeeCompilationContext sengeeCompilationContext;
    /**
     * Set by initialize and cleared by destroy, so each call acts only once per cycle.
     */
    protected boolean initialized = false;

    /**
     * Checks three collaborators, builds the root with the compilation context and the scopes from
     * calcFlowScopes, then indexes the tree. The compilation context is not null-checked here. A
     * FlowxException from the builder is rethrown as the unchecked SengeeRuntimeException.
     */
    public SengeeEngine(FlowNodeMetadata flowNodeMetadata,
                        FlowNodeBuilder flowNodeBuilder,
                        SengeeCompilationContext sengeeCompilationContext,
                        SengeeFlowScope sengeeFlowScope) {
        Validate.notNull(flowNodeMetadata, "flowNodeMetadata is null!");
        Validate.notNull(flowNodeBuilder, "flowNodeBuilder is null!");
        Validate.notNull(sengeeFlowScope, "sengeeFlowScope is null!");

        try {
            // The builder's result must be an OperatorDescriptor, or this cast throws.
            this.rootDescriptor = (OperatorDescriptor) flowNodeBuilder.buildFlowNode(flowNodeMetadata, null,
                    sengeeCompilationContext, calcFlowScopes(sengeeFlowScope));

            initializeConfigSupporters(rootDescriptor);
            initializeOperatorDescriptorMap(rootDescriptor);
            this.sengeeCompilationContext = sengeeCompilationContext;
        } catch (FlowxException e) {
            throw new SengeeRuntimeException("Build engine failed!", e);
        }
    }

    /**
     * DEFINITION yields a two-element array of its scope string followed by null; any other scope
     * yields a single null element, so its string is never passed to the builder.
     */
    protected String[] calcFlowScopes(SengeeFlowScope sengeeFlowScope) {
        if (sengeeFlowScope == SengeeFlowScope.DEFINITION) {
            return new String[]{sengeeFlowScope.getScope(), null};
        }

        return new String[]{null};
    }

    /**
     * Initializes the root, then compiles column-set metadata and validates unless the graph has
     * an inner input connection. With children present, these steps run with the first child's
     * class loader as context loader, restored afterwards; the child is taken from the set's
     * iterator, so which one is used follows the set's order. With no children the same steps run
     * on the current loader. This initialize call does not set the initialized flag.
     */
    public void validate() {
        Set<FlowNode> flowNodes = rootDescriptor.getChildren();
        if (flowNodes.size() > 0) {
            OperatorDescriptor operatorDescriptor = (OperatorDescriptor) flowNodes.iterator().next();
            ClassLoader ctxClassLoader = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(operatorDescriptor.getClass().getClassLoader());
                rootDescriptor.initialize();
                // An inner input connection ends validation early, skipping both metadata
                // compilation and validate.
                if (FlowxUtils.hasInnerInputConnection(rootDescriptor))
                    return;
                rootDescriptor.compileColumnSetMetadata();
                rootDescriptor.validate();
            } finally {
                Thread.currentThread().setContextClassLoader(ctxClassLoader);
            }
            return;
        }
        rootDescriptor.initialize();
        if (FlowxUtils.hasInnerInputConnection(rootDescriptor))
            return;
        rootDescriptor.compileColumnSetMetadata();
        rootDescriptor.validate();
    }

    /**
     * Records each child's supporters prefixed with the simple class name of the parent being
     * walked, not the child's own class. Example: a child of a descriptor of class Foo reporting
     * supporter bar adds Foo.bar. getSupportInfo later strips this prefix again.
     */
    protected void initializeConfigSupporters(OperatorDescriptor operatorDescriptor) {
        for (FlowNode child : operatorDescriptor.getChildren()) {
            OperatorDescriptor childOperatorDescriptor = (OperatorDescriptor) child;
            Set<String> configSupporters = childOperatorDescriptor.listConfigSupporters();
            String clazzName = operatorDescriptor.getClass().getSimpleName();
            for (String name : configSupporters) {
                this.configSupporters.add(String.format("%s.%s", clazzName, name));
            }
            // Only children with their own children are descended into; leaves have already
            // contributed their names in the loop above.
            if (childOperatorDescriptor.getChildren().size() > 0) {
                initializeConfigSupporters(childOperatorDescriptor);
            }
        }
    }

    protected void initializeOperatorDescriptorMap(OperatorDescriptor operatorDescriptor) {
        for (FlowNode child : operatorDescriptor.getChildren()) {
            OperatorDescriptor childOperatorDescriptor = (OperatorDescriptor) child;
            operatorDescriptorMap.put(childOperatorDescriptor.getId(), childOperatorDescriptor);

            if (childOperatorDescriptor.getChildren().size() > 0) {
                initializeOperatorDescriptorMap(childOperatorDescriptor);
            }
        }
    }

    /**
     * Runs the root's initialize only while the flag is clear; the lock keeps concurrent callers
     * from both initializing.
     */
    public synchronized void initialize() {
        if (!this.initialized) {
            rootDescriptor.initialize();
            this.initialized = true;
        }
    }

    /**
     * Acts only after initialize: tears down the descriptor tree, then releases the compilation
     * context's closeables, then clears the flag so initialize can run again.
     */
    public synchronized void destroy() {
        if (this.initialized) {
            rootDescriptor.destroy();
            this.sengeeCompilationContext.destroyCloseables();
            this.initialized = false;
        }
    }

    /**
     * Recompiles on every call, then reads the compiled metadata for the named port from the tree.
     */
    @Override
    public ColumnSetMetadata getPortColumnSetMetadata(String operatorId, String portName) {
        rootDescriptor.compileColumnSetMetadata();
        return ProcessGraphHelper.extractColumnSetMetadata(rootDescriptor, operatorId, portName);
    }

    /**
     * Unlike the compiled variant, this reads declared metadata without recompiling first.
     */
    @Override
    public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String operatorId, String portName) {
        return ProcessGraphHelper.extractDeclaredColumnSetMetadata(rootDescriptor, operatorId, portName);
    }

    /**
     * Compiles metadata, then compares the source port's compiled metadata with the target port's
     * declared metadata. Both operator ids are resolved from the root and cast to
     * OperatorDescriptor; SengeeColumnSetMetadataUtils.isConnectable makes the decision from the
     * ports and metadata.
     */
    @Override
    public boolean isConnectable(String fromOpId, String fromPortId, String toOpId, String toPortId) {
        rootDescriptor.compileColumnSetMetadata();

        OperatorDescriptor fromNode = (OperatorDescriptor) FlowxUtils
                .findNodeById(rootDescriptor, fromOpId);
        OperatorDescriptor toNode = (OperatorDescriptor) FlowxUtils
                .findNodeById(rootDescriptor, toOpId);
        FlowPort fromPort = fromNode.getPortByName(fromPortId);
        FlowPort toPort = toNode.getPortByName(toPortId);
        ColumnSetMetadata fromColumnSetMetadata = fromNode.getPortColumnSetMetadata(fromPortId);
        ColumnSetMetadata toColumnSetMetadata = toNode.getPortDeclaredColumnSetMetadata(toPortId);

        return SengeeColumnSetMetadataUtils.isConnectable(fromPort, fromColumnSetMetadata, toPort, toColumnSetMetadata);
    }

    @Override
    public Set<GeeIOStyle> extractOutputTypes() {
        return IOStyleHelper.extractOutputTypes(rootDescriptor);
    }

    /**
     * For each root input port that has a connection into the graph, records the declared metadata
     * of the port that connection reaches, serialized to a string and labelled with the root
     * port's name. Ports without connections are omitted. Compilation runs at most once, and only
     * if some port is connected.
     */
    @Override
    public Set<GeeColumnSetMetadata> extractInputColumnSetMetadatas() {
        boolean compiled = false;
        Set<GeeColumnSetMetadata> inportColumnSetMetadata = new HashSet<GeeColumnSetMetadata>();

        for (FlowPort flowPort : rootDescriptor.getInputPorts()) {
            if (flowPort.getToConnections().size() > 0) {
                if (!compiled) {
                    rootDescriptor.compileColumnSetMetadata();
                    compiled = true;
                }

                // Only the first connection from the set's iterator is read; its destination port
                // identifies the inner operator and port whose declared metadata is used.
                FlowConnection flowConnection = (FlowConnection) flowPort.getToConnections().iterator().next();
                FlowPort toPort = flowConnection.getDestinationPort();
                ColumnSetMetadata columnSetMetadata = ProcessGraphHelper.extractDeclaredColumnSetMetadata(rootDescriptor,
                        toPort.getOwner().getId(), toPort.getName());
                GeeColumnSetMetadata geeColumnSetMetadata = new GeeColumnSetMetadata();
                geeColumnSetMetadata.setPortName(flowPort.getName());
                geeColumnSetMetadata.setColumnSetMetadata(ColumnSetMetadataUtils.toString(columnSetMetadata));
                inportColumnSetMetadata.add(geeColumnSetMetadata);
            }
        }

        return inportColumnSetMetadata;
    }


    /**
     * Mirrors the input case for root output ports, but reads the compiled metadata of the first
     * connection's source port for each connected output. Runs with the root descriptor's class
     * loader as context loader, which the finally block restores even if compilation throws.
     */
    @Override
    public Set<GeeColumnSetMetadata> extractOutputColumnSetMetadatas() {
        boolean compiled = false;
        Set<GeeColumnSetMetadata> outportColumnSetMetadata = new HashSet<GeeColumnSetMetadata>();

        ClassLoader ctxClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(rootDescriptor.getClass().getClassLoader());

            for (FlowPort flowPort : rootDescriptor.getOutputPorts()) {
                if (flowPort.getFromConnections().size() > 0) {
                    if (!compiled) {
                        rootDescriptor.compileColumnSetMetadata();
                        compiled = true;
                    }

                    FlowConnection flowConnection = (FlowConnection) flowPort.getFromConnections().iterator().next();
                    FlowPort fromPort = flowConnection.getSourcePort();
                    ColumnSetMetadata columnSetMetadata = ProcessGraphHelper.extractColumnSetMetadata(rootDescriptor,
                            fromPort.getOwner().getId(), fromPort.getName());
                    GeeColumnSetMetadata geeColumnSetMetadata = new GeeColumnSetMetadata();
                    geeColumnSetMetadata.setPortName(flowPort.getName());
                    geeColumnSetMetadata.setColumnSetMetadata(ColumnSetMetadataUtils.toString(columnSetMetadata));
                    outportColumnSetMetadata.add(geeColumnSetMetadata);
                }
            }

        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassLoader);
        }

        return outportColumnSetMetadata;
    }


    /**
     * Returns the engine's own set, not a copy, so a caller's changes affect later calls.
     */
    @Override
    public Set<String> listAllConfigSupporters() {
        return this.configSupporters;
    }

    /**
     * Translates escapes in params, resolves the operator by id and, with its class loader as
     * context loader, looks the supporter name up in the shared registry. A registered supporter
     * answers using the descriptor; otherwise everything up to and including the first dot is
     * dropped and the operator answers itself. Example: Foo.bar is not registered, so the operator
     * receives bar, reversing the prefix added by initializeConfigSupporters.
     */
    @Override
    public String getSupportInfo(String operatorId,
                                 String supporter, String params) {
        params = translateEscapes(params);
        OperatorDescriptor operatorDescriptor = (OperatorDescriptor) FlowxUtils.findNodeById(rootDescriptor, operatorId);
        ClassLoader ctxClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(operatorDescriptor.getClass().getClassLoader());
            MethodConfigSupporter configSupporter = methodConfSupporters.get(supporter);
            if (configSupporter == null) {
                int inx = supporter.indexOf(".");
                if (inx != -1) {
                    supporter = supporter.substring(inx + 1);
                }
                return operatorDescriptor.getSupportInfo(supporter, params);
            } else {
                return configSupporter.getSupportInfo(operatorDescriptor, params);
            }
        } finally {
            Thread.currentThread().setContextClassLoader(ctxClassLoader);
        }
    }

    /**
     * Trims params and replaces the literal two-character sequences backslash-t, backslash-r and
     * backslash-n with tab, carriage return and newline; backslash-b becomes a space. Null is
     * returned unchanged and a blank string comes back empty. Replacement order matters only when
     * sequences overlap, since each pass scans the result of the previous one.
     */
    protected String translateEscapes(String params) {
        if (params != null) {
            params = params.trim();
            if (!params.isEmpty()) {
                params = params.replace("\\b", " ");
                params = params.replace("\\t", "\t");
                params = params.replace("\\r", "\r");
                params = params.replace("\\n", "\n");
            }
        }

        return params;
    }

    /**
     * Uses the root's getChildById rather than operatorDescriptorMap or FlowxUtils.findNodeById,
     * which the other lookups use.
     */
    public OperatorDescriptor getOperatorDescriptor(String operatorId) {
        OperatorDescriptor operatorDescriptor = (OperatorDescriptor) rootDescriptor.getChildById(operatorId);

        return operatorDescriptor;
    }

    public SengeeCompilationContext getSengeeCompilationContext() {
        return sengeeCompilationContext;
    }
}
