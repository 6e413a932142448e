/*
 * Maintains the tree of groups that other resources are filed in. Groups are created, renamed,
 * moved, copied and deleted under checks for modifiability, a per-parent child quota, sibling
 * alias uniqueness and, for moves and copies, same type and space with no cycles. Moving
 * re-derives uri-related fields of the subtree and its stored resources via GroupFiller, and
 * copying rebuilds the subtree and can copy process graphs through ProcessGraphService. Searches
 * and permission lookups turn flat group lists into nested DtoGroup trees. Deletion first calls
 * the GroupDeleteListener registered for the group's resource type, and the class-level
 * transaction rolls back on any Throwable.
 */
package org.gardavan.sengee.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.sengee.aco.AcoGroupFilter;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.res.GeeBundle;
import org.gardavan.sengee.domain.res.GeeLLMAgent;
import org.gardavan.sengee.domain.res.GeeModel;
import org.gardavan.sengee.domain.res.GeePrompt;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GeeSpaceRelationRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.OrdinalUtils;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.srvx.dto.SrvxI18nTextDto;
import org.gardavan.srvx.service.SrvxI18nTextService;
import org.gardavan.util.tree.DefaultTreeNode;
import org.gardavan.util.tree.TreeNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

@Service
@Transactional(rollbackFor = Throwable.class)
public class GroupManager implements GroupService {

    /**
     * Upper bound that validateName passes to ResourceValidateHelper.validateLength; create and
     * update check it before any lookup.
     */
    private static int NAME_MAX_LENGTH = 50;

    /**
     * Most direct children a parent may hold. validateGroupCount accepts the 50th child and
     * rejects the 51st.
     */
    private static int GROUP_CHILD_QUOTA = 50;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected GeeSpaceRelationRepository geeSpaceRelationRepository;

    @Autowired
    protected SrvxI18nTextService srvxI18nTextService;

    /**
     * Lazy, because ProcessGraphManager in turn depends on this service.
     */
    @Autowired
    @Lazy
    protected ProcessGraphService processGraphService;

    /**
     * Holds one listener per resource type; addDeleteListener fills it and delete reads it. The
     * concurrent map lets registration and deletion run on different threads.
     */
    protected Map<String, GroupDeleteListener> groupDeleteListeners = new ConcurrentHashMap<>();

    /**
     * The resources that keep their group's uri; moving a group re-fills those stored in it.
     */
    private static final List<Class<? extends GroupedResourceAware>> GROUPED_RESOURCES = Arrays.asList(
            GeeProcessGraph.class, GeeProcessJob.class, GeeModel.class, GeeBundle.class, GeePrompt.class,
            GeeLLMAgent.class);

    @PersistenceContext
    protected EntityManager entityManager;

    /**
     * Ascending order by the ordinal column, used by the child and type listings.
     */
    protected Sort ascSort = Sort.by(new Sort.Order(Sort.Direction.ASC, "ordinal"));

    protected Sort descSort = Sort.by(new Sort.Order(Sort.Direction.DESC, "ordinal"));

