/*
 * Two flow scopes, definition and execution, each carrying a short label that getScope returns.
 */
package org.gardavan.sengee;

public enum  SengeeFlowScope {

    DEFINITION("Def"),

    EXECUTION("Exe");

    private String scope;

    SengeeFlowScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }
}
