/*
 * Registers resource spaces and builds, for each space, a root group with nine typed child groups.
 * Each child is recorded in the space relation table, so later calls find it instead of creating
 * another. createAndReturnRootGroups runs createSpace, then createSpaceRootGroup, which calls
 * createOrGetSpaceGroup once per group type; that method in turn uses createGroup. Space "201" is
 * the default space that initDefaultSpace sets up, and its child groups take fixed ids from
 * defaultSpaceRootGroup. Every public method runs in one Spring transaction that rolls back on any
 * Throwable, so a failure partway through undoes the rows already flushed.
 */
package org.gardavan.sengee.service.impl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.GeeResource;
import org.gardavan.sengee.domain.spc.GeeSpace;
import org.gardavan.sengee.domain.spc.GeeSpaceRelation;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoSpace;
import org.gardavan.sengee.repository.GeeResourceRepository;
import org.gardavan.sengee.repository.GeeSpaceRelationRepository;
import org.gardavan.sengee.repository.GeeSpaceRepository;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.SpaceService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

@Service
@Transactional(rollbackFor = Throwable.class)
public class SpaceManager implements SpaceService
{

    @Autowired
    protected GeeSpaceRelationRepository geeSpaceRelationRepository;

    @Autowired
    protected GeeResourceRepository geeResourceRepository;

    @Autowired
    protected GeeSpaceRepository geeSpaceRepository;

    @Autowired
    protected GroupService groupService;

    /**
     * Maps each group type string used by createSpaceRootGroup to that type's fixed group id in
     * the default space. Only createOrGetSpaceGroup reads it, and only when the space id is "201";
     * a type missing here yields a null id.
     */
    protected Map<String, String> defaultSpaceRootGroup = new HashMap<>();

    public SpaceManager()
    {
        defaultSpaceRootGroup.put("/PrcGrp",
                SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID);
        defaultSpaceRootGroup.put("/JobGrp",
                SengeeResourceConstants.DEF_SPACE_JOB_GROUP_ID);
        defaultSpaceRootGroup.put("/OpGrp",
                SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID);
        defaultSpaceRootGroup.put("/SettingsGrp",
                SengeeResourceConstants.DEF_SPACE_SETTING_GROUP_ID);
        defaultSpaceRootGroup.put("/ModelGrp",
                SengeeResourceConstants.DEF_SPACE_MODEL_GROUP_ID);
        defaultSpaceRootGroup.put("/PromptGrp",
                SengeeResourceConstants.DEF_SPACE_PROMPT_GROUP_ID);
        defaultSpaceRootGroup.put("/ApiGrp",
                SengeeResourceConstants.DEF_SPACE_API_GROUP_ID);
        defaultSpaceRootGroup.put("/BundleGrp",
                SengeeResourceConstants.DEF_SPACE_BUNDLE_GROUP_ID);
        defaultSpaceRootGroup.put("/LLAGrp",
                SengeeResourceConstants.DEF_SPACE_LLA_GROUP_ID);
    }

    @Override
    public List<DtoGroup> createAndReturnRootGroups(DtoSpace dtoSpace)
    {
        // createSpace must run first so that the space row exists before groups and relations
        // refer to its id.
        dtoSpace = createSpace(dtoSpace);
        return createSpaceRootGroup(dtoSpace.getId());
    }

    @Override
    public DtoSpace create(DtoSpace dtoSpace)
    {
        return createSpace(dtoSpace);
    }

    /**
     * Gets or creates the space with the DTO's id. An unknown parent id leaves the parent null. If
     * a space with that id already exists, nothing is written and the stored values are returned,
     * not the DTO's name or parent. A new space also uses its id as its i18n id and its name as
     * its alias.
     */
    protected DtoSpace createSpace(DtoSpace dtoSpace)
    {
        GeeSpace parent = null;
        if (dtoSpace.getParentId() != null)
        {
            parent = geeSpaceRepository.findById(dtoSpace.getParentId())
                    .orElse(null);
        }

        GeeSpace geeSpace = geeSpaceRepository.findById(dtoSpace.getId())
                .orElse(null);
        if (geeSpace == null)
        {
            geeSpace = new GeeSpace();
            geeSpace.setId(dtoSpace.getId());
            geeSpace.setI18nId(dtoSpace.getId());
            geeSpace.setName(dtoSpace.getName());
            geeSpace.setAlias(dtoSpace.getName());
            geeSpace.setParent(parent);
            geeSpace = geeSpaceRepository.saveAndFlush(geeSpace);
        }

        return DtoUtils.copyObject(DtoSpace.class, geeSpace);
    }

