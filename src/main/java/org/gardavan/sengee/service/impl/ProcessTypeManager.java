/*
 * Manages the stored process types and the operation groups each type is bound to. Reads sort
 * types by creation time, and create and update check the alias for emptiness and uniqueness
 * before saving. Seeded types come from two fixed enum constants plus a configured list and are
 * stored as non-modifiable, so update and delete reject them. Group bindings keep a rule along the
 * group URI tree: a type may not be bound below a group it already has, and binding an ancestor
 * drops the bindings of its descendants.
 */
package org.gardavan.sengee.service.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.res.GeeProcessType;
import org.gardavan.sengee.domain.res.GeeProcessTypeToOpGroup;
import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoProcessType;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GeeProcessTypeRepository;
import org.gardavan.sengee.repository.GeeProcessTypeToOpGroupRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.service.ProcessTypeService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = {Throwable.class})
public class ProcessTypeManager implements ProcessTypeService {

    @Autowired
    protected GeeProcessTypeRepository geeProcessTypeRepository;

    @Autowired
    protected GeeProcessTypeToOpGroupRepository geeProcessTypeToOpGroupRepository;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected GroupRepository groupRepository;

    // Spring converts the comma-separated property into enum constants, so each entry must match a
    // ProcessType constant name; initProcessType seeds these and listSupportedProcessType reports
    // them.
    @Value("${sengee.process.type:JOBCTRL,PROGRAM,APIFLOW,ACTFLOW}")
    protected List<ProcessType> processTypes;

    private static int MAX_PROCESS_TYPE_NUM = 50;

    @Override
    public List<DtoProcessType> list() {
        // Ascending creation time puts the oldest types first, which places the seeded types ahead
        // of those created later.
        Sort sort = Sort.by(Sort.Direction.ASC, new String[] {
                "createdTime"
        });
        List<GeeProcessType> geeProcessTypes = geeProcessTypeRepository.findAll(sort);
        return DtoAssemblyHelper.createDtoProcessTypes(geeProcessTypes);
    }

    @Override
    public List<DtoGroup> listOpGroups(String processTypeId) {
        List<GeeProcessTypeToOpGroup> geeProcessTypeToOpGroups = geeProcessTypeToOpGroupRepository
                                                                                                  .findByProcessTypeId(processTypeId);
        List<DtoGroup> list = new ArrayList<DtoGroup>();
        // A binding whose group id no longer resolves to a group is skipped, so the result can be
        // shorter than the number of binding rows.
        for (GeeProcessTypeToOpGroup geeProcessTypeToOpGroup : geeProcessTypeToOpGroups) {
            GeeGroup geeGroup = groupRepository.findById(geeProcessTypeToOpGroup.getOpGroupId())
                                               .orElse(null);
            if (geeGroup != null) {
                DtoGroup dtoGroup = DtoAssemblyHelper.createDtoGroup(geeGroup);
                dtoGroup.setFullAlias(geeGroup.getFullAlias());
                list.add(dtoGroup);
            }
        }
        return list;
    }

    @Override
    public DtoProcessType create(DtoProcessType dtoProcessType) {
        ResourceValidateHelper.validEmptyString(dtoProcessType.getAlias(), "alias");
        // The quota is checked before the alias check, so a create made while the limit is reached
        // fails on the count even if the alias is also taken.
        validateCount(1, MAX_PROCESS_TYPE_NUM);
        validateAliasRepeated(null, dtoProcessType.getAlias());
        GeeProcessType geeProcessType = new GeeProcessType();
        geeProcessType.setAlias(dtoProcessType.getAlias());
        // The name is copied from the alias, so name and alias stay equal for types made here;
        // update keeps them in step the same way.
        geeProcessType.setName(dtoProcessType.getAlias());
        // Types created through this method are marked as graph types, unlike the configured types
        // seeded by initProcessType.
        geeProcessType.setGraphType(true);
        geeProcessType = geeProcessTypeRepository.saveAndFlush(geeProcessType);
        return DtoAssemblyHelper.createDtoProcessType(geeProcessType);
    }

