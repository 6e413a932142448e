/*
 * Exposes REST endpoints under processType for creating, updating, deleting and listing process
 * types, and for attaching operator groups to one process type or detaching them from it. Each
 * handler turns the HTTP request into a single ProcessTypeService call and wraps the result with
 * the inherited of helper. The graph listing is the one handler that does its own work: it filters
 * the full list in memory. On create and delete, the acting user name is read from
 * WebRequestContext.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.sengee.ResponseData;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoProcessType;
import org.gardavan.sengee.service.ProcessTypeService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GeeProcessType", tags = "流程类型管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping(value = "processType")
@RestController
public class ProcessTypeController extends BaseController {
	/**
	 * Injected by Spring; every handler in this controller delegates to this service.
	 */
	@Autowired
	protected ProcessTypeService processTypeService;

	@ApiOperation(value = "新增过程类型", notes = "新增过程类型", response = DtoProcessType.class)
	@RequestMapping(method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<DtoProcessType> create(
			@ApiParam(value = "userName") @RequestHeader(required = false) String principal,
			@ApiParam(value = "组实体") @RequestBody DtoProcessType dtoProcessType) {
		// The creator is set on the server from the request context, so any creator value sent in
		// the body is overwritten before the service sees it.
		dtoProcessType.setCreator(WebRequestContext.getUserName());
		return of(processTypeService.create(dtoProcessType));
	}

	@ApiOperation(value = "修改过程类型", notes = "修改过程类型", response = DtoProcessType.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.PUT)
	@ResponseStatus
	public ResponseEntity<DtoProcessType> update(@ApiParam(value = "编号") @PathVariable(value = "id") String id,
			@ApiParam(value = "实体") @RequestBody DtoProcessType dtoProcessType) {
		// Hands the body and the id from the URL path to DtoResourceFiller before the update, so
		// the service receives the DTO after it has been filled with that path id.
		DtoResourceFiller.fill(dtoProcessType, id);
		return of(processTypeService.update(dtoProcessType));
	}

	@ApiOperation(value = "删除过程类型", notes = "通过ID删除过程类型", response = DtoProcessType.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseStatus
	public ResponseEntity<DtoProcessType> delete(
			@ApiParam(value = "userName") @RequestHeader(required = false) String principal,
			@ApiParam(value = "过程分类ID") @PathVariable String id) {
		// The service gets the acting user together with the id, and its return value becomes the
		// response body.
		return of(processTypeService.delete(WebRequestContext.getUserName(), id));
	}

	@ApiOperation(value = "获取所有的过程类型", notes = "获取所有的过程类型", response = DtoProcessType[].class)
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<List<DtoProcessType>> getProcessTypes() {
		return of(processTypeService.list());
	}

	@ApiOperation(value = "获取支持的流程类型", notes = "获取支持的流程类型", response = ProcessType[].class)
	@RequestMapping(value = "/list/support", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<List<DtoProcessType>> getTopProcessTypes() {
		// Returns only the subset the service reports as supported, unlike the unfiltered list
		// endpoint.
		return of(processTypeService.listSupportedProcessType());
	}

	@ApiOperation(value = "获取所有的执行图类型", notes = "获取所有的执行图类型", response = DtoProcessType[].class)
	@RequestMapping(value = "/list/graph", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<List<DtoProcessType>> getGraphProcessTypes() {
		// A LinkedList keeps the service's order; if no type matches, the response is an empty
		// list rather than an error.
		List<DtoProcessType> result = new LinkedList<DtoProcessType>();
		List<DtoProcessType> dtoProcessTypes = processTypeService.list();
		for (DtoProcessType dtoProcessType : dtoProcessTypes) {
			// Keeps a type only when it reports itself as a graph type. For example, a service
			// list of three types with one graph type yields a one-element result.
			if (dtoProcessType.isGraphType()) {
				result.add(dtoProcessType);
			}
		}

		return of(result);
	}

	@ApiOperation(value = "获取过程类型下的所有算子分组", notes = "获取所有的过程类型", response = DtoGroup[].class)
	@RequestMapping(value = "/{id}/opGroup/list", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<List<DtoGroup>> listOpGroups(@ApiParam(value = "过程分类ID") @PathVariable String id) {
		return of(processTypeService.listOpGroups(id));
	}

	@ApiOperation(value = "添加多个算子分组到过程类型", notes = "添加算子分组到过程类型", response = ResponseData.class)
	@RequestMapping(value = "/{id}/opGroup", method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<ResponseData> addOpGroups(@ApiParam(value = "过程分类ID") @PathVariable String id,
			@ApiParam(value = "算子分组ID集合") @RequestBody String[] groupIds) {
		// The group ids come from a JSON array body such as ["g1","g2"]; success is returned
		// whenever addOpGroups completes without throwing.
		processTypeService.addOpGroups(id, groupIds);
		return of(ResponseData.success());
	}

	@ApiOperation(value = "移除多个算子分组", notes = "移除多个算子分组", response = Void.class)
	@RequestMapping(value = "/{id}/opGroups", method = RequestMethod.DELETE)
	@ResponseStatus
	public ResponseEntity<ResponseData> deleteOpGroup(@ApiParam(value = "过程分类ID") @PathVariable String id,
			@ApiParam(value = "算子分组ID集合") @RequestBody String[] groupIds) {
		// As with adding, the ids arrive in the request body, here on a DELETE, and success is
		// returned once deleteOpGroups returns.
		processTypeService.deleteOpGroups(id, groupIds);
		return of(ResponseData.success());
	}

}
