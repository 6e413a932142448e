/*
 * Abstract descriptor for text-generation operators that supplies port column schemas and checks
 * sampling parameters. When a port's schema is looked up, any port whose flow data type starts
 * with "/textGen" gets the text-generation output schema, and every other port is left to the
 * parent class. compileCsmOfOutputPort returns that same schema for every port. validateParameters
 * runs the parent's checks first, then range-checks temperature and repetition_penalty, and throws
 * OperationRuntimeException with a localized message that names the rejected parameter.
 */
package org.gardavan.sengee.op.moo.generator.txt;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPteGeneratorDescriptor;
import org.gardavan.sengee.op.util.MooColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteTextGeneratorDescriptor
        extends
        AbstractPteGeneratorDescriptor {

    public PteTextGeneratorDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteTextGeneratorDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // This is a prefix match, so "/textGen" and any longer type starting with it, such as
        // "/textGenStream", resolve to the text-generation schema.
        if (flowPort.getFlowDataType().startsWith("/textGen")) {
            return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * The port argument is ignored, so every output port compiles to the same schema that
     * "/textGen" ports declare.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createTextGenOutputMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // An unset temperature defaults to 1.0, which passes. The range is open at both ends: 0
        // and 100 are rejected, and 0.01 and 99.9 pass.
        float fv = this.parameters.getParameterValueAsFloat("temperature",
                1.0F);
        // The check is written as a negated conjunction, so NaN fails both comparisons and is
        // rejected as well.
        if (!(fv > 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "temperature" }));
        }
        // The lower bound is inclusive, so the default 0.0 passes, while -0.1 and 100 are
        // rejected.
        fv = this.parameters.getParameterValueAsFloat("repetition_penalty",
                0.0F);
        if (!(fv >= 0 && fv < 100)) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000003.msg",
                            this.alias,
                            new Object[] { "repetition_penalty" }));
        }
    }
}
