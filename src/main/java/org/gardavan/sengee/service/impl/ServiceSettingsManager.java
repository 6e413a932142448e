/*
 * Stores service settings records, whose settings are XML, through the repositories, and keeps a
 * cache of their parsed GroupParameter values in parameterMap. After construction, init registers
 * this bean as a delete listener and fills the cache from every stored record; getSettings reads
 * the cache first and then falls back to DefaultServiceSettingsProvider. create, update and
 * syncExternal write a record and then re-parse its XML into the cache, while delete and
 * deleteExternal remove both the record and the cache entry. Records with an externalId are
 * written only by syncExternal and removed only by deleteExternal: update and delete refuse them.
 * The class-level transaction rolls back on any Throwable, including XML parse failures.
 */
package org.gardavan.sengee.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.sengee.domain.core.GeeServiceSettings;
import org.gardavan.sengee.dto.DtoDataObject;
import org.gardavan.sengee.dto.DtoServiceSettings;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GeeResourceDescriptorRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.ServiceSettingsRepository;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.service.ServiceSettingsService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.settings.DefaultServiceSettingsProvider;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

@Service("serviceSettingsManager")
@Primary
@Transactional(rollbackFor = Throwable.class)
public class ServiceSettingsManager
        implements ServiceSettingsService, SettingsService,
        GroupDeleteListener {
    @Autowired
    protected ServiceSettingsRepository serviceSettingsRepository;

    @Autowired
    protected DefaultServiceSettingsProvider serviceSettingsProvider;

    @Autowired
    protected GeeResourceDescriptorRepository geeResourceDescriptorRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected GroupService groupService;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    /**
     * Internal records are keyed by id and external ones by externalId. Every read and write
     * synchronizes on the map itself. It holds only parsed non-blank XML, so a missing key sends
     * getSettings to the provider.
     */
    protected Map<String, GroupParameter> parameterMap = new HashMap<>();

    @PostConstruct
    public void init(){
        // Registers under "/SettingsGrp", the same resource type that create requires of a group,
        // so that deleting such a group calls onGroupDeleted.
        groupService.addDeleteListener("/SettingsGrp", this);
        List<GeeServiceSettings> geeServiceSettings = serviceSettingsRepository.findAll();
        for (GeeServiceSettings serviceSetting : geeServiceSettings) {
            // Keyed by externalId when set, otherwise by entity id. Blank XML is not cached. Malformed XML throws
            // SengeeRuntimeException, which fails bean initialisation.
            addSettings(serviceSetting.getExternalId() != null ? serviceSetting.getExternalId() : serviceSetting.getId(),
                    toGroupParameter(serviceSetting.getSettingXml()));
        }
    }

    /**
     * The lock is held only for the map read; the provider is called outside it. A cached entry
     * shadows any provider value with the same id. Example: "x" absent from the map leads to
     * serviceSettingsProvider.getGroupParameter("x"), and null if the provider has nothing either.
     */
    public GroupParameter getSettings(String settingsId){
        GroupParameter groupParameter;
        synchronized (parameterMap){
            groupParameter = parameterMap.get(settingsId);
        }
        if(groupParameter == null){
            groupParameter = serviceSettingsProvider.getGroupParameter(settingsId);
        }
        return groupParameter;
    }

    /**
     * One of four repository queries is chosen by which filters are null. Filters are
     * comma-separated, and StringUtils.split drops empty tokens, so "db1,,db2" with null
     * categories becomes findByGroupIdAndNames(groupId, [db1, db2]).
     */
    public List<DtoServiceSettings> list(String groupId, String descriptorNames, String descriptorCats, boolean byExternal) {
        // 校验group status
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId);

        List<GeeServiceSettings>  geeServiceSettings;
        if(descriptorNames == null) {
            if (descriptorCats == null) {
                // 没有限定descriptor的名字和类别
                geeServiceSettings =
                        serviceSettingsRepository.findByGroupId(groupId);
            } else {
                // 限定descriptor的类别，不限定名字
                geeServiceSettings =
                        serviceSettingsRepository.findByGroupIdAndCats(groupId,
                                StringUtils.split(descriptorCats, ','));
            }
        } else {
            if (descriptorCats == null) {
                geeServiceSettings =
                        serviceSettingsRepository.findByGroupIdAndNames(groupId,
                                StringUtils.split(descriptorNames, ','));
            } else {
                geeServiceSettings =
                        serviceSettingsRepository.findByGroupIdAndNamesAndCats(groupId,
                                StringUtils.split(descriptorNames, ','),
                                StringUtils.split(descriptorCats,',' ));
            }
        }
        List<DtoServiceSettings> result =
                DtoAssemblyHelper.createDtoServiceSettings(geeServiceSettings);

        // Provider settings are appended only when the group's parent id equals the group's
        // resource space. The provider receives the raw, unsplit filter strings.
        if(byExternal) {
            if (geeGroup.getParent() != null && geeGroup.getParent().getId().equals(geeGroup.getResourceSpace())) {
                result.addAll(serviceSettingsProvider.listServiceSettings(descriptorNames, descriptorCats));
            }
        }
        return result;
    }

    /**
     * Upserts by externalId. A new record takes externalId as both name and alias. Every call then
     * overwrites the XML, marks the record non-modifiable and puts it in the
     * DEF_SPACE_SETTING_GROUP_ID group, which is null if that group does not exist. The descriptor
     * is found by (sourceType, moduleName) or created, and its fields are rewritten each time.
     */
    public void syncExternal(String externalId, String sourceType, String  moduleName, String  descriptorType, String  settingXml) {
        GeeServiceSettings geeServiceSettings = serviceSettingsRepository.findByExternalId(externalId);
        if(geeServiceSettings == null){
            geeServiceSettings = new GeeServiceSettings();
            geeServiceSettings.setName(externalId);
            geeServiceSettings.setAlias(externalId);
            geeServiceSettings.setExternalId(externalId);
        }

        geeServiceSettings.setSettingXml(settingXml);
        geeServiceSettings.setModifiable(false);
        geeServiceSettings.setGroup(groupRepository.findById(SengeeResourceConstants.DEF_SPACE_SETTING_GROUP_ID).orElse(null));

        GeeResourceDescriptor geeResourceDescriptor =
                geeResourceDescriptorRepository.findByNameAndModule(sourceType,
                        moduleName);
        if (geeResourceDescriptor == null){
            geeResourceDescriptor = new GeeResourceDescriptor();
        }
        geeResourceDescriptor.setName(sourceType);
        geeResourceDescriptor.setAlias(sourceType);
        geeResourceDescriptor.setResourceType("/ResDescType");
        geeResourceDescriptor.setModule(moduleName);
        geeResourceDescriptor.setTags(descriptorType);
        // The descriptor type is the data source's category (DB, FS, ...), which list filters on.
        geeResourceDescriptor.setDescriptorCategory(descriptorType);
        // The descriptor is saved before the settings record references it.
        geeResourceDescriptorRepository.saveAndFlush(geeResourceDescriptor);

        geeServiceSettings.setResourceDescriptor(geeResourceDescriptor);
        serviceSettingsRepository.saveAndFlush(geeServiceSettings);
        // Parsing happens after both saves. Malformed XML throws SengeeRuntimeException and rolls
        // back both saves. Blank XML makes addSettings do nothing, so any earlier cache entry for
        // this externalId remains.
        addSettings(externalId, toGroupParameter(settingXml));
    }

    /**
     * The cache key matches the externalId used by syncExternal and init.
     */
    public void deleteExternal(String name) {
        serviceSettingsRepository.deleteByExternalId(name);
        removeParameter(name);
    }

    @Override
    public DtoServiceSettings get(String id) {
        GeeServiceSettings geeServiceSettings =
                serviceSettingsRepository.findById(id).orElse(null);
        if (geeServiceSettings == null)
            return null;

        return DtoAssemblyHelper.createDtoServiceSettings(geeServiceSettings);
    }

    /**
     * Returns null for an unknown id and throws for an external record. The cache is cleared by id
     * because internal records are cached under their id.
     */
    public DtoServiceSettings delete(String id) {
        GeeServiceSettings geeServiceSettings =
                serviceSettingsRepository.findById(id).orElse(null);
        if (geeServiceSettings == null)
            return null;

        if(geeServiceSettings.getExternalId() != null){
            throw new SengeeRuntimeException("Cant not delete external settings...");
        }

        serviceSettingsRepository.deleteById(id);
        removeParameter(id);

        return DtoAssemblyHelper.createDtoServiceSettings(geeServiceSettings);
    }

    @Override
    public DtoServiceSettings create(DtoServiceSettings dtoServiceSettings) {
        GeeGroup geeGroup =
                serviceManagerHelper.getAndCheckGroup(dtoServiceSettings.getGroupId());
        if (!"/SettingsGrp"
                .equals(geeGroup.getResourceType())) {
            throw new SengeeRuntimeException("error group");
        }

        // A null id is passed because there is no existing record to exclude; update passes the
        // record's own id.
        validateAliasRepeated(null, dtoServiceSettings.getAlias(),
                geeGroup.getId());

        GeeServiceSettings geeServiceSettings =
                DtoUtils.copyObject(GeeServiceSettings.class, dtoServiceSettings);
        geeServiceSettings.setName(dtoServiceSettings.getAlias());
        geeServiceSettings.setExternalId(null);

        // 校验descriptor
        GeeResourceDescriptor geeResourceDescriptor =
                serviceManagerHelper.getAndCheckResourceDescriptor(dtoServiceSettings.getResourceDescriptorId());
        geeServiceSettings.setResourceDescriptor(geeResourceDescriptor);

        geeServiceSettings.setGroup(geeGroup);
        serviceSettingsRepository.saveAndFlush(geeServiceSettings);

        // getId is read after saveAndFlush, so an id assigned on save is available. Blank XML
        // leaves the record out of the cache.
        addSettings(geeServiceSettings.getId(), toGroupParameter(geeServiceSettings.getSettingXml()));
        return DtoAssemblyHelper.createDtoServiceSettings(geeServiceSettings);
    }

    private void validateAliasRepeated(String id, String alias, String groupId) {
        GeeServiceSettings geeServiceSettings =
                serviceSettingsRepository.findByGroupAndAlias(groupId, alias);
        ResourceValidateHelper.validateUnique(id, geeServiceSettings,
                "00000902.msg", alias);
    }

    @Override
    public DtoServiceSettings update(DtoServiceSettings dtoServiceSettings) {
        GeeServiceSettings geeServiceSettings =
                serviceSettingsRepository.findById(dtoServiceSettings.getId()).orElse(null);
        if(geeServiceSettings == null){
            throw new SengeeRuntimeException("serviceSettings not found");
        }
        if(geeServiceSettings.getExternalId() != null){
            throw new SengeeRuntimeException("无法修改外部serviceSettings");
        }

        validateAliasRepeated(dtoServiceSettings.getId(),
                dtoServiceSettings.getAlias(), geeServiceSettings.getGroup().getId());

        geeServiceSettings.setAlias(dtoServiceSettings.getAlias());
        geeServiceSettings.setName(dtoServiceSettings.getAlias());
        GeeLifeFiller.onUpdated(geeServiceSettings, dtoServiceSettings.getPrincipal());
        geeServiceSettings.setSettingXml(dtoServiceSettings.getSettingXml());

        // Blank XML makes addSettings ignore the call, so the previous cached value for this id
        // stays.
        addSettings(geeServiceSettings.getId(), toGroupParameter(geeServiceSettings.getSettingXml()));
        return DtoAssemblyHelper.createDtoServiceSettings(geeServiceSettings);
    }

    public List<DtoDataObject> listDataObject(String principal, String parentUri){
        return serviceSettingsProvider.listDataObject(principal, parentUri);
    }

    /**
     * A null groupParameter is ignored rather than stored. A non-null one replaces any entry with
     * the same id.
     */
    public void addSettings(String settingsId, GroupParameter groupParameter){
        if(groupParameter != null){
            synchronized (parameterMap){
                parameterMap.put(settingsId, groupParameter);
            }
        }
    }

    protected void removeParameter(String settingsId){
        synchronized (parameterMap){
            parameterMap.remove(settingsId);
        }
    }

    /**
     * Null, empty and whitespace-only strings give null, which callers treat as "do not cache".
     * XmlAccessException is rethrown unchecked so that the transaction rolls back.
     */
    protected GroupParameter toGroupParameter(String parameter){
        if(StringUtils.isBlank(parameter)){
            return null;
        }

        try {
            return ParameterUtils.fromXmlString2Group(parameter);
        }catch (XmlAccessException e){
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        // 校验该group下是否存在serviceSettings
        GroupResourceValidator.validateEmpty(serviceSettingsRepository, groupId);
    }
}
