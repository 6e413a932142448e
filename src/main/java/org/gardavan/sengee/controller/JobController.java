/*
 * Exposes the HTTP endpoints under "job" that create, update, delete, list, run and enable jobs,
 * and that inspect, stop and delete the tasks those jobs produce. Each handler turns request
 * headers, path variables, query parameters and bodies into a single JobService call and passes
 * the result to the inherited of() to build the response. The list endpoints share one paging
 * rule: a 1-based pageNumber becomes Spring's 0-based page index, sorted by createdTime
 * descending. Search splits comma-separated filters into enum lists before querying.
 * buildJobScheduleProfile turns a map of control parameters into an XML schedule profile attached
 * to a job.
 */
package org.gardavan.sengee.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.sengee.ResponseData;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.dto.DtoProcessJob;
import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.service.JobService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GeeJob", tags = "作业与任务管理", consumes = "application/json", produces = "application/json")
@RequestMapping(value = "job")
@RestController
public class JobController extends BaseController {

	/**
	 * Injected by Spring; every handler delegates its real work to this service, so the controller
	 * holds no job state of its own.
	 */
	@Autowired
	protected JobService jobService;

	@ApiOperation(value = "创建作业", notes = "graphId:过程id,mementoId:过程的版本id，"
			+ "版本id为空时，即时作业绑定当前版本，其他作业绑定当前发布版本,body示例：{\"name\": \"名称\",\n" + "  \"parallels\": 1,\n"
			+ "  \"priority\": \"PROCESS_PRIORITY_NORMAL\",\n" + "  \"enabled\": true,\n"
			+ "  \"runningTimeout\": 7200,\n" + "  \"taskStorageCycle\": -1,\n" + "  \"trigger\": \"i(300)\",\n"
			+ "  \"triggerType\": \"SCHEDULER\",\n" + "  \"jsonProperties\": \"描述信息(非即时作业可使用)...\"\n" + "}", response = DtoProcessJob.class)
	@ResponseStatus()
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<DtoProcessJob> createProcessJob(
			@ApiParam(value = "userName") @RequestHeader(required = false) String principal,
			@ApiParam(value = "过程id") @RequestParam(value = "graphId") String graphId,
			@ApiParam(value = "草稿版或者发布版id") @RequestParam(value = "mementoId", required = false) String mementoId,
			@ApiParam(value = "作业分组id") @RequestParam(value = "groupId", required = false) String groupId,
			@ApiParam(value = "作业实体") @RequestBody DtoProcessJob dtoProcessJob) {
		// Called with a null id because a new job has none yet; it runs before the setters below,
		// so those setters overwrite anything the filler placed in the same fields.
		DtoResourceFiller.fill(dtoProcessJob, null);
		dtoProcessJob.setProcessGraphId(graphId);
		// mementoId is optional, so this may store null; the controller passes it through
		// unchanged and leaves any version choice to the service.
		dtoProcessJob.setProcessGraphMementoId(mementoId);
		dtoProcessJob.setGroupId(groupId);
		// Jobs created here always have debug mode off, whatever the request body says.
		dtoProcessJob.setDebugMode(false);
		// The variable is replaced by the service's return value, so the response reflects what
		// the service produced rather than the submitted body.
		dtoProcessJob = jobService.create(dtoProcessJob);
		return of(dtoProcessJob);
	}

	/**
	 * Moves the "ctx.runningTimeout" entry onto the job and serialises every other entry into the
	 * XML running properties of a new schedule profile. It mutates both arguments: the timeout key
	 * is removed from ctrlParams, and any existing profile on the job is replaced.
	 */
	protected void buildJobScheduleProfile(DtoProcessJob dtoProcessJob, Map<String, Object> ctrlParams)
			throws XmlAccessException {
		DtoJobScheduleProfile dtoJobScheduleProfile = new DtoJobScheduleProfile();
		// Removing the key before the loop keeps the timeout out of the XML. The value must be a
		// Number, or the cast throws ClassCastException. For example, an Integer 7200 becomes
		// runningTimeout 7200L. A missing key leaves the job's timeout as it was.
		Number v = (Number) ctrlParams.remove("ctx.runningTimeout");
		if (v != null) {
			dtoProcessJob.setRunningTimeout(v.longValue());
		}
		List<Parameterization> params = new LinkedList<Parameterization>();
		// Each remaining entry becomes one Parameter named by its key, in the map's iteration
		// order. String.valueOf turns a null value into the text "null" rather than skipping it.
		for (Map.Entry<String, Object> entry : ctrlParams.entrySet()) {
			Parameter parameter = new Parameter(entry.getKey());
			parameter.setValue(String.valueOf(entry.getValue()));
			params.add(parameter);
		}
		// A failure to build the XML surfaces as XmlAccessException; the profile is then never
		// attached to the job.
		String xml = ParameterUtils.toXmlString(params);
		dtoJobScheduleProfile.setRunningProps(xml);
		dtoProcessJob.setDtoJobScheduleProfile(dtoJobScheduleProfile);
	}

