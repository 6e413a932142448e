/* Stand-in for the org.gardavan.flowx library (absent, not served by any registry): kind of a port. */
package org.gardavan.flowx.metadata;

public enum PortType {
    /** ordinary port: data passes through it (default, not written to XML) */
    THROUGH,
    /** port of a container used only by its inner nodes */
    INTERNAL
}
