/*
 * Manages debug breakpoints: each one is stored in the breakpoint repository and mirrored into
 * processJobDebugService, which holds the live breakpoints. Create, delete, enable and update
 * write the repository row and then add or remove the matching live breakpoint, converted by
 * BreakpointUtils. Resume, data and debuggability calls go straight to the debug service. Job
 * creation and stopping are delegated to jobService, and stopping first ends debugging for the
 * job's process graph.
 */
package org.gardavan.sengee.service.impl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.RowSet;
import org.gardavan.sengee.debuger.Breakpoint;
import org.gardavan.sengee.debugger.ProcessJobDebugService;
import org.gardavan.sengee.domain.core.GeeBreakpoint;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.dto.DtoBreakpoint;
import org.gardavan.sengee.dto.DtoProcessJob;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.BreakpointRepository;
import org.gardavan.sengee.service.DebugService;
import org.gardavan.sengee.service.JobService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.BreakpointUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Spring's default rule applies here, so unchecked exceptions roll back and checked ones do not.
 */
@Service
@Transactional
public class DebugManager implements DebugService {

    @Autowired
    private BreakpointRepository breakpointRepository;

    @Autowired
    private ProcessJobDebugService processJobDebugService;

    @Autowired
    private JobService jobService;

    @Autowired
    private ServiceManagerHelper serviceManagerHelper;

    public DtoBreakpoint createBreakPoint(DtoBreakpoint dtoBreakpoint) {
        // A breakpoint is unique per process, operator and port. A second one on the same triple
        // is rejected before anything is saved.
        GeeBreakpoint geeBreakpoint = breakpointRepository.findBreakpoint(dtoBreakpoint.getProcessId(),
                dtoBreakpoint.getOperatorId(), dtoBreakpoint.getPortName());
        if (geeBreakpoint != null) {
            throw new SengeeRuntimeException("created duplicated breakpoint..");
        }
        geeBreakpoint = DtoUtils.copyObject(GeeBreakpoint.class, dtoBreakpoint);
        geeBreakpoint.setCreator("::");
        breakpointRepository.saveAndFlush(geeBreakpoint);
        // Runs after the row is saved, so a failure in the debug service rolls back the stored
        // breakpoint too.
        addBreak(geeBreakpoint, dtoBreakpoint.getJobId());
        return DtoUtils.copyObject(DtoBreakpoint.class, geeBreakpoint);
    }

    /**
     * With a blank job id the breakpoint is always registered. With a job id, the job must support
     * breakpoints, otherwise the breakpoint is only stored.
     */
    private void addBreak(GeeBreakpoint geeBreakpoint, String jobId) {
        boolean addBreakpoint = true;
        if (StringUtils.isNotBlank(jobId)) {
            GeeProcessJob geeProcessJob = serviceManagerHelper.getAndCheckProcessJob(jobId);
            if (!geeProcessJob.isBreakpointSupported()) {
                addBreakpoint = false;
            }
        }
        if (addBreakpoint) {
            Breakpoint breakpoint = BreakpointUtils.toBreakpoint(geeBreakpoint);
            processJobDebugService.addBreakPoint(breakpoint);
        }
    }

    public DtoBreakpoint deleteBreakPoint(String id) {
        GeeBreakpoint geeBreakpoint = breakpointRepository.findById(id).orElse(null);
        if (geeBreakpoint == null) {
            return null;
        }
        // Converted before the row is deleted, so the live breakpoint is removed using the stored
        // fields.
        Breakpoint breakpoint = BreakpointUtils.toBreakpoint(geeBreakpoint);
        breakpointRepository.delete(geeBreakpoint);
        processJobDebugService.deleteBreakPoint(breakpoint);
        return DtoUtils.copyObject(DtoBreakpoint.class, geeBreakpoint);
    }

    public DtoProcessJob createJob(DtoProcessJob dtoProcessJob) {
        return jobService.createDebugProcessJob(dtoProcessJob);
    }

