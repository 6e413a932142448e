/*
 * Describes an abstract image-to-image node on the generator descriptor base. A port whose flow
 * data type starts with "/dataStream" gets data-stream metadata, and other ports defer to the base
 * class. The compiled output port always gets data-stream metadata, whatever port is passed.
 * Validation runs the base checks first, then requires a non-empty filePath and then a non-empty
 * outputNamePattern, throwing on the first one that is empty.
 */
package org.gardavan.sengee.op.moo.generator.img;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.moo.AbstractPteGeneratorDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class PteImageToImageDescriptor
        extends AbstractPteGeneratorDescriptor {

    /**
     * The two constructors differ only in how the node is identified, and both hand everything to
     * the base unchanged.
     */
    public PteImageToImageDescriptor(FlowNodeMetadata flowNodeMetadata,
                                     FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public PteImageToImageDescriptor(String id, FlowNode parent,
                                     FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
    protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
            FlowPort<PlRowSet> flowPort) {
        // This is a prefix test, so any type beginning with "/dataStream" takes this branch.
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }
        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    @Override
    protected void validateParameters() {
        super.validateParameters();
        // An empty filePath throws the required-parameter message, formatted with the node alias.
        String value = parameters.getParameterValue("filePath", "");
        if (value.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"filePath"}));
        }
        // The same variable is reused; because this check runs after filePath, a node missing both
        // parameters reports filePath.
        value = parameters.getParameterValue("outputNamePattern", "");
        if (value.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"outputNamePattern"}));
        }
    }
}
