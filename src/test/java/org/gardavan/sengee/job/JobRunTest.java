/*
 * Runs graphs as jobs end to end and checks what is kept: jobs, tasks, logs, operator trackers and
 * task variables, as well as the purge of expired tasks. Graphs and jobs are built through the
 * AbstractJobTest helpers, then IMMEDIATE jobs run at once, while INTERACTION and SCHEDULER jobs
 * run through explicit run calls. The repository and TaskDeleteRunner are injected so the purge
 * test can back-date tasks and trigger one purge pass itself. Local helpers build variables,
 * upload a program package, make a long-running graph and read trackers.
 */
package org.gardavan.sengee.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.runner.TaskDeleteRunner;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Jobs 26, 27, 29 and 8: a graph run as a job, the jobs kept, their tasks, and the purge of
 * expired tasks.
 */
public class JobRunTest extends AbstractJobTest {

    /**
     * Lets the purge test change the stored created and expiry times of tasks directly.
     */
    @Autowired
    protected ProcessTaskRepository processTaskRepository;

    /**
     * The purge runner; its ticker's task is run by hand in the purge test.
     */
    @Autowired
    protected TaskDeleteRunner taskDeleteRunner;

    /** Job 26: an IMMEDIATE job answers with its task, run at once and kept FINISHED with its log. */
    @Test
    public void immediateJobRunsTheCurrentMemento() throws Exception {
        // Unreleased, so the job is bound to the current memento.
        JsonObject graph = createGraph(graphXml("outport1"), false);
        JsonObject job = runNow(str(graph, "id"));
        String taskId = str(job, "taskId");
        assertNotNull(job.toString(), taskId);
        // The generated job name starts with the graph alias followed by an underscore.
        assertTrue(str(job, "name").startsWith(str(graph, "alias") + "_"));
        assertEquals(str(graph, "currentMementoId"), str(job, "processGraphMementoId"));

        JsonObject task = task(taskId);
        assertEquals("FINISHED", str(task, "state"));
        assertEquals("IMMEDIATE", str(task, "triggerType"));
        assertEquals(str(graph, "id"), str(task, "processId"));
        assertNotNull(str(task, "runStartTime"));
        assertNotNull(str(task, "runEndTime"));
        // The log endpoint answers plain text, read with text() rather than as JSON.
        String log = text(call(HttpMethod.GET, "/job/task/log").param("taskId", taskId));
        assertTrue(log, log.contains("Task '" + taskId + "' FINISHED."));
    }

    /** Job 26: a job without variables takes the memento's; given variables are used as they are. */
    @Test
    public void jobVariablesFillTheGraphsPlaceholders() throws Exception {
        JsonObject body = new JsonObject();
        String alias = unique("jobg");
        body.addProperty("alias", alias);
        body.addProperty("name", alias);
        body.addProperty("graphType", "ETL");
        body.addProperty("computionFramework", "oyez");
        // The sub operator's alias becomes the placeholder sub_${day}, which the graph variable
        // day=2020 fills.
        body.addProperty("graphXml", graphXml("outport1").replace("alias=\"sub\"", "alias=\"sub_${day}\""));
        JsonArray variables = new JsonArray();
        variables.add(variable("day", "2020"));
        body.add("dtoVariables", variables);
        // Posted directly rather than through createGraph because the body also carries
        // dtoVariables.
        String graphId = str(ok(call(HttpMethod.POST, "/graph").param("groupId", rootGroup("/PrcGrp")), body), "id");

        JsonObject job = runNow(graphId);
        // The operator tracker of the task shows the filled alias, sub_2020.
        assertEquals("sub_2020", operatorAlias(str(job, "taskId")));

        JsonObject given = jobBody("IMMEDIATE", null);
        variables = new JsonArray();
        variables.add(variable("day", "2021"));
        // Variables given on the job, under "variables", take the place of the graph's: day
        // becomes 2021.
        given.add("variables", variables);
        String taskId = str(createJob(graphId, given), "taskId");
        ended(taskId);
        assertEquals("sub_2021", operatorAlias(taskId));
    }

