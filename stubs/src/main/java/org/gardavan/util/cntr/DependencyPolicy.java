/* Stand-in for the org.gardavan.util library (absent, not served by any registry): where an operator's classes are
   looked up first. */
package org.gardavan.util.cntr;

public enum DependencyPolicy {
    /** the shared (public) jars of the graph come first; the operator adds only its own main jar */
    PublicFirst,
    /** the operator's own jars come first, in its own class loader */
    PrivateFirst
}
