/*
 * Abstract base for web-backed text rank nodes: it checks that a columnName parameter is set and
 * builds its output column set from the column set of an input port, using the rank metadata
 * builder. Port metadata declaration goes straight to the parent class, so only output compilation
 * and parameter validation differ from it.
 */
package org.gardavan.sengee.op.moo.rank.txt;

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

public abstract class WebTextRankDescriptor extends AbstractMooWebDescriptor {

    public WebTextRankDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public WebTextRankDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    @Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		return super.getPortDeclaredColumnSetMetadata(flowPort);
	}

    // Rank output is derived from the metadata of the first input port
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
		// The flowPort argument is not used. The port that inputPorts yields first is looked up by
		// name, so at least one input port must exist; with none, next() throws
		// NoSuchElementException.
		return MooColumnSetMetadataLibrary.createRankMetadata(getPortColumnSetMetadata(inputPorts.iterator().next().getName()));
	}

    @Override
    protected void validateParameters() {
        super.validateParameters();

        // These checks run after the parent's. An empty columnName stops compilation with an error
        // formatted from this node's alias and the parameter name.
        String columnName = this.parameters.getParameterValue("columnName", "");
        if (columnName.isEmpty()) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format(
                            "00000002.msg", alias,
                            new Object[]{"columnName"}));
        }

    }

}
