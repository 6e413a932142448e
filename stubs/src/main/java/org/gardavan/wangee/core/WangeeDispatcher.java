/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): the job dispatcher, in process. Jobs run
   at once, by their cron (Spring's CronExpression) or on matching events (MoQL filters); each task goes to the first gee
   source of WangeeConfiguration.getGeeSourceRegistry() that the configured selector accepts. */
package org.gardavan.wangee.core;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.gardavan.moql.EntityMapImpl;
import org.gardavan.moql.Filter;
import org.gardavan.moql.MoqlException;
import org.gardavan.moql.engine.MoqlEngine;
import org.gardavan.wangee.conf.WangeeConfiguration;
import org.gardavan.wangee.event.GeeJobEvent;
import org.gardavan.wangee.event.GeeTaskEvent;
import org.gardavan.wangee.event.WangeeEventListener;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.gardavan.wangee.gs.GeeSource;
import org.gardavan.wangee.gs.GeeSourceSelector;
import org.gardavan.wangee.job.GeeJob;
import org.gardavan.wangee.job.GeeTask;
import org.gardavan.wangee.job.GeneralGeeJob;
import org.gardavan.wangee.job.GeneralGeeTask;
import org.gardavan.wangee.job.RunningState;
import org.gardavan.wangee.job.TriggerType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.support.CronExpression;

public class WangeeDispatcher {
    private static final Logger logger = LoggerFactory.getLogger(WangeeDispatcher.class);

    protected WangeeConfiguration wangeeConfiguration;
    protected GeeSourceSelector geeSourceSelector;
    protected WangeeEventListener wangeeEventListener;
    protected ScheduledExecutorService executor;

    /** SCHEDULER and EVENT jobs until stopped; run-once jobs until their run ends */
    protected Map<String, JobEntry> jobs = new ConcurrentHashMap<>();
    /** running tasks per job id; also the lock that parallels wait on */
    protected final Map<String, Integer> runningTasks = new HashMap<>();

    public WangeeDispatcher(WangeeConfiguration wangeeConfiguration) {
        this.wangeeConfiguration = wangeeConfiguration;
        this.geeSourceSelector = createSelector(wangeeConfiguration.getSourceSelector());
    }

    protected static GeeSourceSelector createSelector(String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = WangeeDispatcher.class.getClassLoader();
            }
            Class<?> clazz = Class.forName(className.trim(), true, loader);
            return (GeeSourceSelector) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new WangeeRuntimeException(String.format("Cannot create the gee source selector '%s'!", className), e);
        }
    }

    public void setWangeeEventListener(WangeeEventListener wangeeEventListener) {
        this.wangeeEventListener = wangeeEventListener;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newScheduledThreadPool(Math.max(1, wangeeConfiguration.getThreads()), runnable -> {
            Thread thread = new Thread(runnable, wangeeConfiguration.getName() + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public synchronized void stop() {
        if (executor == null) {
            return;
        }
        for (JobEntry entry : jobs.values()) {
            entry.cancel();
        }
        jobs.clear();
        executor.shutdownNow();
        executor = null;
    }

    /**
     * Registers the job, replacing one with the same id. SCHEDULER jobs wait for their cron, EVENT
     * jobs for onTrigger; any other job runs once, at once, on a dispatcher thread.
     */
    public void dispatchJob(GeeJob geeJob) {
        GeneralGeeJob job = (GeneralGeeJob) geeJob;
        JobEntry entry = new JobEntry(job);
        if (job.getTriggerType() == TriggerType.SCHEDULER) {
            try {
                entry.cron = CronExpression.parse(job.getTrigger());
            } catch (IllegalArgumentException e) {
                throw new WangeeRuntimeException(String.format("Invalid cron '%s' of job '%s': %s", job.getTrigger(),
                        job.getJobId(), e.getMessage()), e);
            }
        } else if (job.getTriggerType() == TriggerType.EVENT) {
            try {
                entry.filter = MoqlEngine.createFilter(job.getTrigger());
            } catch (MoqlException e) {
                throw new WangeeRuntimeException(String.format("Invalid filter '%s' of job '%s': %s",
                        job.getTrigger(), job.getJobId(), e.getMessage()), e);
            }
        }
        ScheduledExecutorService executor = checkStarted();
        JobEntry old = jobs.put(job.getJobId(), entry);
        if (old != null) {
            old.cancel();
        }
        fireJobEvent(job, RunningState.WAITING, null);
        if (entry.cron != null) {
            scheduleNext(entry);
        } else if (entry.filter == null) {
            entry.future = executor.submit(() -> {
                String error = runJob(entry, new HashMap<>());
                if (jobs.remove(job.getJobId(), entry)) {
                    fireJobEvent(job, error == null ? RunningState.FINISHED : RunningState.FAILURE, error);
                }
            });
        }
    }

    protected synchronized ScheduledExecutorService checkStarted() {
        if (executor == null) {
            throw new WangeeRuntimeException("The dispatcher has not started!");
        }
        return executor;
    }

    /**
     * Schedules the next time of the cron, not before the job's start and not after its end; a
     * job past its end is finished.
     */
    protected void scheduleNext(JobEntry entry) {
        GeneralGeeJob job = entry.job;
        long from = Math.max(System.currentTimeMillis(), entry.lastFireTime);
        if (job.getStartRangeTime() != null) {
            from = Math.max(from, job.getStartRangeTime().getTime() - 1);
        }
        ZonedDateTime next = entry.cron.next(ZonedDateTime.ofInstant(new Date(from).toInstant(), ZoneId.systemDefault()));
        if (next == null || (job.getEndRangeTime() != null && next.toInstant().isAfter(job.getEndRangeTime().toInstant()))) {
            if (jobs.remove(job.getJobId(), entry)) {
                fireJobEvent(job, RunningState.FINISHED, null);
            }
            return;
        }
        entry.lastFireTime = next.toInstant().toEpochMilli();
        long delay = Math.max(0, entry.lastFireTime - System.currentTimeMillis());
        try {
            entry.future = checkStarted().schedule(() -> {
                if (jobs.get(job.getJobId()) != entry) {
                    return;
                }
                String error = runJob(entry, new HashMap<>());
                fireJobEvent(job, error == null ? RunningState.WAITING : RunningState.FAILURE, error);
                if (jobs.get(job.getJobId()) == entry) {
                    scheduleNext(entry);
                }
            }, delay, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException | WangeeRuntimeException e) {
            logger.info("Job '{}' is not scheduled again: the dispatcher has stopped.", job.getJobId());
        }
    }

    /**
     * Runs every EVENT job whose filter matches the event, on a dispatcher thread; the event's
     * entries become the run's dispatcher context.
     */
    public void onTrigger(Map<String, Object> event) {
        EntityMapImpl entityMap = new EntityMapImpl(event);
        Map<String, Object> context = new HashMap<>();
        for (Map.Entry<String, Object> e : event.entrySet()) {
            if (e.getValue() != null) {
                context.put(e.getKey(), e.getValue());
            }
        }
        long now = System.currentTimeMillis();
        for (JobEntry entry : jobs.values()) {
            GeneralGeeJob job = entry.job;
            if (entry.filter == null
                    || (job.getStartRangeTime() != null && job.getStartRangeTime().getTime() > now)
                    || (job.getEndRangeTime() != null && job.getEndRangeTime().getTime() < now)
                    || !entry.filter.isMatch(entityMap)) {
                continue;
            }
            checkStarted().submit(() -> {
                String error = runJob(entry, new HashMap<>(context));
                fireJobEvent(job, error == null ? RunningState.WAITING : RunningState.FAILURE, error);
            });
        }
    }

    /**
     * The two flags are not used (the server passes false for both); a run in progress goes on,
     * and its tasks are stopped through their engines.
     */
    public void stopJob(String jobId, boolean stopTasks, boolean wait) {
        JobEntry entry = jobs.remove(jobId);
        if (entry != null) {
            entry.cancel();
            fireJobEvent(entry.job, RunningState.TERMINATED, null);
        }
    }

    public void syncDispatchTask(GeeTask geeTask) {
        syncDispatchTask(geeTask, 0, true);
    }

    /**
     * Starts the task now from the caller's thread. With parallels tasks of its job running,
     * a reserved task waits for a free place and any other is discarded. Throws
     * WangeeRuntimeException when the task is discarded, no source accepts it, or it fails.
     */
    public void syncDispatchTask(GeeTask geeTask, int parallels, boolean reserved) {
        setRunningState(geeTask, RunningState.QUEUING);
        fireTaskEvent(geeTask, RunningState.QUEUING, null, wangeeConfiguration.getName());
        if (!acquire(geeTask.getJobId(), parallels, reserved)) {
            throw failTask(geeTask, String.format("Job '%s' already runs %d task(s); task '%s' is discarded.",
                    geeTask.getJobId(), parallels, geeTask.getTaskId()), wangeeConfiguration.getName(), null);
        }
        boolean started = false;
        try {
            GeeSource geeSource = selectGeeSource(geeTask);
            if (geeSource == null) {
                throw failTask(geeTask, String.format("No gee source accepts task '%s' of job '%s'.",
                        geeTask.getTaskId(), geeTask.getJobId()), wangeeConfiguration.getName(), null);
            }
            setRunningState(geeTask, RunningState.RUNNING);
            fireTaskEvent(geeTask, RunningState.RUNNING, null, geeSource.getSourceId());
            CompletionStage<?> end;
            try {
                end = geeSource.execute(geeTask);
            } catch (Throwable t) {
                throw failTask(geeTask, t.getMessage() != null ? t.getMessage() : t.toString(),
                        geeSource.getSourceId(), t);
            }
            started = true;
            // the task keeps its place among the job's parallels until it has ended
            end.whenComplete((result, t) -> {
                setRunningState(geeTask, RunningState.FINISHED);
                fireTaskEvent(geeTask, RunningState.FINISHED, null, geeSource.getSourceId());
                release(geeTask.getJobId());
            });
        } finally {
            if (!started) {
                release(geeTask.getJobId());
            }
        }
    }

    /**
     * One run of a job: skipped while the job runs its parallels; otherwise its tasks are built
     * and dispatched. Returns the error, or null.
     */
    protected String runJob(JobEntry entry, Map<String, Object> dispatcherContext) {
        GeneralGeeJob job = entry.job;
        if (job.getParallels() > 0 && runningCount(job.getJobId()) >= job.getParallels()) {
            logger.info("Job '{}' already runs {} task(s); this run is skipped.", job.getJobId(), job.getParallels());
            return null;
        }
        fireJobEvent(job, RunningState.RUNNING, null);
        List<GeeTask> geeTasks;
        try {
            geeTasks = job.getTaskBuilder().buildTasks(dispatcherContext);
        } catch (Throwable t) {
            logger.error(String.format("Building the tasks of job '%s' failed.", job.getJobId()), t);
            return t.getMessage() != null ? t.getMessage() : t.toString();
        }
        String error = null;
        for (GeeTask geeTask : geeTasks) {
            try {
                syncDispatchTask(geeTask, job.getParallels(), true);
            } catch (Throwable t) {
                error = t.getMessage();
            }
        }
        return error;
    }

    protected GeeSource selectGeeSource(GeeTask geeTask) {
        for (GeeSource geeSource : wangeeConfiguration.getGeeSourceRegistry().getGeeSources()) {
            try {
                if (geeSourceSelector == null || geeSourceSelector.select(geeTask, geeSource)) {
                    return geeSource;
                }
            } catch (RuntimeException e) {
                logger.warn(String.format("Selecting gee source '%s' failed.", geeSource.getSourceId()), e);
            }
        }
        return null;
    }

    protected boolean acquire(String jobId, int parallels, boolean reserved) {
        synchronized (runningTasks) {
            while (parallels > 0 && runningTasks.getOrDefault(jobId, 0) >= parallels) {
                if (!reserved) {
                    return false;
                }
                try {
                    runningTasks.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new WangeeRuntimeException("Interrupted while waiting to run a task of job " + jobId, e);
                }
            }
            runningTasks.merge(jobId, 1, Integer::sum);
            return true;
        }
    }

    protected void release(String jobId) {
        synchronized (runningTasks) {
            runningTasks.computeIfPresent(jobId, (id, count) -> count > 1 ? count - 1 : null);
            runningTasks.notifyAll();
        }
    }

    protected int runningCount(String jobId) {
        synchronized (runningTasks) {
            return runningTasks.getOrDefault(jobId, 0);
        }
    }

    protected WangeeRuntimeException failTask(GeeTask geeTask, String errorMessage, String reporter, Throwable cause) {
        setRunningState(geeTask, RunningState.FAILURE);
        fireTaskEvent(geeTask, RunningState.FAILURE, errorMessage, reporter);
        return new WangeeRuntimeException(errorMessage, cause);
    }

    protected void setRunningState(GeeTask geeTask, RunningState runningState) {
        if (geeTask instanceof GeneralGeeTask) {
            ((GeneralGeeTask) geeTask).setRunningState(runningState);
        }
    }

    protected void fireJobEvent(GeeJob geeJob, RunningState runningState, String errorMessage) {
        if (wangeeEventListener != null) {
            try {
                wangeeEventListener.onEvent(new GeeJobEvent(geeJob, runningState, errorMessage,
                        wangeeConfiguration.getName()));
            } catch (Throwable t) {
                logger.warn("Wangee event listener failed.", t);
            }
        }
    }

    protected void fireTaskEvent(GeeTask geeTask, RunningState runningState, String errorMessage, String reporter) {
        if (wangeeEventListener != null) {
            try {
                wangeeEventListener.onEvent(new GeeTaskEvent(geeTask, runningState, errorMessage, reporter));
            } catch (Throwable t) {
                logger.warn("Wangee event listener failed.", t);
            }
        }
    }

    protected static class JobEntry {
        protected final GeneralGeeJob job;
        protected CronExpression cron;
        protected Filter filter;
        protected long lastFireTime;
        protected volatile Future<?> future;

        protected JobEntry(GeneralGeeJob job) {
            this.job = job;
        }

        protected void cancel() {
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