    // Counts every stored type, seeded ones included. With a quota of 50, 49 existing plus 1 gives
    // 50 and passes, while 50 existing plus 1 gives 51 and throws.
    private void validateCount(int addSize, int quota) {
        int count = geeProcessTypeRepository.findAll().size();
        if (count + addSize > quota) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000602.msg", quota));
        }
    }

    private void validateNameRepeated(String id, String name) {
        GeeProcessType geeProcessType = geeProcessTypeRepository.findByName(name);
        ResourceValidateHelper.validateUnique(id,
                                              geeProcessType,
                                              "00000601.msg",
                                              new String[] {
                                                      name
                                              });
    }

    // The id is passed so that validateUnique can tell a match on the record being updated from a
    // match on another record; create passes null because it has no id yet.
    private void validateAliasRepeated(String id, String alias) {
        GeeProcessType geeProcessType = geeProcessTypeRepository.findByAlias(alias);
        ResourceValidateHelper.validateUnique(id,
                                              geeProcessType,
                                              "00000601.msg",
                                              new String[] {
                                                      alias
                                              });
    }

    @Override
    public DtoProcessType update(DtoProcessType dtoProcessType) {
        ResourceValidateHelper.validEmptyString(dtoProcessType.getAlias(), "alias");
        // The alias check runs before the lookup, so a clashing alias is reported even when the id
        // matches no record.
        validateAliasRepeated(dtoProcessType.getId(), dtoProcessType.getAlias());
        GeeProcessType geeProcessType = geeProcessTypeRepository.findById(dtoProcessType.getId())
                                                                .orElse(null);
        if (geeProcessType != null) {
            // Seeded types are saved with modifiable set to false, so renaming any of them fails
            // here.
            if (!geeProcessType.isModifiable()) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000605.msg"));
            }
            geeProcessType.setAlias(dtoProcessType.getAlias());
            geeProcessType.setName(dtoProcessType.getAlias());
            // Records the principal and update time on the entity before it is saved.
            GeeLifeFiller.onUpdated(geeProcessType, dtoProcessType.getPrincipal());
            geeProcessTypeRepository.saveAndFlush(geeProcessType);
        }

        return DtoAssemblyHelper.createDtoProcessType(geeProcessType);
    }

    @Override
    public DtoProcessType delete(String principal, String id) {
        GeeProcessType geeProcessType = geeProcessTypeRepository.findById(id)
                                                                .orElse(null);
        if (geeProcessType != null) {
            if (!geeProcessType.isModifiable()) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000605.msg"));
            }
            // Binding rows are removed before the type row, so no binding is left pointing at a
            // type that no longer exists.
            geeProcessTypeToOpGroupRepository.deleteByProcessTypeId(id);
            geeProcessTypeRepository.deleteById(id);
        }
        return DtoAssemblyHelper.createDtoProcessType(geeProcessType);
    }

    @Override
    public void addOpGroup(String processTypeId, String groupId) {
        GeeProcessType geeProcessType = geeProcessTypeRepository.findById(processTypeId)
                                                                .orElse(null);
        if (geeProcessType != null) {
            GeeProcessTypeToOpGroup geeProcessTypeToOpGroup = geeProcessTypeToOpGroupRepository.findByProcessTypeIdAndOpGroupId(
                    processTypeId,
                    groupId);
            if (geeProcessTypeToOpGroup != null) {
                return;
            }
            GeeGroup currentGroup = serviceManagerHelper.getAndCheckGroup(groupId);
            if (!currentGroup.getResourceType()
                             .equals("/OpGrp")) {
                throw new SengeeRuntimeException(
                        SengeeI18nFormater.format("00000508.msg"));
            }
            List<GeeProcessTypeToOpGroup> list = geeProcessTypeToOpGroupRepository
                                                                                  .findByProcessTypeId(processTypeId);
            // an ancestor group already bound is rejected; bound descendants are replaced by this group
            List<String> currentGroupChild = new ArrayList<String>();
            for (GeeProcessTypeToOpGroup processTypeToOpGroup : list) {
                GeeGroup group = serviceManagerHelper
                                               .getGroup(processTypeToOpGroup.getOpGroupId());
                if (group != null) {
                    // Refused when the new group's URI equals or lies under a bound group's URI.
                    // With "/r/a" bound, adding "/r/a/b" throws 00000604.
                    if (isSameOrUnder(currentGroup.getUri(), group.getUri())) {
                        throw new SengeeRuntimeException(SengeeI18nFormater
                                                                            .format("00000604.msg",
                                                                                    geeProcessType.getName()));
                    } else if (isSameOrUnder(group.getUri(), currentGroup.getUri())) {
                        currentGroupChild.add(group.getId());
                    }
                }
            }
            // Descendant bindings are removed only after the whole list has been checked, so a
            // refusal from the loop above leaves every existing binding untouched.
            for (String child : currentGroupChild) {
                geeProcessTypeToOpGroupRepository.deleteByProcessTypeIdAndOpGroupId(
                        processTypeId,
                        child);
            }
            geeProcessTypeToOpGroup = new GeeProcessTypeToOpGroup();
            geeProcessTypeToOpGroup.setOpGroupId(groupId);
            geeProcessTypeToOpGroup.setProcessTypeId(processTypeId);
            geeProcessTypeToOpGroupRepository.saveAndFlush(geeProcessTypeToOpGroup);
        }
    }

    // True when uri equals base or lies below it as a whole path segment.
    private static boolean isSameOrUnder(String uri, String base) {
        // The "/" suffix keeps sibling names apart: "/r/ab" is not under "/r/a", because the
        // prefix tested is "/r/a/". A base that already ends in "/" is used as it is, so "/r/a/x"
        // is under "/r/a/".
        if (uri.equals(base)) {
            return true;
        }
        String prefix = base.endsWith("/") ? base : base + "/";
        return uri.startsWith(prefix);
    }

    @Override
    public void deleteOpGroup(String processTypeId, String opGroupId) {

        GeeProcessType geeProcessType = geeProcessTypeRepository.findById(processTypeId)
                                                                .orElse(null);
        // An unknown type id makes this a no-op, and removing a pair that was never bound is not
        // reported.
        if (geeProcessType != null) {
            geeProcessTypeToOpGroupRepository.deleteByProcessTypeIdAndOpGroupId(processTypeId,
                                                                                opGroupId);
        }
    }

    @Override
    public void addOpGroups(String processTypeId, String[] groupIds) {
        // Each id goes through addOpGroup on its own, and an exception for one id is caught so the
        // loop goes on to the next. Refused ids are left unbound, and the caller is not told which
        // ones they were.
        for (String groupId : groupIds) {
            try {
                addOpGroup(processTypeId, groupId);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void deleteOpGroups(String processTypeId, String[] groupIds) {
        GeeProcessType geeProcessType = geeProcessTypeRepository.findById(processTypeId)
                                                                .orElse(null);
        if (geeProcessType != null) {
            for (String groupId : groupIds) {
                geeProcessTypeToOpGroupRepository.deleteByProcessTypeIdAndOpGroupId(processTypeId,
                                                                                    groupId);
            }
        }
    }

    @Override
    public void initProcessType() {
        // ETL and MINER are seeded as graph types, while every configured type is seeded as a
        // non-graph type. Because seeding skips ids that already exist, a configured entry that
        // repeats ETL or MINER keeps the graph-type flag set here, and repeated calls add nothing
        // new.
        checkAndInitProcessType(ProcessType.ETL, true);
        checkAndInitProcessType(ProcessType.MINER, true);
        for (ProcessType processType : processTypes) {
            checkAndInitProcessType(processType, false);
        }
        // The default operation group is bound after seeding so that the types exist when the
        // binding is made. addOpGroup returns without effect for a pair already bound, so running
        // init again does not duplicate these bindings.
        addOpGroup(ProcessType.ETL.name(),
                   SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID);
        addOpGroup(ProcessType.MINER.name(),
                   SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID);
        addOpGroup(ProcessType.APIFLOW.name(),
                SengeeResourceConstants.DEF_SPACE_OP_GROUP_ID);
    }

    @Override
    public List<DtoProcessType> listSupportedProcessType() {
        // Built from the configured list rather than the database, so it lists only the configured
        // types and leaves out ETL and MINER unless the list names them.
        List<DtoProcessType> result = new LinkedList<>();
        for (ProcessType processType : processTypes) {
            DtoProcessType dtoProcessType = new DtoProcessType();
            dtoProcessType.setGraphType(false);
            dtoProcessType.setId(processType.name());
            dtoProcessType.setName(processType.name());
            dtoProcessType.setAlias(processType.getAlias());
            result.add(dtoProcessType);
        }
        return result;
    }

    // The enum constant's name serves as the id, the i18n id and the name. An existing row with
    // that id is left as it is, so changes to the alias or graph type in code do not reach rows
    // that were already seeded.
    private void checkAndInitProcessType(ProcessType processType, boolean graphType) {
        GeeProcessType geeProcessType = geeProcessTypeRepository.findById(processType.name())
                                                                .orElse(null);
        if (geeProcessType != null) {
            return;
        }
        geeProcessType = new GeeProcessType();
        geeProcessType.setModifiable(false);
        geeProcessType.setId(processType.name());
        geeProcessType.setI18nId(processType.name());
        geeProcessType.setName(processType.name());
        geeProcessType.setAlias(processType.getAlias());
        geeProcessType.setGraphType(graphType);
        geeProcessTypeRepository.saveAndFlush(geeProcessType);
    }
}
