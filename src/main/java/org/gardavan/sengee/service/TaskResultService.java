/*
 * Declares read access to a task's results, keyed by task id. The results cover output ports and
 * their data, IO actions, operator and port trackers, column statistics, dimension metadata and
 * files. Task results can also be deleted.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.datax.sd.ColumnStatFeature;
import org.gardavan.datax.sd.GeneralDimSetMetadata;
import org.gardavan.sengee.dto.DtoIOAction;
import org.gardavan.sengee.dto.DtoOperatorTracker;
import org.gardavan.sengee.dto.DtoPortTracker;
import org.gardavan.sengee.dto.DtoResultData;
import org.gardavan.sengee.io.IOType;

public interface TaskResultService {

  List<String> getTaskResultPort(String taskId);

  /**
   * Port data is paged by pageNo and pageSize, with topN as a separate argument.
   */
  DtoResultData getTaskResultPortData(String taskId, String portName, int pageNo, int pageSize,
      int topN);

  List<DtoIOAction> getTaskIOActions(String taskId, IOType ioType);

  /**
   * Within a task, an IO action is addressed by its int actionId.
   */
  DtoResultData getIOActionData(String taskId, int actionId, boolean isTop,
      String plainTextFormat);

  String isDirectory(String taskId);

  /**
   * Adds a data format name and paging to the IO action data lookup.
   */
  DtoResultData getFormatedIOActionData(String taskId, int actionId, String dataFormat,
      int pageNo, int pageSize);

  List<DtoOperatorTracker> getOperatorTrackers(String taskId);

  List<DtoPortTracker> getPortTrackers(String taskId);

  String getResultGraph(String taskId);

  /**
   * Unlike the other lookups, this one is keyed by the tracker's own id, not a task id.
   */
  DtoOperatorTracker getOperatorTracker(String id);

  List<ColumnStatFeature> getTaskResultPortDataStat(String taskId, String portName);

  /**
   * Column statistics for an IO action are paged, unlike those for a port.
   */
  List<ColumnStatFeature> getTaskIOActionDataStat(String taskId, int actionId, int pageNo,
      int pageSize);

  GeneralDimSetMetadata getTaskResultPortDataDim(String taskId, String portName);

  String listFiles(String taskId, String path);

  void deleteTaskResult(String taskId);
}
