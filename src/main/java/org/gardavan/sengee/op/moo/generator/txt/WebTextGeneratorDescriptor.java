/*
 * Abstract web-based text-generation descriptor that maps flow data types to column schemas and
 * range-checks generation parameters before compilation. During schema lookup, ports typed
 * "/textGen…" get the text-generation output schema, ports typed "/prompt…" get the prompt schema,
 * and all others are left to AbstractMooWebDescriptor. validateParameters first runs the parent's
 * checks and then tests temperature, repetition_penalty and max_time in that order. The first
 * value out of range stops validation with an OperationRuntimeException that carries a localized
 * message naming it.
 */
package org.gardavan.sengee.op.moo.generator.txt;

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

public abstract class WebTextGeneratorDescriptor
        extends
        AbstractMooWebDescriptor {

    /**
     * Public string keys exposed for other code; none of the three is read inside this class.
     */
    public static final String BS_TEXT_GEN_INPUT = "textGenerator.input";
    public static final String BS_TEXT_GEN_OUTPUT = "textGenerator.output";
    public static final String BS_TEXT_GEN_TOTAL = "textGenerator.total";

    public WebTextGeneratorDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextGeneratorDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // Both tests are prefix matches. A data type matching neither "/textGen" nor "/prompt"
        // falls through to the parent class.
        if (flowPort.getFlowDataType().startsWith("/textGen")) {
            return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
        }
        if (flowPort.getFlowDataType().startsWith("/prompt")) {
            return MooColumnSetMetadataLibrary.createPromptMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Returns the text-generation schema whatever the port, matching what "/textGen" ports
     * declare.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // Defaults to 1.0 when absent. The open interval (0, 100) rejects 0 and 100, and the
        // negated form also rejects NaN.
        float fv = this.parameters.getParameterValueAsFloat("temperature",
                1.0F);
        if (!(fv > 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "temperature" }));
        }
        // Inclusive at zero, so the default 0.0 is valid; 100 and any negative value fail.
        fv = this.parameters.getParameterValueAsFloat("repetition_penalty",
                0.0F);
        if (!(fv >= 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "repetition_penalty" }));
        }
        // max_time uses its own upper bound: the default 0.0 and 119.9 pass, while 120 and -1
        // fail.
        fv = this.parameters.getParameterValueAsFloat("max_time", 0.0F);
        if (!(fv >= 0 && fv < 120)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "max_time" }));
        }
    }
}
