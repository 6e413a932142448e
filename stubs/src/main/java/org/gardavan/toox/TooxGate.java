/* Stand-in for the org.gardavan.toox library (absent, not served by any registry): calls a named tool function with
   JSON parameters and answers JSON text. */
package org.gardavan.toox;

public interface TooxGate {
    /** IllegalArgumentException for a function the gate does not know. */
    String invoke(String function, String jsonParam);
}