	@ApiOperation(value = "删除作业", notes = "通过ID删除作业", response = DtoProcessJob.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseStatus()
	public ResponseEntity<List<DtoProcessJob>> delete(
			@ApiParam(value = "userName") @RequestHeader(required = false) String principal,
			@ApiParam(value = "作业ID") @PathVariable String id) {
		// Deleting by job id returns a list of jobs from the service, not a single object.
		return of(jobService.delete(id));
	}

	@ApiOperation(value = "修改作业", notes = "修改作业,body例如：{\n" + "\"name\": \"名称\",\n" + "\"parallels\": 1,\n"
			+ "\"priority\": 5,\n" + "\"enable:\":true,\n" + "\"runningTimeout\": 7200,\n"
			+ "\"taskStorageCycle\": -1,\n" + "\"trigger\": null,\n" + "\"jsonProperties\": \"描述信息(非即时作业可使用)...\"\n"
			+ "}", response = DtoProcessJob.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = RequestMethod.PUT)
	public ResponseEntity<DtoProcessJob> update(@ApiParam(value = "作业Id") @PathVariable("id") String id,
			@ApiParam(value = "作业实体") @RequestBody DtoProcessJob dtoProcessJob) {
		// Unlike create, the filler here receives the path id, tying the body to the job being
		// updated.
		DtoResourceFiller.fill(dtoProcessJob, id);
		dtoProcessJob = jobService.update(dtoProcessJob);
		return of(dtoProcessJob);
	}

	@ApiOperation(value = "查看作业详情", notes = "查看作业详情", response = DtoProcessJob.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	public ResponseEntity<DtoProcessJob> getProcessJob(@ApiParam(value = "作业id") @PathVariable("id") String id) {
		DtoProcessJob dpj = jobService.get(id);
		return of(dpj);
	}

	@ApiOperation(value = "查看某个过程特定类型作业列表", notes = "作业类型为空是列出过程的所有类型作业", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoProcessJob>> listProcessJobs(
			@ApiParam(value = "过程id") @RequestParam(value = "processId") String processId,
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
			JobTriggerType triggerType) {
		// Converts the 1-based pageNumber to Spring's 0-based index. For example, pageNumber=3 and
		// pageSize=20 give page index 2, which starts at row 40. A pageNumber below 1 or a
		// pageSize below 1 makes PageRequest.of throw IllegalArgumentException.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		Page<DtoProcessJob> jobs = jobService.list(processId, triggerType, pageRequest);
		return of(jobs);
	}

	@ApiOperation(value = "获取分组下的作业列表", notes = "获取分组下的作业列表", response = DtoProcessJob[].class)
	@ResponseStatus
	@RequestMapping(value = "/listByGroup", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoProcessJob>> listProcessJob(
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
			@RequestParam(value = "groupId") String groupId,
			@RequestParam(value = "triggerType", required = false) JobTriggerType triggerType) {
		// Uses the same 1-based to 0-based paging as listProcessJobs; triggerType is optional here
		// and stays null when omitted.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		Page<DtoProcessJob> jobs = jobService.listProcessJob(groupId, triggerType, pageRequest);
		return of(jobs);
	}

	@ApiOperation(value = "立即执行定时作业/交互式作业", notes = "立即执行定时作业/交互式作业", response = ResponseData.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}/run", method = RequestMethod.POST)
	public ResponseEntity<ResponseData> run(@ApiParam(value = "作业id") @PathVariable("id") String id,
			@ApiParam(value = "作业变量(kv)") @RequestBody(required = false) Map<String, Object> variables) {
		// The user name comes from WebRequestContext, not from the optional principal header.
		String userName = WebRequestContext.getUserName();
		// Logging happens before runOnce, so the job id and variables are recorded even if the run
		// throws.
		logJobInfo(id, variables);
		jobService.runOnce(id, variables, userName);
		return of(ResponseData.success());
	}

	protected void logJobInfo(String id, Map<String, Object> variables) {
		// The pretty-printing Gson is built only when debug logging is on, so the JSON cost is
		// skipped otherwise. The body is optional, so variables may be null, and Gson then writes
		// the text "null".
		if (logger.isDebugEnabled()) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			String vars = gson.toJson(variables);
			logger.debug(String.format("\njobId:%s\nparams:%s", id, vars));
		}
	}

	@ApiOperation(value = "启用禁用作业", notes = "启用禁用作业", response = DtoProcessJob.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}/enabled", method = RequestMethod.GET)
	public ResponseEntity<DtoProcessJob> setJobEnableState(
			@ApiParam(value = "userName") @RequestHeader(required = false) String principal,
			@ApiParam(value = "作业id") @PathVariable("id") String id,
			@ApiParam(value = "是否可用") @RequestParam boolean enable) {
		// enable is a required boolean, so Spring rejects the request before this point if it is
		// missing or not a boolean.
		String userName = WebRequestContext.getUserName();
		DtoProcessJob job = jobService.setEnableState(userName, id, enable);
		return of(job);
	}

	@ApiOperation(value = "触发事件驱动任务", notes = "触发事件驱动任务", response = ResponseData.class)
	@RequestMapping(value = "/event/trigger", method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<ResponseData> trigEventJob(
			@ApiParam(value = "事件信息") @RequestBody Map<String, Object> eventInfo) {
		// The event map is forwarded as received; this method neither checks nor reshapes it.
		jobService.trigEventJob(eventInfo);
		return of(ResponseData.success());
	}

	@ApiOperation(value = "查看单个任务详细情况", notes = "查看单个任务详细情况", response = DtoProcessTask.class)
	@ResponseStatus
	@RequestMapping(value = "/task/{taskId}", method = RequestMethod.GET)
	public ResponseEntity<DtoProcessTask> getJobProcessTask(@ApiParam(value = "作业id") @PathVariable("taskId") String taskId) {
		// Fetches a single task by its id; the overload of the same name further down lists a
		// job's tasks page by page.
		DtoProcessTask dtoProcessTask = jobService.getJobProcessTask(taskId);
		return of(dtoProcessTask);
	}

	@ApiOperation(value = "查看过程的任务列表", notes = "根据过程ID查看任务", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/task/list", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoProcessTask>> getProcessTask(@ApiParam(value = "过程id") @RequestParam(value = "processId") String processId,
			@ApiParam(value = "作业类型") @RequestParam(value = "triggerType") JobTriggerType triggerType,
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber) {
		// Here triggerType is required, unlike the job list endpoints; paging follows the same
		// 1-based conversion.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		Page<DtoProcessTask> jobs = jobService.getProcessTask(processId, triggerType, pageRequest);
		return of(jobs);
	}

	@ApiOperation(value = "查看分组下的task列表", notes = "查看分组下的task列表", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/task/listByGroup", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoProcessTask>> listTaskByGroup(@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
			@RequestParam(value = "groupId") String groupId, @RequestParam(value = "triggerType") JobTriggerType triggerType) {
		// Same paging and required triggerType as getProcessTask, but the tasks are chosen by
		// group rather than by process.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		Page<DtoProcessTask> jobs = jobService.listTaskByGroup(groupId, triggerType, pageRequest);
		return of(jobs);
	}

	@ApiOperation(value = "查看作业的任务列表", notes = "根据作业id查看任务列表", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}/task/list", method = RequestMethod.GET)
	public ResponseEntity<Page<DtoProcessTask>> getJobProcessTask(@ApiParam(value = "作业id") @PathVariable("id") String id,
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber) {
		// Lists the tasks of one job, selected by the job id in the path, with the shared paging
		// rule.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		Page<DtoProcessTask> jobs = jobService.getJobProcessTask(id, pageRequest);
		return of(jobs);
	}

	@ApiOperation(value = "删除任务", notes = "通过id删除task", response = ResponseData.class)
	@RequestMapping(value = "/task", method = RequestMethod.DELETE)
	@ResponseStatus
	public ResponseEntity<ResponseData> delete(@ApiParam(value = "taskId") @RequestParam(value = "taskId") String taskId) {
		// This overload of delete removes a task chosen by the taskId query parameter, while the
		// other overload removes a job through the path id.
		jobService.deleteTask(taskId);
		return of(ResponseData.success());
	}

	@ApiOperation(value = "停止任务", notes = "通过id停止task", response = ResponseData.class)
	@RequestMapping(value = "/task/stop", method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<ResponseData> stopTask(@ApiParam(value = "taskId") @RequestParam(value = "taskId") String taskId) {
		jobService.stopTask(taskId);
		return of(ResponseData.success());
	}

	@ApiOperation(value = "根据taskId查看作业控制流程子任务列表", notes = "查看作业控制流程子任务列表",
			response = DtoProcessTask[].class)
	@RequestMapping(value = "/task/jobCtlRelated", method = RequestMethod.GET)
	@ResponseStatus()
	public ResponseEntity<List<DtoProcessTask>> getJobCtlRelatedTasks(
			@ApiParam(value = "taskId") @RequestParam(value = "taskId") String taskId) {
		// Returns the related tasks as a plain list with no paging.
		return of(jobService.getJobCtlRelatedTasks(taskId));
	}

	@ApiOperation(value = "查看任务日志", notes = "查看任务日志", response = String.class)
	@RequestMapping(value = "/task/log", method = RequestMethod.GET)
	@ResponseStatus()
	public ResponseEntity<String> getLog(
			@ApiParam(value = "taskId") @RequestParam(value = "taskId") String taskId) {
		// The log comes back as a single string, passed through unchanged.
		return of(jobService.getTaskLog(taskId));
	}

	@ApiOperation(value = "查看任务运行的算子状态信息", notes = "查看任务运行的算子状态信息", response = String.class)
	@RequestMapping(value = "/task/operatorTracker", method = RequestMethod.GET)
	@ResponseStatus()
	public ResponseEntity<OperatorTracker> getOperatorTracker(@ApiParam(value = "taskId") @RequestParam(value = "taskId") String taskId,
			@ApiParam(value = "taskId") @RequestParam(value = "operatorId") String operatorId) {
		// Both the task id and the operator id are required to locate the tracker.
		return of(jobService.getOperatorTracker(taskId, operatorId));
	}

	@ApiOperation(value = "查看任务变量字符串", notes = "是个json串，需要解开", response = String.class)
	@RequestMapping(value = "/task/variables", method = RequestMethod.GET)
	@ResponseStatus()
	public ResponseEntity<String> getVariables(@ApiParam(value = "taskId") @RequestParam(value = "taskId") String taskId) {
		// The variables are returned as a JSON string; the caller must parse it.
		return of(jobService.getTaskVariables(taskId));
	}

	@ApiOperation(value = "刷新作业对应版本的变量", notes = "合并版本变量和作业的变量", response = DtoVariable[].class)
	@RequestMapping(value = "/{id}/variables/refresh", method = RequestMethod.GET)
	@ResponseStatus()
	public ResponseEntity<Set<DtoVariable>> refreshJobVariables(
			@ApiParam(value = "发布版或草稿版ID") @RequestParam("mementoId") String mementoId,
			@ApiParam(value = "作业id") @PathVariable("id") String id) {
		// mementoId is required here, so the service always receives the version whose variables
		// are to be refreshed for this job.
		Set<DtoVariable> variants = jobService.refreshJobVariables(id, mementoId);
		return of(variants);
	}

	@ApiOperation(value = "搜索job", notes = "搜索job", response = DtoProcessJob.class)
	@RequestMapping(value = "/search/page", method = RequestMethod.GET)
	@ResponseStatus()
	public ResponseEntity<Page<DtoProcessJob>> searchPage(
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
			@ApiParam(value = "资源空间id") @RequestHeader(value = "Resource-Space", required = false) String spaceId,
			@ApiParam(value = "名称") @RequestParam(required = true) String name,
			@ApiParam(value = "graphTypes逗号分割") @RequestParam(required = false) String graphTypes,
			@ApiParam(value = "计算框架逗号分割") @RequestParam(required = false) String computionFrameworks,
			@ApiParam(value = "作业类型分隔符") @RequestParam(required = false) String jobTriggerTypes) {
		// Each token must exactly match a ComputionFramework constant name, or valueOf throws
		// IllegalArgumentException. Only the whole string is trimmed, not each token, so "a, b"
		// fails on " b".
		List<ComputionFramework> frameworkList = getListResult(computionFrameworks).stream().map(value -> ComputionFramework.valueOf(value))
				.collect(Collectors.toList());
		// Graph types are kept as plain strings with no enum check.
		List<String> graphTypeList = getListResult(graphTypes);
		// Converts trigger types the same way as frameworks, with the same exact-name rule.
		List<JobTriggerType> jobTriggerTypeList = getListResult(jobTriggerTypes).stream().map(value -> JobTriggerType.valueOf(value))
				.collect(Collectors.toList());
		DtoRequestObjectUri dtoRequestObjectUri = new DtoRequestObjectUri();
		// The request URI object is filled in for the "/JobGrp" path by UriQueryBuilder, using the
		// inherited sengeeAuthxService, before it is handed to search.
		UriQueryBuilder.build("/JobGrp", sengeeAuthxService, dtoRequestObjectUri);
		// Shares the 1-based paging conversion and createdTime-descending order used by the list
		// endpoints.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		return of(jobService.search(pageRequest, spaceId, name, graphTypeList, frameworkList, jobTriggerTypeList, dtoRequestObjectUri));
	}

	private List<String> getListResult(String input) {
		// A null or blank input yields an empty list, so the callers' stream mappings produce
		// empty filter lists. Otherwise the input is trimmed once and split on commas. For
		// example, "a,b" gives ["a","b"], "a,,b" keeps an empty middle token, and a trailing comma
		// is dropped by split.
		return StringUtils.isNotBlank(input) ? Arrays.stream(input.trim().split(",")).collect(Collectors.toList()) : new LinkedList<>();
	}
}
