/* Stand-in for the org.gardavan.dencho library (absent, not served by any registry): API entries kept in the server's database;
   a call runs the entry's job through the server's own job path (JobDispatcher.syncDispatchJob), waits for its task to end
   and returns the task's result documents. */
package org.gardavan.dencho.service.impl;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.domain.DenchoApiEntry;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.repository.DenchoApiEntryRepository;
import org.gardavan.dencho.service.ApiService;
import org.gardavan.domain.core.LifeFiller;
import org.gardavan.sengee.dispatcher.JobDispatcher;
import org.gardavan.sengee.dispatcher.ProcessTaskListener;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.service.ApiServiceConstants;
import org.gardavan.wangee.job.RunningState;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.google.gson.Gson;

@Service
@Transactional(rollbackFor = Throwable.class)
public class ApiManager implements ApiService {
    @Autowired
    protected DenchoApiEntryRepository denchoApiEntryRepository;
    @Autowired
    protected ProcessJobRepository processJobRepository;
    @Autowired
    protected DocumentRepository documentRepository;
    @Autowired
    protected JobDispatcher jobDispatcher;

    protected Gson gson = new Gson();

    @Override
    public DtoApiEntry create(DtoApiEntry dtoApiEntry) {
        DenchoApiEntry entry = new DenchoApiEntry();
        entry.setGroupId(dtoApiEntry.getGroupId());
        copy(dtoApiEntry, entry);
        LifeFiller.fill(entry);
        if (dtoApiEntry.getPrincipal() != null) {
            entry.setCreator(dtoApiEntry.getPrincipal());
            entry.setLastModifier(dtoApiEntry.getPrincipal());
        }
        return toDto(denchoApiEntryRepository.save(entry));
    }

