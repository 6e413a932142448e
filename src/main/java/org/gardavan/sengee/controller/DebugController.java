/*
 * Handles debugging of process jobs. Breakpoints are listed, created, updated, deleted, enabled,
 * resumed and read over REST, and a debug job can be stopped or checked for debuggability.
 * Starting a debug job goes over a STOMP message instead. createJob tags the job with an id
 * derived from the websocket user and session, resolves its group from the user profile, and
 * replies only to the sending session. Any exception thrown from that message handler is turned
 * into a ResponseData by handleExceptions and sent to the same session on a separate error
 * destination. REST calls delegate to DebugService and return through the inherited of helper.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.ResponseData;
import org.gardavan.sengee.dto.DtoBreakpoint;
import org.gardavan.sengee.dto.DtoProcessJob;
import org.gardavan.sengee.dto.DtoUserProfile;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.DebugService;
import org.gardavan.sengee.service.UserProfileService;
import org.gardavan.sengee.util.SengeeRowSetUtils;
import org.gardavan.sengee.websocket.WebSocketUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.handler.annotation.MessageExceptionHandler;
import org.springframework.messaging.handler.annotation.MessageMapping;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.annotation.SendToUser;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "Debug", tags = "作业调试", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RestController
@RequestMapping("debug")
public class DebugController extends BaseController {

	@Autowired
	private DebugService debugService;

	/**
	 * This service is used only by createJob, to resolve the default job group.
	 */
	@Autowired
	private UserProfileService userProfileService;

	@ApiOperation(value = "获取过程的所有断点", notes = "获取过程的所有断点)", response = DtoBreakpoint[].class)
	@RequestMapping(value = "/breakpoint/list", method = RequestMethod.GET)
	public ResponseEntity<List<DtoBreakpoint>> list(@RequestParam String processId) {
		return of(debugService.listBreakPoint(processId));
	}

	@ApiOperation(value = "创建断点", notes = "创建断点)", response = DtoBreakpoint.class)
	@RequestMapping(value = "/breakpoint", method = RequestMethod.POST)
	public ResponseEntity<DtoBreakpoint> createBreakPoint(@RequestBody DtoBreakpoint dtoBreakpoint) {
		// commons-lang3 Validate.notNull throws NullPointerException on null. A body missing
		// processId, operatorId or portName therefore fails before the service is reached, checked
		// in that order.
		Validate.notNull(dtoBreakpoint.getProcessId());
		Validate.notNull(dtoBreakpoint.getOperatorId());
		Validate.notNull(dtoBreakpoint.getPortName());
		return of(debugService.createBreakPoint(dtoBreakpoint));
	}

	@ApiOperation(value = "更新断点", notes = "更新断点（只更新condition）", response = DtoBreakpoint.class)
	@RequestMapping(value = "/breakpoint", method = RequestMethod.PUT)
	public ResponseEntity<DtoBreakpoint> updateBreakPoint(@RequestParam String id,
			@RequestBody DtoBreakpoint dtoBreakpoint) {
		// The breakpoint id comes from the query string and is passed separately from the body, so
		// an id inside the body is not what selects the breakpoint.
		return of(debugService.updateBreakPoint(id, dtoBreakpoint));
	}

	@ApiOperation(value = "删除断点", notes = "删除断点)", response = DtoBreakpoint.class)
	@RequestMapping(value = "/breakpoint", method = RequestMethod.DELETE)
	public ResponseEntity<DtoBreakpoint> deleteBreakPoint(@RequestParam String id) {
		return of(debugService.deleteBreakPoint(id));
	}

	@ApiOperation(value = "设置断点启用状态", notes = "设置断点启用状态)", response = DtoBreakpoint.class)
	@RequestMapping(value = "/breakpoint/enabled", method = RequestMethod.PUT)
	public ResponseEntity<DtoBreakpoint> enabled(@RequestParam String id, @RequestParam boolean enabled) {
		return of(debugService.setEnabled(id, enabled));
	}

	@ApiOperation(value = "获取断点数据", notes = "获取断点数据)", response = String.class)
	@RequestMapping(value = "/breakpoint/data", method = RequestMethod.GET)
	public ResponseEntity<String> getData(@RequestParam String id) {
		// The breakpoint data is serialized to a JSON string here, with the flag set to true,
		// rather than being returned as an object for Spring to convert.
		return of(SengeeRowSetUtils.toJson(debugService.getBreakpointData(id), true));
	}

	@ApiOperation(value = "resume断点", notes = "resume断点)", response = DtoBreakpoint.class)
	@RequestMapping(value = "/breakpoint/resume", method = RequestMethod.POST)
	public ResponseEntity<DtoBreakpoint> resume(@RequestBody DtoBreakpoint dtoBreakpoint) {
		return of(debugService.resume(dtoBreakpoint));
	}

	@ApiOperation(value = "resume所有断点", notes = "resume所有断点)", response = ResponseData.class)
	@RequestMapping(value = "/breakpoint/resumeAll", method = RequestMethod.POST)
	public ResponseEntity<ResponseData> resumeAll(@RequestParam String jobId) {
		debugService.resumeAll(jobId);
		// resumeAll returns nothing, so the response is a generic success body with no
		// per-breakpoint result.
		return of(ResponseData.success());
	}

	@ApiOperation(value = "停止调试任务", notes = "使用作业id(jobId)", response = DtoProcessJob.class)
	@RequestMapping(value = "/job/stop", method = RequestMethod.POST)
	public ResponseEntity<DtoProcessJob> stopDebug(@RequestParam String jobId) {
		return of(debugService.stopDebug(jobId));
	}

	@ApiOperation(value = "检查过程是否可调试：校验分组", notes = "检查过程是否可调试", response = Boolean.class)
	@RequestMapping(value = "/enabled", method = RequestMethod.POST)
	public ResponseEntity<Boolean> checkDebuggable(@RequestParam String processId) {
		return of(debugService.checkDebuggable(processId));
	}

	/**
	 * This is a STOMP handler, not a REST endpoint. With broadcast false, the returned job goes to
	 * the user destination of the sending session only, not to all of that user's sessions.
	 */
	@MessageMapping("/debug/job/run")
	@SendToUser(value = "/debug/job/run", broadcast = false)
	public DtoProcessJob createJob(@Payload DtoProcessJob dtoProcessJob, SimpMessageHeaderAccessor sha) {

		// The debug id is built from the principal and session id and set before the group lookup,
		// so it is logged even when that lookup later fails.
		dtoProcessJob.setDebugId(WebSocketUtils.getDebugId(sha.getUser(), sha.getSessionId()));
		logger.info("job debugId: {}", dtoProcessJob.getDebugId());

		// 校验分组
		DtoUserProfile dtoUserProfile = userProfileService.get(dtoProcessJob.getUserGroupId(),
				"DEFAULT_JOB_GROUP_ID");
		// The lookup uses the job's userGroupId and the key "DEFAULT_JOB_GROUP_ID". With no
		// profile, the exception aborts the job and is routed through handleExceptions to
		// /debug/job/error.
		if (dtoUserProfile == null) {
			throw new SengeeRuntimeException("no default job group...");
		}
		// The profile value overwrites any groupId the client sent with the job.
		dtoProcessJob.setGroupId(dtoUserProfile.getValue());

		return debugService.createJob(dtoProcessJob);
	}

	/**
	 * A MessageExceptionHandler in a controller covers only that controller's message handlers,
	 * here createJob. Exceptions from the REST endpoints are not routed here.
	 */
	@MessageExceptionHandler
	@SendToUser(value = "/debug/job/error", broadcast = false)
	public ResponseData handleExceptions(Throwable throwable) {
		return getResponseData(throwable);
	}

}
