/*
 * Exposes a ServerEndpointExporter bean, which registers standard Java WebSocket endpoint classes
 * with the container.
 */
package org.gardavan.sengee.websocket;

import org.springframework.context.annotation.Bean;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

public class WebSocketConfig2 {
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {  
	    return new ServerEndpointExporter();  
	}
}
