/*
 * Declares debug operations over breakpoints and process jobs. Breakpoints are created, updated,
 * enabled or disabled, deleted and resumed one at a time, or listed and resumed all together by
 * graph id, and a breakpoint's data comes back as a RowSet.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.datax.sd.RowSet;
import org.gardavan.sengee.dto.DtoBreakpoint;
import org.gardavan.sengee.dto.DtoProcessJob;

public interface DebugService {

    DtoBreakpoint createBreakPoint(DtoBreakpoint dtoBreakpoint);

    DtoBreakpoint deleteBreakPoint(String id);

    DtoProcessJob createJob(DtoProcessJob dtoJob);

    DtoProcessJob stopDebug(String jobId);

    DtoBreakpoint resume(DtoBreakpoint dtoBreakpoint);

    RowSet getBreakpointData(String id);

    DtoBreakpoint setEnabled(String id, boolean enabled);

    List<DtoBreakpoint> listBreakPoint(String graphId);

    void resumeAll(String graphId);

    boolean checkDebuggable(String jobId);

    /**
     * The id is passed separately from the DtoBreakpoint argument rather than read only from it.
     */
    DtoBreakpoint updateBreakPoint(String id, DtoBreakpoint dtoBreakpoint);
}
