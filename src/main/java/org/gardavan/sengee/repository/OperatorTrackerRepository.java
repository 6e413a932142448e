/*
 * Lists and bulk-deletes the GeeOperatorTracker rows that belong to one process task.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeeOperatorTracker;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface OperatorTrackerRepository extends JpaRepository<GeeOperatorTracker, String> {
	@Query("select g  from GeeOperatorTracker  g where g.processTaskId= ?1")
	List<GeeOperatorTracker> findByTaskId(String processTaskId);
	
	/**
	 * JPA cascade settings do not apply to this bulk delete. For the linked port trackers,
	 * PortTrackerRepository offers deleteByTaskId and deleteByTrackerId.
	 */
	@Modifying
	@Query("delete from GeeOperatorTracker  g where g.processTaskId=?1")
	void deleteByTaskId(String processTaskId);
}
