/*
 * Spring Data JPA repository for debug breakpoints, keyed by string id, found either by process or
 * by their exact process, operator and port.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeeBreakpoint;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface BreakpointRepository extends JpaRepository<GeeBreakpoint, String> {
    /**
     * Returns every breakpoint of the process, or an empty list when there are none.
     */
    @Query(value="select g from GeeBreakpoint  g where g.processId=?1")
    List<GeeBreakpoint> findbyProcessId(String processId);
    /**
     * Returns null when nothing matches; if more than one row matches, Spring Data throws instead
     * of picking one.
     */
    @Query(value="select g from GeeBreakpoint  g where g.processId=?1 and g.operatorId=?2 and g.portName=?3")
    GeeBreakpoint findBreakpoint(String processId, String operatorId, String portName);
}
