/*
 * Serves read-only HTTP GET endpoints for inspecting what a task produced and how it ran: its
 * execution graph, result ports and their row data, dimension and column statistics, output
 * models, input/output actions with their files and data, and operator and port run trackers. Each
 * handler only binds query parameters and hands them to TaskResultService, or to ModelMgmtService
 * for models, wrapping the return value with the inherited of helper. The controller keeps no
 * state of its own beyond the two injected services. Paged endpoints take one-based page numbers
 * from the client and pass zero-based ones down.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.gardavan.datax.sd.ColumnStatFeature;
import org.gardavan.datax.sd.GeneralDimSetMetadata;
import org.gardavan.sengee.dto.DtoIOAction;
import org.gardavan.sengee.dto.DtoOperatorTracker;
import org.gardavan.sengee.dto.DtoPortTracker;
import org.gardavan.sengee.dto.DtoResultData;
import org.gardavan.sengee.dto.DtoUnverifiedModel;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.service.ModelMgmtService;
import org.gardavan.sengee.service.TaskResultService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All handlers sit under the result base path and use GET, so none of them changes task state.
 */
@Api(value = "Result", tags = "任务相关结果查看", consumes = "application/json", produces = "application/json")
@RequestMapping(value = "result", produces = "application/json")
@RestController
public class TaskResultController extends BaseController {

    private static final int DEFAULT_DATA_SIZE = 100;
    private static final int MAX_DATA_SIZE = 10240;

    /**
     * Backs every endpoint in this controller except the model list.
     */
    @Autowired
    protected TaskResultService resultService;

    /**
     * Used only by getModels.
     */
    @Autowired
    protected ModelMgmtService modelMgmtService;

    @ApiOperation(value = "获取任务的执行图", notes = "去掉replicate，算子name由clazz还原成算子name", response = String.class)
    @RequestMapping(value = "/graph", method = RequestMethod.GET)
    public ResponseEntity<String> getResultGraph(@ApiParam("任务id") @RequestParam("taskId") String taskId) {
        // The graph comes back as a single string rather than a structured object.
        return of(resultService.getResultGraph(taskId));
    }

    @ApiOperation(value = "获取任务的结果端口", notes = "", response = String[].class)
    @RequestMapping(value = "/resPort/list", method = RequestMethod.GET)
    public ResponseEntity<List<String>> getResultPort(@ApiParam("任务id") @RequestParam("taskId") String taskId) {
        // Port names are plain strings, the same type the resPort parameter of the data, dim and
        // stat endpoints takes.
        return of(resultService.getTaskResultPort(taskId));
    }

    @ApiOperation(value = "获取任务输出的模型列表", notes = "", response = DtoUnverifiedModel[].class)
    @RequestMapping(value = "/model/list", method = RequestMethod.GET)
    public ResponseEntity<List<DtoUnverifiedModel>> getModels(@ApiParam("任务id") @RequestParam("taskId") String taskId) {
        return of(modelMgmtService.getTaskResultModel(taskId));
    }

    @ApiOperation(value = "获取结果端口的数据", notes = "数据是RowSet字符串", response = String.class)
    @RequestMapping(value = "/resPort/data", method = RequestMethod.GET)
    public ResponseEntity<DtoResultData> getResultPortData(
            @ApiParam("任务id") @RequestParam("taskId") String taskId,
            @ApiParam("输出端口name") @RequestParam("resPort") String resPort,
            @ApiParam("页码") @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
            @ApiParam("每页数据量") @RequestParam(value = "pageSize", required = false, defaultValue = "50") int pageSize) {
        // pageNo is one-based for the client and shifted to zero-based here, so the defaults
        // pageNo=1, pageSize=50 ask the service for page 0 of 50 rows; pageNo=0 would pass -1,
        // since no lower bound is checked in this method.
        return of(resultService.getTaskResultPortData(taskId, resPort, 0, pageNo - 1, pageSize));
    }

    @ApiOperation(value = "获取结果端口数据维度计算", notes = "获取结果端口数据维度计算", response = GeneralDimSetMetadata.class)
    @RequestMapping(value = "/resPort/data/dim", method = RequestMethod.GET)
    public ResponseEntity<GeneralDimSetMetadata> getResultPortDataDim(
            @ApiParam("任务id") @RequestParam("taskId") String taskId,
            @ApiParam("输出端口name") @RequestParam("resPort") String resPort) {
        // Only the task and port identify the data; unlike the data endpoint, there is no paging.
        return of(resultService.getTaskResultPortDataDim(taskId, resPort));
    }

    @ApiOperation(value = "获取结果端口的数据统计", notes = "统计字表", response = ColumnStatFeature.class)
    @RequestMapping(value = "/resPort/data/stat", method = RequestMethod.GET)
    public ResponseEntity<List<ColumnStatFeature>> getResultPortDataStats(
            @ApiParam("任务id") @RequestParam("taskId") String taskId,
            @ApiParam("输出端口name") @RequestParam("resPort") String resPort) {
        // Statistics are returned as one ColumnStatFeature per entry of the list, again with no
        // paging.
        return of(resultService.getTaskResultPortDataStat(taskId, resPort));
    }

    @ApiOperation(value = "获取任务的输入/输出action", notes = "", response = DtoIOAction[].class)
    @RequestMapping(value = "/ioAction/list", method = RequestMethod.GET)
    public ResponseEntity<List<DtoIOAction>> getTaskIOActions(@ApiParam("任务id") @RequestParam("taskId")
                                                                      String taskId,
                                                              @ApiParam("io类型") @RequestParam(value = "ioType",
                                                                      required = false)
                                                                      IOType ioType) {
        // ioType is optional, so when the client omits it null reaches the service; a value that
        // is not an IOType name fails Spring's enum conversion before this method runs.
        return of(resultService.getTaskIOActions(taskId, ioType));
    }

