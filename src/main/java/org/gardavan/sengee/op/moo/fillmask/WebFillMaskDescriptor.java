/*
 * Describes an abstract fill-mask node on the web descriptor base. Its output port is always given
 * fill-mask metadata from the Moo library, and input port declarations are left to the base class.
 * Parameter validation adds a required columnName check after the inherited checks.
 */
package org.gardavan.sengee.op.moo.fillmask;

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

public abstract class WebFillMaskDescriptor
        extends AbstractMooWebDescriptor {
    public WebFillMaskDescriptor(FlowNodeMetadata flowNodeMetadata,
                                 FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebFillMaskDescriptor(String id, FlowNode parent,
                                 FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    /**
     * The port argument is not inspected, so every output port gets the same fill-mask column set.
     */
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return MooColumnSetMetadataLibrary.createFillMaskMetadata();
    }

    @Override
    protected void validateParameters() {
        // The base checks run first, so their failures are raised before the columnName check is
        // reached.
        super.validateParameters();
        String value = parameters.getParameterValue("columnName", "");
        // An empty columnName throws, with the message formatted from the node alias and the
        // parameter name.
        if (value.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"columnName"}));
        }
    }
}
