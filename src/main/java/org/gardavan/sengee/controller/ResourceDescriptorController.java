/*
 * Serves read-only endpoints under resDescriptor that fetch resource descriptors from
 * ResourceDescriptorService. They return one descriptor by id, its compox text by id, a portrait
 * string chosen by descriptor type, or the full list. Each handler forwards its single argument,
 * if any, to the service and returns the result through the inherited of helper; no state is kept
 * between calls.
 */
package org.gardavan.sengee.controller;

import static org.springframework.web.bind.annotation.RequestMethod.GET;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.gardavan.sengee.dto.DtoResourceDescriptor;
import org.gardavan.sengee.service.ResourceDescriptorService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "资源描述管理", tags = "资源描述管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("resDescriptor")
@RestController
public class ResourceDescriptorController extends BaseController {

	/**
	 * The only collaborator; it is protected, so subclasses can reach it.
	 */
	@Autowired
	protected ResourceDescriptorService resourceDescriptorService;

	@ApiOperation(value = "返回资源描述", notes = "返回资源描述", response = DtoResourceDescriptor.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}", method = GET)
	public ResponseEntity<DtoResourceDescriptor> getResourceDescriptor(@PathVariable("id") String id) {
		return of(resourceDescriptorService.get(id));
	}

	@ApiOperation(value = "返回资源描述的compox", notes = "返回资源描述", response = String.class)
	@ResponseStatus
	@RequestMapping(value = "/{id}/compox", method = GET)
	public ResponseEntity<String> getResourceDescriptorCompox(@PathVariable("id") String id) {
		// Returns the service's compox value for this descriptor id as a plain string body.
		return of(resourceDescriptorService.getCompox(id));
	}

	@ApiOperation(value = "返回资源描述头像", notes = "返回资源描述", response = String.class)
	@ResponseStatus
	@RequestMapping(value = "/portrait", method = GET)
	public ResponseEntity<String> getResourceDescriptorPortrait(@RequestParam String resourceDescriptorType) {
		// Keyed by a required descriptor type query value rather than an id, and routed at
		// /portrait outside the /{id} paths.
		return of(resourceDescriptorService.getPortrait(resourceDescriptorType));
	}

	@ApiOperation(value = "返回所有资源描述", notes = "返回资源描述", response = DtoResourceDescriptor[].class)
	@ResponseStatus
	@RequestMapping(value = "/list", method = GET)
	public ResponseEntity<List<DtoResourceDescriptor>> getResourceDescriptors() {
		// Returns every descriptor the service lists, with no filtering here.
		return of(resourceDescriptorService.list());
	}

}