    /**
     * A request carrying the id of an existing group returns that group unchanged, so repeating a
     * create with the same id neither inserts twice nor runs any validation.
     */
    @Override
    public DtoGroup create(DtoGroup dtoGroup) {
        if (dtoGroup.getId() != null) {
            DtoGroup result = get(dtoGroup.getId());
            if (result != null) {
                return result;
            }
        }

        validateName(dtoGroup.getAlias());

        GeeGroup parentGroup = serviceManagerHelper
                .getAndCheckGroup(dtoGroup.getParentId());
        // The quota is checked before the alias, so a full parent is reported even when the alias
        // would also clash.
        validateGroupCount(parentGroup.getId(), 1, GROUP_CHILD_QUOTA);
        // The group's own id is passed along with any sibling found under the parent, so
        // ResourceValidateHelper.validateUnique can compare them.
        validateAliasRepeated(dtoGroup.getId(), dtoGroup.getAlias(),
                parentGroup.getId());

        GeeGroup geeGroup = new GeeGroup();
        // A caller-chosen id is kept and its creation fields are filled with no principal; without
        // an id the entity gets whatever id the repository assigns on save.
        if (dtoGroup.getId() != null) {
            geeGroup.setId(dtoGroup.getId());
            GeeLifeFiller.onCreated(geeGroup, null);
        }
        // GroupFiller derives the parent-dependent fields first. The DTO's resource space is used
        // only when the filler leaves it null.
        GroupFiller.fill(parentGroup, geeGroup);
        if (geeGroup.getResourceSpace() == null) {
            geeGroup.setResourceSpace(dtoGroup.getResourceSpace());
        }
        // A typed parent forces its type on the child, so a subtree keeps one resource type; the
        // DTO's type applies only under an untyped parent.
        if (parentGroup.getResourceType() != null) {
            geeGroup.setResourceType(parentGroup.getResourceType());
        } else {
            geeGroup.setResourceType(dtoGroup.getResourceType());
        }
        geeGroup.setParent(parentGroup);
        geeGroup.setJsonProperties(dtoGroup.getJsonProperties());
        geeGroup.setAlias(dtoGroup.getAlias());
        // Name mirrors the alias here, in update and in copySubtree, so the two stay equal for
        // groups written by those methods.
        geeGroup.setName(dtoGroup.getAlias());
        geeGroup.setIconPath(dtoGroup.getIconPath());
        geeGroup.setTags(dtoGroup.getTags());

        // ascSort orders by this ordinal, so it decides where the new group appears among its
        // siblings.
        geeGroup.setOrdinal(OrdinalUtils.generateTimeOrdinal());
        geeGroup = groupRepository.saveAndFlush(geeGroup);

        dtoGroup = DtoAssemblyHelper.createDtoGroup(geeGroup);
        return dtoGroup;
    }

    @Override
    public DtoGroup get(String id) {
        return DtoAssemblyHelper
                .createDtoGroup(serviceManagerHelper.getGroup(id));
    }

    @Override
    public DtoGroup checkAndGet(String id) {
        return DtoAssemblyHelper
                .createDtoGroup(serviceManagerHelper.getAndCheckGroup(id));
    }

    /**
     * Unlike create, the parent cannot change here, and the alias is checked against siblings
     * under the current parent. An unmodifiable group is refused before any field is written.
     */
    public DtoGroup update(DtoGroup dtoGroup) {
        validateName(dtoGroup.getAlias());

        GeeGroup geeGroup = serviceManagerHelper
                .getAndCheckGroup(dtoGroup.getId());
        if (!geeGroup.isModifiable()) {
            throw new SengeeRuntimeException("无法修改的分组");
        }
        validateAliasRepeated(dtoGroup.getId(), dtoGroup.getAlias(),
                geeGroup.getParent().getId());

        geeGroup.setAlias(dtoGroup.getAlias());
        geeGroup.setName(dtoGroup.getAlias());
        GeeLifeFiller.onUpdated(geeGroup, dtoGroup.getPrincipal());
        geeGroup.setJsonProperties(dtoGroup.getJsonProperties());
        geeGroup.setIconPath(dtoGroup.getIconPath());
        // Null or empty tags leave the stored tags untouched, whereas a null icon path or null
        // JSON properties overwrite the stored values.
        if (StringUtils.isNotEmpty(dtoGroup.getTags())) {
            geeGroup.setTags(dtoGroup.getTags());
        }

        groupRepository.saveAndFlush(geeGroup);

        dtoGroup = DtoAssemblyHelper.createDtoGroup(geeGroup);
        return dtoGroup;
    }

    public List<DtoGroup> listRootGroups(String groupType, String spaceId) {
        return DtoAssemblyHelper
                .createDtoGroups(listRootGroupsInternal(groupType, spaceId));
    }

    @Override
    public DtoGroup getAndCheckRootGroup(String groupType, String spaceId) {
        List<GeeGroup> geeGroups = listRootGroupsInternal(groupType, spaceId);
        // Exactly one root is required; having several roots or none both raise
        // SengeeRuntimeException naming the type and space.
        if (geeGroups.size() > 1) {
            throw new SengeeRuntimeException(
                    String.format("groupType  '%s' spaceId '%s' has %d root group",
                            groupType, spaceId, geeGroups.size()));
        }
        if (geeGroups.size() == 0) {
            throw new SengeeRuntimeException(String.format(
                    "can not get root group for groupType '%s' and spaceId '%s'",
                    groupType, spaceId));
        }
        return DtoAssemblyHelper.createDtoGroup(geeGroups.get(0));
    }

