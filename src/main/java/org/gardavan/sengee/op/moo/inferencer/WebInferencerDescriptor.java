/*
 * Abstract web inferencer descriptor that declares agent-context and tools-context port schemas
 * and validates inferencer parameters. Ports typed "/agentContext…" and "/toolsContext…" get their
 * matching schemas, and compiled output ports always carry the agent-context schema.
 * validateParameters runs the parent's checks, then confirms that ctxUsingMode names an
 * AppContextUsingMode constant. readLLMAppContextId is a separate helper that subclasses call to
 * fetch a required template id; validateParameters does not call it.
 */
package org.gardavan.sengee.op.moo.inferencer;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebInferencerDescriptor
        extends
        AbstractMooWebDescriptor {

    public static final String BS_TEXT_INFERENCER_INPUT = "inferencer.input";
    public static final String BS_TEXT_INFERENCER_OUTPUT = "inferencer.output";
    public static final String BS_TEXT_INFERENCER_TOTAL = "inferencer.total";

    /**
     * Parameter keys read by name from this.parameters; only ctxUsingMode is read inside this
     * class.
     */
    public static final String PARAM_CONTEXT_USING_MODE = "ctxUsingMode";

    public static final String PARAM_FUNCTION_CALLING_PATTERN = "actionPattern";

    public static final String PARAM_FUNCTION_PARSE_PATTERN = "actionParsePattern";

    /**
     * Default text for a function call, with @{toolName} and @{parameters} as placeholders. It is
     * not used in this class.
     */
    public static final String DEFAULT_FUNCTION_CALLING_PATTERN = "Action: @{toolName} \nAction Input: @{parameters}";

    /**
     * Default regular expression with two capture groups: the first holds the text after "Action:
     * " and before " \n", the second holds the text after "Action Input:". It is not used in this
     * class.
     */
    public static final String DEFAULT_FUNCTION_PARSE_PATTERN = ".*Action: (.*) \nAction Input:(.*)";

    public WebInferencerDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebInferencerDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/agentContext")) {
            return MooColumnSetMetadataLibrary.createAgentContextMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/toolsContext")) {
            return MooColumnSetMetadataLibrary.createToolsContextMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        // Returns the same schema that "/agentContext" ports declare, for every output port.
        return MooColumnSetMetadataLibrary.createAgentContextMetadata();
    }

    protected String readLLMAppContextId() {
        // The cast assumes "appTemplate" is configured as a group parameter holding a "templateId"
        // entry.
        GroupParameter promptTemplate = (GroupParameter) this.parameters
                .getParameter("appTemplate");
        String contextId = promptTemplate.getParameterValue("templateId", "");
        // The default "" means a missing id and an explicitly empty id both end up here. This path
        // throws IllegalArgumentException with message 00000002, not OperationRuntimeException.
        if (contextId.isEmpty()) {
            throw new IllegalArgumentException(
                    OperatorsI18nMessageResource.format("00000002.msg",
                            this.alias, new Object[] { "templateId" }));
        }
        return contextId;
    }

    protected void readRoleContextUsingMode() {
        // Absent values default to "OVERWRITE", which always passes.
        String v = this.parameters.getParameterValue(
                WebInferencerDescriptor.PARAM_CONTEXT_USING_MODE,
                AppContextUsingMode.OVERWRITE.name());
        try {
            // The result is discarded, so the call only checks the value. valueOf is
            // case-sensitive: "APPEND" passes and "append" fails.
            AppContextUsingMode.valueOf(v);
        }
        catch (Throwable t) {
            // Any failure from valueOf is replaced with an exception carrying the localized
            // message that names ctxUsingMode.
            throw new IllegalArgumentException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] {
                                    WebInferencerDescriptor.PARAM_CONTEXT_USING_MODE }));
        }
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        readRoleContextUsingMode();
    }
}
