/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): whether a reported resource is an
   entity of the space or a permission on another space's entity. */
package org.gardavan.footstone.auth.gateway.em;

public enum ResourceType {
    ENTITY, PERMISSION
}
