package org.gardavan.sengee.websocket;

import java.security.Principal;

/**
 * The user of a STOMP session; each debug websocket connection gets its own generated name.
 */
public class StompPrincipal implements Principal {
    private final String name;

    public StompPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
