/*
 * MyBatis mapper that returns task statistics for a condition map, one column-name map per row.
 */
package org.gardavan.sengee.repository.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface StatMapper {
    List<Map<String, Object>> getTaskStat(Map<String, Object> condition);
}
