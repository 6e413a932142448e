/*
 * Declares permission checks and resource-tree operations on footstone auth types. Every call
 * carries the user id and, except delete, a resource space id and a resource type. permission and
 * filter answer for one resource, create and delete change the tree, and rootNode and children
 * read it in an order given by an orderBy string.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.footstone.auth.common.AuthxManagerResourceDto;
import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.util.tree.DefaultTreeNode;

public interface SengeeAuthxService {

    List<ResourcePermission> permission(String userId, String resourceSpaceId,
            String authxResourceType, String resourceId);

    /**
     * Accepts a list of any subtype of AuthxManagerResourceDto and returns a list typed to the
     * base class.
     */
    List<AuthxManagerResourceDto> filter(String userId, String resourceSpaceId,
            String authxResourceType, String resourceId,
            List<? extends AuthxManagerResourceDto> sourceResources);

    void create(String userId, String resourceSpaceId,
            String authxResourceType, String resourceId,
            AuthxManagerResourceDto childResourceDto);

    void delete(String userId, String id,
            AuthxManagerResourceDto dtoAuthxResource);

    /**
     * Returns tree nodes wrapping AuthxManagerResourceDto, while children returns the bare DTOs
     * for one resource id.
     */
    List<DefaultTreeNode<AuthxManagerResourceDto>> rootNode(String userId,
            String resourceSpaceId, String authxResourceType, String orderBy);

    List<AuthxManagerResourceDto> children(String userId,
            String resourceSpaceId, String authxResourceType,
            String resourceId, String orderBy);
}