    private List<GeeGroup> listRootGroupsInternal(String groupType,
                                                  String spaceId) {
        // Roots are found through the space relation table, which gives the ids of resources of
        // this type in the space, not through tree position. Ids with no group row are simply
        // missing from findAllById's result.
        Set<String> resourceIds = geeSpaceRelationRepository
                .findBySpaceIdAndResType(spaceId, groupType);
        return groupRepository.findAllById(resourceIds);
    }

    /**
     * Returns the children of parentId as findGroupByParent gives them, ordered by ascSort.
     */
    public List<DtoGroup> listChildGroups(String parentId,
                                          AcoGroupFilter groupFilter) {
        List<GeeGroup> geeGroups = groupRepository.findGroupByParent(parentId,
                ascSort);
        List<DtoGroup> result = DtoAssemblyHelper.createDtoGroups(geeGroups);
        return result;
    }

    /**
     * The steps run in this order: load the group and check it is modifiable, validate the target,
     * refuse a move to the current parent, then check the quota and alias under the target. The
     * entity is changed only after every check has passed.
     */
    public DtoGroup move(String principal, String id, String parentId) {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(id);
        if (!geeGroup.isModifiable()) {
            throw new SengeeRuntimeException("无法修改的分组");
        }
        GeeGroup parentGroup = getAndCheckTargetGroup(geeGroup, parentId);
        // Ids are compared, so a move to the current parent is rejected even though it would pass
        // every other check.
        if (parentId.equals(geeGroup.getParent().getId())) {
            throw new SengeeRuntimeException("目的组与当前所在组相同!");
        }
        validateGroupCount(parentId, 1, GROUP_CHILD_QUOTA);
        validateAliasRepeated(id, geeGroup.getAlias(), parentId);
        GeeLifeFiller.onUpdated(geeGroup, principal);
        // fillSubtree re-hangs the group and recomputes uri-derived fields down the whole subtree
        // before the save flushes them.
        fillSubtree(parentGroup, geeGroup);
        groupRepository.saveAndFlush(geeGroup);
        return DtoAssemblyHelper.createDtoGroup(geeGroup);
    }

    /**
     * Copy does not check whether the source is modifiable. An alias clash is settled by renaming
     * inside copySubtree instead of being rejected, and only the top-level copy counts against the
     * target's quota.
     */
    public DtoGroup copy(String principal,
                         String id,
                         String parentId,
                         boolean copyAll) {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(id);
        GeeGroup parentGroup = getAndCheckTargetGroup(geeGroup, parentId);
        validateGroupCount(parentId, 1, GROUP_CHILD_QUOTA);
        return DtoAssemblyHelper.createDtoGroup(copySubtree(principal, parentGroup, geeGroup, copyAll));
    }

    /**
     * The target must be a group of the same type in the same space, outside the moved or copied
     * subtree.
     */
    private GeeGroup getAndCheckTargetGroup(GeeGroup geeGroup, String parentId) {
        GeeGroup parentGroup = serviceManagerHelper.getAndCheckGroup(parentId);
        if (!StringUtils.equals(geeGroup.getResourceType(), parentGroup.getResourceType())
                || !StringUtils.equals(geeGroup.getResourceSpace(), parentGroup.getResourceSpace())) {
            throw new SengeeRuntimeException("the destination group must be of the same type and space");
        }
        // Walks from the target up through getParent. Meeting the moved group's id means the
        // target is that group or one of its descendants. Example: moving a into its grandchild c
        // walks c, then b, then a, and throws at a.
        for (GeeGroup group = parentGroup; group != null; group = group.getParent()) {
            if (group.getId().equals(geeGroup.getId())) {
                throw new SengeeRuntimeException("the destination group is inside the group");
            }
        }
        return parentGroup;
    }

