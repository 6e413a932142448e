/*
 * Exposes REST endpoints under the resCluster path for resource clusters. They create, read,
 * update, delete and list cluster records, query a cluster's statistics, nodes, queues and quotas,
 * and look up which cluster types and parameter descriptors a computation framework supports. Each
 * handler takes path, query or body values, passes them to ResourceClusterService or
 * ComputionClusterService, and returns the service result through the inherited of helper. Create
 * and delete take the acting user from WebRequestContext; the optional principal header they bind
 * is not read. The controller keeps no state beyond the two injected services.
 */
package org.gardavan.sengee.controller;

import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.dto.DtoResourceCluster;
import org.gardavan.sengee.dto.DtoResourceClusterDescriptor;
import org.gardavan.sengee.dto.DtoResourceQuotaDescriptor;
import org.gardavan.sengee.dto.DtoWorkNodeDescriptor;
import org.gardavan.sengee.resclu.ResourceClusterNode;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.resclu.ResourceQueue;
import org.gardavan.sengee.service.ComputionClusterService;
import org.gardavan.sengee.service.ResourceClusterService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "ResourceCluster", tags = "资源集群与计算集群管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("resCluster")
@RestController
public class ResourceClusterController extends BaseController {

	/**
	 * Serves the cluster records and the live queries keyed by cluster id or cluster type: CRUD,
	 * info, nodes, queues and quotas.
	 */
	@Autowired
	private ResourceClusterService resourceClusterService;

	/**
	 * Serves the lookups keyed by computation framework: supported cluster types and the work node
	 * and runtime parameter descriptors.
	 */
	@Autowired
	private ComputionClusterService computionClusterService;

	@ApiOperation(value = "新增资源集群", notes = "新增资源集群,示例：  {\n" + "    \"alias\": \"资源1\",\n"
			+ "    \"clusterType\": \"YARN\",\n" + "    \"propsMap\": {\n" + "      \"k1\": \"v1\",\n"
			+ "      \"k2\": \"v2\"\n" + "    },\n" + "    \"serviceAddress\": \"localhost:8088\",\n"
			+ "    \"tags\": \"123,456\"\n" + "  }", response = DtoResourceCluster.class)
	@RequestMapping(method = POST, consumes = MediaType.APPLICATION_JSON_VALUE)
	@ResponseStatus
	public ResponseEntity<DtoResourceCluster> create(@ApiParam("userName") @RequestHeader(required = false)  String principal,
			@ApiParam("实体") @RequestBody DtoResourceCluster dtoResourceCluster) {
		// The creator is set from WebRequestContext before the service call, so any creator sent
		// in the JSON body is replaced and the principal header plays no part.
		dtoResourceCluster.setCreator(WebRequestContext.getUserName());
		// The service's returned DTO replaces the request object, so the response shows whatever
		// the service assigned during creation.
		dtoResourceCluster = resourceClusterService.create(dtoResourceCluster);
		return of(dtoResourceCluster);
	}

	@ApiOperation(value = "通过id或者alias查看某个资源集群详情", notes = "可以根据id或者alias获取", response = DtoResourceCluster.class)
	@RequestMapping(value = "/{id}", method = GET)
	@ResponseStatus
	public ResponseEntity<DtoResourceCluster> get(@ApiParam("id") @PathVariable String id) {
		// The path value goes to the service as-is; per the operation notes it may be either an id
		// or an alias.
		return of(resourceClusterService.get(id));
	}

	@ApiOperation(value = "修改资源集群", notes = "示例:  {\n" + "    \"alias\": \"资源2\",\n"
			+ "    \"clusterType\": \"YARN\",\n" + "    \"propsMap\": {\n" + "      \"k1\": \"v1\",\n"
			+ "      \"k2\": \"v2\"\n" + "    },\n" + "    \"serviceAddress\": \"localhost:8088\",\n"
			+ "    \"tags\": \"123,456\"\n" + "  }", response = DtoResourceCluster.class)
	@RequestMapping(value = "/{id}", method = PUT)
	@ResponseStatus
	public ResponseEntity<DtoResourceCluster> update(@ApiParam("编号") @PathVariable("id") String id,
			@ApiParam("实体") @RequestBody DtoResourceCluster dtoResourceCluster) {
		// The body and the path id go to DtoResourceFiller first, so the service receives the body
		// only after the filler has handled it with that id.
		DtoResourceFiller.fill(dtoResourceCluster, id);
		dtoResourceCluster = resourceClusterService.update(dtoResourceCluster);
		return of(dtoResourceCluster);
	}

	@ApiOperation(value = "删除资源集群", notes = "通过ID删除", response = DtoResourceCluster.class)
	@RequestMapping(value = "/{id}", method = DELETE)
	@ResponseStatus
	public ResponseEntity<DtoResourceCluster> delete(@ApiParam("userName") @RequestHeader(required = false)  String principal, @ApiParam("id") @PathVariable String id) {
		// Unlike create, the acting user goes to the service as its own argument next to the id,
		// and the DTO the service returns becomes the response body.
		DtoResourceCluster dtoResourceCluster = resourceClusterService.delete(WebRequestContext.getUserName(),id);
		return of(dtoResourceCluster);
	}