    @ApiOperation(value = "判断路径是否是目录", notes = "判断路径是否是目录", response = String.class)
    @RequestMapping(value = "/ioAction/isDirectory", method = RequestMethod.GET)
    public ResponseEntity<String> isDirectory(@ApiParam("ioActionId") @RequestParam("ioActionId") String ioActionId) {
        // The answer is passed on as a string, not a boolean.
        return of(resultService.isDirectory(ioActionId));
    }

    @ApiOperation(value = "获取某个目录下的文件", notes = "获取某个目录下的文件", response = String.class)
    @RequestMapping(value = "/ioAction/listFiles", method = RequestMethod.GET)
    public ResponseEntity<String> listFiles(@RequestParam String path, @ApiParam("ioActionId") @RequestParam("ioActionId")
            String ioActionId) {
        // The service takes ioActionId first and path second, the reverse of the request parameter
        // order. path has no explicit name, so Spring binds it by the Java parameter name, and it
        // is required because required defaults to true.
        String result = resultService.listFiles(ioActionId, path);
        return of(result);
    }

    @ApiOperation(value = "获取输入/输出action的数据", notes = "字符串或者二进制数据", response = DtoResultData.class)
    @RequestMapping(value = "/ioAction/data", method = RequestMethod.GET)
    public ResponseEntity<DtoResultData> getIoActionData(
            @ApiParam("ioActionId") @RequestParam("ioActionId") String ioActionId,
            @ApiParam("数据大小,最大为4M字节") @RequestParam("size") int size,
            @ApiParam("是否二进制模式读取") @RequestParam(value = "binaryMode", required = false, defaultValue = "false") boolean binaryMode,
            @ApiParam("文件路径") @RequestParam(value = "location", required = false) String location) {
        // size is required with no default, binaryMode defaults to false, and location is null
        // when absent; all four values are forwarded unchanged.
        return of(resultService.getIOActionData(ioActionId, size, binaryMode, location));
    }


    @ApiOperation(value = "获取输入/输出action的格式化数据", notes = "数据是RowSet字符串", response = DtoResultData.class)
    @RequestMapping(value = "/ioAction/formatedData", method = RequestMethod.GET)
    public ResponseEntity<DtoResultData> getFormatedIoActionData(
            @ApiParam("ioActionId") @RequestParam("ioActionId") String ioActionId,
            @ApiParam("要读取的记录总数,最大为1000条") @RequestParam("count") int count,
            @ApiParam("文件路径") @RequestParam(value = "location", required = false) String location,
            @ApiParam("页码") @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
            @ApiParam("每页数据量") @RequestParam(value = "pageSize", required = false, defaultValue = "50") int pageSize) {
        // count bounds how many records are read, while pageNo and pageSize select the slice; the
        // page is shifted to zero-based as on the result port endpoint, so pageNo=2 becomes 1.
        return of(resultService.getFormatedIOActionData(ioActionId, count, location, pageNo - 1, pageSize));
    }

    @ApiOperation(value = "获取输入/输出action的数据统计", notes = "数据统计", response = ColumnStatFeature[].class)
    @RequestMapping(value = "/ioAction/data/stat", method = RequestMethod.GET)
    public ResponseEntity<List<ColumnStatFeature>> getIoActionDataStat(
            @ApiParam("ioActionId") @RequestParam("ioActionId") String ioActionId,
            @ApiParam("要读取的记录总数,最大为1000条") @RequestParam("count") int count,
            @ApiParam("页码") @RequestParam(value = "pageNo", required = false, defaultValue = "1") int pageNo,
            @ApiParam("每页数据量") @RequestParam(value = "pageSize", required = false, defaultValue = "50") int pageSize) {
        // Same parameter handling as the formatted data endpoint, except that no location is
        // passed.
        return of(resultService.getTaskIOActionDataStat(ioActionId, count, pageNo - 1, pageSize));
    }

    @ApiOperation(value = "获取运行中任务的算子运行状态", notes = "获取运行中任务的算子运行状态(oyez能看详细信息，任务运行结束后无法查看)", response = DtoOperatorTracker[].class)
    @RequestMapping(value = "/operatorTracker/list", method = RequestMethod.GET)
    public ResponseEntity<List<DtoOperatorTracker>> getOperatorTrackers(@ApiParam("任务id") @RequestParam("taskId")
                                                                                String taskId) {
        // Looked up by task id, while the two endpoints below are keyed by opTrackerId instead.
        return of(resultService.getOperatorTrackers(taskId));
    }

    @ApiOperation(value = "获取某个算子运行状态", notes = "获取某个算子运行状态", response = DtoOperatorTracker.class)
    @RequestMapping(value = "/operatorTracker", method = RequestMethod.GET)
    public ResponseEntity<DtoOperatorTracker> getOperatorTracker(@ApiParam("opTrackerId") @RequestParam("opTrackerId")
                                                                         String opTrackerId) {
        // Returns a single tracker instead of the task-wide list.
        return of(resultService.getOperatorTracker(opTrackerId));
    }

    @ApiOperation(value = "获取任务算子端口运行状态", notes = "获取任务某个算子的端口运行状态", response = DtoPortTracker[].class)
    @RequestMapping(value = "/portTracker/list", method = RequestMethod.GET)
    public ResponseEntity<List<DtoPortTracker>> getPortTrackers(@ApiParam("opTrackerId") @RequestParam("opTrackerId")
                                                                        String opTrackerId) {
        // Port trackers are selected by operator tracker id, not by task id.
        return of(resultService.getPortTrackers(opTrackerId));
    }

}
