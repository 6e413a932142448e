/*
 * Tests the calls a remote engine node makes back into the cluster services, taking
 * ProcessRunningService and JobDispatchService from the node manager's lookup instead of over
 * HTTP, and then checking their effects through the server's REST endpoints. The first test walks
 * one task through the started, track-url, operator-finished and process-finished reports and
 * reads back its state, trackers, ports and log. It then checks that reports for a task id with no
 * row are accepted and create nothing. The other two tests dispatch child jobs under a running
 * parent, once synchronously and once asynchronously. They gather the callback answers in
 * copy-on-write lists and poll with waitFor until the expected number has arrived.
 */
package org.gardavan.sengee.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.geer.GeneralGeerResult;
import org.gardavan.sengee.geer.JobDispatchRequestGeer;
import org.gardavan.sengee.geer.SyncDispatchRequestGeer;
import org.gardavan.sengee.op.GeneralOperatorTracker;
import org.gardavan.sengee.op.GeneralPortTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.service.JobDispatchService;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.gardavan.wangee.job.RunningState;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Jobs 57 and 58: the cluster services an engine node calls back, looked up as an engine does
 * through the in-process cluster.
 */
public class TaskCallbackTest extends AbstractJobTest {

    /**
     * Its lookup answers the in-process service an engine would reach through the cluster, so
     * these tests call the same entry points as a remote node.
     */
    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * The cast is unchecked; it holds only as long as lookup answers an implementation of the
     * interface it was given.
     */
    @SuppressWarnings("unchecked")
    protected <T> T service(Class<T> serviceInterface) throws Exception {
        return (T) mortenJpaNodeManager.lookup(serviceInterface);
    }

    /** Job 57: an engine's reports on a task it ran: start, track url, an operator that failed, the end. */
    @Test
    public void engineReportsAreKeptOnTheTask() throws Exception {
        // a task that no engine of this server took: the dispatcher marked it FAILURE
        JsonObject body = jobBody("IMMEDIATE", null);
        JsonObject profile = new JsonObject();
        // The dispatch properties are an XML parameter list kept as a string inside the schedule
        // profile; workNodesPattern restricts which engine nodes may take the task.
        profile.addProperty("dispatchProps",
                "<parameters><parameter name=\"workNodesPattern\" dataType=\"String\">remote</parameter></parameters>");
        body.add("dtoJobScheduleProfile", profile);
        JsonObject job = createJob(str(createGraph(graphXml("outport1"), false), "id"), body);
        String jobId = str(job, "id");
        // The job's first task is the one the dispatcher created, and its id keys every report
        // below.
        String taskId = str(jobTasks(jobId).get(0), "id");
        assertNull(str(task(taskId), "runStartTime"));

        // as the remote engine that ran it reports
        ProcessRunningService running = service(ProcessRunningService.class);
        // The engine-side id "remote." + taskId and the two flags are passed as the engine would
        // send them; the call must fill runStartTime, which the next assertion checks.
        running.notifyProcessStarted(jobId, taskId, "remote." + taskId, true, false);
        assertNotNull(str(task(taskId), "runStartTime"));
        running.notifyTrackUrl(taskId, "http://127.0.0.1:8088/proxy/application_1");
        assertEquals("http://127.0.0.1:8088/proxy/application_1", str(task(taskId), "trackUrl"));
        // live trackers come from the engine's named service, which this server does not hold
        assertNull(ok(call(HttpMethod.GET, "/job/task/operatorTracker").param("taskId", taskId)
                .param("operatorId", "sub1"), null));

        // The tracker is for operator sub1 under parent root, with state, error, duration 1500 and
        // one port tracker counting 42 rows; each value is read back below through the /result
        // endpoints.
        GeneralOperatorTracker tracker = new GeneralOperatorTracker(taskId, "sub1", "root");
        tracker.setOperatorAlias("sub");
        tracker.setState(RunningState.FAILURE);
        tracker.setErrorMessage("disk full");
        tracker.setDuration(1500);
        GeneralPortTracker port = new GeneralPortTracker("outport1");
        port.setProcessedCount(42);
        tracker.setPortTrackers(Collections.<PortTracker>singleton(port));
        // The operator report goes in before the process-finished report, as an engine sends them.
        running.notifyOperatorFinished(tracker);

        GeneralGeerResult result = new GeneralGeerResult(taskId);
        result.setRunningState(RunningState.FAILURE);
        result.setErrorMessage("operator 'sub' failed");
        result.setLog("remote log".getBytes(StandardCharsets.UTF_8));
        result.setEndTime(new Date());
        // The final report must set the task's state and error message and store the log bytes,
        // which /job/task/log later answers as the text "remote log".
        running.notifyProcessFinished(result);

        JsonObject task = task(taskId);
        assertEquals("FAILURE", str(task, "state"));
        assertEquals("operator 'sub' failed", str(task, "errorMessage"));
        // The task has a single operator tracker, so element 0 is the one just reported; its id
        // then keys the port tracker listing.
        JsonObject opTracker = ok(call(HttpMethod.GET, "/result/operatorTracker/list").param("taskId", taskId), null)
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("disk full", str(opTracker, "errorMessage"));
        assertEquals(1500, opTracker.get("duration").getAsLong());
        JsonArray ports = ok(call(HttpMethod.GET, "/result/portTracker/list").param("opTrackerId", str(opTracker, "id")),
                null).getAsJsonArray();
        assertEquals(42, ports.get(0).getAsJsonObject().get("processedCount").getAsLong());
        assertEquals("remote log", text(call(HttpMethod.GET, "/job/task/log").param("taskId", taskId)));

        // reports on a task of which the server keeps no row are let pass
        running.notifyTrackUrl("none", "http://127.0.0.1:8088/proxy/application_2");
        // The unknown id "none" gets a track url and a finished report; neither call may throw,
        // and no task row may appear, as the null answer below shows.
        GeneralGeerResult none = new GeneralGeerResult("none");
        none.setRunningState(RunningState.FINISHED);
        none.setEndTime(new Date());
        running.notifyProcessFinished(none);
        assertNull(ok(call(HttpMethod.GET, "/job/task/{taskId}", "none"), null));
    }

