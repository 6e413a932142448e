/*
 * Gives every WebSocket handshake a new principal named by a compressed UUID, ignoring the
 * request's own principal, so each connection gets a distinct name for user destinations and
 * WebSocketUtils.getDebugId.
 */
package org.gardavan.sengee.websocket;

import java.security.Principal;
import java.util.Map;

import org.gardavan.util.bizo.UUIDUtils;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;

public class CustomHandshakeHandler extends DefaultHandshakeHandler {

    @Override
    protected Principal determineUser(ServerHttpRequest request, WebSocketHandler wsHandler,
            Map<String, Object> attributes) {
        logger.info("determineUser:");
        return new StompPrincipal(UUIDUtils.compressedUUID());
    }

}
