/*
 * Declares process type operations over DtoProcessType and the op groups, as DtoGroup, attached to
 * each type. Op groups are added or removed by id, one at a time or as arrays.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoProcessType;

public interface ProcessTypeService {

    List<DtoProcessType> list();

    List<DtoGroup> listOpGroups(String id);

    DtoProcessType create(DtoProcessType dtoProcessType);

    DtoProcessType update(DtoProcessType dtoProcessType);

    DtoProcessType delete(String id, String groupId);

    void addOpGroup(String id, String opGroupId);

    void deleteOpGroup(String id, String opGroupId);

    void addOpGroups(String id, String[] opGroupIds);

    void deleteOpGroups(String id, String[] opGroupIds);

    /**
     * Takes no arguments and returns nothing, so it acts only through side effects.
     */
    void initProcessType();

    List<DtoProcessType> listSupportedProcessType();

}