    /**
     * Hangs the group under parentGroup and derives the uri, group uri and space of it, of its
     * descendants and of the resources stored in them again from the new position.
     */
    private void fillSubtree(GeeGroup parentGroup, GeeGroup geeGroup) {
        // The walk is depth-first, parent before children. The group is refilled from its new
        // parent before its resources and children, so each child reads values that are already
        // updated.
        GroupFiller.fill(parentGroup, geeGroup);
        for (Class<? extends GroupedResourceAware> type : GROUPED_RESOURCES) {
            // The JPQL is built from each class's simple name, so every class in GROUPED_RESOURCES
            // must be an entity under that name with a group association.
            for (GroupedResourceAware resource : entityManager.createQuery("select r from " + type.getSimpleName()
                    + " r where r.group = ?1", type).setParameter(1, geeGroup).getResultList()) {
                GroupFiller.fill(geeGroup, resource);
            }
        }
        for (GeeGroup child : geeGroup.getChildren()) {
            fillSubtree(geeGroup, child);
        }
    }

    /**
     * Copies the group under parentGroup with its descendants; with copyAll the process graphs in
     * them are copied too. A taken alias gets "_副本" appended, as ProcessGraphManager.copy does.
     */
    private GeeGroup copySubtree(String principal, GeeGroup parentGroup, GeeGroup source, boolean copyAll) {
        GeeGroup result = new GeeGroup();
        result.setAlias(source.getAlias());
        // Probes the target's children until the alias is free. If both a and a with the suffix
        // already exist there, the suffix is appended twice.
        while (groupRepository.findGroupByParentAndAlias(parentGroup.getId(), result.getAlias()) != null) {
            result.setAlias(String.format("%s_副本", result.getAlias()));
        }
        result.setName(result.getAlias());
        result.setResourceType(source.getResourceType());
        result.setJsonProperties(source.getJsonProperties());
        result.setIconPath(source.getIconPath());
        result.setTags(source.getTags());
        result.setOrdinal(OrdinalUtils.generateTimeOrdinal());
        GeeLifeFiller.onCreated(result, principal);
        GroupFiller.fill(parentGroup, result);
        // Saved before recursing, so the children are filled from a persisted parent that has its
        // id, and graph copies can target result's id.
        result = groupRepository.saveAndFlush(result);
        for (GeeGroup child : source.getChildren()) {
            result.getChildren().add(copySubtree(principal, result, child, copyAll));
        }
        // Process graphs are copied only for groups whose resource type is exactly this string.
        // Each graph listed for the source group is copied into the new group with the same
        // principal and copyAll flag.
        if (copyAll && "/PrcGrp".equals(source.getResourceType())) {
            for (DtoProcessGraph graph : processGraphService.list(source.getId(), null, false)) {
                processGraphService.copy(principal, graph.getId(), result.getId(), copyAll);
            }
        }
        return result;
    }

    public void validateGroupElementCount(String id,
                                          int count,
                                          int maxProcessCount) {
    }

    /**
     * Checks run before anything is removed: modifiability, no children, then the fixed root id
     * 101. A group with children is refused, so a subtree has to be deleted from the bottom up.
     */
    public DtoGroup delete(String principal, String id) {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(id);
        if (!geeGroup.isModifiable()) {
            throw new SengeeRuntimeException("该分组无法删除!");
        }
        Set<GeeGroup> children = geeGroup.getChildren();
        if (!children.isEmpty()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000205.msg"));
        }

        // A DTO snapshot is taken before deletion and returned, because the entity no longer
        // exists once the method finishes.
        DtoGroup dtoGroup = DtoUtils.copyObject(DtoGroup.class,
                geeGroup);

        if ("101".equals(geeGroup.getId())) {
            throw new SengeeRuntimeException(SengeeI18nFormater
                    .format("00000203.msg", dtoGroup.getId()));
        }

        // The listener runs before the group's own rows are removed. If it throws, the transaction
        // rolls back and the group stays.
        if (geeGroup.getResourceType() != null) {
            GroupDeleteListener groupDeleteListener = groupDeleteListeners
                    .get(geeGroup.getResourceType());
            if (groupDeleteListener != null) {
                groupDeleteListener.onGroupDeleted(principal, id);
            }
        }

        // Localized texts owned by the group id are removed together with the group.
        srvxI18nTextService.deleteByOwnerId(dtoGroup.getId());
        groupRepository.deleteById(dtoGroup.getId());
        return dtoGroup;
    }

    @Override
    public void addDeleteListener(String groupType,
                                  GroupDeleteListener groupDeleteListener) {
        // Registering a second listener for the same type replaces the first.
        groupDeleteListeners.put(groupType, groupDeleteListener);
    }

