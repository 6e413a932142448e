/*
 * Picks the debug id: the principal's name when a user is present, otherwise the session id.
 */
package org.gardavan.sengee.websocket;

import java.security.Principal;

public class WebSocketUtils {
    public static String getDebugId(Principal user, String sessionId) {
        if (user != null) {
            return user.getName();
        } else {
            return sessionId;
        }
    }
}
