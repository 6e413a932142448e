/*
 * Describes an abstract text-to-speech node on the pipeline descriptor base. Stream-typed ports
 * and the compiled output port are both given data-stream metadata, while other ports fall through
 * to the base class. Validation adds three checks to the base ones, in this order: columnName must
 * be non-empty, outputNamePattern must be non-empty, and sampling_rate must not be negative. The
 * first failure throws, and the later checks are skipped.
 */
package org.gardavan.sengee.op.moo.generator.audio;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPtePipelineDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteTextToSpeechDescriptor
        extends AbstractPtePipelineDescriptor {
    public PteTextToSpeechDescriptor(FlowNodeMetadata flowNodeMetadata,
                                     FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteTextToSpeechDescriptor(String id, FlowNode parent,
                                     FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Output metadata ignores the port and always has the data-stream shape that the input side
     * declares for stream-typed ports.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // An empty value throws an OperationRuntimeException whose message is formatted with the
        // node alias and the parameter name.
        String value = parameters.getParameterValue("columnName", "");
        if (value.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"columnName"}));
        }
        // The variable is reused here, and this check is reached only after columnName has passed.
        value = parameters.getParameterValue("outputNamePattern", "");
        if (value.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"outputNamePattern"}));
        }
        // The fallback of 0 passes, and only negatives fail: -1 is rejected, while 0 or 16000 are
        // accepted. This failure uses a different message key from the two empty-value checks.
        int samplingRate = parameters.getParameterValueAsInt("sampling_rate",
                0);
        if (samplingRate < 0) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg", alias,
                            new Object[]{"sampling_rate"}));
        }
    }
}
