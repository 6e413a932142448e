/*
 * Checks the /stat endpoints by first reading a count, then creating graphs, running tasks or
 * reporting I/O, and finally asserting that the count grew by exactly the expected amount. The
 * database is shared with the other tests, so every test compares differences rather than absolute
 * totals. The only fixed totals come from a test that backdates its own tasks into a past hour.
 * Helpers build the "last hour" request and turn the bucket or entry arrays of each answer into a
 * single number.
 */
package org.gardavan.sengee.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.service.ProcessRunningService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Job 50: task counts per time bucket (MyBatis StatMapper on H2), the tasks of a period, I/O
 * action sums and resource counts.
 */
public class StatTest extends AbstractJobTest {

    /**
     * Used to look up ProcessRunningService so that I/O actions can be reported directly, without
     * a running engine.
     */
    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * Used to rewrite the creation time of tasks, placing them in a chosen period.
     */
    @Autowired
    protected ProcessTaskRepository processTaskRepository;

    /**
     * Builds a request for the last 1 HOURS; with no states given, an empty runningStates array is
     * still sent.
     */
    protected static JsonObject lastHour(String... runningStates) {
        JsonObject request = new JsonObject();
        request.addProperty("recentTime", 1);
        request.addProperty("timeUnit", "HOURS");
        JsonArray states = new JsonArray();
        for (String state : runningStates) {
            states.add(state);
        }
        request.add("runningStates", states);
        return request;
    }

    /** IMMEDIATE tasks of the last hour in the given states, summed over the buckets */
    protected int immediateTasks(String... runningStates) throws Exception {
        // Each element of "result" is one bucket, holding a time, a trigger type and a count.
        JsonArray buckets = ok(call(HttpMethod.POST, "/stat/task"), lastHour(runningStates)).getAsJsonObject()
                .getAsJsonArray("result");
        int count = 0;
        for (JsonElement bucket : buckets) {
            // one-minute buckets for a span of an hour
            assertTrue(str(bucket, "resultTime"), str(bucket, "resultTime").matches(".*:00(\\.0)?$"));
            // Buckets of other trigger types, such as tasks made by SCHEDULER or EVENT jobs of
            // other tests, are left out of the sum.
            if ("IMMEDIATE".equals(str(bucket, "jobTriggerType"))) {
                count += bucket.getAsJsonObject().get("resultCount").getAsInt();
            }
        }
        return count;
    }

    /** Tasks are counted per bucket and trigger type, filtered by state, and listed for the period. */
    @Test
    public void taskStatCountsTasksOfThePeriod() throws Exception {
        // Baselines are read first, so tasks left by other tests cancel out of the differences.
        int all = immediateTasks();
        int finished = immediateTasks("FINISHED");
        int failed = immediateTasks("FAILURE");
        String graphId = str(createGraph(graphXml("outport1"), false), "id");
        String taskId = str(runNow(graphId), "taskId");
        // The counts are checked right after both runs, so both tasks must already be FINISHED by
        // then; neither run may add a FAILURE task.
        runNow(graphId);

        assertEquals(all + 2, immediateTasks());
        assertEquals(finished + 2, immediateTasks("FINISHED"));
        assertEquals(failed, immediateTasks("FAILURE"));

        JsonObject request = lastHour("FINISHED");
        JsonArray types = new JsonArray();
        types.add("IMMEDIATE");
        request.add("jobTriggerTypes", types);
        // A page size of 1000 keeps the first run's task within the single page that is read.
        JsonArray tasks = ok(call(HttpMethod.POST, "/stat/task/queryByTime").param("pageSize", "1000"), request)
                .getAsJsonObject().getAsJsonArray("content");
        assertTrue(ids(tasks).contains(taskId));
    }

    /** The bucket width follows the span: minutes for an hour, days for longer spans. */
    @Test
    public void taskStatBucketWidthFollowsTheSpan() throws Exception {
        // a past hour no other test fills: tasks at 10:01 and 10:06 UTC of 2020-01-15
        long start = 1579082400000L;
        // Each run's task is backdated to 60000 ms and 360000 ms after start, which puts the two
        // tasks in different minutes of the same hour.
        String graphId = str(createGraph(graphXml("outport1"), false), "id");
        for (long minute : new long[] { 1, 6 }) {
            GeeProcessTask task = processTaskRepository.findById(str(runNow(graphId), "taskId")).get();
            task.setCreatedTime(new Date(start + minute * 60000));
            processTaskRepository.save(task);
        }
        JsonObject request = new JsonObject();
        request.addProperty("startTime", start);
        request.addProperty("endTime", start + 3600000);
        // A one-hour span gives one-minute buckets, so the two tasks fall into two buckets.
        assertEquals(2, ok(call(HttpMethod.POST, "/stat/task"), request).getAsJsonObject()
                .getAsJsonArray("result").size());
        // A span of 6 * 86400000 = 518400000 ms gives day buckets, so both tasks share one bucket
        // with a count of 2.
        request.addProperty("endTime", start + 6 * 86400000L);
        JsonArray buckets = ok(call(HttpMethod.POST, "/stat/task"), request).getAsJsonObject()
                .getAsJsonArray("result");
        assertEquals(1, buckets.size());
        assertEquals(2, buckets.get(0).getAsJsonObject().get("resultCount").getAsInt());
    }

