/*
 * Turns on Spring's STOMP message broker over WebSocket and ties session ends to the debugger.
 * Client frames to destinations starting with /app go to application message handlers, /user marks
 * per-user destinations, and clients connect at /ws with a SockJS fallback. When a session closes,
 * its debug id (the principal name or else the session id) is passed to
 * ProcessJobDebugService.onSessionStopped. Connects are only logged.
 */
package org.gardavan.sengee.websocket;

import org.gardavan.sengee.debugger.ProcessJobDebugService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.messaging.SessionConnectedEvent;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;

@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {
    private static final Logger logger = LoggerFactory.getLogger(WebSocketConfig.class);

    @Autowired
    private ProcessJobDebugService processJobDebugService;

    @Override
    public void configureMessageBroker(MessageBrokerRegistry config) {
        config.setApplicationDestinationPrefixes("/app");
        // Per-user sends such as convertAndSendToUser("abc", "/debug/job/log", ...) are resolved
        // by Spring for clients subscribed to /user/debug/job/log.
        config.setUserDestinationPrefix(DebugConstant.USER);
    }

    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/ws").setAllowedOrigins("")
                .withSockJS();
    }

    @EventListener
    public void handleDisconnectEvent(SessionDisconnectEvent event) {
        String sessionId = SimpMessageHeaderAccessor
                .getSessionId(event.getMessage().getHeaders());

        logger.info("close sessionId: {},userName: {}", sessionId,
                event.getUser());
        // The principal here is the UUID one from CustomHandshakeHandler when present, so the id
        // is unique per connection; without a principal the session id is used.
        processJobDebugService.onSessionStopped(WebSocketUtils
                .getDebugId(event.getUser(), sessionId));
    }

    @EventListener
    public void handleConnectedEvent(SessionConnectedEvent event) {
        String sessionId = SimpMessageHeaderAccessor
                .getSessionId(event.getMessage().getHeaders());
        logger.info("open sessionId: {},userName: {}", sessionId,
                event.getUser());
    }
}
