/*
 * Reads and bulk-deletes GeePortTracker rows, reaching them through their operator tracker
 * association or through the process task id stored on each row.
 */
package org.gardavan.sengee.repository;

import java.util.List;

import org.gardavan.sengee.domain.core.GeePortTracker;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface PortTrackerRepository extends JpaRepository<GeePortTracker, String> {
	/**
	 * The parameter is compared with the operator tracker's id.
	 */
	@Query("select g  from GeePortTracker  g where g.operatorTracker.id= ?1")
	List<GeePortTracker> findByOpTrackerId(String operatorId);
	
	@Modifying
	@Query("delete from GeePortTracker  g where g.processTaskId=?1")
	void deleteByTaskId(String processTaskId);
	
	@Modifying
	@Query("delete from GeePortTracker  g where g.operatorTracker.id=?1")
	void deleteByTrackerId(String operatorTrackerId);
}
