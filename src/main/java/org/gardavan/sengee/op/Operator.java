/*
 * A flow node that runs through operate, whose result is left open as Object.
 */
package org.gardavan.sengee.op;

import org.gardavan.flowx.node.FlowNode;

public interface Operator extends FlowNode {
	public Object operate();
}