    /** Job 26: a PARAMETER variable "node.parameter" gives that operator parameter its value in the task's graph. */
    @Test
    public void parameterVariablesReachTheTaskGraph() throws Exception {
        // Gives the sub operator a parameter p with the value old.
        String graphId = str(createGraph(graphXml("outport1").replace("alias=\"sub\" atom=\"false\">",
                "alias=\"sub\" atom=\"false\"><parameters><parameter name=\"p\">old</parameter></parameters>"), false), "id");
        JsonObject body = jobBody("IMMEDIATE", null);
        // The name joins the operator id sub1 and the parameter p; the expression set below
        // replaces the one variable() builds.
        JsonObject p = variable("sub1.p", null);
        p.addProperty("variableType", "PARAMETER");
        p.addProperty("expression", "<parameters><parameter name=\"p\" dataType=\"String\">p_new</parameter></parameters>");
        JsonArray variables = new JsonArray();
        variables.add(p);
        body.add("variables", variables);
        String taskId = str(createJob(graphId, body), "taskId");
        ended(taskId);
        // the task's graph (GET /job/task/{taskId} leaves graphXml out)
        String graph = text(call(HttpMethod.GET, "/result/graph").param("taskId", taskId));
        // The new value must be present and the old one gone, so an appended parameter would not
        // pass.
        assertTrue(graph, graph.contains(">p_new<") && !graph.contains(">old<"));
    }

    /**
     * Builds a PLACEHOLDER variable whose expression wraps the value as a String parameter;
     * callers change variableType when needed.
     */
    protected static JsonObject variable(String name, String value) {
        JsonObject variable = new JsonObject();
        variable.addProperty("name", name);
        variable.addProperty("variableType", "PLACEHOLDER");
        variable.addProperty("expression", "<parameters><parameter name=\"" + name + "\" dataType=\"String\">" + value
                + "</parameter></parameters>");
        return variable;
    }

    protected String operatorAlias(String taskId) throws Exception {
        // Reads operatorAlias from the first tracker in the list answer.
        return str(ok(call(HttpMethod.GET, "/result/operatorTracker/list").param("taskId", taskId), null)
                .getAsJsonArray().get(0), "operatorAlias");
    }

    /** Job 26 and 28: a program graph runs its main command, with its parameters, at once or on demand. */
    @Test
    public void programGraphRunsAsJob() throws Exception {
        String graphId = str(uploadProgram(unique("prog")), "id");
        JsonObject body = jobBody("IMMEDIATE", null);
        JsonArray variables = new JsonArray();
        // A PARAMETER n=5 is appended to the main command, giving "python main.py 5" in the log.
        JsonObject n = variable("n", "5");
        n.addProperty("variableType", "PARAMETER");
        variables.add(n);
        body.add("variables", variables);
        String taskId = str(createJob(graphId, body), "taskId");
        assertEquals("FINISHED", str(ended(taskId), "state"));
        String log = text(call(HttpMethod.GET, "/job/task/log").param("taskId", taskId));
        assertTrue(log, log.contains("main command 'python main.py 5'"));

        // an interaction run keeps no task
        ok(call(HttpMethod.POST, "/graph/{id}/release", graphId), null);
        // The DISCARD trigger; running the job below keeps no task.
        String jobId = str(createJob(graphId, jobBody("INTERACTION", "DISCARD")), "id");
        ok(call(HttpMethod.POST, "/job/{id}/run", jobId), null);
        assertEquals(0, jobTasks(jobId).size());
    }

