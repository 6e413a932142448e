/*
 * Implements ExecutionGraphTranslator by passing the process graph straight to
 * ExecutionGraphUtils.trans2ExecutionGraph and returning its result unchanged.
 */
package org.gardavan.sengee.cf;

import org.gardavan.flowx.metadata.FlowNodeMetadata;

public class CommonExecutionGraphTranslator implements ExecutionGraphTranslator {

    @Override
    public FlowNodeMetadata trans2ExecutionGraph(FlowNodeMetadata processGraph) {
        return ExecutionGraphUtils.trans2ExecutionGraph(processGraph);
    }
}
