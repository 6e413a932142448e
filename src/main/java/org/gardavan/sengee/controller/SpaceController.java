/*
 * Exposes REST endpoints under "space" to create a resource space, delete one and assign a
 * resource to one, each handing off to SpaceService. Creation also takes the list of root groups
 * the service returns and appends one more root group fetched from GroupService. The acting user
 * comes from WebRequestContext; the optional principal header is declared on every handler but
 * none of them reads it.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoSpace;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.SpaceService;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "GeeSpace", tags = "资源空间管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("space")
@RestController
public class SpaceController extends BaseController {

	@Autowired
	private SpaceService spaceService;

	@Autowired
	private GroupService groupService;

	@ApiOperation(value = "创建资源空间", notes = "创建资源空间(返回资源空间信息和所有的根组信息)", response = DtoSpace.class)
	@RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
	@ResponseStatus
	public ResponseEntity<List<DtoGroup>> create(@ApiParam("userName") @RequestHeader(required = false) String principal,
			@ApiParam("组实体") @RequestBody DtoSpace dtoSpace, @ApiParam("父ID") @RequestParam(required = false) String parentId) {
		// parentId is an optional query parameter, so when it is absent this sets null on the DTO
		// and replaces any parent id sent in the body.
		dtoSpace.setParentId(parentId);
		// The creator is always taken from the request context, so a creator value supplied in the
		// JSON body is overwritten.
		dtoSpace.setCreator(WebRequestContext.getUserName());
		List<DtoGroup> result = spaceService.createAndReturnRootGroups(dtoSpace);
		// This root group is fetched with fixed arguments after the space is created, so it is the
		// same lookup on every create call.
		DtoGroup rootSpaceRootGroup = groupService.getAndCheckRootGroup("/OpGrp", "201");
		// This adds to the list returned by the service, so that list must be mutable; an
		// immutable list would throw UnsupportedOperationException here.
		result.add(rootSpaceRootGroup);
		return of(result);
	}

	@ApiOperation(value = "删除资源空间", notes = "删除资源空间", response = DtoSpace.class)
	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseStatus
	public ResponseEntity<List<String>> deleteSpace(@ApiParam("userName") @RequestHeader(required = false) String principal,
			@ApiParam("空间id") @PathVariable(name = "id") String id) {
		// The user name from the request context is passed along with the path id, and the
		// service's list of strings becomes the response body.
		return of(spaceService.delete(WebRequestContext.getUserName(), id));
	}

	@ApiOperation(value = "把某个资源划入资源空间", notes = "把某个资源划入资源空间", response = Void.class)
	@RequestMapping(value = "/{id}/assign", method = RequestMethod.POST)
	@ResponseStatus
	public ResponseEntity<Void> assign(@ApiParam("userName") @RequestHeader(required = false) String principal,
			@ApiParam("组实体") @RequestParam String resourceId, @ApiParam("父ID") @PathVariable String id) {
		// The resource id comes from the query string and the space id from the path; the service
		// takes them in that order, resource first.
		spaceService.assign(resourceId, id);
		return v();
	}
}