    /**
     * Matches come from localized texts and from the group table and are expanded to their
     * ancestors by buildTree. They are then kept only if their uri lies inside one of the space's
     * root groups.
     */
    public List<DtoGroup> searchGroup(String spaceId,
                                      String groupType,
                                      String input,
                                      String i18n) {
        Set<String> rootUris = listRootGroups(groupType, spaceId).stream()
                .map(dtoGroup -> dtoGroup.getUri()).collect(Collectors.toSet());
        return byUnion(groupType, input, i18n).stream()
                .filter(dtoGroup -> filter(rootUris, dtoGroup.getUri()))
                .collect(Collectors.toList());
    }

    private List<DtoGroup> byOld(String spaceId,
                                 String groupType,
                                 String input ){
        List<DtoGroup> rootGroups = listRootGroups(groupType, spaceId);
        Set<String> rootUris = rootGroups.stream()
                .map(
                        (dtoGroup) -> dtoGroup.getUri()).collect(
                Collectors.toSet());
        Set<String> rootIds = rootGroups.stream()
                .map(
                        (dtoGroup) -> dtoGroup.getId()).collect(
                Collectors.toSet());
        List<GeeGroup> groups = groupRepository.searchGroup(input, groupType);
        // group map ,id为key
        Map<String, DtoGroup> dtoGroupSet = new HashMap<>();
        List<DtoGroup> result = new LinkedList<>();
        for (GeeGroup group : groups) {
            if (filter(rootUris, group.getUri())) {
                buildResultTree(group, dtoGroupSet, rootIds, result);
            }
        }
        return result;
    }

    private List<DtoGroup> byUnion(String groupType,
                                   String input,
                                   String i18n){
        // Localized texts of this type that match the input give owner ids, which are then loaded
        // as groups.
        List<SrvxI18nTextDto> list = srvxI18nTextService.list(i18n, groupType, input);
        Map<String,String> map = new HashMap<>();
        for (SrvxI18nTextDto srvxI18nTextDto : list) {
            map.put(srvxI18nTextDto.getOwnerId(), srvxI18nTextDto.getText());
        }
        List<GeeGroup> i18nGroups = groupRepository
                .findAllById(list.stream().map(value -> value.getOwnerId()).collect(Collectors.toList()));
        // The input gets % on both sides for searchGroup; for input ab the keyword is %ab%.
        String keyword = String.format("%s%s%s","%",input,"%");
        List<GeeGroup> localGroups = groupRepository
                .searchGroup(keyword, groupType);
        // The two lists may overlap; buildTree's id set keeps each group only once.
        List<GeeGroup> ret = new LinkedList<>(i18nGroups);
        ret.addAll(localGroups);
        return buildTree(ret);
    }
    private List<DtoGroup> buildTree(List<GeeGroup> input){
        Set<String> set = new HashSet<>();
        List<GeeGroup> result = new LinkedList<>();
        // Example for group c on the path 101, a, b, c: c is added, then b, and the walk stops at
        // a because a's parent is 101, so a is left out. A group already reached from an earlier
        // match ends the walk at once.
        for (GeeGroup geeGroup : input) {
            // walk up to the ancestors, stopping below the root group
            while (geeGroup != null
                    && !geeGroup.getId().equals("101")
                    && geeGroup.getParent() != null
                    && geeGroup.getParent().getId().equals("101") == false
                    && !set.contains(geeGroup.getId())) {
                set.add(geeGroup.getId());
                result.add(geeGroup);
                geeGroup = geeGroup.getParent();
            }
        }
        // The result follows DtoGroup's natural ordering, not the order the matches were found in.
        return DtoAssemblyHelper.createDtoGroups(result).stream().sorted().collect(
                Collectors.toList());
    }

    private List<DtoGroup> byJoin(String groupType,
            String input,
            String i18n){
        input = String.format("%s%s%s","%",input,"%");
        List<GeeGroup> result = groupRepository
                .searchGroup(input, groupType, i18n);
        return buildTree(result);
    }