    /** Job 58: a job-control flow runs a released graph as a child job and gets its standard result. */
    @Test
    public void syncSubJobAnswersWithItsStandardResult() throws Exception {
        // The parent is run at once so that it has both a job id and a task id for the child
        // request to point at.
        JsonObject parent = runNow(str(createGraph(graphXml("outport1"), false), "id"));
        // The child must run its released memento: the related task's processMementoId is compared
        // with currentReleaseMementoId further down.
        JsonObject child = createGraph(graphXml("resultStandard"), true);

        SyncDispatchRequestGeer request = new SyncDispatchRequestGeer();
        request.setProcessGraphId(str(child, "id"));
        request.setRelateJobId(str(parent, "id"));
        request.setRelatedTaskId(str(parent, "taskId"));
        request.setVariableContext(new HashMap<>());
        // The callback is awaited with waitFor rather than read at once, so the list must take
        // writes from another thread while the test thread reads it.
        List<String[]> answers = new CopyOnWriteArrayList<>();
        // This callback receives the task id, the result as a JSON string and an error; each
        // answer is stored as one three-element array.
        service(JobDispatchService.class).dispatch(request,
                (taskId, result, error) -> answers.add(new String[] { taskId, result, error }));

        // Exactly one answer is expected; the check fails if it does not arrive within the 20000
        // limit given to waitFor.
        assertTrue(waitFor(() -> answers.size() == 1, 20000));
        String childTaskId = answers.get(0)[0];
        assertNull(answers.get(0)[2]);
        // The result is a JSON object whose name is the graph's standard result port, here
        // "resultStandard".
        assertEquals("resultStandard",
                JsonParser.parseString(answers.get(0)[1]).getAsJsonObject().get("name").getAsString());

        // jobCtlRelated lists the child tasks of the parent task; the one entry must be the child
        // task the callback named, already FINISHED.
        JsonArray related = ok(call(HttpMethod.GET, "/job/task/jobCtlRelated").param("taskId", str(parent, "taskId")),
                null).getAsJsonArray();
        assertEquals(1, related.size());
        assertEquals(childTaskId, str(related.get(0), "id"));
        assertEquals("FINISHED", str(related.get(0), "state"));
        assertEquals(str(child, "currentReleaseMementoId"), str(related.get(0), "processMementoId"));

        // deleting the parent job deletes the child job and its task
        ok(call(HttpMethod.DELETE, "/job/{id}", str(parent, "id")), null);
        // The child task is looked up by its id after the parent is deleted, so a null answer
        // shows that the cascade reached it.
        assertNull(ok(call(HttpMethod.GET, "/job/task/{taskId}", childTaskId), null));
    }

