package org.gardavan.sengee.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.gardavan.sengee.dispatcher.WangeeJobDispatcher;
import org.gardavan.sengee.runner.ProcessJobRunner;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonObject;

/**
 * Job 28: jobs run by their cron, on a matching event, and on demand
 * (interaction jobs by their confliction policy).
 */
public class JobTriggerTest extends AbstractJobTest {

    @Autowired
    protected WangeeJobDispatcher wangeeJobDispatcher;

    @Autowired
    protected ProcessJobRunner processJobRunner;

    /** a trigger on events of the job preJobId, with a further filter */
    protected static String preJobTrigger(String preJobId, String filter) {
        return "<eventtriggerdescriptor><triggerType>PreJobTrigger</triggerType><parameters>"
                + "<parametergroup name=\"jobSelector\"><parameter name=\"entityName\">pre</parameter>"
                + "<parameter name=\"entityId\">" + preJobId + "</parameter></parametergroup>"
                + "<parameter name=\"filter\"><![CDATA[" + filter + "]]></parameter></parameters></eventtriggerdescriptor>";
    }

    /**
     * A SCHEDULER job makes tasks by itself every second, each RUNNING with its start time while the
     * engine runs it, and no more once disabled.
     */
    @Test
    public void schedulerJobRunsByItsCron() throws Exception {
        JsonObject graph = createGraph(JobRunTest.longGraph(), true);
        String jobId = str(createJob(str(graph, "id"), jobBody("SCHEDULER", "*/1 * * * * *")), "id");
        assertTrue(waitFor(() -> jobTasks(jobId).size() >= 1, 15000));
        String taskId = str(jobTasks(jobId).get(0), "id");
        assertTrue(waitFor(() -> "RUNNING".equals(str(task(taskId), "state")), 5000));
        assertNotNull(str(task(taskId), "runStartTime"));
        assertEquals("FINISHED", str(ended(taskId), "state"));
        assertTrue(waitFor(() -> jobTasks(jobId).size() >= 2, 15000));
        assertEquals("FINISHED", str(ended(str(jobTasks(jobId).get(1), "id")), "state"));

        ok(call(HttpMethod.GET, "/job/{id}/enabled", jobId).param("enable", "false"), null);
        Thread.sleep(500);
        int count = jobTasks(jobId).size();
        // an update of the disabled job keeps it from running
        JsonObject update = jobBody("SCHEDULER", "*/1 * * * * *");
        update.addProperty("enabled", false);
        ok(call(HttpMethod.PUT, "/job/{id}", jobId), update);
        Thread.sleep(2500);
        assertEquals(count, jobTasks(jobId).size());
        ok(call(HttpMethod.DELETE, "/job/{id}", jobId), null);
    }

