/*
 * Mirrors resource-space lifecycle events into the sengee client and reports what it created. On
 * creation, the space's id and name go to the client, and each group it returns becomes an
 * EntityObject tagged with CLIENT and classed as an entity or a permission. Deletion hands the id
 * to the client and passes its answer back. Account events do no work and return null.
 */
package org.gardavan.sengee.authx;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.footstone.auth.gateway.common.EntityObject;
import org.gardavan.footstone.auth.gateway.em.ResourceType;
import org.gardavan.footstone.auth.gateway.sync.AuthMgrSyncAction;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoSpace;
import org.gardavan.sengee.client.SengeeResourceSpaceClient;
import org.springframework.beans.factory.annotation.Autowired;

public class SengeeAuthMgrSyncAction implements AuthMgrSyncAction {
    /**
     * Written into the client field of every EntityObject that onCreateResourceSpace builds.
     */
    public static final String CLIENT = "sengee";

    @Autowired
    protected SengeeResourceSpaceClient sengeeResourceSpaceClient;

    /**
     * Only groups whose resource type equals this value can be classed as PERMISSION; every other
     * type becomes ENTITY.
     */
    public static final String TYPE_OPERATOR_GROUP = "/OpGrp";

    @Override
    public List<EntityObject> onCreateResourceSpace(String id, String name,
                                                    Map<String, Object> context) {
        // The name is used as both name and alias, so the new space's alias always matches its
        // name.
        DtoSpace dtoSpace = new DtoSpace();
        dtoSpace.setId(id);
        dtoSpace.setName(name);
        dtoSpace.setAlias(name);
        List<DtoGroup> list = sengeeResourceSpaceClient.createSpace(dtoSpace,
                null);
        // Results keep the order of the groups the client returned, one EntityObject per group.
        List<EntityObject> result = new LinkedList<>();
        for (DtoGroup dtoGroup : list) {
            EntityObject entityObject = new EntityObject();
            entityObject.setId(dtoGroup.getId());
            entityObject.setName(dtoGroup.getName());
            entityObject.setAlias(dtoGroup.getAlias());
            entityObject.setUri(dtoGroup.getUri());
            entityObject.setType(dtoGroup.getResourceType());
            entityObject.setClient(CLIENT);
            // operator groups of the new space are entities, those of other spaces are permissions
            if (dtoGroup.getResourceType().equals(TYPE_OPERATOR_GROUP)) {
                // For example, creating space "s1" and getting back an operator group of space
                // "s2" yields PERMISSION.
                if (dtoGroup.getResourceSpace().equals(id)) {
                    entityObject.setResourceType(ResourceType.ENTITY);
                } else {
                    entityObject.setResourceType(ResourceType.PERMISSION);
                }
            } else {
                entityObject.setResourceType(ResourceType.ENTITY);
            }
            result.add(entityObject);
        }
        return result;
    }

    @Override
    public List<String> onDeleteResourceSpace(String id, String name,
                                              Map<String, Object> context) {
        // The client's list is returned unchanged, with no mapping or filtering.
        return sengeeResourceSpaceClient.deleteSpace(id);
    }

    @Override
    public List<EntityObject> onCreateAccount(String id, String name,
                                              Map<String, Object> context) {
        // Callers get null here, not an empty list.
        return null;
    }

    @Override
    public List<String> onDeleteAccount(String id, String name,
                                        Map<String, Object> context) {
        return null;
    }

}