    /** uploads a program package: name/name.xml and its main archive main.py, zipped */
    protected JsonObject uploadProgram(String name) throws Exception {
        // The descriptor goes in name/name.xml and names main.py as its main archive and python
        // main.py as its command.
        String descriptor = "<program><name>" + name + "</name><alias>" + name + "</alias><provider>tester</provider>"
                + "<version>1.0</version><computionFramework>oyez</computionFramework><cfVersion>1.0</cfVersion>"
                + "<devLang>Python</devLang><mainCommand>python main.py</mainCommand><mainArchive>main.py</mainArchive>"
                + "<dependencies/><props/></program>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip writes its central directory, so the byte array is complete only after
        // this block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/" + name + ".xml"));
            zip.write(descriptor.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(name + "/main.py"));
            zip.write("print('hi')\n".getBytes(StandardCharsets.UTF_8));
        }
        // Built with multipart() instead of call, so the space and language headers are set here.
        return ok(multipart("/graph/program/package")
                .file(new MockMultipartFile("file", name + ".zip", "application/zip",
                        bytes.toByteArray()))
                .param("groupId", rootGroup("/PrcGrp")).header("Resource-Space", SPACE).header("I18N", "en"), null)
                .getAsJsonObject();
    }

    /** Job 26 rules: the job group must be a /JobGrp group, an explicit memento must be the graph's, others need a release. */
    @Test
    public void jobCreationChecksGroupMementoAndRelease() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), false);
        JsonObject other = createGraph(graphXml("outport1"), false);
        String graphId = str(graph, "id");

        // The /PrcGrp root is not a /JobGrp group, so creation fails.
        error(call(HttpMethod.POST, "/job").param("graphId", graphId).param("groupId", rootGroup("/PrcGrp")),
                jobBody("IMMEDIATE", null));
        // A memento of another graph is rejected with this exact message.
        assertEquals("版本id与过程不匹配", error(call(HttpMethod.POST, "/job").param("graphId", graphId)
                .param("mementoId", str(other, "currentMementoId")).param("groupId", rootGroup("/JobGrp")),
                jobBody("IMMEDIATE", null)));
        // without a release a SCHEDULER job has no memento to bind
        error(call(HttpMethod.POST, "/job").param("graphId", graphId).param("groupId", rootGroup("/JobGrp")),
                jobBody("SCHEDULER", "0 0 0 1 1 *"));

        // a disabled IMMEDIATE job is kept but not run
        JsonObject body = jobBody("IMMEDIATE", null);
        // A disabled IMMEDIATE job is stored but no task is started.
        body.addProperty("enabled", false);
        JsonObject job = createJob(graphId, body);
        assertNull(str(job, "taskId"));
        assertEquals(0, jobTasks(str(job, "id")).size());
    }

    /** Job 27: a job read, listed by graph and group, found by name, enabled and deleted. */
    @Test
    public void jobsAreListedAndDeleted() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), true);
        String graphId = str(graph, "id");
        // Disabled, so the scheduler does not fire it during the test.
        JsonObject body = jobBody("SCHEDULER", "0 0 0 1 1 *");
        body.addProperty("enabled", false);
        JsonObject profile = new JsonObject();
        profile.addProperty("dispatchProps",
                "<parameters><parameter name=\"workNodesPattern\" dataType=\"String\">eng.*</parameter></parameters>");
        body.add("dtoJobScheduleProfile", profile);
        JsonObject job = createJob(graphId, body);
        String jobId = str(job, "id");
        // On a released graph the job is bound to the release memento and marked RELEASE.
        assertEquals(str(graph, "currentReleaseMementoId"), str(job, "processGraphMementoId"));
        assertEquals("RELEASE", str(job, "processVersionType"));

        JsonObject read = ok(call(HttpMethod.GET, "/job/{id}", jobId), null).getAsJsonObject();
        assertEquals(str(body, "name"), str(read, "name"));
        assertTrue(str(read.get("dtoJobScheduleProfile"), "dispatchProps").contains("eng.*"));
        // Listing by graph filters on trigger type: SCHEDULER finds the job, EVENT does not.
        assertTrue(ids(ok(call(HttpMethod.GET, "/job/list").param("processId", graphId)
                .param("triggerType", "SCHEDULER"), null)).contains(jobId));
        assertFalse(ids(ok(call(HttpMethod.GET, "/job/list").param("processId", graphId)
                .param("triggerType", "EVENT"), null)).contains(jobId));
        assertTrue(ids(ok(call(HttpMethod.GET, "/job/listByGroup").param("groupId", rootGroup("/JobGrp"))
                .param("pageSize", "1000"), null)).contains(jobId));
        // The name search also filters on graph type, framework and trigger type.
        assertTrue(ids(ok(call(HttpMethod.GET, "/job/search/page").param("name", str(body, "name"))
                .param("graphTypes", "ETL").param("computionFrameworks", "oyez")
                .param("jobTriggerTypes", "SCHEDULER"), null)).contains(jobId));
        assertFalse(ids(ok(call(HttpMethod.GET, "/job/search/page").param("name", str(body, "name"))
                .param("graphTypes", "ETL").param("computionFrameworks", "oyez")
                .param("jobTriggerTypes", "EVENT"), null)).contains(jobId));

        // Enabling goes through a GET with the enable parameter and answers the updated job.
        assertTrue(ok(call(HttpMethod.GET, "/job/{id}/enabled", jobId).param("enable", "true"), null)
                .getAsJsonObject().get("enabled").getAsBoolean());
        assertFalse(ok(call(HttpMethod.GET, "/job/{id}/enabled", jobId).param("enable", "false"), null)
                .getAsJsonObject().get("enabled").getAsBoolean());

        // comma-separated ids; an unknown one answers null
        String otherId = str(createJob(graphId, jobBody("SCHEDULER", "0 0 0 1 1 *")), "id");
        // Ids are joined with commas; the answer has one entry per id in order, and the unknown id
        // "none" gives null.
        JsonArray deleted = ok(call(HttpMethod.DELETE, "/job/{id}", jobId + "," + otherId + ",none"), null).getAsJsonArray();
        assertEquals(3, deleted.size());
        assertEquals(jobId, str(deleted.get(0), "id"));
        assertTrue(deleted.get(2).isJsonNull());
        // An empty answer, read as null by ok, shows both jobs are gone.
        assertNull(ok(call(HttpMethod.GET, "/job/{id}", jobId), null));
        assertNull(ok(call(HttpMethod.GET, "/job/{id}", otherId), null));
    }

    /** Job 27 rules: a job's name is unique in its graph, on creation and on update; an update is dated. */
    @Test
    public void jobNamesStayUniqueInTheirGraph() throws Exception {
        String graphId = str(createGraph(graphXml("outport1"), true), "id");
        JsonObject body = jobBody("SCHEDULER", "0 0 0 1 1 *");
        body.addProperty("enabled", false);
        JsonObject job = createJob(graphId, body);
        String jobId = str(job, "id");
        JsonObject twin = jobBody("SCHEDULER", "0 0 0 1 1 *");
        twin.addProperty("name", str(body, "name"));
        // Another job in the same graph with the same name is rejected.
        error(call(HttpMethod.POST, "/job").param("graphId", graphId).param("groupId", rootGroup("/JobGrp")), twin);

        JsonObject update = jobBody("SCHEDULER", "0 0 0 2 1 *");
        update.addProperty("enabled", false);
        // The update also changes parallels and the trigger, checked on the answer below.
        update.addProperty("parallels", 3);
        JsonObject updated = ok(call(HttpMethod.PUT, "/job/{id}", jobId), update).getAsJsonObject();
        assertEquals(str(update, "name"), str(updated, "name"));
        assertEquals("0 0 0 2 1 *", str(updated, "trigger"));
        assertEquals(3, updated.get("parallels").getAsInt());
        // The timestamps are compared as the strings the answers carry.
        assertTrue(str(updated, "lastModifiedTime").compareTo(str(job, "lastModifiedTime")) > 0);

        // nor can another job be renamed to it; the job itself keeps it
        JsonObject other = jobBody("SCHEDULER", "0 0 0 1 1 *");
        other.addProperty("enabled", false);
        String otherId = str(createJob(graphId, other), "id");
        // Renaming a second job to the taken name fails and leaves its own name unchanged.
        error(call(HttpMethod.PUT, "/job/{id}", otherId), update);
        assertEquals(str(other, "name"), str(ok(call(HttpMethod.GET, "/job/{id}", otherId), null), "name"));
        // Saving a job again under the name it already has is allowed.
        ok(call(HttpMethod.PUT, "/job/{id}", jobId), update);
    }

    /** Job 29: a job's tasks listed by graph, group and job, their variables, stop and delete. */
    @Test
    public void tasksAreListedAndDeleted() throws Exception {
        // Unreleased graph run at once, so there is one finished task to inspect.
        JsonObject graph = createGraph(graphXml("outport1"), false);
        String graphId = str(graph, "id");
        JsonObject job = runNow(graphId);
        String taskId = str(job, "taskId");

        assertTrue(ids(ok(call(HttpMethod.GET, "/job/task/list").param("processId", graphId)
                .param("triggerType", "IMMEDIATE"), null)).contains(taskId));
        assertTrue(ids(ok(call(HttpMethod.GET, "/job/task/listByGroup").param("groupId", rootGroup("/JobGrp"))
                .param("triggerType", "IMMEDIATE").param("pageSize", "1000"), null)).contains(taskId));
        assertEquals(1, jobTasks(str(job, "id")).size());
        // A task run without variables answers an empty JSON object.
        assertEquals("{}", text(call(HttpMethod.GET, "/job/task/variables").param("taskId", taskId)));
        // a finished task has left its engine: stopping it does nothing, its live tracker is gone
        ok(call(HttpMethod.POST, "/job/task/stop").param("taskId", taskId), null);
        // Stopping a finished task leaves its state FINISHED.
        assertEquals("FINISHED", str(task(taskId), "state"));
        assertNull(ok(call(HttpMethod.GET, "/job/task/operatorTracker").param("taskId", taskId)
                .param("operatorId", "sub1"), null));

        // deleting the task of an IMMEDIATE job deletes the job
        ok(call(HttpMethod.DELETE, "/job/task").param("taskId", taskId), null);
        // Both the task and its IMMEDIATE job are gone afterwards.
        assertNull(ok(call(HttpMethod.GET, "/job/task/{taskId}", taskId), null));
        assertNull(ok(call(HttpMethod.GET, "/job/{id}", str(job, "id")), null));
    }

    /** Job 29: a task in flight shows the operators finished so far; a stop ends it TERMINATED. */
    @Test
    public void aRunningTaskIsTrackedAndStopped() throws Exception {
        // The long graph keeps the task running long enough to watch and stop it.
        String graphId = str(createGraph(longGraph(), false), "id");
        String taskId = str(createJob(graphId, jobBody("IMMEDIATE", null)), "taskId");

        // Waits until the first operator has a live tracker.
        assertTrue(waitFor(() -> liveTracker(taskId, "op1") != null, 20000));
        assertEquals("FINISHED", str(liveTracker(taskId, "op1"), "state"));
        // op100 has no tracker yet, so the task is still mid-run when it is stopped.
        assertNull(liveTracker(taskId, "op100"));
        ok(call(HttpMethod.POST, "/job/task/stop").param("taskId", taskId), null);
        assertEquals("TERMINATED", str(ended(taskId), "state"));
        // Fewer than 100 trackers are kept, so the stop cut the run short.
        assertTrue(ok(call(HttpMethod.GET, "/result/operatorTracker/list").param("taskId", taskId), null)
                .getAsJsonArray().size() < 100);
    }

    /** Job 28: an interaction run that finds the job's parallels running is discarded (DISCARD). */
    @Test
    public void interactionRunBeyondTheParallelsIsDiscarded() throws Exception {
        String graphId = str(createGraph(longGraph(), true), "id");
        JsonObject body = jobBody("INTERACTION", "DISCARD");
        // Only one run of this job may be active at a time.
        body.addProperty("parallels", 1);
        String jobId = str(createJob(graphId, body), "id");
        ok(call(HttpMethod.POST, "/job/{id}/run", jobId), null);
        // The second run starts while the first still runs the long graph, so it exceeds
        // parallels.
        ok(call(HttpMethod.POST, "/job/{id}/run", jobId), null);

        JsonArray tasks = jobTasks(jobId);
        assertEquals(2, tasks.size());
        Set<String> states = new HashSet<>();
        for (JsonElement task : tasks) {
            states.add(str(task, "state"));
            // Non-failed tasks are stopped so no long run is left behind; the states were read
            // before the stop.
            if (!"FAILURE".equals(str(task, "state"))) {
                ok(call(HttpMethod.POST, "/job/task/stop").param("taskId", str(task, "id")), null);
            }
        }
        // One run failed by being discarded, the other was running.
        assertTrue(states.toString(), states.contains("FAILURE") && states.contains("RUNNING"));
    }

    /** a graph of 100 operators, which the engine node runs for a while */
    protected static String longGraph() {
        // 100 operators, op1 to op100, with no ports or connections between them.
        StringBuilder xml = new StringBuilder("<flownode id=\"root\" name=\"ProcessOperator\" atom=\"false\"><children>");
        for (int i = 1; i <= 100; i++) {
            xml.append("<flownode id=\"op").append(i).append("\" name=\"ProcessOperator\" atom=\"false\"/>");
        }
        return xml.append("</children></flownode>").toString();
    }

    protected JsonElement liveTracker(String taskId, String operatorId) throws Exception {
        // Null when the answer is empty, i.e. when the operator has no live tracker.
        return ok(call(HttpMethod.GET, "/job/task/operatorTracker").param("taskId", taskId)
                .param("operatorId", operatorId), null);
    }

    /** Job 26 error path: a task no engine node accepts ends FAILURE and the job answers no task id. */
    @Test
    public void taskNoEngineAcceptsFails() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), false);
        JsonObject body = jobBody("IMMEDIATE", null);
        JsonObject profile = new JsonObject();
        // The pattern nowhere is meant to match no engine node, so dispatch is refused.
        profile.addProperty("dispatchProps",
                "<parameters><parameter name=\"workNodesPattern\" dataType=\"String\">nowhere</parameter></parameters>");
        body.add("dtoJobScheduleProfile", profile);
        JsonObject job = createJob(str(graph, "id"), body);
        // No task id is answered, yet one FAILURE task with the dispatch error is stored for the
        // job.
        assertNull(str(job, "taskId"));
        JsonArray tasks = jobTasks(str(job, "id"));
        assertEquals(1, tasks.size());
        assertEquals("FAILURE", str(tasks.get(0), "state"));
        assertTrue(str(tasks.get(0), "errorMessage").contains("No gee source accepts"));
    }

    /** Job 8: the purge deletes IMMEDIATE tasks older than 30 days and other tasks past their storage time. */
    @Test
    public void expiredTasksArePurged() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), true);
        JsonObject old = runNow(str(graph, "id"));
        JsonObject recent = runNow(str(graph, "id"));
        JsonObject body = jobBody("SCHEDULER", "0 0 0 1 1 *");
        // A storage cycle of 1 gives the scheduled tasks a storageExpiredTime.
        body.addProperty("taskStorageCycle", 1);
        String scheduled = str(createJob(str(graph, "id"), body), "id");
        // Two explicit runs of the scheduler job give it two tasks.
        ok(call(HttpMethod.POST, "/job/{id}/run", scheduled), null);
        ok(call(HttpMethod.POST, "/job/{id}/run", scheduled), null);
        JsonArray scheduledTasks = jobTasks(scheduled);
        assertEquals(2, scheduledTasks.size());
        // The first task of the list is the one made to expire below; the other must survive.
        String expired = str(scheduledTasks.get(0), "id");
        assertNotNull(str(scheduledTasks.get(0), "storageExpiredTime"));

        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24L * 3600 * 1000;
        GeeProcessTask task = processTaskRepository.findById(str(old, "taskId")).get();
        // Created 31 days ago, one day past the 30-day limit for IMMEDIATE tasks.
        task.setCreatedTime(new Date(System.currentTimeMillis() - 31 * day));
        processTaskRepository.saveAndFlush(task);
        task = processTaskRepository.findById(expired).get();
        // Its storage time ran out one second ago.
        task.setStorageExpiredTime(new Date(System.currentTimeMillis() - 1000));
        processTaskRepository.saveAndFlush(task);

        // one tick of the purge, as its ticker runs it
        Object ticker = ReflectionTestUtils.getField(taskDeleteRunner, "tickerThread");
        ((Runnable) ReflectionTestUtils.getField(ticker, "task")).run();

        // After the pass, the old IMMEDIATE task is gone together with its job.
        assertNull(ok(call(HttpMethod.GET, "/job/task/{taskId}", str(old, "taskId")), null));
        assertNull(ok(call(HttpMethod.GET, "/job/{id}", str(old, "id")), null));
        // The recent IMMEDIATE task is younger than 30 days and stays.
        assertNotNull(ok(call(HttpMethod.GET, "/job/task/{taskId}", str(recent, "taskId")), null));
        assertNull(ok(call(HttpMethod.GET, "/job/task/{taskId}", expired), null));
        // Only the expired scheduled task is removed; the job and its other task remain.
        assertEquals(1, jobTasks(scheduled).size());
        assertNotNull(ok(call(HttpMethod.GET, "/job/{id}", scheduled), null));
    }
}