    public DtoProcessJob stopDebug(String jobId) {
        GeeProcessJob geeProcessJob = serviceManagerHelper.getAndCheckProcessJob(jobId);
        // Debugging is stopped for the job's process graph id before the job itself is stopped.
        processJobDebugService.stopDebug(geeProcessJob.getProcessGraph().getId());
        return jobService.stopJob(jobId);
    }

    public DtoBreakpoint resume(DtoBreakpoint dtoBreakpoint) {
        // Built from the caller's DTO, with no repository lookup. The same DTO is returned
        // unchanged.
        Breakpoint breakpoint = BreakpointUtils.toBreakpoint(dtoBreakpoint);
        processJobDebugService.resume(breakpoint);
        return dtoBreakpoint;
    }

    /**
     * Returns null for an unknown id. Otherwise the rows come from the debug service, not from
     * storage.
     */
    public RowSet getBreakpointData(String id) {
        GeeBreakpoint geeBreakpoint = breakpointRepository.findById(id).orElse(null);
        if (geeBreakpoint == null) {
            return null;
        }
        Breakpoint breakpoint = BreakpointUtils.toBreakpoint(geeBreakpoint);
        RowSet rowSet = processJobDebugService.getBreakpointData(breakpoint);
        return rowSet;
    }


    public DtoBreakpoint setEnabled(String id, boolean enabled) {
        GeeBreakpoint geeBreakpoint = breakpointRepository.findById(id).orElse(null);
        if (geeBreakpoint == null) {
            return null;
        }
        // Acts only on a change. Enabling adds the live breakpoint and disabling removes it.
        // Unlike addBreak, this path does not check the job.
        if (enabled != geeBreakpoint.isEnabled()) {
            geeBreakpoint.setEnabled(enabled);
            breakpointRepository.saveAndFlush(geeBreakpoint);
            Breakpoint breakpoint = BreakpointUtils.toBreakpoint(geeBreakpoint);
            if (enabled) {
                processJobDebugService.addBreakPoint(breakpoint);
            } else {
                processJobDebugService.deleteBreakPoint(breakpoint);
            }
        }
        return DtoUtils.copyObject(DtoBreakpoint.class, geeBreakpoint);
    }

    public List<DtoBreakpoint> listBreakPoint(String processId) {
        List<GeeBreakpoint> geeBreakpoints = breakpointRepository.findbyProcessId(processId);
        return DtoUtils.copyArray(DtoBreakpoint.class, geeBreakpoints);
    }


    /**
     * Resumes every breakpoint of the job's process graph, addressed by graph id.
     */
    public void resumeAll(String jobId) {
        GeeProcessJob geeProcessJob = serviceManagerHelper.getAndCheckProcessJob(jobId);
        processJobDebugService.resumeAll(geeProcessJob.getProcessGraph().getId());
    }

    public boolean checkDebuggable(String processId) {
        return processJobDebugService.checkDebuggable(processId);
    }

    public DtoBreakpoint updateBreakPoint(String id, DtoBreakpoint dtoBreakpoint) {
        GeeBreakpoint geeBreakpoint = breakpointRepository.findById(id).orElse(null);
        Validate.notNull(geeBreakpoint);
        // The live breakpoint is removed using the old condition before the condition changes,
        // then addBreak registers it again. Only the condition is taken from the DTO, and an
        // unknown id throws NullPointerException.
        Breakpoint breakpoint = BreakpointUtils.toBreakpoint(geeBreakpoint);
        processJobDebugService.deleteBreakPoint(breakpoint);
        geeBreakpoint.setCondition(dtoBreakpoint.getCondition());
        breakpointRepository.saveAndFlush(geeBreakpoint);
        addBreak(geeBreakpoint, dtoBreakpoint.getJobId());
        return DtoUtils.copyObject(DtoBreakpoint.class, geeBreakpoint);
    }
}