    /** Job 58: an asynchronous sub-job takes its memento and variables from the request and reports its states. */
    @Test
    public void subJobReportsStatesAndKeepsItsVariables() throws Exception {
        JsonObject parent = runNow(str(createGraph(graphXml("outport1"), false), "id"));
        JsonObject child = createGraph(graphXml("outport1"), false);

        // Unlike the synchronous request, this one names the memento explicitly: the child's
        // current, unreleased memento.
        JobDispatchRequestGeer request = new JobDispatchRequestGeer();
        request.setProcessGraphId(str(child, "id"));
        request.setProcessMementoId(str(child, "currentMementoId"));
        request.setRelateJobId(str(parent, "id"));
        request.setRelatedTaskId(str(parent, "taskId"));
        Map<String, String> variables = new HashMap<>();
        // The variable is a PLACEHOLDER-typed XML parameter; /job/task/variables must later answer
        // it as the plain value 2024-01-01.
        variables.put("day", "<parameters><parameter name=\"day\" dataType=\"String\" c_VarType=\"PLACEHOLDER\">"
                + "2024-01-01</parameter></parameters>");
        request.setVariableContext(variables);
        List<String> states = new CopyOnWriteArrayList<>();
        List<String> taskIds = new CopyOnWriteArrayList<>();
        // In this form the callback receives the task id, a state and an application id; only the
        // state names and task ids are recorded.
        service(JobDispatchService.class).dispatch(request, (taskId, state, applicationId) -> {
            taskIds.add(taskId);
            states.add(state.name());
        });
        // Two state reports are awaited, and they must come in the order RUNNING then FINISHED.
        assertTrue(waitFor(() -> states.size() == 2, 20000));
        assertEquals("[RUNNING, FINISHED]", states.toString());
        String variablesJson = text(call(HttpMethod.GET, "/job/task/variables").param("taskId", taskIds.get(0)));
        assertEquals("2024-01-01", JsonParser.parseString(variablesJson).getAsJsonObject().get("day").getAsString());

        // a variable of no known type fails the request and leaves no child job behind
        variables.put("day", "<parameters><parameter name=\"day\" c_VarType=\"GUESS\">x</parameter></parameters>");
        // The related-task count is taken before the bad dispatch so that the same count
        // afterwards shows no child was created.
        int tasks = ok(call(HttpMethod.GET, "/job/task/jobCtlRelated").param("taskId", str(parent, "taskId")), null)
                .getAsJsonArray().size();
        try {
            // The same request is sent again; only the variable entry has changed, to one with the
            // unknown type GUESS.
            service(JobDispatchService.class).dispatch(request, (taskId, state, applicationId) -> { });
            fail();
        } catch (WangeeRuntimeException e) {
            // The exception message must name the unknown type, and it is printed if the check
            // fails.
            assertTrue(e.getMessage(), e.getMessage().contains("GUESS"));
        }
        assertEquals(tasks, ok(call(HttpMethod.GET, "/job/task/jobCtlRelated").param("taskId", str(parent, "taskId")),
                null).getAsJsonArray().size());

        // a sub-job no engine node accepts: the requester hears of its failure, and the request fails
        variables.clear();
        // The variables are cleared first so that the bad variable cannot fail the request before
        // dispatch. The profile is given as a JSON string whose worker pattern no node matches.
        request.setJobScheduleProfile("{\"dispatchProps\":\"<parameters><parameter name='workNodesPattern' "
                + "dataType='String'>nowhere</parameter></parameters>\"}");
        states.clear();
        try {
            // Here the third callback argument is a message, and each report is recorded as
            // "state: message".
            service(JobDispatchService.class).dispatch(request, (taskId, state, message) -> states.add(state + ": " + message));
            fail();
        } catch (WangeeRuntimeException e) {
            assertEquals("Dispatch job error...", e.getMessage());
        }
        // The requester must hear exactly one FAILURE report, naming the missing source, besides
        // the thrown exception.
        assertEquals(1, states.size());
        assertTrue(states.get(0), states.get(0).startsWith("FAILURE: No gee source accepts"));
    }
}
