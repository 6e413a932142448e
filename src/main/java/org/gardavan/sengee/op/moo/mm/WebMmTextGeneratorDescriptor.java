/*
 * Abstract web descriptor for multimodal text generation that resolves port schemas by data-type
 * prefix and bounds its generation parameters. Ports typed "/multiModal…", "/prompt…" and
 * "/dataStream…" get the multimodal output, prompt and data-stream schemas, and anything else goes
 * to AbstractMooWebDescriptor. Compiled output ports carry the text-generation output schema.
 * validateParameters runs the parent's checks, then checks temperature and the integer
 * max_new_tokens, and throws OperationRuntimeException on the first value out of range.
 */
package org.gardavan.sengee.op.moo.mm;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractMooWebDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class WebMmTextGeneratorDescriptor
        extends
        AbstractMooWebDescriptor {

    /**
     * Public string keys for other code; this class never reads them.
     */
    public static final String BS_TEXT_MM_INPUT = "multiModal.input";
    public static final String BS_TEXT_MM_OUTPUT = "multiModal.output";
    public static final String BS_TEXT_MM_TOTAL = "multiModal.total";

    public WebMmTextGeneratorDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebMmTextGeneratorDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // The prefixes are tested in order, and the data-stream schema comes from the general
        // ColumnSetMetadataLibrary rather than the Moo library.
        if (flowPort.getFlowDataType().startsWith("/multiModal")) {
            return MooColumnSetMetadataLibrary
                    .createMultiModalOutputMetadata();
        }
        else if (flowPort.getFlowDataType().startsWith("/prompt")) {
            return MooColumnSetMetadataLibrary.createPromptMetadata();
        }
        else if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Every output port compiles to the text-generation schema, not the multimodal schema that
     * "/multiModal" ports declare.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // Open interval (0, 100), default 1.0. Zero, 100 and NaN are rejected.
        float fv = this.parameters.getParameterValueAsFloat("temperature",
                1.0F);
        if (!(fv > 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "temperature" }));
        }
        // An integer check with default 0 and the half-open range [0, 250): 0 and 249 pass, while
        // 250 and -1 throw. Unlike the text generators, this class has no repetition_penalty
        // check.
        int iv = this.parameters.getParameterValueAsInt("max_new_tokens", 0);
        if (iv < 0 || iv >= 250) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "max_new_tokens" }));
        }
    }
}