    @Override
    public DtoApiEntry get(String id) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(id).orElse(null);
        return entry == null ? null : toDto(entry);
    }

    @Override
    public List<DtoApiEntry> list(String[] ids) {
        List<DtoApiEntry> result = new LinkedList<>();
        for (String id : ids) {
            denchoApiEntryRepository.findById(id).ifPresent(entry -> result.add(toDto(entry)));
        }
        return result;
    }

    @Override
    public DtoApiEntry update(DtoApiEntry dtoApiEntry) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(dtoApiEntry.getId()).orElse(null);
        if (entry == null) {
            return null;
        }
        if (dtoApiEntry.getGroupId() != null) {
            entry.setGroupId(dtoApiEntry.getGroupId());
        }
        copy(dtoApiEntry, entry);
        modified(entry, dtoApiEntry.getPrincipal());
        return toDto(denchoApiEntryRepository.save(entry));
    }

    @Override
    public DtoApiEntry move(String id, String groupId) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(id).orElse(null);
        if (entry == null) {
            return null;
        }
        entry.setGroupId(groupId);
        modified(entry, null);
        return toDto(denchoApiEntryRepository.save(entry));
    }

    @Override
    public List<DtoApiEntry> list(String groupId, ApiType apiType, String applicationScope) {
        return denchoApiEntryRepository.findByGroupIdOrderByOrdinalAsc(groupId).stream()
                .filter(entry -> apiType == null || apiType == entry.getApiType())
                .filter(entry -> applicationScope == null || applicationScope.equals(entry.getApplicationScope()))
                .map(this::toDto).collect(Collectors.toList());
    }

    @Override
    public DtoApiEntry delete(String principal, String id) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(id).orElse(null);
        if (entry == null) {
            return null;
        }
        DtoApiEntry dtoApiEntry = toDto(entry);
        denchoApiEntryRepository.delete(entry);
        dtoApiEntry.setPrincipal(principal);
        return dtoApiEntry;
    }

    /**
     * Runs the entry's job once, with the call's parameters as its running context, and waits
     * for its task to end (outside a transaction, so that the dispatch is committed and the
     * engine node reports the task). A finished task gives a JSON object of its result ports and
     * their text; a task that did not finish gives {"errMessage": ...}. An unknown or disabled
     * entry, or one without a job, is an error.
     */
    @Override
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public String call(String id, DtoApiEntry dtoApiEntry) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(id).orElse(null);
        if (entry == null || !entry.isEnabled()) {
            throw new IllegalArgumentException(String.format("The API '%s' does not exist or is disabled!", id));
        }
        GeeProcessJob processJob = entry.getJobId() == null ? null
                : processJobRepository.findById(entry.getJobId()).orElse(null);
        if (processJob == null) {
            throw new IllegalArgumentException(String.format("The job '%s' of API '%s' does not exist!",
                    entry.getJobId(), id));
        }
        Map<String, Object> context = new HashMap<>();
        if (dtoApiEntry.getMapParams() != null) {
            for (Map.Entry<String, Object> param : dtoApiEntry.getMapParams().entrySet()) {
                if (param.getValue() != null) {
                    context.put(param.getKey(), param.getValue());
                }
            }
        }
        TaskEnds taskEnds = new TaskEnds(processJob.getId());
        jobDispatcher.addProcessTaskListener(taskEnds);
        String taskId;
        String[] end;
        try {
            taskId = jobDispatcher.syncDispatchJob(processJob, context);
            if (taskId == null) {
                return error(String.format("The job '%s' of API '%s' could not be dispatched.", processJob.getId(), id));
            }
            end = taskEnds.await(taskId);
        } finally {
            jobDispatcher.removeProcessTaskListener(taskEnds);
        }
        if (!RunningState.FINISHED.name().equals(end[0])) {
            return error(end[1] != null ? end[1] : String.format("The task '%s' of API '%s' is %s.", taskId, id, end[0]));
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (GeeDocument document : documentRepository.findByOwnerId(taskId, "result")) {
            result.put(document.getName(), document.getData() == null ? null
                    : new String(document.getData(), StandardCharsets.UTF_8));
        }
        return gson.toJson(result);
    }

    /**
     * The ends of the tasks of one job: state and error message by task id.
     */
    protected static class TaskEnds implements ProcessTaskListener {
        protected final String jobId;
        protected final Map<String, String[]> ends = new HashMap<>();

        protected TaskEnds(String jobId) {
            this.jobId = jobId;
        }

        @Override
        public void onTaskStarted(String jobId, String taskId, String taskType, boolean trackable, boolean debuggable) {
        }

        @Override
        public synchronized void onTaskStopped(String jobId, String taskId, RunningState state, String message) {
            if (this.jobId.equals(jobId)) {
                ends.put(taskId, new String[] { state.name(), message });
                notifyAll();
            }
        }

        protected synchronized String[] await(String taskId) {
            try {
                while (!ends.containsKey(taskId)) {
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return new String[] { "interrupted", null };
            }
            return ends.get(taskId);
        }
    }

    protected String error(String message) {
        return gson.toJson(Collections.singletonMap(ApiServiceConstants.RESULT_ERR_MESSAGE, message));
    }

    @Override
    public String getResultDescriptor(String id) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(id).orElse(null);
        return entry == null ? null : entry.getResultDescriptor();
    }

    @Override
    public DtoParamsFragment getParamsFragment(String id) {
        DenchoApiEntry entry = denchoApiEntryRepository.findById(id).orElse(null);
        if (entry == null) {
            return null;
        }
        DtoParamsFragment paramsFragment = new DtoParamsFragment();
        paramsFragment.setGroupParameter(entry.getGroupParameter());
        paramsFragment.setCompoxDescriptors(entry.getCompoxDescriptors());
        return paramsFragment;
    }

    @Override
    public List<String> getAppScopes() {
        return denchoApiEntryRepository.findApplicationScopes();
    }

    protected void copy(DtoApiEntry source, DenchoApiEntry target) {
        target.setName(source.getName());
        target.setAlias(source.getAlias());
        target.setTags(source.getTags());
        target.setJsonProperties(source.getJsonProperties());
        target.setOrdinal(source.getOrdinal());
        target.setEnabled(source.isEnabled());
        target.setApiType(source.getApiType());
        target.setApplicationScope(source.getApplicationScope());
        target.setJobId(source.getJobId());
        target.setResultDescriptor(source.getResultDescriptor());
        target.setGroupParameter(source.getGroupParameter());
        target.setCompoxDescriptors(source.getCompoxDescriptors());
    }

    protected void modified(DenchoApiEntry entry, String principal) {
        LifeFiller.fill(entry);
        if (principal != null) {
            entry.setLastModifier(principal);
        }
    }

    protected DtoApiEntry toDto(DenchoApiEntry entry) {
        DtoApiEntry dto = new DtoApiEntry();
        dto.setId(entry.getId());
        dto.setName(entry.getName());
        dto.setAlias(entry.getAlias());
        dto.setUri(entry.getUri());
        dto.setTags(entry.getTags());
        dto.setJsonProperties(entry.getJsonProperties());
        dto.setOrdinal(entry.getOrdinal());
        dto.setEnabled(entry.isEnabled());
        dto.setCreator(entry.getCreator());
        dto.setCreatedTime(entry.getCreatedTime());
        dto.setLastModifier(entry.getLastModifier());
        dto.setLastModifiedTime(entry.getLastModifiedTime());
        dto.setGroupId(entry.getGroupId());
        dto.setApiType(entry.getApiType());
        dto.setApplicationScope(entry.getApplicationScope());
        dto.setJobId(entry.getJobId());
        dto.setResultDescriptor(entry.getResultDescriptor());
        dto.setGroupParameter(entry.getGroupParameter());
        dto.setCompoxDescriptors(entry.getCompoxDescriptors());
        return dto;
    }
}
