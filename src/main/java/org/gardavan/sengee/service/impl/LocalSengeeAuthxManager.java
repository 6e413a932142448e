/*
 * Answers permission, filter and resource-tree queries for the local running mode from locally
 * stored groups rather than a remote authorization service. Root and child groups come from
 * GroupService; fillOperations then sets each group's operations from the behaviors of the
 * AuthConfig entity type that matches the group's resource type. permission builds on rootNode, so
 * root groups get their operations before being turned into permissions. Token and client
 * arguments are accepted but never read.
 */
package org.gardavan.sengee.service.impl;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.gardavan.footstone.auth.common.AuthxManagerResourceDto;
import org.gardavan.footstone.auth.gateway.common.EntityType;
import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.sengee.aco.AcoGroupFilter;
import org.gardavan.sengee.authentication.AuthConfig;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.SengeeAuthxService;
import org.gardavan.util.net.ResourceUriUtils;
import org.gardavan.util.tree.DefaultTreeNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * Registered whenever running.mode is anything but "server", including when it is unset (it
 * defaults to "local"), so exactly one of this bean and the server-mode bean is active.
 */
@ConditionalOnExpression("!'${running.mode:local}'.equals('server')")
@Component
public class LocalSengeeAuthxManager implements SengeeAuthxService {

    @Autowired
    AuthConfig authConfig;

    @Autowired
    protected GroupService groupService;

    /**
     * Produces one inheritable permission per root group, turning the group's operations array
     * into a behavior set, so repeated operations collapse into one.
     */
    @Override
    public List<ResourcePermission> permission(String token, String resourceSpace,
                                               String client, String type) {
        List<DefaultTreeNode<AuthxManagerResourceDto>> rootNodes = rootNode(token, resourceSpace, type, client);
        List<ResourcePermission> result = new LinkedList<>();
        for (DefaultTreeNode<AuthxManagerResourceDto> rootNode : rootNodes) {
            AuthxManagerResourceDto object = rootNode.getObject();
            ResourcePermission permission = new ResourcePermission();
            permission.setBehaviors(Arrays.stream(object.getOperations()).collect(Collectors.toSet()));
            permission.setId(object.getId());
            permission.setUri(object.getUri());
            permission.setInheritable(true);
            result.add(permission);
        }
        return result;
    }

    /**
     * Applies no filtering: every element of data is returned in a new list.
     */
    public List<AuthxManagerResourceDto> filter(String token, String resourceSpace, String type, String client,
                                                List<? extends AuthxManagerResourceDto> data) {
        return new LinkedList<>(data);
    }

    /**
     * Creating a resource has no effect in local mode.
     */
    @Override
    public void create(String token, String resourceSpace, String type, String client, AuthxManagerResourceDto entity) {

    }

    /**
     * Deleting a resource has no effect in local mode.
     */
    @Override
    public void delete(String token, String client, AuthxManagerResourceDto entity) {

    }

    /**
     * Each root group becomes a single tree node with no children attached; child groups are
     * loaded separately through children.
     */
    public List<DefaultTreeNode<AuthxManagerResourceDto>> rootNode(String token, String resourceSpace, String type,
                                                                   String client) {
        List<DtoGroup> dtoGroups = groupService.listRootGroups(type, resourceSpace);
        List<DefaultTreeNode<AuthxManagerResourceDto>> result = new LinkedList<>();
        for (DtoGroup dtoGroup : dtoGroups) {
            fillOperations(dtoGroup);
            DefaultTreeNode<AuthxManagerResourceDto> treeNode = new DefaultTreeNode<>();
            treeNode.setObject(dtoGroup);
            result.add(treeNode);
        }
        return result;
    }

    /**
     * Strips one leading slash before matching, e.g. "/device" matches entity type "device". The
     * first entity type with that name wins; with no match the group's operations stay unchanged.
     */
    private void fillOperations(DtoGroup dtoGroup) {
        String type = dtoGroup.getResourceType();
        if (type.startsWith("/"))
            type = type.substring(1);

        List<EntityType> entityTypes = authConfig.getEntityTypes();
        for (EntityType entityType : entityTypes) {
            if (entityType.getName().equals(type)) {
                dtoGroup.setOperations(entityType.getBehaviors());
                break;
            }
        }
    }

    /**
     * The parent group id is taken from the parent URI, and each child's name is replaced by its
     * id before operations are filled.
     */
    public List<AuthxManagerResourceDto> children(String token, String resourceSpace, String type, String client,
                                                  String parentUri) {
        String parentId = ResourceUriUtils.getName(parentUri);
        List<DtoGroup> dtoGroups = groupService.listChildGroups(parentId, new AcoGroupFilter(type));
        List<AuthxManagerResourceDto> result = new LinkedList<>();
        for (DtoGroup dtoGroup : dtoGroups) {
            dtoGroup.setName(dtoGroup.getId());
            fillOperations(dtoGroup);
            result.add(dtoGroup);
        }
        return result;
    }
}
