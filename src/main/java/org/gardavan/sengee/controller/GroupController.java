/*
 * Exposes REST endpoints under "group" for reading and changing a tree of groups in the caller's
 * resource space. Read endpoints first ask the inherited authx service for the caller's
 * permissions on one group type, then either filter a flat list or let AuthxPermissionUtil rebuild
 * a permitted tree. buildResultTreeGroup and buildGroupTree turn that tree back into nested
 * DtoGroup objects, reloading each one through GroupService. Write endpoints hand the request body
 * or ids, plus the current user name where needed, straight to GroupService.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.footstone.auth.gateway.util.AuthxPermissionUtil;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.tree.TreeNode;
import org.jetbrains.annotations.NotNull;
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

@Api(value = "GeeGroup", tags = "分组管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("group")
@RestController
public class GroupController extends BaseController {

    /**
     * Holds every group lookup and change; the permission lookups come from the inherited
     * sengeeAuthxService instead.
     */
    @Autowired
    private GroupService groupService;

    @ApiOperation(value = "获取某个资源空间某种分组的根组",
            notes = "返回对象数组，如果和authx整合，将得到由authx整合好的树形结构",
            response = DtoGroup[].class)
    @RequestMapping(value = "/root", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoGroup>> getRootGroups(@ApiParam("分组类型")
                                                        @RequestParam String groupType) {
        // The permissions are the only source of ids here, so a group the caller has no permission
        // entry for is never loaded.
        List<ResourcePermission> permission = sengeeAuthxService.permission(WebRequestContext.getToken(), WebRequestContext.getSpaceId(), "sengee", groupType);

        //根据权限过滤
        List<DtoGroup> objects = groupService.findByIds(permission.stream().map(ResourcePermission::getId).collect(Collectors.toList()));
        // buildTree links the loaded groups using the permission entries; only the resulting root
        // nodes are returned, without their subtrees.
        AuthxPermissionUtil<DtoGroup> authxPermissionUtil = new AuthxPermissionUtil<>(permission);
        authxPermissionUtil.buildTree(objects);
        // sorted() with no comparator needs DtoGroup to be Comparable, or the stream throws
        // ClassCastException.
        return of(authxPermissionUtil.getRootNodes().stream().sorted().collect(Collectors.toList()));
    }

    @ApiOperation(value = "获取组下的子组",
            notes = "通过父ID查询组列表",
            response = DtoGroup[].class)
    @RequestMapping(value = "/{id}/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoGroup>> list(@ApiParam("父组ID")
                                               @PathVariable("id") String parentId,
                                               @ApiParam("过程类型")
                                               @RequestParam(required = false) String graphType) {
        // graphType is optional, so the permission lookup may receive null as the type.
        List<ResourcePermission> permission = sengeeAuthxService.permission(WebRequestContext.getToken(), WebRequestContext.getSpaceId(), "sengee", graphType);
        AuthxPermissionUtil<DtoGroup> authxPermissionUtil = new AuthxPermissionUtil<>(permission);

        // Loads the direct children of parentId unfiltered; the second argument is always null
        // here.
        List<DtoGroup> objects = groupService.listChildGroups(parentId, null);
        //根据权限过滤
        List<DtoGroup> result = authxPermissionUtil.filter(objects);
        // Sorted after filtering so only permitted groups are ordered; relies on DtoGroup's
        // natural order.
        result = result.stream().sorted().collect(Collectors.toList());
        return of(result);
    }

    @ApiOperation(value = "一次性获取所有的分组和权限",
            notes = "一次性获取所有的分组和权限",
            response = DtoGroup[].class)
    @RequestMapping(value = "/listAll", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoGroup>> listAll(@ApiParam("过程类型")
                                                  @RequestParam(required = false) String groupType) {
        // The same optional groupType selects both the permissions and the groups, so both calls
        // get null when it is absent.
        List<ResourcePermission> permission = sengeeAuthxService.permission(WebRequestContext.getToken(), WebRequestContext.getSpaceId(), "sengee", groupType);
        AuthxPermissionUtil<DtoGroup> authxPermissionUtil = new AuthxPermissionUtil<>(permission);

        List<DtoGroup> objects = groupService.listAllGroup(groupType);
        // Unlike getRootGroups, every group of the type is loaded first and the permission util
        // decides the tree shape.
        Collection<TreeNode<DtoGroup>> treeNodes = authxPermissionUtil.buildTree(objects);
        List<DtoGroup> result = buildResultTreeGroup(treeNodes);
        return of(result);
    }

    /**
     * Turns each root tree node into a fresh nested DtoGroup; roots whose group can no longer be
     * loaded are dropped, so the list can be shorter than treeNodes.
     */
    @NotNull
    private List<DtoGroup> buildResultTreeGroup(Collection<TreeNode<DtoGroup>> treeNodes) {
        List<DtoGroup> result = new ArrayList<>();
        for (TreeNode<DtoGroup> treeNode : treeNodes
        ) {
            DtoGroup dtoGroup = buildGroupTree(treeNode);
            if (dtoGroup != null) {
                result.add(dtoGroup);
            }
        }
        return result;
    }

    /**
     * Recursion depth follows the tree depth. A node whose id returns null from groupService.get
     * is dropped together with its whole subtree, even if its children still exist.
     */
    private DtoGroup buildGroupTree(TreeNode<DtoGroup> treeNode) {
        // Reloads the stored group rather than reusing the tree node's object, which is used here
        // only for its id, alias and operations.
        DtoGroup dtoGroup = groupService.get(treeNode.getObject().getId());
        if (dtoGroup == null) {
            logger.warn("Group  id '{}' with alias '{}' does not exist!", treeNode.getObject().getId(), treeNode.getObject().getAlias());
            return null;
        }
        // Copies the permission-derived operations onto the reloaded group, because the stored
        // record does not carry them.
        dtoGroup.setOperations(treeNode.getObject().getOperations());
        for (TreeNode<DtoGroup> child :
                treeNode.getChildren()
        ) {
            DtoGroup childGroup = buildGroupTree(child);
            if (childGroup != null) {
                // getGroups() on the reloaded group must return a non-null list here, since
                // children are appended without a null check.
                dtoGroup.getGroups().add(childGroup);
            }
        }
        return dtoGroup;
    }

    @ApiOperation(value = "新增组", notes = "新建组", response = DtoGroup.class)
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus
    public ResponseEntity<DtoGroup> create(@ApiParam("组实体")
                                           @RequestBody DtoGroup dtoGroup, @ApiParam("父ID")
                                           @RequestParam String parentId) {
        // The query parameter overrides any parentId sent in the body.
        dtoGroup.setParentId(parentId);
        // Passing null as the id marks this as a new resource for the filler; update passes the
        // path id instead.
        DtoResourceFiller.fill(dtoGroup, null);
        dtoGroup = groupService.create(dtoGroup);
        return of(dtoGroup);
    }

    @ApiOperation(value = "删除组", notes = "通过ID删除组", response = DtoGroup.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoGroup> delete(@ApiParam("组ID")
                                           @PathVariable String id) {
        // The current user name is passed along with the id so the service knows who is deleting.
        DtoGroup dtoGroup = groupService.delete(WebRequestContext.getUserName(), id);
        return of(dtoGroup);
    }

    @ApiOperation(value = "修改组", notes = "更新组", response = DtoGroup.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    @ResponseStatus
    public ResponseEntity<DtoGroup> update(@ApiParam("组编号")
                                           @PathVariable("id") String id,
                                           @ApiParam("组实体")
                                           @RequestBody DtoGroup dtoGroup) {
        // The path id is applied through the filler, so an id in the body does not pick the record
        // to update.
        DtoResourceFiller.fill(dtoGroup, id);
        dtoGroup = groupService.update(dtoGroup);
        return of(dtoGroup);
    }

    @ApiOperation(value = "移动组", notes = "移动组", response = DtoGroup.class)
    @RequestMapping(value = "/{id}/move", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoGroup> moveGroup(@ApiParam("ID")
                                              @PathVariable("id") String id, @ApiParam("父ID")
                                              @RequestParam("parentId") String parentId) {
        // Reparents the group under parentId on behalf of the current user and returns the
        // service's result.
        DtoGroup dtoGroup = groupService.move(WebRequestContext.getUserName(), id, parentId);
        return of(dtoGroup);
    }

    @ApiOperation(value = "复制组", notes = "复制组", response = DtoGroup.class)
    @RequestMapping(value = "/{id}/copy", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoGroup> copyGroup(@ApiParam("组id")
                                              @PathVariable("id") String id, @ApiParam("目标组id")
                                              @RequestParam("parentId") String parentId,
                                              @ApiParam("是否复制全部版本和job")
                                              @RequestParam(required = false, defaultValue = "true") boolean copyAll) {
        // copyAll defaults to true when the parameter is omitted.
        return of(groupService.copy(WebRequestContext.getUserName(), id, parentId, copyAll));
    }

    @ApiOperation(value = "检索分组",
            notes = "检索分组(算子，job，过程等)",
            response = DtoGroup[].class)
    @RequestMapping(value = "/search", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoGroup>> search(@ApiParam("名称")
                                                 @RequestParam String name,
                                                 @RequestParam(defaultValue = "/PrcGrp")
                                                         String groupType,
                                                 @ApiParam("资源空间id")
                                                 @RequestHeader("Resource-Space") String spaceId) {
        // Permissions use the space id from WebRequestContext, while the search below uses the
        // Resource-Space header value.
        List<ResourcePermission> permission = sengeeAuthxService.permission(WebRequestContext.getToken(), WebRequestContext.getSpaceId(), "sengee", groupType);
        AuthxPermissionUtil<DtoGroup> authxPermissionUtil = new AuthxPermissionUtil<>(permission);

        // The search returns nested groups, so matches come back as trees rather than a flat list.
        List<DtoGroup> objects = groupService.searchGroup(spaceId, groupType, name, WebRequestContext.getI18N());
        List<DtoGroup> list = new LinkedList<>();
        //打平树结构
        for (DtoGroup object : objects) {
            // Flattening lets buildTree rebuild the hierarchy under the permission rules instead
            // of trusting the nesting from the search.
            flatGroupTree(list, object);
        }
        Collection<TreeNode<DtoGroup>> treeNodes = authxPermissionUtil.buildTree(list);
        List<DtoGroup> result = buildResultTreeGroup(treeNodes);
        return of(result);
    }

    /**
     * Pre-order walk that puts a parent before its children: for A containing B, B containing C,
     * plus a separate D, the list becomes A, B, C, D. Groups with a null child list end the
     * branch.
     */
    private void flatGroupTree(List<DtoGroup> list, DtoGroup dtoGroup) {
        list.add(dtoGroup);
        if (dtoGroup.getGroups() != null) {
            for (DtoGroup group : dtoGroup.getGroups()) {
                flatGroupTree(list, group);
            }
        }
    }
}
