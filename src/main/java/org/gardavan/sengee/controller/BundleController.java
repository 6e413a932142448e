/*
 * Exposes REST endpoints under the "bundle" path for creating, reading, listing, updating and
 * deleting bundles, and for reading template-derived descriptors and parameter fragments of a
 * bundle. Each handler passes its request data to BundleService and wraps the service result with
 * the inherited of helper. The controller keeps no state between requests. Create and update first
 * pass the body through DtoResourceFiller before the service call, and create also stamps the
 * group id from the query string onto the body.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import org.gardavan.sengee.dto.DtoBundle;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.service.BundleService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GeeBundle", tags = "bundle管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("bundle")
@RestController
public class BundleController extends BaseController {

	/**
	 * Every handler delegates to this service. It is injected into the field by Spring, so it is
	 * only set once the controller is a managed bean.
	 */
	@Autowired
	protected BundleService bundleService;

	@ApiOperation(value = "创建bundle", notes = "创建bundle", response = DtoBundle.class)
	@PostMapping
	@ResponseStatus
	public ResponseEntity<DtoBundle> create(@ApiParam("组id") @RequestParam("groupId") String groupId,
			@ApiParam("body信息") @RequestBody DtoBundle dtoBundle) {

		// The groupId query parameter overwrites any groupId sent in the JSON body, so the body
		// cannot choose a different group.
		dtoBundle.setGroupId(groupId);
		// The group id is set before this call, so the filler already sees it. Create passes null
		// as the second argument, while update passes the path id.
		DtoResourceFiller.fill(dtoBundle, null);

		return of(bundleService.create(dtoBundle));
	}

	/**
	 * Spring ranks the literal "/list" pattern above "/{id}", so GET /bundle/list reaches list
	 * rather than this method with id "list".
	 */
	@ApiOperation(value = "查看某个bundle", notes = "查看某个bundle", response = DtoBundle.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<DtoBundle> get(@ApiParam("bundle的ID") @PathVariable("id") String id) {

		return of(bundleService.get(id));
	}
	
	@ApiOperation(value = "获取分组下的bundle", notes = "获取分组下的bundle", response = DtoBundle[].class)
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<List<DtoBundle>> list(
			@ApiParam("组id") @RequestParam("groupId") String groupId) {

		return of(bundleService.list(groupId));
	}

	@ApiOperation(value = "更新bundle", notes = "更新bundle", response = DtoBundle.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.PUT)
	@ResponseStatus
	public ResponseEntity<DtoBundle> update(@ApiParam("bundle的ID") @PathVariable("id") String id,
			@RequestBody DtoBundle dtoBundle) {
		
		// The id comes from the path and is handed to the filler rather than set on the body here.
		// Any id in the body is left for the filler to handle.
		DtoResourceFiller.fill(dtoBundle, id);

		return of(bundleService.update(dtoBundle));
	}

	@ApiOperation(value = "删除Bundle", notes = "删除Bundle", response = DtoBundle.class)
	@ApiResponses({ @ApiResponse(code = 200, message = "成功"), @ApiResponse(code = 500, message = "其他错误。") })
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseStatus
	public ResponseEntity<DtoBundle> delete(
			@ApiParam("userName") @RequestHeader(required = false) String principal,
			@ApiParam("bundle的ID") @PathVariable("id") String id) {
		// The service result for the single id is returned as the response body.
		return of(bundleService.delete(id));
	}

	/**
	 * The ids arrive as a JSON array in the DELETE body, e.g. ["a","b"], and one DtoBundle list is
	 * returned for them. The literal "/list" outranks "/{id}", so DELETE /bundle/list comes here
	 * rather than to delete with id "list".
	 */
	@ApiOperation(value = "删除Bundle(可批量)", notes = "删除Bundle(可批量)", response = DtoBundle[].class)
	@ApiResponses({ @ApiResponse(code = 200, message = "成功"), @ApiResponse(code = 500, message = "其他错误。") })
	@RequestMapping(value = "/list", method = RequestMethod.DELETE)
	@ResponseStatus
	public ResponseEntity<List<DtoBundle>> deleteList(@ApiParam("ID集合") @RequestBody List<String> ids) {

		return of(bundleService.delete(ids));
	}

	@ApiOperation(value = "通过bundle获取模型的模板中定义的参数部分", notes = "通过bundle获取模型的模板中定义的参数部分", response = String.class)
	@RequestMapping(value = "/{id}/template/parametersDescriptor", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<String> getTemplateParametersDescriptor(@ApiParam("模型ID") @PathVariable("id") String id) {
		// The descriptor is returned as the raw String the service produces, with no parsing in
		// the controller.
		return of(bundleService.getTemplateParametersDescriptor(id));
	}
	
	@ApiOperation(value = "通过bundleId拿到模型的输出列集", notes = "通过bundleId拿到模型的输出列集", response = String.class)
	@RequestMapping(value = "/{id}/template/resultDescriptor", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<String> getTemplateResultDescriptor(@ApiParam("模型id") @PathVariable("id") String id) {
		return of(bundleService.getTemplateResultDescriptor(id));
	}

	@ApiOperation(value = "获取bundle的参数片段（从模板获取）", notes = "获取bundle的参数片段（从模板获取）", response = DtoParamsFragment.class)
	@RequestMapping(value = "/{id}/paramsFragment", method = RequestMethod.GET)
	@ResponseStatus
	public ResponseEntity<DtoParamsFragment> paramsFragment(@ApiParam("bundle的id") @PathVariable String id) {
		DtoParamsFragment result = bundleService.getParamsFragment(id);
		return of(result);
	}

}
