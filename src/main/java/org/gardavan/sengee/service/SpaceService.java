/*
 * Declares how spaces and the groups inside them are created, assigned, deleted and looked up, as
 * a plain contract with no state of its own.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoSpace;

public interface SpaceService {

    /**
     * Unlike create, returns the root groups rather than the space.
     */
    List<DtoGroup> createAndReturnRootGroups(DtoSpace dtoSpace);

    DtoSpace create(DtoSpace currentSpace);

    void assign(String id, String userName);

    /**
     * Returns ids as Strings.
     */
    List<String> delete(String id, String userId);
    
    void initDefaultSpace();

    DtoGroup createOrGetSpaceGroup(String groupId, String parentId, String spaceId, String groupType, String groupAlias);

    /**
     * Takes the same String types as createOrGetSpaceGroup in a different order, spaceId first and
     * parentId last, so arguments passed positionally must not be swapped.
     */
    DtoGroup createGroup(String spaceId, String id, String alias, String resourceType, String parentId);
}
