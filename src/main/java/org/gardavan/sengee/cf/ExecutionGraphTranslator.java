/*
 * A single-method contract that maps one FlowNodeMetadata process graph to another
 * FlowNodeMetadata.
 */
package org.gardavan.sengee.cf;

import org.gardavan.flowx.metadata.FlowNodeMetadata;

public interface ExecutionGraphTranslator {

    FlowNodeMetadata trans2ExecutionGraph(FlowNodeMetadata processGraph);
}
