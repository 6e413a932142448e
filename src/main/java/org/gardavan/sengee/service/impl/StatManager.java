/*
 * Serves task, IO and inventory statistics. Task requests first pass through buildDtoTaskStat,
 * which fixes the time window through buildDtoTaskStatTime and fills empty trigger type and
 * running state filters with every value. getTaskStat then sends those filters to the StatMapper
 * query for time-bucketed counts, while queryTaskStat turns them into a JPA Specification for a
 * paged task list. statIOAction only fixes the time window before asking the IO action repository
 * for three totals, and the count methods pass straight to their repositories. The helpers change
 * the request object in place.
 */
package org.gardavan.sengee.service.impl;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoStatRequestObject;
import org.gardavan.sengee.dto.DtoStatResponseObject;
import org.gardavan.sengee.dto.DtoTaskStatResult;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.io.MediaType;
import org.gardavan.sengee.repository.GeeOperatorProfileRepository;
import org.gardavan.sengee.repository.IOActionRepository;
import org.gardavan.sengee.repository.ModelRepository;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessGraphRepository;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.repository.mapper.StatMapper;
import org.gardavan.sengee.service.StatService;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.wangee.job.RunningState;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class StatManager implements StatService
{
    /**
     * Keys read from each row map the mapper returns.
     */
    protected static final String RESULT_TIME = "RESULTTIME";
    protected static final String RESULT_COUNT = "RESULTCOUNT";
    protected static final String JOBTRIGGER_TYPE = "JOBTRIGGERTYPE";

    /**
     * Names under which values go into the parameter map given to the mapper.
     */
    protected static final String INTERVAL_TYPE = "intervalType";
    protected static final String START_TIME = "startTime";
    protected static final String END_TIME = "endTime";
    protected static final String JOBTRIGGER_TYPES = "jobTriggerTypes";
    protected static final String RUNNING_STATES = "runningStates";
    protected static final String START_URIS = "startUris";
    protected static final String EQUALS_URIS = "equalsUris";

    @Autowired
    protected ProcessGraphRepository graphRepository;

    @Autowired
    protected ProcessTaskRepository processTaskRepository;

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;

    @Autowired
    protected IOActionRepository ioActionRepository;

    @Autowired
    protected GeeOperatorProfileRepository profileRepository;

    @Autowired
    protected ModelRepository modelRepository;

    @Autowired
    protected StatMapper statMapper;

    @Override
    public DtoStatResponseObject getTaskStat(
            DtoStatRequestObject dtoStatRequestObject)
    {
        // The reassignment keeps the same object; after this call, start and end are set and the
        // filter lists are non-empty.
        dtoStatRequestObject = buildDtoTaskStat(dtoStatRequestObject);
        //(3600-1小时)、(36000-10小时)、(259200-3天)、(432000-5天)、(15552000-180天)
        long diff = dtoStatRequestObject.getEndTime().getTime()
                - dtoStatRequestObject.getStartTime().getTime();
        diff = diff / 1000;

        String intervalType = "1";
        if (diff <= 60 * 60) {
            intervalType = "1";
        } else if (diff <= 60 * 60 * 10) {
            intervalType = "2";
        } else if (diff <= 60 * 60 * 24 * 3) {
            intervalType = "3";
        } else if (diff <= 60 * 60 * 24 * 5) {
            intervalType = "4";
        } else if (diff <= 60 * 60 * 24 * 180) {
            intervalType = "5";
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(INTERVAL_TYPE, intervalType);
        paramsMap.put(START_TIME, dtoStatRequestObject.getStartTime());
        paramsMap.put(END_TIME, dtoStatRequestObject.getEndTime());
        // Enum filters are passed as name strings and the URI lists as given, with the like URIs
        // stored under startUris.
        paramsMap.put(JOBTRIGGER_TYPES, dtoStatRequestObject.getJobTriggerTypes()
                .stream().map(Enum::name).collect(Collectors.toList()));
        paramsMap.put(RUNNING_STATES,
                dtoStatRequestObject.getRunningStates().stream()
                        .map(Enum::name).collect(Collectors.toList()));
        paramsMap.put(START_URIS, dtoStatRequestObject.getLikeUris());
        paramsMap.put(EQUALS_URIS, dtoStatRequestObject.getEqualsUris());

        List<Map<String, Object>> taskStates = statMapper.getTaskStat(paramsMap);
        DtoStatResponseObject dtoStatResponseObject = new DtoStatResponseObject();
        List<DtoTaskStatResult> result = new ArrayList<>(taskStates.size());
        for (Map<String, Object> obj : taskStates) {
            DtoTaskStatResult dtoTaskStatResult = new DtoTaskStatResult();
            // Each row needs a trigger type name that matches a JobTriggerType constant, or
            // valueOf throws, and a count held as a Long, or the cast fails. A missing time
            // becomes the text "null".
            dtoTaskStatResult.setJobTriggerType(JobTriggerType.valueOf(String.valueOf(obj.get(JOBTRIGGER_TYPE))));
            dtoTaskStatResult.setResultTime(String.valueOf(obj.get(RESULT_TIME)));
            dtoTaskStatResult.setResultCount(((Long) obj.get(RESULT_COUNT)).intValue());
            result.add(dtoTaskStatResult);
        }

        dtoStatResponseObject.setResult(result);
        return dtoStatResponseObject;
    }

    /**
     * The return value of the normalizing call is not needed, because it changes this same
     * request. The specification then filters the tasks, and the page is converted to DTOs with
     * the memento repository.
     */
    @Override
    public Page<DtoProcessTask> queryTaskStat(
            DtoStatRequestObject dtoStatRequestObject,
            PageRequest pageRequest)
    {
        buildDtoTaskStat(dtoStatRequestObject);
        Specification<GeeProcessTask> specification = new ProcessTaskSpecification(
                dtoStatRequestObject);
        Page<GeeProcessTask> geeProcessTasks = processTaskRepository
                .findAll(specification, pageRequest);
        return DtoAssemblyHelper.createDtoProcessTaskPage(geeProcessTasks,
                processGraphMementoRepository);
    }

    /**
     * Only the time window is normalized here, so empty trigger and state lists stay empty and are
     * not passed on. The three totals cover the same window and space id and go under fileAction,
     * rowAction and sizeAction.
     */
    @Override
    public Map<String, List<Map<String, Long>>> statIOAction(
            DtoStatRequestObject dtoStatRequestObject)
    {
        String KEY_FILE_ACTION = "fileAction";
        String KEY_ROW_ACTION = "rowAction";
        String KEY_SIZE_ACTION = "sizeAction";

        buildDtoTaskStatTime(dtoStatRequestObject);

        Map<String, List<Map<String, Long>>> result = new HashMap<>();
        result.put(KEY_FILE_ACTION,
                ioActionRepository.countByMediaTypes(
                        new MediaType[] { MediaType.FILE },
                        dtoStatRequestObject.getStartTime(),
                        dtoStatRequestObject.getEndTime(),
                        dtoStatRequestObject.getSpaceId()));

        result.put(KEY_ROW_ACTION,
                ioActionRepository.countRowCount(dtoStatRequestObject.getStartTime(),
                        dtoStatRequestObject.getEndTime(),dtoStatRequestObject.getSpaceId()));

        result.put(KEY_SIZE_ACTION,
                ioActionRepository.countRowSize(dtoStatRequestObject.getStartTime(),
                        dtoStatRequestObject.getEndTime(),dtoStatRequestObject.getSpaceId()));

        return result;
    }

    @Override
    public List<Map<String, Long>> countGraphByType(
            DtoStatRequestObject dtoStatRequestObject)
    {
        return graphRepository.countGraphByType();
    }

    @Override
    public List<Map<String, Long>> countGraphByCMP(
            DtoStatRequestObject dtoStatRequestObject)
    {
        return graphRepository.countGraphByCMP();
    }

    @Override
    public List<Map<String, Long>> countOperatorByType(
            DtoStatRequestObject dtoStatRequestObject)
    {
        return profileRepository.countByType();
    }

    @Override
    public List<Map<String, Long>> countModelByType(
            DtoStatRequestObject dtoStatRequestObject)
    {
        return modelRepository.countByType();
    }

    /**
     * An inner class that reads the request each time toPredicate runs, so it sees the values
     * buildDtoTaskStat set before the query.
     */
    class ProcessTaskSpecification implements Specification<GeeProcessTask>
    {
        private DtoStatRequestObject dtoStatRequestObject;

        public ProcessTaskSpecification(
                DtoStatRequestObject dtoStatRequestObject)
        {
            this.dtoStatRequestObject = dtoStatRequestObject;
        }

        @Override
        public Predicate toPredicate(Root<GeeProcessTask> root,
                CriteriaQuery<?> query, CriteriaBuilder builder)
        {
            // All conditions are ANDed. The time filter is a BETWEEN on createdTime, which
            // includes both ends, and applies only when both bounds are set.
            List<Predicate> predicates = new ArrayList<>();

            if (dtoStatRequestObject.getStartTime() != null
                    && dtoStatRequestObject.getEndTime() != null)
            {
                predicates.add(builder.between(root.get("createdTime"),
                        dtoStatRequestObject.getStartTime(),
                        dtoStatRequestObject.getEndTime()));
            }

            // Empty lists add no condition. After buildDtoTaskStat they hold every value, so the
            // IN list then covers all trigger types.
            if (CollectionUtils
                    .isNotEmpty(dtoStatRequestObject.getJobTriggerTypes()))
            {
                CriteriaBuilder.In<Object> triggerType = builder
                        .in(root.get("triggerType"));
                for (JobTriggerType jobTriggerType : dtoStatRequestObject
                        .getJobTriggerTypes())
                {
                    triggerType = triggerType.value(jobTriggerType);
                }
                predicates.add(triggerType);
            }

            if (CollectionUtils
                    .isNotEmpty(dtoStatRequestObject.getRunningStates()))
            {
                CriteriaBuilder.In<Object> state = builder
                        .in(root.get("state"));
                for (RunningState jobTriggerType : dtoStatRequestObject
                        .getRunningStates())
                {
                    state = state.value(jobTriggerType);
                }
                predicates.add(state);
            }

            // The URI condition, if any, is appended to the same list and ANDed with the rest.
            SpecificationUtils.build(root, builder, predicates,
                    dtoStatRequestObject.getLikeUris(),
                    dtoStatRequestObject.getEqualsUris());

            // An empty list yields and() with no terms, which JPA treats as true, so every task
            // matches.
            return builder
                    .and(predicates.toArray(new Predicate[predicates.size()]));
        }
    }

    /**
     * Needs either a relative window (recentTime above zero with a unit) or explicit start and
     * end; the relative window overwrites any explicit times. Only DAYS and HOURS are accepted.
     * Example: recentTime 3 with HOURS sets end to now and start to three hours earlier.
     * Otherwise, a missing bound throws SengeeRuntimeException.
     */
    private DtoStatRequestObject buildDtoTaskStatTime(final DtoStatRequestObject dtoStatRequestObject) {
        if (dtoStatRequestObject.getRecentTime() > 0 && dtoStatRequestObject.getTimeUnit() != null) {
            Instant end = Instant.now();
            Instant start = null;
            if (dtoStatRequestObject.getTimeUnit() == TimeUnit.DAYS) {
                start = end.minus(Duration.ofDays(dtoStatRequestObject.getRecentTime()));
            } else if (dtoStatRequestObject.getTimeUnit() == TimeUnit.HOURS) {
                start = end.minus(Duration.ofHours(dtoStatRequestObject.getRecentTime()));
            } else {
                throw new SengeeRuntimeException(String.format("error time unit '%s'", dtoStatRequestObject.getTimeUnit()));
            }
            dtoStatRequestObject.setStartTime(new Date(start.toEpochMilli()));
            dtoStatRequestObject.setEndTime(new Date(end.toEpochMilli()));
        } else {
            if (dtoStatRequestObject.getStartTime() == null || dtoStatRequestObject.getEndTime() == null) {
                throw new SengeeRuntimeException(String.format("error time parameter"));
            }
        }

        // Validate.isTrue throws IllegalArgumentException unless end is strictly after start, so
        // equal times fail too.
        Validate.isTrue(dtoStatRequestObject.getEndTime().getTime() > dtoStatRequestObject.getStartTime().getTime());

        return dtoStatRequestObject;
    }

    /**
     * Needs non-null, modifiable trigger type and running state collections, since it adds to the
     * getters' results directly. An empty filter is read as every value, so the later IN
     * conditions keep all rows.
     */
    private DtoStatRequestObject buildDtoTaskStat(DtoStatRequestObject dtoStatRequestObject) {
        dtoStatRequestObject = buildDtoTaskStatTime(dtoStatRequestObject);

        if (dtoStatRequestObject.getJobTriggerTypes().isEmpty()) {
            Collections.addAll(dtoStatRequestObject.getJobTriggerTypes(),JobTriggerType.values());
        }

        if (dtoStatRequestObject.getRunningStates().isEmpty()) {
            Collections.addAll(dtoStatRequestObject.getRunningStates(), RunningState.values());
        }

        if (dtoStatRequestObject.getRunningStates().contains(RunningState.QUEUING)) {
            //已经在队列里，同时也包含着流程图生成的任务(未完成)
            dtoStatRequestObject.getRunningStates().add(RunningState.WAITING);
        }
        return dtoStatRequestObject;
    }
}
