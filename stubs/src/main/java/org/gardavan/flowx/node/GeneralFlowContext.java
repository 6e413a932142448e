/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): base of the project's compilation contexts. */
package org.gardavan.flowx.node;

public class GeneralFlowContext implements FlowContext {
    public GeneralFlowContext() {
    }
}
