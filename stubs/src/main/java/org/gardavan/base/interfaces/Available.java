/* Stand-in for the org.gardavan.base library (absent, not served by any registry): marks a resource that can be
   enabled or disabled; the implementers keep that state themselves, so the interface has no methods. */
package org.gardavan.base.interfaces;

public interface Available {
}
