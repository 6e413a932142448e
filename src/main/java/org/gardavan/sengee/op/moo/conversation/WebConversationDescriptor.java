/*
 * Describes web-backed conversation operators. Text generation ports and output ports get the text
 * generation output layout. After the inherited checks, validation requires a non-empty
 * application template id and bounds temperature, repetition_penalty and max_time. The template id
 * lookup performs its own emptiness check and also returns the id to its caller.
 */
package org.gardavan.sengee.op.moo.conversation;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebConversationDescriptor extends AbstractMooWebDescriptor {
    public final static String BS_TEXT_CONVERSATION_INPUT = "conversation.input";

    public final static String BS_TEXT_CONVERSATION_OUTPUT = "conversation.output";

    public final static String BS_TEXT_CONVERSATION_TOTAL = "conversation.total";

    public final static String PARAM_ROLE_SYSTEM_PROMPT = "systemPrompt";

    public static final String DEFAULT_ROLE_SYSTEM_PROMPT = "You are a helpful assistant.";

    public WebConversationDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebConversationDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/textGen")) {
            return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
    }

    /**
     * Reads templateId from the appTemplate group parameter, defaulting to an empty string; an
     * empty id throws IllegalArgumentException rather than the operation error used by the other
     * checks. The cast requires appTemplate to be a group parameter.
     */
    protected String readLLMAppContextId() {
        GroupParameter promptTemplate = (GroupParameter) (parameters
                .getParameter("appTemplate"));
        String contextId = promptTemplate.getParameterValue("templateId",
                "");
        if (contextId.isEmpty()) {
            throw new IllegalArgumentException(
                    OperatorsI18nMessageResource.format("00000002.msg", alias,
                            new Object[]{"templateId"}));
        }
        return contextId;
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // Called here only for its check; the returned id is discarded, so a missing template id
        // fails validation before any numeric bound is read.
        readLLMAppContextId();
        // temperature repetition_penalty
        float fv = parameters.getParameterValueAsFloat("temperature", 1.0F);
        // Strictly between 0 and 100: 0 fails, while 0.7 or the default 1.0 pass.
        if (!(fv > 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"temperature"}));
        }
        fv = parameters.getParameterValueAsFloat("repetition_penalty",
                0.0F);
        // Half-open range: 0, the default, passes and 100 fails.
        if (!(fv >= 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"repetition_penalty"}));
        }
        fv = parameters.getParameterValueAsFloat("max_time", 0.0F);
        // max_time may be 0, its default, or anything just under 120, so 119.5 passes and 120
        // fails.
        if (!(fv >= 0 && fv < 120)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[]{"max_time"}));
        }
    }
}