    /** An EVENT job runs on a published event that matches its filter, and not on another. */
    @Test
    public void eventJobRunsOnMatchingEventOnly() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), true);
        String key = unique("ev");
        String jobId = str(createJob(str(graph, "id"), jobBody("EVENT", preJobTrigger(key, "n > 2"))), "id");

        JsonObject event = new JsonObject();
        event.addProperty("triggerId", unique("ev"));
        event.addProperty("n", 5);
        ok(call(HttpMethod.POST, "/job/event/trigger"), event);
        event.addProperty("triggerId", key);
        event.addProperty("n", 1);
        ok(call(HttpMethod.POST, "/job/event/trigger"), event);
        Thread.sleep(1500);
        assertEquals(0, jobTasks(jobId).size());

        event.addProperty("n", 3);
        ok(call(HttpMethod.POST, "/job/event/trigger"), event);
        assertTrue(waitFor(() -> jobTasks(jobId).size() == 1
                && "FINISHED".equals(str(jobTasks(jobId).get(0), "state")), 15000));
        assertEquals("EVENT", str(jobTasks(jobId).get(0), "triggerType"));
        // the event's entries are the run's context
        assertTrue(text(call(HttpMethod.GET, "/job/task/variables").param("taskId", str(jobTasks(jobId).get(0), "id")))
                .contains(key));

        // an unknown kind of trigger is refused, and no job is kept
        int jobs = ok(call(HttpMethod.GET, "/job/list").param("processId", str(graph, "id")), null).getAsJsonObject()
                .getAsJsonArray("content").size();
        error(call(HttpMethod.POST, "/job").param("graphId", str(graph, "id")).param("groupId", rootGroup("/JobGrp")),
                jobBody("EVENT", preJobTrigger(key, "").replace("PreJobTrigger", "SometimesTrigger")));
        assertEquals(jobs, ok(call(HttpMethod.GET, "/job/list").param("processId", str(graph, "id")), null)
                .getAsJsonObject().getAsJsonArray("content").size());

        // once disabled the job no longer hears events
        ok(call(HttpMethod.GET, "/job/{id}/enabled", jobId).param("enable", "false"), null);
        ok(call(HttpMethod.POST, "/job/event/trigger"), event);
        Thread.sleep(1500);
        assertEquals(1, jobTasks(jobId).size());
    }

    /**
     * After a restart (the dispatcher starts empty) the startup runner, called on a
     * thread with no open session, dispatches the enabled SCHEDULER and EVENT jobs again.
     */
    @Test
    public void jobsAreDispatchedAgainAfterARestart() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), true);
        String scheduled = str(createJob(str(graph, "id"), jobBody("SCHEDULER", "*/1 * * * * *")), "id");
        String key = unique("ev");
        String evented = str(createJob(str(graph, "id"), jobBody("EVENT", preJobTrigger(key, "n > 2"))), "id");
        wangeeJobDispatcher.stop();
        wangeeJobDispatcher.start();
        int count = jobTasks(scheduled).size();

        processJobRunner.run(null);
        assertTrue(waitFor(() -> jobTasks(scheduled).size() >= count + 2, 15000));
        JsonObject event = new JsonObject();
        event.addProperty("triggerId", key);
        event.addProperty("n", 3);
        ok(call(HttpMethod.POST, "/job/event/trigger"), event);
        assertTrue(waitFor(() -> jobTasks(evented).size() == 1, 15000));
        ok(call(HttpMethod.DELETE, "/job/{id}", scheduled), null);
    }

    /** POST /job/{id}/run runs an enabled job at once; a disabled one is refused. */
    @Test
    public void runOnceRunsEnabledJobsOnly() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1").replace("alias=\"sub\"", "alias=\"sub_${day}\""), true);
        JsonObject body = jobBody("SCHEDULER", "0 0 0 1 1 *");
        body.addProperty("enabled", false);
        String jobId = str(createJob(str(graph, "id"), body), "id");
        error(call(HttpMethod.POST, "/job/{id}/run", jobId), null);
        assertEquals(0, jobTasks(jobId).size());

        ok(call(HttpMethod.GET, "/job/{id}/enabled", jobId).param("enable", "true"), null);
        JsonObject variables = new JsonObject();
        variables.addProperty("day", "2024-01-01");
        ok(call(HttpMethod.POST, "/job/{id}/run", jobId), variables);
        assertEquals(1, jobTasks(jobId).size());
        String taskId = str(jobTasks(jobId).get(0), "id");
        assertEquals("FINISHED", str(ended(taskId), "state"));
        assertEquals("SCHEDULER", str(jobTasks(jobId).get(0), "triggerType"));
        // the run's variables reach the task and the graph's placeholders
        assertTrue(text(call(HttpMethod.GET, "/job/task/variables").param("taskId", taskId)).contains("2024-01-01"));
        assertEquals("sub_2024-01-01", str(ok(call(HttpMethod.GET, "/result/operatorTracker/list")
                .param("taskId", taskId), null).getAsJsonArray().get(0), "operatorAlias"));
    }

    /** An INTERACTION job runs only on demand; its trigger must name a confliction policy. */
    @Test
    public void interactionJobRunsOnDemand() throws Exception {
        JsonObject graph = createGraph(graphXml("outport1"), true);
        String jobId = str(createJob(str(graph, "id"), jobBody("INTERACTION", "DISCARD")), "id");
        assertEquals(0, jobTasks(jobId).size());
        ok(call(HttpMethod.POST, "/job/{id}/run", jobId), null);
        assertEquals("FINISHED", str(ended(str(jobTasks(jobId).get(0), "id")), "state"));
        ok(call(HttpMethod.POST, "/job/{id}/run", jobId), null);
        assertEquals(2, jobTasks(jobId).size());
        assertEquals("INTERACTION", str(jobTasks(jobId).get(0), "triggerType"));

        String bad = str(createJob(str(graph, "id"), jobBody("INTERACTION", "SOMETIMES")), "id");
        error(call(HttpMethod.POST, "/job/{id}/run", bad), null);
        assertEquals(0, jobTasks(bad).size());
    }
}