    /** The period must be given as a recent time in hours or days, or as a start before an end. */
    @Test
    public void statPeriodIsChecked() throws Exception {
        // An empty body gives neither a recent time nor a start and end, so it is refused with
        // this message.
        assertEquals("error time parameter", error(call(HttpMethod.POST, "/stat/task"), new JsonObject()));
        JsonObject request = lastHour();
        // Only hours or days are accepted as the unit of a recent time.
        request.addProperty("timeUnit", "MINUTES");
        assertEquals("error time unit 'MINUTES'", error(call(HttpMethod.POST, "/stat/task"), request));
        request = new JsonObject();
        request.addProperty("startTime", System.currentTimeMillis());
        // An end one second before the start is refused; the message is not checked.
        request.addProperty("endTime", System.currentTimeMillis() - 1000);
        error(call(HttpMethod.POST, "/stat/task"), request);
    }

    /** I/O actions of the space are summed per type; graphs and operators are counted by type. */
    @Test
    public void ioActionsAndResourcesAreCounted() throws Exception {
        JsonObject job = runNow(str(createGraph(graphXml("outport1"), false), "id"));
        long files = ioSum("fileAction", "INPUT");
        long rows = ioSum("rowAction", "INPUT");
        long sizes = ioSum("sizeAction", "INPUT");
        ProcessRunningService service = (ProcessRunningService) mortenJpaNodeManager.lookup(ProcessRunningService.class);
        // The expected growth of two files, 7 rows and 70 size units means the action with -1 adds
        // a file but nothing to rows or sizes.
        service.notifyIOFinished(TaskResultTest.ioAction(job, IOType.INPUT, "/data/a.csv", 7));
        service.notifyIOFinished(TaskResultTest.ioAction(job, IOType.INPUT, "/data/b.csv", -1));
        assertEquals(files + 2, ioSum("fileAction", "INPUT"));
        assertEquals(rows + 7, ioSum("rowAction", "INPUT"));
        assertEquals(sizes + 70, ioSum("sizeAction", "INPUT"));

        // The assertions below expect each created graph to count once as ETL and once as oyez.
        long etl = count("/stat/graph/type", "graphType", "ETL");
        long oyez = count("/stat/graph/cmp", "computionFramework", "oyez");
        createGraph(graphXml("outport1"), false);
        assertEquals(etl + 1, count("/stat/graph/type", "graphType", "ETL"));
        assertEquals(oyez + 1, count("/stat/graph/cmp", "computionFramework", "oyez"));
        // the library's operators kept in the database (the system containers are kept in memory)
        assertTrue(count("/stat/operator/type", "type", "Input") >= 1);
        // Only checks that the model-type statistic answers with an array.
        ok(call(HttpMethod.POST, "/stat/model/type"), null).getAsJsonArray();
    }

    /**
     * Returns the count of the entry in the array named kind whose type matches, or 0 when no such
     * entry exists yet, so a first action still shows up as a difference.
     */
    protected long ioSum(String kind, String ioType) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("recentTime", 1);
        request.addProperty("timeUnit", "HOURS");
        JsonObject answer = ok(call(HttpMethod.POST, "/stat/ioAction"), request).getAsJsonObject();
        for (JsonElement entry : answer.getAsJsonArray(kind)) {
            if (ioType.equals(str(entry, "type"))) {
                return entry.getAsJsonObject().get("count").getAsLong();
            }
        }
        return 0;
    }

    /**
     * Same lookup as ioSum for resource endpoints, which answer a plain array keyed by the given
     * field.
     */
    protected long count(String uri, String key, String value) throws Exception {
        for (JsonElement entry : ok(call(HttpMethod.POST, uri), null).getAsJsonArray()) {
            if (value.equals(str(entry, key))) {
                return entry.getAsJsonObject().get("count").getAsLong();
            }
        }
        return 0;
    }
}
