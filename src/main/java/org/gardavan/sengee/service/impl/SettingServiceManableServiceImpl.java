/*
 * Implements SettingsServiceManable on top of ServiceSettingsService for storage and
 * SettingsService for reads. A GroupParameter handed in is serialised to XML as a one-element list
 * of Parameterization and stored in the record with the caller's id: a new record is created when
 * none exists, otherwise only its XML is replaced. Reads return settingsService's view of the id.
 */
package org.gardavan.sengee.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.sengee.dto.DtoServiceSettings;
import org.gardavan.sengee.repository.GeeResourceDescriptorRepository;
import org.gardavan.sengee.service.ServiceSettingsService;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.service.SettingsServiceEntry;
import org.gardavan.sengee.service.SettingsServiceManable;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("settingServiceManable")
@Transactional(rollbackFor = Throwable.class)
public class SettingServiceManableServiceImpl
        implements SettingsServiceManable {
    @Autowired
    protected GeeResourceDescriptorRepository resourceDescriptorRepository;

    @Autowired
    protected ServiceSettingsService serviceSettingsService;

    /**
     * The @Primary ServiceSettingsManager: its cache, then the settings provider.
     */
    @Autowired
    protected SettingsService settingsService;

    @Override
    public String createSettingsService(SettingsServiceEntry settingsServiceEntry) {
        String settingServiceType = settingsServiceEntry.getResourceDescriptorType();
        GeeResourceDescriptor geeResourceDescriptor = resourceDescriptorRepository.findByNameAndModule(settingServiceType, "default");

        DtoServiceSettings dtoServiceSettings = serviceSettingsService.get(settingsServiceEntry.getId());
        // toXmlString takes a list, so the single GroupParameter is wrapped in one.
        List<Parameterization> parameterizations = new ArrayList<>();
        parameterizations.add(settingsServiceEntry.getGroupParameter());
        if (dtoServiceSettings == null) {
            dtoServiceSettings = new DtoServiceSettings();
            dtoServiceSettings.setResourceDescriptorId(geeResourceDescriptor.getId());
            dtoServiceSettings.setId(settingsServiceEntry.getId());
            dtoServiceSettings.setName(settingsServiceEntry.getName());
            dtoServiceSettings.setAlias(settingsServiceEntry.getName());
            try {
                dtoServiceSettings.setSettingXml(ParameterUtils.toXmlString(parameterizations));
            } catch (XmlAccessException e) {
                // XML failures are rethrown unchecked, which rolls back the transaction because
                // rollbackFor is Throwable.
                throw new RuntimeException(e);
            }
            dtoServiceSettings.setGroupId(SengeeResourceConstants.DEF_SPACE_SETTING_GROUP_ID);
            serviceSettingsService.create(dtoServiceSettings);
        } else {
            try {
                dtoServiceSettings.setSettingXml(ParameterUtils.toXmlString(parameterizations));
            } catch (XmlAccessException e) {
                throw new RuntimeException(e);
            }
            serviceSettingsService.update(dtoServiceSettings);
        }

        return settingsServiceEntry.getName();
    }

    /**
     * False for an unknown id; external settings are refused by ServiceSettingsService.
     */
    @Override
    public boolean deleteSettingsService(String settingsId) {
        return serviceSettingsService.delete(settingsId) != null;
    }

    @Override
    public GroupParameter getSettings(String settingsId) {
        // Returns null when neither settingsService's cache nor its fallback knows the id.
        return settingsService.getSettings(settingsId);
    }

    /**
     * Replaces the XML of a stored record, as createSettingsService does. An id with no record has
     * no descriptor to create one from, so its settings are only held in the settings cache.
     */
    @Override
    public void addSettings(String settingsId, GroupParameter groupParameter) {
        DtoServiceSettings dtoServiceSettings = serviceSettingsService.get(settingsId);
        if (dtoServiceSettings == null) {
            settingsService.addSettings(settingsId, groupParameter);
            return;
        }
        List<Parameterization> parameterizations = new ArrayList<>();
        parameterizations.add(groupParameter);
        try {
            dtoServiceSettings.setSettingXml(ParameterUtils.toXmlString(parameterizations));
        } catch (XmlAccessException e) {
            throw new RuntimeException(e);
        }
        serviceSettingsService.update(dtoServiceSettings);
    }
}