    /**
     * Creates the fixed root group 101, with name and alias equal to its id, only when it is
     * absent, so repeated calls change nothing.
     */
    public void initRoot() {
        GeeGroup rootGroup = groupRepository
                .findById("101").orElse(null);
        if (rootGroup == null) {
            rootGroup = new GeeGroup();
            rootGroup.setId("101");
            rootGroup.setName(rootGroup.getId());
            rootGroup.setAlias(rootGroup.getId());
            groupRepository.save(rootGroup);
        }
    }

    /**
     * A uri matches a root when it equals the root or continues it after a slash, so root x/a
     * keeps x/a and x/a/b but not x/ab.
     */
    private boolean filter(Set<String> rootUris, String uri) {
        for (String rootUri : rootUris) {
            if (uri.equals(rootUri) || uri.startsWith(rootUri + "/")) {
                return true;
            }
        }
        return false;
    }

    private void buildResultTree(GeeGroup group,
            Map<String, DtoGroup> dtoGroupMap,
            Set<String> rootIds,
            List<DtoGroup> result) {
        String[] ids = group.getUri().split("/");
        String preId = null;
        boolean findRootId = false;
        for (int i = 0; i < ids.length; i++) {
            String current = ids[i];
            if (findRootId || rootIds.contains(current)) {
                findRootId = true;
                if (!dtoGroupMap.containsKey(current)) {
                    DtoGroup dtoGroup = DtoAssemblyHelper.createDtoGroup(
                            groupRepository.findById(current).orElse(null));
                    dtoGroupMap.put(current, dtoGroup);
                    if (rootIds.contains(current)) {
                        //放到root list
                        result.add(dtoGroup);
                    }
                    if (preId != null && dtoGroupMap.containsKey(preId)) {
                        //上级
                        dtoGroupMap.get(preId).getGroups().add(dtoGroup);
                    }
                }
            }
            preId = ids[i];
        }
    }

    private void validateNameRepeated(String groupId,
                                      String name,
                                      String parentId) {
        GeeGroup group = groupRepository
                .findGroupByParentAndName(parentId, name);
        ResourceValidateHelper.validateUnique(groupId, group, "00000202.msg", name);
    }


    /**
     * Uniqueness is by alias among the children of parentId; groupId is passed so validateUnique
     * can compare it with the group found.
     */
    private void validateAliasRepeated(String groupId,
                                       String alias,
                                       String parentId) {
        GeeGroup group = groupRepository
                .findGroupByParentAndAlias(parentId, alias);
        ResourceValidateHelper.validateUnique(groupId, group, "00000202.msg", alias);
    }

    private void validateGroupCount(String groupId, int addSize, int quota) {
        int count = getChildGroupCount(groupId);
        // Example: with quota 50 and 50 existing children, adding 1 gives 51 > 50 and throws; with
        // 49 existing children it passes.
        if (count + addSize > quota) {
            throw new SengeeRuntimeException(
                    SengeeI18nFormater.format("00000204.msg", quota));
        }
    }

    private int getChildGroupCount(String groupId) {
        return groupRepository.getChildGroupCount(groupId);
    }

    /**
     * Rejects empty and over-long aliases before any lookup.
     */
    private void validateName(String groupName) {
        ResourceValidateHelper.validEmptyString(groupName, "name");
        ResourceValidateHelper.validateLength("name", groupName,
                NAME_MAX_LENGTH);
    }

    public List<DtoGroup> findAllByGroupTypeAndPermissions(
            String groupType,
            List<ResourcePermission> permissions) {
        // Sorting by uri puts a prefix before every uri that extends it, so a parent permission
        // enters the tree before its descendants.
        permissions = permissions.stream().sorted(new Comparator<ResourcePermission>() {
            @Override
            public int compare(ResourcePermission o1,
                               ResourcePermission o2) {
                return o1.getUri().compareTo(o2.getUri());
            }
        }).collect(Collectors.toList());

        // This nameless root only holds the top-level nodes and never appears in the result.
        DefaultTreeNode<DtoGroup> treeNode = new DefaultTreeNode();
        for (ResourcePermission resourcePermission : permissions) {
            DtoGroup dtoGroup = get(resourcePermission.getId());
            // Permissions whose id yields no group are skipped.
            if (dtoGroup == null) continue;
            DefaultTreeNode<DtoGroup> temp = new DefaultTreeNode<>();
            temp.setObject(dtoGroup);
            temp.setName(resourcePermission.getUri());
            // Each node is named by its permission uri. getParentNodeByName picks the deepest node
            // whose uri prefixes this one, and the node goes to the top level when there is none.
            // Example: uris a, a/b and c give a with child a/b, and c beside a.
            if (treeNode.getChildren().size() == 0) {
                treeNode.addChild(temp);
            } else {
                TreeNode<DtoGroup> tempNode = getParentNodeByName(treeNode,
                        resourcePermission
                                .getUri(), 0);
                if (tempNode == null) {
                    treeNode.addChild(temp);
                } else {
                    tempNode.addChild(temp);
                }
            }
        }
        List<DtoGroup> result = new ArrayList<>();
        for (TreeNode<DtoGroup> groupTreeNode : treeNode.getChildren()) {
            result.add(
                    buildResult(groupTreeNode, groupTreeNode.getObject()));
        }
        return result;
    }

