/*
 * Declares group tree operations over DtoGroup: groups are created, fetched, updated, moved or
 * copied between parents, deleted and searched. Root and child groups are listed per user or
 * filter. GroupDeleteListener instances are registered per group type through addDeleteListener.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.sengee.aco.AcoGroupFilter;
import org.gardavan.sengee.dto.DtoGroup;

public interface GroupService {

    DtoGroup create(DtoGroup group);

    DtoGroup get(String id);

    DtoGroup checkAndGet(String id);

    DtoGroup update(DtoGroup group);

    List<DtoGroup> listRootGroups(String parentId, String userId);

    DtoGroup getAndCheckRootGroup(String parentId, String userId);

    List<DtoGroup> listChildGroups(String parentId, AcoGroupFilter groupFilter);

    DtoGroup move(String id, String sourceId, String targetId);

    DtoGroup copy(String id, String sourceId, String targetId,
            boolean includeDependency);

    /**
     * Takes the group id, a count of elements being added and an embedding depth, and returns
     * nothing, so its outcome can show only as a thrown exception or a side effect.
     */
    void validateGroupElementCount(String groupId, int addCount, int embDepth);

    DtoGroup delete(String id, String groupType);

    /**
     * Registration is keyed by a group type string, the same kind of value that delete takes as
     * its second argument.
     */
    void addDeleteListener(String groupType, GroupDeleteListener listener);

    List<DtoGroup> searchGroup(String groupType, String authxResourceType, String keyword, String resourceSpaceId);

    void initRoot();

    /**
     * Filters by a group type and a list of ResourcePermission from the footstone auth gateway.
     */
    List<DtoGroup> findAllByGroupTypeAndPermissions(String groupType,
            List<ResourcePermission> permissions);

    /**
     * Returns a list of strings rather than DtoGroup objects, unlike the other bulk methods here.
     */
    List<String> deleteByResourceSpace(String resourceSpaceId);
    
    List<DtoGroup> findAllByResourceSpace(final String resourceSpace);
    
    List<DtoGroup> findByIds(List<String> ids);

    List<DtoGroup> listAllGroup(String groupType);
}
