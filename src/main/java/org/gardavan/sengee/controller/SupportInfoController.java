/*
 * Forwards editor support queries to SupportInfoService under "support": port column metadata,
 * general support info, file reads and listings, and whether two ports can connect. Every handler
 * takes the space id from the required "Resource-Space" header. The metadata, support-info and
 * connectability calls also pass the HTTP session id read through getHttpSessionId. The file calls
 * pass only the variables from the request body instead.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.gardavan.sengee.dto.DtoSupportInfo;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.service.SupportInfoService;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "过程定义前端交互相关接口", tags = { "过程定义前端交互相关接口" }, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("support")
@RestController
public class SupportInfoController extends BaseController {

	@Autowired
	protected SupportInfoService supportInfoService;

	@ApiOperation(value = "获取端口的列集合", notes = "获取端口的列集合)", response = String.class)
	@RequestMapping(value = "/portMetadata", method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<String> getPortColumnSetMetadata(@RequestHeader(value = "Resource-Space") String spaceId,
			@RequestBody DtoSupportInfo dtoSupportInfo) {

		// "Resource-Space" is required, so Spring rejects a request without that header with 400
		// before this method runs.
		String result = supportInfoService.getPortColumnSetMetadata(spaceId, getHttpSessionId(), dtoSupportInfo);
		return of(result);
	}

	@ApiOperation(value = "获取端口的声明列集(无端口连接时)", notes = "获取端口的声明列集)", response = String.class)
	@RequestMapping(value = "/portDeclaredMetadata", method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<String> getPortDeclareColumnSetMetadata(
			@RequestHeader(value = "Resource-Space") String spaceId, @RequestBody DtoSupportInfo dtoSupportInfo) {

		// This is the same shape of call as port metadata, but it asks the service for the
		// declared column set.
		String result = supportInfoService.getPortDeclaredColumnSetMetadata(spaceId, getHttpSessionId(), dtoSupportInfo);
		return of(result);
	}

	@ApiOperation(value = "获取流程定义前端交互接口数据", notes = "获取流程定义前端交互接口数据)", response = String.class)
	@RequestMapping(method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<String> getSupportInfo(@RequestHeader(value = "Resource-Space") String spaceId,
			@RequestBody DtoSupportInfo dtoSupportInfo) {
		// Unlike the two port metadata calls, this one passes an extra fixed true argument to the
		// service.
		String result = supportInfoService.getSupportInfo(spaceId, getHttpSessionId(), dtoSupportInfo, true);
		return of(result);
	}

	@ApiOperation(value = "从默认文件系统读取文件输出字符串", notes = "从默认文件系统读取文件输出字符串)", response = String.class)
	@RequestMapping(value = "/readAsString", method = RequestMethod.POST)
	public ResponseEntity<String> readAsString(@RequestHeader(value = "Resource-Space") String spaceId,
			@ApiParam @RequestParam String filePath,
			@ApiParam("size") @RequestParam(required = false, defaultValue = "5120") int size,
			@ApiParam("charset") @RequestParam(required = false) String charset,
			@RequestBody DtoSupportInfo dtoSupportInfo) {
		// size defaults to 5120 when omitted, and charset is null when omitted. Of the body, only
		// getVariables() is used; the other DtoSupportInfo fields are ignored.
		String result = supportInfoService.readAsString(spaceId, filePath, size, charset, dtoSupportInfo.getVariables());
		return of(result);
	}

	@ApiOperation(value = "从默认文件系统读取二进制格式文件，输出16进制字符串", notes = "从默认文件系统读取二进制格式文件，输出16进制字符串)", response = String.class)
	@RequestMapping(value = "/readAsBinary", method = RequestMethod.POST)
	public ResponseEntity<String> readAsBinary(@RequestHeader(value = "Resource-Space") String spaceId,
			@ApiParam @RequestParam String filePath,
			@ApiParam("size") @RequestParam(required = false, defaultValue = "5120") int size,
			@RequestBody DtoSupportInfo dtoSupportInfo) {
		// This matches readAsString but has no charset parameter. The same 5120 default applies to
		// size.
		String result = supportInfoService.readAsBinary(spaceId, filePath, size, dtoSupportInfo.getVariables());
		return of(result);
	}

	@ApiOperation(value = "获取默认文件系统下的文件和目录", notes = "获取默认文件系统下的文件和目录", response = FileEntry[].class)
	@RequestMapping(value = "/listFiles", method = RequestMethod.POST)
	public ResponseEntity<List<FileEntry>> listFiles(@RequestHeader(value = "Resource-Space") String spaceId,
			@ApiParam @RequestParam String path,
			@ApiParam("fileSearchType") @RequestParam(required = false) FileSearchType fileSearchType,
			@RequestBody DtoSupportInfo dtoSupportInfo) {
		// fileSearchType is null when omitted. Spring converts a supplied value to the enum by
		// constant name, and a name that does not match a constant fails binding with a 400.
		List<FileEntry> result = supportInfoService.listFiles(spaceId, path, fileSearchType,
				dtoSupportInfo.getVariables());
		return of(result);
	}

	@ApiOperation(value = "端口是否可连接", notes = " {\"graph\": \"xxx\",\"variables\": [],\"fromOpId\": \"19DB3DE2F63120FB\",\"fromPortId\": \"bytesOut\",\"toOpId\": \"DEA9FF54AA0164C4\",\"toPortId\": \"bytesIn\"}", response = Boolean.class)
	@ResponseStatus
	@RequestMapping(value = "/isConnectable", method = RequestMethod.POST)
	public synchronized ResponseEntity<Boolean> isConnectable(@RequestHeader(value = "Resource-Space") String spaceId,
			@RequestBody DtoSupportInfo dtoSupportInfo) throws XmlAccessException {
		// Because the method is synchronized and the controller is a singleton bean by default,
		// isConnectable requests from all sessions run one at a time. Any XmlAccessException from
		// the service propagates out of the handler.
		return of(supportInfoService.isConnectable(spaceId, getHttpSessionId(), dtoSupportInfo));
	}

	// This is the only place in the controller that reads the session id, and it is used by the
	// metadata, support-info and connectability handlers.
	private String getHttpSessionId() {
		return WebRequestContext.getHttpSessionId();
	}
}