    /**
     * Index 0 marks the nameless root, which never matches itself and only searches its children.
     * A deeper node matches when name starts with its name plus a slash; its children are then
     * tried first, so the deepest match wins and the first match in child order is taken. Example:
     * for a/b/c, node a matches, its child a/b matches and has no children, so a/b is returned.
     */
    public TreeNode<DtoGroup> getParentNodeByName(TreeNode<DtoGroup> treeNode,
                                                  String name,
                                                  int index) {
        if (index > 0) {
            if (name.startsWith(StringUtils.appendIfMissing(treeNode.getName(), "/"))) {
                if (treeNode.getChildren().size() > 0) {
                    index++;
                    for (TreeNode<DtoGroup> node : treeNode.getChildren()) {
                        TreeNode<DtoGroup> temp = getParentNodeByName(node,
                                name, index);
                        if (temp != null) return temp;
                    }
                }
                return treeNode;
            }
        } else {
            if (treeNode.getChildren().size() > 0) {
                index++;
                for (TreeNode<DtoGroup> node : treeNode.getChildren()) {
                    TreeNode<DtoGroup> temp = getParentNodeByName(node, name,
                            index);
                    if (temp != null) return temp;
                }
            }
        }
        return null;
    }

    /**
     * Copies the node tree into DtoGroup.getGroups recursively, changing the DTOs in place; a leaf
     * is returned as it is.
     */
    public DtoGroup buildResult(TreeNode<DtoGroup> treeNode,
                                DtoGroup dtoGroup) {
        if (treeNode.getChildren().size() == 0) {
            return dtoGroup;
        }
        for (TreeNode<DtoGroup> groupTreeNode : treeNode.getChildren()) {
            dtoGroup.getGroups().add(
                    buildResult(groupTreeNode, groupTreeNode.getObject()));
        }
        return dtoGroup;
    }

    @Override
    public List<String> deleteByResourceSpace(String resourceSpace) {
        List<String> result = new LinkedList<>();
        // Descending uri order puts every descendant before its ancestors, because a uri sorts
        // after any prefix of it. Any group that delete refuses stops the whole call.
        List<GeeGroup> groups = groupRepository
                .findAllByResourceSpaceOrderByUriDesc(
                        resourceSpace);
        for (GeeGroup group : groups) {
            group.setChildren(null);
            delete(null, group.getId());
            result.add(group.getId());
        }
        return result;
    }

    /**
     * Lists the groups of the space in descending uri order as DTOs.
     */
    public List<DtoGroup> findAllByResourceSpace(String resourceSpace) {
        List<GeeGroup> groups = groupRepository
                .findAllByResourceSpaceOrderByUriDesc(
                        resourceSpace);

        return DtoAssemblyHelper.createDtoGroups(groups);
    }


    public List<DtoGroup> findByIds(List<String> ids) {
        List<GeeGroup> groups = groupRepository.findByIds(ids, null);
        return DtoAssemblyHelper.createDtoGroups(groups);
    }

    /**
     * Returns a flat list of the groups of this type under all parents, in ordinal order.
     */
    public List<DtoGroup> listAllGroup(String groupType) {
        List<GeeGroup> groups = groupRepository
                .findAllByGroupType(groupType, ascSort);
        return DtoAssemblyHelper.createDtoGroups(groups);
    }

}
