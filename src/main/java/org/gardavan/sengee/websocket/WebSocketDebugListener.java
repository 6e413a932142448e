/*
 * Forwards debugger events (breakpoint hits, log bytes, tracking URLs, operator and task
 * completion) to browser clients over STOMP through Spring's SimpMessagingTemplate. Each event
 * goes through pushData with a DebugConstant path, addressed to one user when a debug id was given
 * and broadcast otherwise.
 */
package org.gardavan.sengee.websocket;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debuger.DebugListener;
import org.gardavan.sengee.util.SpringContextHolder;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.SimpMessageType;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class WebSocketDebugListener implements DebugListener, DebugTaskListener {
    /**
     * Used as both the target user name and the message session id; it stays null with the
     * no-argument constructor.
     */
    private String debugId;

    public WebSocketDebugListener() {

    }

    public WebSocketDebugListener(String userId) {
        this.debugId = userId;
    }

    @Override
    public void onBreak(Breakpoint breakpoint) {
        pushData(breakpoint, DebugConstant.BREAKPOINT_ON);
    }

    @Override
    public void onLog(byte[] log) {
        // Log bytes are decoded as UTF-8 so clients receive text rather than a byte array.
        pushData(new String(log, Charset.forName("UTF-8")),
                DebugConstant.DEBUG_JOB_LOG);
    }

    @Override
    public void onTrackUrl(String url) {
        pushData(url, DebugConstant.DEBUG_JOB_TRACK_URL);
    }

    @Override
    public void onTaskFinished() {
        // The map carries the debug id so a client can tell which debug session finished; with a
        // null id the value is null and the message is broadcast.
        Map<String, String> result = new HashMap<String, String>(2);
        result.put(DebugConstant.DEBUG_ID, debugId);        
        pushData(result, DebugConstant.DEBUG_JOB_FINISHED);
    }

    @Override
    public void onOperatorFinished(String opTrackerId) {
        pushData(opTrackerId, DebugConstant.DEBUG_JOB_OP_FINISHED);
    }

    /**
     * The template is looked up on every call instead of injected, so listeners created with new
     * still work once the Spring context is up. Example: debugId "abc" and "/debug/job/log" go to
     * that user's "/debug/job/log" destination.
     */
    protected void pushData(Object data, String subscribeStr) {
        SimpMessagingTemplate messagingTemplate = SpringContextHolder
                .getBean(SimpMessagingTemplate.class);
        // without a debug id the data is broadcast on the topic
        if (debugId != null) {
            messagingTemplate.convertAndSendToUser(debugId, subscribeStr, data,
                    createMessageHeader());
        } else {
            messagingTemplate.convertAndSend(
                    DebugConstant.TOPIC + subscribeStr, data);
        }
    }

    protected MessageHeaders createMessageHeader() {
        SimpMessageHeaderAccessor headerAccessor = SimpMessageHeaderAccessor
                .create(SimpMessageType.MESSAGE);
        headerAccessor.setSessionId(debugId);
        // Leaving the headers mutable lets the messaging template add its own headers before
        // sending.
        headerAccessor.setLeaveMutable(true);
        return headerAccessor.getMessageHeaders();
    }

}
