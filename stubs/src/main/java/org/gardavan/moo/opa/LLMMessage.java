/* Stand-in for the org.gardavan.moo library (absent, not served by any registry): one message of an LLM conversation, kept as
   JSON by Gson. */
package org.gardavan.moo.opa;

import java.io.Serializable;

public class LLMMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** e.g. "system", "assistant", "user" */
    protected String role;
    protected String content;

    public LLMMessage() {
    }

    public LLMMessage(String role, String content) {
        this.role = role;
        this.content = content;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
