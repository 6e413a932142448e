/*
 * Tests breakpoint bookkeeping over REST and a full debug session driven through the STOMP broker
 * channels. Each test subscribes a collector to the outbound channel and then plays a client: it
 * saves a graph, gives a fresh user group a default job group and sets a breakpoint with
 * debuggableProcess. It then sends CONNECT, SUBSCRIBE and SEND frames with stomp. reply polls the
 * collected messages for the one addressed to that session. The debuggable check runs between
 * steps to see whether a process is free for another debug run or held by one.
 */
package org.gardavan.sengee.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.gardavan.sengee.AbstractSengeeTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.SubscribableChannel;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Breakpoints (job 32) and the debug session (job 33). A debug client's STOMP frames are
 * put on the server's inbound channel and its replies taken from the outbound channel, as the /ws
 * socket handler does (there is no socket in a MockMvc context).
 */
public class DebugTest extends AbstractSengeeTest {
    /**
     * A root holding one non-atomic child, op1, whose outport1 feeds the root's outport1;
     * debuggableProcess saves it and puts its breakpoint on op1.outport1.
     */
    private static final String GRAPH = "<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\">"
            + "<outport name=\"outport1\" dataType=\"/\"/><children>"
            + "<flownode id=\"op1\" name=\"ProcessOperator\" alias=\"sub\" atom=\"false\">"
            + "<outport name=\"outport1\" dataType=\"/\"/></flownode></children>"
            + "<connections><connection from=\"op1.outport1\" to=\"parent.outport1\"/></connections></flownode>";

    @Autowired
    @Qualifier("clientInboundChannel")
    private MessageChannel inbound;

    @Autowired
    @Qualifier("clientOutboundChannel")
    private SubscribableChannel outbound;

    @Autowired
    private ApplicationEventPublisher publisher;

    /**
     * A CopyOnWriteArrayList, because the channel may add replies from another thread while reply
     * iterates and removes; iteration works on a snapshot, so no ConcurrentModificationException
     * is thrown.
     */
    private final List<Message<?>> replies = new CopyOnWriteArrayList<>();
    private final MessageHandler collector = replies::add;

    @Before
    public void listen() {
        // JUnit makes a new instance per test, so each test has its own list; unsubscribing in
        // stopListening keeps collectors of finished tests from piling up on the shared channel.
        outbound.subscribe(collector);
    }

    @After
    public void stopListening() {
        outbound.unsubscribe(collector);
    }