    private List<DtoGroup> createSpaceRootGroup(String spaceId)
    {
        List<DtoGroup> result = new LinkedList<>();
        // The root group shares the space's id. When it is missing, it is created with that id as
        // name and alias, no resource type and parent group "101". Each child below is attached to
        // it, and the list keeps the call order, with one entry per group type.
        DtoGroup parent = groupService.get(spaceId);
        if (parent == null)
        {
            parent = createGroup(spaceId, spaceId, spaceId, null, "101");
        }

        // 空间的处理流程 空间子目录
        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/PrcGrp",
                SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ALIAS));
        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/JobGrp",
                SengeeResourceConstants.DEF_SPACE_JOB_GROUP_ALIAS));
        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/OpGrp",
                SengeeResourceConstants.DEF_SPACE_OP_GROUP_ALIAS));
        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/SettingsGrp",
                SengeeResourceConstants.DEF_SPACE_SETTING_GROUP_ALIAS));

        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/ModelGrp",
                SengeeResourceConstants.DEF_SPACE_MODEL_GROUP_ALIAS));

        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/PromptGrp",
                SengeeResourceConstants.DEF_SPACE_PROMPT_GROUP_ALIAS));

        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/ApiGrp",
                SengeeResourceConstants.DEF_SPACE_API_GROUP_ALIAS));

        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/BundleGrp",
                SengeeResourceConstants.DEF_SPACE_BUNDLE_GROUP_ALIAS));

        result.add(createOrGetSpaceGroup(null, parent.getId(), spaceId,
                "/LLAGrp",
                SengeeResourceConstants.DEF_SPACE_LLA_GROUP_ALIAS));

        return result;
    }

    /**
     * Works once per space and group type: the relation table is checked first. Only when no row
     * exists is the group created and a relation row stored, with no relation type, pointing at
     * the id that groupService assigned. Example: a second call for space "201" and "/JobGrp"
     * finds the relation and returns the existing group. If several relations match, whichever id
     * the set yields first is used.
     */
    @Override
    public DtoGroup createOrGetSpaceGroup(String groupId, String parentId,
            String spaceId, String groupType, String groupAlias)
    {
        // 缺省资源空间使用系统默认的分组Id
        if ("201".equals(spaceId))
        {
            // Overrides any id passed in; other spaces keep the groupId argument, which
            // createSpaceRootGroup passes as null.
            groupId = defaultSpaceRootGroup.get(groupType);
        }

        // 从空间关系表获取资源空间对应的主分组信息
        Set<String> processGroupIds = geeSpaceRelationRepository
                .findBySpaceIdAndResType(spaceId, groupType);
        if (processGroupIds.isEmpty())
        {
            // 找不到资源空间 xxx资源分组，创建它
            DtoGroup dtoGroup = createGroup(spaceId, groupId, groupAlias,
                    groupType, parentId);

            // 登记到空间关系表
            GeeSpaceRelation geeSpaceRelation = new GeeSpaceRelation();
            geeSpaceRelation.setResSpaceId(spaceId);
            geeSpaceRelation.setResourceId(dtoGroup.getId());
            geeSpaceRelation.setResourceType(groupType);
            geeSpaceRelationRepository.saveAndFlush(geeSpaceRelation);
            return dtoGroup;
        }
        else
        {
            return groupService.get(processGroupIds.iterator().next());
        }
    }

    /**
     * Uses the alias for both name and alias and hands the DTO to groupService.create; the result
     * is the group that call returns, not the DTO built here.
     */
    @Override
    public DtoGroup createGroup(String spaceId, String id, String alias,
            String resourceType, String parentId)
    {
        DtoGroup dtoGroup = new DtoGroup();
        dtoGroup.setId(id);
        dtoGroup.setName(alias);
        dtoGroup.setAlias(alias);
        dtoGroup.setResourceType(resourceType);
        dtoGroup.setParentId(parentId);
        dtoGroup.setResourceSpace(spaceId);
        return groupService.create(dtoGroup);
    }

    /**
     * Records a relation of type "assign" that carries the resource's own type. If either the
     * resource or the space does not exist, the call does nothing and reports nothing.
     */
    @Override
    public void assign(String resourceId, String spaceId)
    {
        GeeResource geeResource = geeResourceRepository.findById(resourceId)
                .orElse(null);
        GeeSpace geeSpace = geeSpaceRepository.findById(spaceId).orElse(null);

        if (geeResource != null && geeSpace != null)
        {
            GeeSpaceRelation geeSpaceRelation = new GeeSpaceRelation();
            geeSpaceRelation.setResourceType(geeResource.getResourceType());
            geeSpaceRelation.setResourceId(geeResource.getId());
            geeSpaceRelation.setResSpaceId(geeSpace.getId());
            geeSpaceRelation
                    .setRelationType("assign");

            geeSpaceRelationRepository.saveAndFlush(geeSpaceRelation);
        }
    }

    @Override
    public List<String> delete(String principal, String id)
    {
        Optional<GeeSpace> spaceOptional = geeSpaceRepository.findById(id);
        if (spaceOptional.isPresent())
        {
            // Relations are removed before the space row they refer to, and the groups tied to the
            // space are deleted last, with groupService's result returned as is. An unknown id
            // deletes nothing and gives an empty list.
            geeSpaceRelationRepository.deleteBySpaceId(id);
            geeSpaceRepository.deleteById(id);
            // 删除资源空间关联的分组
            return groupService.deleteByResourceSpace(id);
        }
        return new LinkedList<>();
    }

    @Override
    public void initDefaultSpace()
    {
        // Can run repeatedly, because the existing space, groups and relations are found and
        // reused, so no rows are added. The id "201" is what makes createOrGetSpaceGroup use the
        // fixed ids.
        DtoSpace dtoSpace = new DtoSpace();
        dtoSpace.setId("201");
        dtoSpace.setName("201");
        // 登记缺省的资源空间到数据库，并针对缺省的资源空间创建缺省的目录树结构
        createAndReturnRootGroups(dtoSpace);
    }
}
