/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): the context a flow-node tree is built in (marker). */
package org.gardavan.flowx.node;

public interface FlowContext {
}