	@ApiOperation(value = "列出资源集群", notes = "通过父ID查询组列表", response = DtoResourceCluster[].class)
	@RequestMapping(value = "/list", method = GET)
	@ResponseStatus
	public ResponseEntity<List<DtoResourceCluster>> list() {
		// The endpoint takes no parameters, and the service's full list is returned unchanged.
		List<DtoResourceCluster> dtoGroups = resourceClusterService.list();
		return of(dtoGroups);
	}

	@ApiOperation(value = "列出资源集群类型", notes = "列出资源集群类型", response = ResourceClusterType[].class)
	@RequestMapping(value = "/types", method = GET)
	@ResponseStatus
	public ResponseEntity<ResourceClusterType[]> listTypes() {
		// The type list is a fixed one-element array built here rather than read from a service,
		// so offering another type means changing this line.
		return of(new ResourceClusterType[] {ResourceClusterType.YARN});
	}

	@ApiOperation(value = "获取资源集群统计信息", notes = "获取资源集群统计信息", response = ResourceClusterNode.class)
	@RequestMapping(value = "/{id}/info", method = GET)
	@ResponseStatus
	public ResponseEntity<ResourceClusterNode> getInfo(@ApiParam("id") @PathVariable String id) {
		// Statistics for the cluster with this id come straight from the service as a single
		// ResourceClusterNode.
		return of(resourceClusterService.getClusterInfo(id));
	}

	@ApiOperation(value = "获取资源集群节点信息", notes = "获取资源集群节点信息", response = ResourceClusterNode[].class)
	@RequestMapping(value = "/{id}/nodes", method = GET)
	@ResponseStatus
	public ResponseEntity<List<ResourceClusterNode>> listNodes(@ApiParam("id") @PathVariable String id) {
		// Returns the node list the service reports for this cluster id.
		return of(resourceClusterService.getClusterNodes(id));
	}

	@ApiOperation(value = "获取资源集群队列信息", notes = "获取资源集群队列信息", response = ResourceQueue[].class)
	@RequestMapping(value = "/{id}/queues", method = GET)
	@ResponseStatus
	public ResponseEntity<List<ResourceQueue>> listQueues(@ApiParam("id") @PathVariable String id) {
		// Returns the queue list the service reports for this cluster id.
		return of(resourceClusterService.getResourceQueues(id));
	}

	@ApiOperation(value = "获取某个资源集群的配额列表", notes = "获取某个资源集群的配额列表", response = DtoResourceQuotaDescriptor[].class)
	@RequestMapping(value = "/{id}/quota/list", method = GET)
	@ResponseStatus
	public ResponseEntity<List<DtoResourceQuotaDescriptor>> getQuotas(@ApiParam("id") @PathVariable String id) {
		// Shares its name with the type-based overload below; Spring tells them apart by route,
		// /{id}/quota/list versus /quota/list.
		return of(resourceClusterService.getResourceQuotaDescriptors(id));
	}

	@ApiOperation(value = "通过资源集群类型获取配额列表", notes = "资源配额与资源集群一对一）", response = DtoResourceQuotaDescriptor[].class)
	@RequestMapping(value = "/quota/list", method = GET)
	@ResponseStatus
	public ResponseEntity<List<DtoResourceQuotaDescriptor>> getQuotas(@RequestParam ResourceClusterType resourceClusterType) {
		// Spring binds the required query value to the ResourceClusterType enum, so a name that
		// matches no constant fails binding before the service is called.
		return of(resourceClusterService.getResourceQuotaDescriptors(resourceClusterType));
	}

	@ApiOperation(value = "根据计算框架获取支持的资源集群类型", notes = "sparkBatch:yarn,mesos", response = ResourceClusterType[].class)
	@RequestMapping(value = "/types/supportedList", method = GET)
	@ResponseStatus
	public ResponseEntity<List<ResourceClusterType>> getResourceClusterTypes(@RequestParam ComputionFramework computionFramework) {
		// computionFramework is bound to its enum in the same way; the service maps the framework
		// to the cluster types it can run on.
		return of(computionClusterService.getResourceClusterTypes(computionFramework));
	}

	@ApiOperation(value = "根据计算框架获取工作节点选择参数描述", notes = "", response = DtoWorkNodeDescriptor.class)
	@RequestMapping(value = "/workNodeDescriptor", method = GET)
	@ResponseStatus
	public ResponseEntity<DtoWorkNodeDescriptor> getWorkNodeDescriptor(@RequestParam ComputionFramework computionFramework) {
		// The work node descriptor depends only on the framework, which is a required query value.
		return of(computionClusterService.getDtoWorkNodeDescriptor(computionFramework));
	}

	@ApiOperation(value = "根据计算框架和资源集群类型获取运行时参数描述", notes = "sparkBatch:yarn,mesos", response = DtoResourceClusterDescriptor.class)
	@RequestMapping(value = "/resourceClusterDescriptor", method = GET)
	@ResponseStatus
	public ResponseEntity<DtoResourceClusterDescriptor> getResourceClusterDescriptor(
			@RequestParam ComputionFramework computionFramework, @RequestParam ResourceClusterType resourceClusterType) {
		// Both query values are required, and the service picks the runtime descriptor from the
		// pair of framework and cluster type.
		return of(computionClusterService.getDtoResourceClusterDescriptor(computionFramework, resourceClusterType));
	}

}
