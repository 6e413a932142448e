/*
 * Turns a GeeProcessJob into the records the scheduler and storage use: a GeneralGeeJob for
 * scheduling, a GeeProcessTask and a GeneralGeeTask per run, a ProcessGraphPayload carrying the
 * execution graph, and GeeIOAction records built from IO actions. The job, the stored task and the
 * scheduler task all get their type string from buildJobType, so the three agree.
 * getGraphMementoId decides which graph memento the payload names. Converting an EVENT-triggered
 * job registers an event generator with the EventCenter, so processJob2GeeJob has a side effect
 * beyond building the object. The class holds no state and every method is static.
 */
package org.gardavan.sengee.helper;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.core.GeeIOAction;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.ec.EventCenter;
import org.gardavan.sengee.geer.ProcessGraphPayload;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.io.IOEntity;
import org.gardavan.sengee.trigger.EventTriggerDescriptor;
import org.gardavan.sengee.trigger.JobEventTrigger;
import org.gardavan.sengee.trigger.JobEventTriggerFactory;
import org.gardavan.wangee.job.GeeTaskBuildable;
import org.gardavan.wangee.job.GeneralGeeJob;
import org.gardavan.wangee.job.GeneralGeeTask;
import org.gardavan.wangee.job.RunningState;
import org.gardavan.wangee.job.TriggerType;

public abstract class ProcessJobHelper {

    /**
     * A memento id pinned on the job always wins. Without one, IMMEDIATE jobs run the graph's
     * current memento and every other trigger type runs the current release memento.
     */
    public static String getGraphMementoId(GeeProcessJob processJob) {
        String mementoId = null;
        if (processJob.getProcessGraphMementoId() == null) {
            if (processJob.getTriggerType() == JobTriggerType.IMMEDIATE) {
                mementoId = processJob.getProcessGraph().getCurrentMementoId();
            } else {
                mementoId = processJob.getProcessGraph()
                        .getCurrentReleaseMementoId();
            }
        } else {
            mementoId = processJob.getProcessGraphMementoId();
        }
        return mementoId;
    }

    /**
     * The framework is first reduced to its main framework, and debug mode takes precedence over
     * everything else, giving e.g. "<main>.debug". Only oyez gets further suffixes. A SERVICE
     * trigger gives "oyez.stream", and a JOBCTRL graph type gives "oyez.jobctrl". The checks run
     * in that order, so a SERVICE job with a JOBCTRL graph becomes "oyez.stream". All other cases
     * return the bare enum name.
     */
    public static String buildJobType(ComputionFramework computionFramework,
                                      GeeProcessJob processJob) {

        computionFramework = computionFramework.getMainComputionFramework();
        if (processJob.isDebugMode()) {
            return String.format("%s%s", computionFramework,
                    ".debug");
        }
        if (computionFramework == ComputionFramework.oyez) {
            if (processJob.getTriggerType() == JobTriggerType.SERVICE) {
                return String.format("%s%s", computionFramework,
                        ".stream");
            }
            if (processJob.getProcessGraph().getGraphType()
                    .equals(ProcessType.JOBCTRL.name())) {
                return String.format("%s%s", computionFramework,
                        ".jobctrl");
            }
        }
        return computionFramework.name();
    }

    /**
     * Copies the job's fields onto a new scheduler job keyed by the process job id. For EVENT
     * triggers, the trigger string is parsed into a JobEventTrigger. Its generator is registered
     * with eventCenter, and only its filter becomes the scheduler trigger. Every other trigger
     * type passes the raw trigger string through unchanged.
     */
    public static GeneralGeeJob processJob2GeeJob(GeeProcessJob processJob,
            GeeTaskBuildable geeTaskBuildable, EventCenter eventCenter) {
        GeneralGeeJob geeJob = new GeneralGeeJob(processJob.getId());
        geeJob.setJobName(processJob.getName());
        geeJob.setJobType(buildJobType(processJob.getComputionFramework(),
                processJob));
        geeJob.setStartRangeTime(processJob.getStartTime());
        geeJob.setEndRangeTime(processJob.getEndTime());
        geeJob.setTriggerType(toTriggerType(processJob.getTriggerType()));
        if (processJob.getTriggerType() == JobTriggerType.EVENT) {
            JobEventTrigger jobEventTrigger = buildEventTrigger(
                    processJob.getTrigger());
            eventCenter.addEventGenerator(jobEventTrigger.getEventGenerator());
            geeJob.setTrigger(jobEventTrigger.getFilter());
        } else {
            geeJob.setTrigger(processJob.getTrigger());
        }
        geeJob.setPriority(processJob.getPriority());
        geeJob.setParallels(processJob.getParallels());
        // The running timeout is in seconds, so 600 becomes 600000 ms. The 1000L keeps the
        // multiplication in long arithmetic.
        geeJob.setMaxExpectedRuntime(processJob.getRunningTimeout() * 1000L);
        geeJob.setOwner(processJob.getCreator());
        geeJob.setTaskBuilder(geeTaskBuildable);
        return geeJob;
    }

    /**
     * Depends on JobTriggerType and TriggerType sharing constant names. A JobTriggerType constant
     * with no same-named TriggerType makes valueOf throw IllegalArgumentException.
     */
    public static TriggerType toTriggerType(JobTriggerType jobTriggerType) {
        return TriggerType.valueOf(jobTriggerType.name());
    }

