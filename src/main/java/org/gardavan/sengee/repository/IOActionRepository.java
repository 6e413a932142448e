/*
 * Reads, aggregates and bulk-deletes GeeIOAction records with JPQL, either by process task id or
 * by creation window and resource space. The three count queries return one map per ioType group,
 * keyed by the aliases type and count, so callers get per-type totals instead of entities.
 */
package org.gardavan.sengee.repository;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.gardavan.sengee.domain.core.GeeIOAction;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.io.MediaType;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface IOActionRepository extends JpaRepository<GeeIOAction, String> {
	
	@Query("select g from GeeIOAction  g where g.processTaskId=?1 and g.ioType=?2")
	List<GeeIOAction> findByTaskIdAndType(String processTaskId, IOType ioType);

	/**
	 * This overload has the same name but takes only the task id, so it returns the task's actions
	 * of every ioType.
	 */
	@Query("select g from GeeIOAction  g where g.processTaskId=?1")
	List<GeeIOAction> findByTaskIdAndType(String processTaskId);
	
	/**
	 * Between is inclusive at both ends, so an action created exactly at endDate is counted.
	 */
	@Query("select g.ioType as type, count(g.id) as count from GeeIOAction g "
			+ " where g.mediaType in ?1 and (g.createdTime between ?2 and ?3) and g.resourceSpace=?4 GROUP BY g.ioType")
	List<Map<String,Long>> countByMediaTypes(MediaType[] mediaTypes, Date startDate, Date endDate,String resourceSpace);
	
	/**
	 * A rowCount of -1 adds 0, so rows of 5, -1 and 7 sum to 12, not 11; countRowSize treats a
	 * size of -1 the same way.
	 */
	@Query("select g.ioType as type,"
			+ "sum(case  when g.rowCount=-1 then 0 else g.rowCount end)  as count from GeeIOAction g "
			+ "where (g.createdTime between ?1 and ?2 ) and g.resourceSpace=?3 GROUP BY g.ioType")
	List<Map<String,Long>> countRowCount(Date startDate, Date endDate,String resourceSpace);
	
	@Query("select g.ioType as type,"
			+ "sum(case  when g.size=-1 then 0 else g.size end)  as count from GeeIOAction g "
			+ " where (g.createdTime between ?1 and ?2 ) and g.resourceSpace=?3 GROUP BY g.ioType")
	List<Map<String,Long>> countRowSize(Date startDate, Date endDate,String resourceSpace);
	
	@Modifying
	@Query("delete from GeeIOAction g where g.processTaskId=?1")
	void deleteByTaskId(String processTaskId);
}
