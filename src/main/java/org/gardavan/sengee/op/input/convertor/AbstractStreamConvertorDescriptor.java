/*
 * Describes stream convertor operators: construction is passed to the stream processor base, no
 * parameters are read into fields, every output port is given data stream column set metadata, and
 * validation requires the target format parameter.
 */
package org.gardavan.sengee.op.input.convertor;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.processing.AbstractStreamProcessorDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;

public class AbstractStreamConvertorDescriptor extends AbstractStreamProcessorDescriptor {

    /**
     * Parameter key checked by validateParameters; a node without it fails validation.
     */
    public static final String PARAM_TARGET_FORMAT = "targetFormat";

    public AbstractStreamConvertorDescriptor(FlowNodeMetadata flowNodeMetadata,
                                             FlowNode parent,
                                             CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractStreamConvertorDescriptor(String id,
                                             FlowNode parent,
                                             FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    /**
     * Left empty, so targetFormat is only looked up when validateParameters runs.
     */
    @Override
    protected void readParameters() {
    }

    /**
     * Ignores flowPort, so every output port gets the same kind of metadata from the library.
     */
    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        return ColumnSetMetadataLibrary.createDataStreamMetadata();
    }

    protected void validateParameters() {
        // Passing null as the default makes an unset parameter come back as null, which triggers
        // the check below.
        String targetFormat = parameters.getParameterValue(PARAM_TARGET_FORMAT, null);
        if (targetFormat == null) {
            // The message uses key 00000002.msg, filled with the node's alias and the parameter
            // name.
            throw new IllegalArgumentException(OperatorsI18nMessageResource.format(
                    "00000002.msg", alias, PARAM_TARGET_FORMAT));
        }
    }
}
