/* Stand-in for the org.gardavan.toox library (absent, not served by any registry): creates the tool gate. */
package org.gardavan.toox.factory;

import org.gardavan.toox.TooxGate;
import org.gardavan.toox.impl.LocalTooxGate;

public abstract class TooxFactory {
    /** A gate running the tool functions in this process. */
    public static TooxGate createTooxGate() {
        return new LocalTooxGate();
    }
}