    private static String unique(String prefix) {
        // nanoTime in base 36 gives a fresh suffix per call, so aliases, user groups and session
        // ids of different tests do not collide.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /**
     * params are name/value pairs, so an odd count indexes past the end. A non-200 status fails
     * with the body as the message, and an empty body gives null, which the second delete in the
     * breakpoint test checks for.
     */
    private JsonObject send(HttpMethod method, String uri, JsonObject body, String... params) throws Exception {
        var builder = call(method, uri);
        for (int i = 0; i < params.length; i += 2) {
            builder.param(params[i], params[i + 1]);
        }
        if (body != null) {
            builder.contentType(MediaType.APPLICATION_JSON).content(body.toString());
        }
        MockHttpServletResponse response = perform(builder).andReturn().getResponse();
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        String text = response.getContentAsString();
        return text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    private boolean debuggable(String processId) throws Exception {
        // The endpoint answers plain text; parseBoolean reads anything but "true" (ignoring case)
        // as false.
        return Boolean.parseBoolean(perform(call(HttpMethod.POST, "/debug/enabled").param("processId", processId))
                .andReturn().getResponse().getContentAsString());
    }

    /** A process graph (with a breakpoint on op1.outport1) whose user group has a default job group: the ids of all three. */
    private String[] debuggableProcess() throws Exception {
        JsonObject graph = new JsonObject();
        graph.addProperty("alias", unique("dbg"));
        graph.addProperty("graphXml", GRAPH);
        graph.addProperty("graphType", "ETL");
        graph.addProperty("computionFramework", "oyez");
        String processId = send(HttpMethod.POST, "/graph", graph, "groupId", "101001_201").get("id").getAsString();
        String userGroup = unique("ug");
        // Gives the fresh user group a default job group; the status is not checked here, and the
        // run reply shows whether it took.
        perform(call(HttpMethod.POST, "/prf/group").header("User-Group", userGroup).param("groupId", "101002_201"));
        String breakpointId = send(HttpMethod.POST, "/debug/breakpoint", breakpoint(processId)).get("id").getAsString();
        // Callers read this by index: 0 is the process, 1 the user group, 2 the breakpoint.
        return new String[] { processId, userGroup, breakpointId };
    }

    private static JsonObject breakpoint(String processId) {
        JsonObject breakpoint = new JsonObject();
        breakpoint.addProperty("processId", processId);
        breakpoint.addProperty("operatorId", "op1");
        breakpoint.addProperty("portName", "outport1");
        return breakpoint;
    }

    private void stomp(StompCommand command, String session, String destination, String body) {
        // Builds the headers a socket handler would set: the session id, an empty attribute map
        // and no heartbeats.
        StompHeaderAccessor accessor = StompHeaderAccessor.create(command);
        accessor.setSessionId(session);
        accessor.setSessionAttributes(new HashMap<>());
        accessor.setHeartbeat(0, 0);
        if (destination != null) {
            accessor.setDestination(destination);
            // The destination doubles as the subscription id, which is unique per session because
            // each destination is subscribed once.
            accessor.setSubscriptionId(destination);
        }
        accessor.setContentType(MimeTypeUtils.APPLICATION_JSON);
        // A null body becomes an empty payload rather than a null one.
        byte[] payload = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        inbound.send(MessageBuilder.createMessage(payload, accessor.getMessageHeaders()));
    }

    /** Connects a debug client and subscribes it to its run, error and log destinations. */
    private String connect() {
        String session = unique("ws");
        // CONNECT goes first so the session exists before the SUBSCRIBE frames.
        stomp(StompCommand.CONNECT, session, null, null);
        for (String destination : new String[] { "/user/debug/job/run", "/user/debug/job/error", "/user/debug/job/log",
                "/user/debug/breakpoint/on", "/user/debug/job/operator/finished", "/user/debug/job/finished" }) {
            stomp(StompCommand.SUBSCRIBE, session, destination, null);
        }
        return session;
    }

    private void run(String session, String processId, String userGroup) {
        JsonObject job = new JsonObject();
        job.addProperty("processGraphId", processId);
        job.addProperty("userGroupId", userGroup);
        // breakpointSupported asks for a debug run; the answer arrives on /user/debug/job/run, or
        // on the error destination when refused.
        job.addProperty("breakpointSupported", true);
        stomp(StompCommand.SEND, session, "/app/debug/job/run", job.toString());
    }

    /** The payload of the first reply the session got on the destination, waiting up to 20 s. */
    private String reply(String session, String destination) throws Exception {
        // Replies to a /user destination go out on the session-specific form, destination +
        // "-user" + session id, so that is the header matched.
        String target = destination + "-user" + session;
        // 200 rounds of 100 ms make the 20 s limit.
        for (int i = 0; i < 200; i++) {
            for (Message<?> message : replies) {
                if (target.equals(SimpMessageHeaderAccessor.getDestination(message.getHeaders()))) {
                    // Removing the match lets a later call for the same destination get the next
                    // reply instead of this one.
                    replies.remove(message);
                    return new String((byte[]) message.getPayload(), StandardCharsets.UTF_8);
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        throw new AssertionError("No reply on " + target);
    }

    @Test
    public void breakpointsAreKeptOncePerOperatorPort() throws Exception {
        // The process id need not belong to a saved graph; breakpoints are kept by id alone.
        String processId = unique("bp");
        JsonObject breakpoint = new JsonObject();
        breakpoint.addProperty("processId", processId);
        breakpoint.addProperty("operatorId", "op1");
        breakpoint.addProperty("portName", "dataOut");
        JsonObject created = send(HttpMethod.POST, "/debug/breakpoint", breakpoint);
        String id = created.get("id").getAsString();
        assertTrue(created.get("enabled").getAsBoolean());
        // A second breakpoint on the same operator and port is refused with 500.
        assertEquals(500, perform(call(HttpMethod.POST, "/debug/breakpoint").contentType(MediaType.APPLICATION_JSON)
                .content(breakpoint.toString())).andReturn().getResponse().getStatus());
        // With no portName the create is refused too.
        breakpoint.remove("portName");
        assertEquals(500, perform(call(HttpMethod.POST, "/debug/breakpoint").contentType(MediaType.APPLICATION_JSON)
                .content(breakpoint.toString())).andReturn().getResponse().getStatus());

        // an update takes only the condition
        JsonObject change = new JsonObject();
        change.addProperty("condition", "age > 3");
        // operatorId is sent but ignored, as the assertion on op1 below shows.
        change.addProperty("operatorId", "op2");
        JsonObject updated = send(HttpMethod.PUT, "/debug/breakpoint", change, "id", id);
        assertEquals("age > 3", updated.get("condition").getAsString());
        assertEquals("op1", updated.get("operatorId").getAsString());
        assertFalse(send(HttpMethod.PUT, "/debug/breakpoint/enabled", null, "id", id, "enabled", "false")
                .get("enabled").getAsBoolean());

        var listed = json(call(HttpMethod.GET, "/debug/breakpoint/list").param("processId", processId)).getAsJsonArray();
        assertEquals(1, listed.size());
        assertEquals("age > 3", listed.get(0).getAsJsonObject().get("condition").getAsString());
        assertFalse(listed.get(0).getAsJsonObject().get("enabled").getAsBoolean());

        assertEquals(id, send(HttpMethod.DELETE, "/debug/breakpoint", null, "id", id).get("id").getAsString());
        assertEquals(0, json(call(HttpMethod.GET, "/debug/breakpoint/list").param("processId", processId))
                .getAsJsonArray().size());
        // Deleting an id that is already gone gives an empty body, which send turns into null.
        assertEquals(null, send(HttpMethod.DELETE, "/debug/breakpoint", null, "id", id));
    }

    @Test
    public void aDebugRunBreaksAtItsBreakpointAndGoesOnWhenResumed() throws Exception {
        String[] process = debuggableProcess();
        // Before any run, the freshly saved process is free for debugging.
        assertTrue(debuggable(process[0]));
        String session = connect();
        run(session, process[0], process[1]);

        JsonObject job = JsonParser.parseString(reply(session, "/debug/job/run")).getAsJsonObject();
        assertTrue(job.get("debugMode").getAsBoolean());
        assertEquals(process[0], job.get("processGraphId").getAsString());
        // The job runs under the job group that debuggableProcess made the user group's default.
        assertEquals("/201/101002_201", job.get("uri").getAsString());
        // Kept to match the FINISHED line of the log.
        String taskId = job.get("taskId").getAsString();

        // halted before op1: the process stays in debugging, the port's data is at hand
        JsonObject on = JsonParser.parseString(reply(session, "/debug/breakpoint/on")).getAsJsonObject();
        assertEquals("op1", on.get("operatorId").getAsString());
        assertEquals("outport1", on.get("portName").getAsString());
        // While the run is halted, the process is held and a second debug run would be refused.
        assertFalse(debuggable(process[0]));
        // The breakpoint's data is fetched by its id, process[2]; the test expects the port name
        // and no rows.
        String data = perform(call(HttpMethod.GET, "/debug/breakpoint/data").param("id", process[2])).andReturn()
                .getResponse().getContentAsString();
        JsonObject rows = JsonParser.parseString(data).getAsJsonObject();
        assertEquals("outport1", rows.get("name").getAsString());
        assertEquals(0, rows.getAsJsonArray("rows").size());

        // Resume names the breakpoint by process, operator and port, not by its id.
        send(HttpMethod.POST, "/debug/breakpoint/resume", breakpoint(process[0]));
        assertFalse(reply(session, "/debug/job/operator/finished").isEmpty());
        assertTrue(reply(session, "/debug/job/log").contains("Task '" + taskId + "' FINISHED."));
        // The finished message carries the session id of the client that ran it.
        assertTrue(reply(session, "/debug/job/finished").contains(session));
        // Once the job ends, the process is free again.
        assertTrue(debuggable(process[0]));
    }

    @Test
    public void closingTheDebugSocketEndsTheSession() throws Exception {
        String[] process = debuggableProcess();
        String session = connect();
        run(session, process[0], process[1]);
        // Waits for the run reply so the session surely holds the process before it disconnects.
        reply(session, "/debug/job/run");
        assertFalse(debuggable(process[0]));

        StompHeaderAccessor accessor = StompHeaderAccessor.create(StompCommand.DISCONNECT);
        accessor.setSessionId(session);
        // With no socket, the disconnect event the handler would raise is published directly; the
        // check right after publishEvent expects it handled before that call returns.
        publisher.publishEvent(new SessionDisconnectEvent(this,
                MessageBuilder.createMessage(new byte[0], accessor.getMessageHeaders()), session, CloseStatus.NORMAL));
        assertTrue(debuggable(process[0]));
    }

    @Test
    public void refusedRunsAreAnsweredOnTheErrorDestination() throws Exception {
        String[] process = debuggableProcess();
        String session = connect();
        // A user group that never got a default job group makes the run fail.
        run(session, process[0], unique("nogroup"));
        assertEquals("no default job group...", JsonParser.parseString(reply(session, "/debug/job/error"))
                .getAsJsonObject().get("message").getAsString());

        run(session, process[0], process[1]);
        // The job's id, not its taskId, is what /debug/job/stop takes.
        String jobId = JsonParser.parseString(reply(session, "/debug/job/run")).getAsJsonObject().get("id").getAsString();
        String other = connect();
        // A second session asks to debug the process the first one still holds.
        run(other, process[0], process[1]);
        assertTrue(JsonParser.parseString(reply(other, "/debug/job/error")).getAsJsonObject().get("message")
                .getAsString().contains("调试"));
        // Stops the first job so the process is not left held in debugging.
        send(HttpMethod.POST, "/debug/job/stop", null, "jobId", jobId);
    }
}
