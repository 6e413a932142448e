/*
 * Declares statistics queries over tasks, graphs, operators and models, each filtered by a single
 * DtoStatRequestObject condition.
 */
package org.gardavan.sengee.service;

import java.util.List;
import java.util.Map;

import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoStatRequestObject;
import org.gardavan.sengee.dto.DtoStatResponseObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface StatService {

  DtoStatResponseObject getTaskStat(
      DtoStatRequestObject condition);
  
  /**
   * Returns one page of matching tasks, with page number and size taken from the given
   * PageRequest.
   */
  Page<DtoProcessTask> queryTaskStat(DtoStatRequestObject condition, PageRequest pageRequest);
  
  /**
   * The result maps a string key to a list of string-to-count maps.
   */
  Map<String, List<Map<String, Long>>> statIOAction(
      DtoStatRequestObject condition);
  
  List<Map<String, Long>> countGraphByType(
      DtoStatRequestObject condition);
  
  /**
   * Same result shape as countGraphByType, but grouped by a different dimension.
   */
  List<Map<String, Long>> countGraphByCMP(
      DtoStatRequestObject condition);
  
  List<Map<String, Long>> countOperatorByType(
      DtoStatRequestObject condition);
  
  List<Map<String, Long>> countModelByType(
      DtoStatRequestObject condition);
}