    /**
     * Parsing the string into a descriptor is delegated to JobEventTriggerHelper, and building the
     * trigger from that descriptor is left to the factory.
     */
    public static JobEventTrigger buildEventTrigger(String trigger) {
        EventTriggerDescriptor eventTriggerDescriptor = JobEventTriggerHelper
                .fromString(trigger);
        return JobEventTriggerFactory
                .createJobEventTrigger(eventTriggerDescriptor);
    }

    /**
     * The payload's graph id comes from getGraphMementoId, and its encryption flag comes from the
     * job's process graph. Each job-context value is stored as a string through toString, so a
     * null value in jobContext throws NullPointerException.
     */
    public static ProcessGraphPayload buildProcessGraphPayload(
            GeeProcessJob processJob, String executionGraph,
            Map<String, Object> jobContext,
            Map<String, Set<String>> dependencies) {
        ProcessGraphPayload graphPayload = new ProcessGraphPayload();
        graphPayload.setProcessGraphId(getGraphMementoId(processJob));
        graphPayload.setProcessGraph(executionGraph);
        graphPayload.setEncrypt(processJob.getProcessGraph().isEncrypt());
        graphPayload.setDependencies(dependencies);
        for (Map.Entry<String, Object> entry : jobContext.entrySet()) {
            graphPayload.setProperty(entry.getKey(), entry.getValue().toString());
        }
        return graphPayload;
    }

    /**
     * Builds the persisted run record in WAITING state, holding the execution graph and the
     * placeholder values serialized to JSON by VariableHelper.
     */
    public static GeeProcessTask buildGeeProcessTask(GeeProcessJob processJob,
            Map<String, Object> placeholderMap, String executionGraph) {
        GeeProcessTask geeProcessTask = new GeeProcessTask();
        geeProcessTask.setState(RunningState.WAITING);
        geeProcessTask.setJobType(buildJobType(
                processJob.getComputionFramework(), processJob));
        geeProcessTask.setCreatedTime(new Date());
        geeProcessTask
                .setVariablesJson(VariableHelper.toVariableJson(placeholderMap));
        geeProcessTask.setGraphXml(executionGraph);
        geeProcessTask.setProcessJob(processJob);
        geeProcessTask.setTriggerType(processJob.getTriggerType());
        geeProcessTask.setGroupUri(processJob.getGroup().getUri());
        geeProcessTask.setResourceSpace(processJob.getGroup().getResourceSpace());
        // The expiry is measured from the task's own created time rather than a fresh clock. For
        // example, a cycle of 7 sets the expiry 7 * 86400 * 1000 = 604800000 ms after creation.
        // Zero or negative cycles leave the expiry unset.
        long storageCycle = processJob.getTaskStorageCycle();
        if (storageCycle > 0) {
            // storage cycle is given in days
            geeProcessTask.setStorageExpiredTime(
                    new Date(geeProcessTask.getCreatedTime().getTime()
                            + storageCycle * 86400L * 1000L));
        }

        return geeProcessTask;
    }

    /**
     * The scheduler-side counterpart of buildGeeProcessTask. It shares the job type, the
     * seconds-to-milliseconds timeout conversion and the owner with processJob2GeeJob, copies the
     * time range from the job, and carries graphPayload as the work to execute.
     */
    public static GeneralGeeTask buildGeeTask(String taskId,
            GeeProcessJob processJob, ProcessGraphPayload graphPayload) {
        GeneralGeeTask generalGeeTask = new GeneralGeeTask(taskId);
        generalGeeTask.setJobId(processJob.getId());
        generalGeeTask.setJobType(buildJobType(
                processJob.getComputionFramework(), processJob));
        generalGeeTask.setStartTime(processJob.getStartTime());
        generalGeeTask.setEndTime(processJob.getEndTime());
        generalGeeTask.setPriority(processJob.getPriority());
        generalGeeTask.setMaxExpectedRuntime(
                processJob.getRunningTimeout() * 1000L);
        generalGeeTask.setRunningState(RunningState.WAITING);
        generalGeeTask.setOwner(processJob.getCreator());
        generalGeeTask.setPayload(graphPayload);
        return generalGeeTask;
    }

    /**
     * Flattens an IOAction and its IOEntity into one GeeIOAction. The action's count becomes the
     * row count, and the created time is the moment of conversion.
     */
    public static GeeIOAction buildGeeIOAction(IOAction ioAction) {
        GeeIOAction geeIOAction = new GeeIOAction();
        geeIOAction.setIoType(ioAction.getIOType());
        IOEntity ioEntity = ioAction.getIOEntity();
        geeIOAction.setMediaType(ioEntity.getMediaType());
        geeIOAction.setEntityType(ioEntity.getEntityType());
        geeIOAction.setLocation(ioEntity.getLocation());

        // Column metadata is serialized only when present. Otherwise the field stays unset rather
        // than holding a serialized null.
        if (ioEntity.getColumnSetMetadata() != null) {
            String meta = ColumnSetMetadataUtils
                    .toString(ioEntity.getColumnSetMetadata());
            geeIOAction.setColumnSetMetadata(meta);
        }

        geeIOAction.setOperatorId(ioAction.getOperatorId());
        geeIOAction.setOperatorName(ioAction.getOperatorName());
        geeIOAction.setProcessGraphId(ioAction.getProcessGraphId());

        geeIOAction.setFromOperatorId(ioAction.getFromOperatorId());
        geeIOAction.setProcessJobId(ioAction.getProcessJobId());
        geeIOAction.setProcessTaskId(ioAction.getProcessTaskId());
        geeIOAction.setRowCount(ioAction.getCount());
        geeIOAction.setSize(ioAction.getSize());
        geeIOAction.setCreatedTime(new Date());
        return geeIOAction;
    }
}
