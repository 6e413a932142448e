/* Stand-in for the org.gardavan.oyez library (absent, not served by any registry): the context of an engine-side
   operator flow. */
package org.gardavan.oyez.op;

import org.gardavan.flowx.node.FlowContext;

public interface EngineContext extends FlowContext {
}
