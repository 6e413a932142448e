/*
 * Serves statistics queries under "stat", each delegating to StatService. Every handler first
 * passes its request object through fillRequestObject, which sets the current space id and hands a
 * fixed group-type path to UriQueryBuilder before the service runs. The task and IO endpoints take
 * the request from the JSON body. The graph, operator and model counts accept no body and start
 * from an empty request, so they are scoped only by what fillRequestObject adds.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.gardavan.sengee.dto.DtoProcessTask;
import org.gardavan.sengee.dto.DtoStatRequestObject;
import org.gardavan.sengee.dto.DtoStatResponseObject;
import org.gardavan.sengee.service.StatService;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "Result", tags = "统计结果查看", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("stat")
@RestController
public class StatController extends BaseController {

	@Autowired
	protected StatService statService;

	@ApiOperation(value = "获取任务统计结果", notes = "支持相对时间和绝对时间", response = DtoStatResponseObject.class)
	@RequestMapping(value = "/task", method = RequestMethod.POST)
	public ResponseEntity<DtoStatResponseObject> getResultGraph(@RequestBody DtoStatRequestObject dtoStatRequestObject) {

		// The fill must happen before the service call, because it sets the space id the service
		// then receives. Any space id the client put in the body is overwritten.
		fillRequestObject(dtoStatRequestObject, "/JobGrp");
		return of(statService.getTaskStat(dtoStatRequestObject));
	}

	@ApiOperation(value = "根据时间查看任务列表", notes = "根据时间查看任务列表", response = Page.class)
	@ResponseStatus
	@RequestMapping(value = "/task/queryByTime", method = RequestMethod.POST)
	public ResponseEntity<Page<DtoProcessTask>> listByTime(
			@RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
			@RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
			@RequestBody DtoStatRequestObject dtoStatRequestObject) {

		// pageNumber is 1-based for clients, but PageRequest is 0-based. For example, pageNumber=1
		// and pageSize=20 become page 0, which covers items 0–19, newest createdTime first. A
		// pageNumber of 0 gives index -1, and PageRequest.of rejects that with
		// IllegalArgumentException, as it does a pageSize below 1.
		PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
		// The page request is built before the fill, but the two are independent, so their order
		// does not matter. Only the fill must come before queryTaskStat.
		fillRequestObject(dtoStatRequestObject, "/JobGrp");
		Page<DtoProcessTask> jobs = statService.queryTaskStat(dtoStatRequestObject, pageRequest);
		return of(jobs);
	}

	@ApiOperation(value = "IOAction统计", notes = "IOAction统计，获取读入/写出的文件、字节、记录数", response = DtoStatResponseObject.class)
	@RequestMapping(value = "/ioAction", method = RequestMethod.POST)
	public ResponseEntity<Map<String, List<Map<String, Long>>>> statisticIoAction(
			@RequestBody DtoStatRequestObject dtoStatRequestObject) {

		// The result maps a string key to a list of string-to-count maps, and it is returned as
		// the service builds it.
		fillRequestObject(dtoStatRequestObject, "/JobGrp");
		return of(statService.statIOAction(dtoStatRequestObject));
	}

	@ApiOperation(value = "graph按流程类型统计", notes = "graph统计，获取不同类型流程数", response = DtoStatResponseObject.class)
	@RequestMapping(value = "/graph/type", method = RequestMethod.POST)
	public ResponseEntity<List<Map<String, Long>>> statisticGraphsByType() {
		// No body is accepted here, so the request starts empty and carries only the space id and
		// whatever UriQueryBuilder adds.
		DtoStatRequestObject dtoStatRequestObject = new DtoStatRequestObject();
		fillRequestObject(dtoStatRequestObject, "/PrcGrp");
		return of(statService.countGraphByType(dtoStatRequestObject));
	}

	@ApiOperation(value = "graph按计算框架统计", notes = "graph统计，获取不同计算框架流程数", response = DtoStatResponseObject.class)
	@RequestMapping(value = "/graph/cmp", method = RequestMethod.POST)
	public ResponseEntity<List<Map<String, Long>>> statisticGraphsByCMP() {

		DtoStatRequestObject dtoStatRequestObject = new DtoStatRequestObject();
		// This uses the same group type as the graph-by-type count, so both graph counts are
		// scoped the same way and differ only in the service method.
		fillRequestObject(dtoStatRequestObject, "/PrcGrp");
		return of(statService.countGraphByCMP(dtoStatRequestObject));
	}

	@ApiOperation(value = "算子按类型统计", notes = "算子统计，获取不同类型下算子数，即输入/输出等", response = List.class)
	@RequestMapping(value = "/operator/type", method = RequestMethod.POST)
	public ResponseEntity<List<Map<String, Long>>> statisticOperatorsByType() {
		DtoStatRequestObject dtoStatRequestObject = new DtoStatRequestObject();
		// Operator counts are scoped with "/OpGrp" rather than the graph group type used above.
		fillRequestObject(dtoStatRequestObject, "/OpGrp");
		return of(statService.countOperatorByType(dtoStatRequestObject));
	}

	@ApiOperation(value = "模型按类型统计", notes = "模型统计，获取不同类型下模型数量，如分类，回归等", response = DtoStatResponseObject.class)
	@RequestMapping(value = "/model/type", method = RequestMethod.POST)
	public ResponseEntity<List<Map<String, Long>>> statisticModelByType() {
		DtoStatRequestObject dtoStatRequestObject = new DtoStatRequestObject();
		// Model counts pass "/PrcType", not "/PrcGrp", so they use a different group-type path
		// from the graph counts.
		fillRequestObject(dtoStatRequestObject, "/PrcType");
		return of(statService.countModelByType(dtoStatRequestObject));
	}

	/**
	 * Mutates the given request object in place and returns nothing, so callers go on to use the
	 * same instance.
	 */
	private void fillRequestObject(DtoStatRequestObject resource, String groupType) {
		// This always overwrites spaceId with the value from WebRequestContext.
		resource.setSpaceId(WebRequestContext.getSpaceId());
		// UriQueryBuilder receives the group type, the sengeeAuthxService reference and the
		// request to fill. The group type is the only input that differs between the handlers.
		UriQueryBuilder.build(groupType, sengeeAuthxService, resource);
	}
}
