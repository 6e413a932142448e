/*
 * STOMP destination paths for the debugger's WebSocket traffic, either appended to TOPIC for
 * broadcasts or sent through the USER prefix to one debug id. DEBUG_ID is the key used in the
 * job-finished payload.
 */
package org.gardavan.sengee.websocket;

public class DebugConstant {

    /**
     * TOPIC prefixes broadcasts from WebSocketDebugListener, e.g. "/topic/debug/job/log"; USER is
     * registered as the user destination prefix in WebSocketConfig.
     */
    public final static String TOPIC = "/topic";
    public final static String USER = "/user";
    
    public final static String BREAKPOINT_CREATE = "/debug/breakpoint/create";
    public final static String BREAKPOINT_DELETE = "/debug/breakpoint/delete";
    public final static String BREAKPOINT_ENABLED = "/debug/breakpoint/enabled";
    public final static String BREAKPOINT_DATA = "/debug/breakpoint/data";
    public final static String BREAKPOINT_RESUME = "/debug/breakpoint/resume";

    public final static String BREAKPOINT_ON = "/debug/breakpoint/on";    
    public final static String DEBUG_ERROR = "/debug/job/error";
    public final static String DEBUG_JOB_RUN = "/debug/job/run";
    public final static String DEBUG_JOB_STOP = "/debug/job/stop";
    public final static String DEBUG_JOB_FINISHED = "/debug/job/finished";
    public final static String DEBUG_JOB_OP_FINISHED = "/debug/job/operator/finished";
    public final static String DEBUG_JOB_LOG = "/debug/job/log";
    public final static String DEBUG_JOB_TRACK_URL = "/debug/job/trackUrl";
    
    public final static String DEBUG_ID = "debugId";
}
