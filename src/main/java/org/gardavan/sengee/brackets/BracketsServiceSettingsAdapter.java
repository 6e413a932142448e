/*
 * Mirrors the data sources held by the remote bracket service into this application's service
 * settings. loadAllServiceSettings fetches the data sources and creates or updates one settings
 * row and one resource descriptor for each, keyed by the data source's name and source type. The
 * list and parameter methods read the remote service directly and return DTOs or a parameter group
 * without touching the repositories. All four collaborators are injected by Spring into fields, so
 * the class works only once the container has filled them.
 */
package org.gardavan.sengee.brackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.brackets.ds.DataSourceCategory;
import org.gardavan.brackets.dto.DataObjectDto;
import org.gardavan.brackets.dto.DataSourceDto;
import org.gardavan.brackets.remote.BracketRemoteService;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.domain.core.GeeResourceDescriptor;
import org.gardavan.sengee.domain.core.GeeServiceSettings;
import org.gardavan.sengee.dto.DtoDataObject;
import org.gardavan.sengee.dto.DtoServiceSettings;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.repository.GeeResourceDescriptorRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.ServiceSettingsRepository;
import org.gardavan.sengee.settings.ServiceSettingsProvider;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;

public class BracketsServiceSettingsAdapter implements ServiceSettingsProvider {
    /**
     * Written onto each descriptor and listing and also used to look descriptors up, so changing
     * it makes existing descriptors unfindable and new ones get created beside them.
     */
    private static final String MODULE_NAME = "brackets";

    @Autowired
    protected ServiceSettingsRepository serviceSettingsRepository;

    @Autowired
    protected BracketRemoteService bracketRemoteService;

    @Autowired
    protected GeeResourceDescriptorRepository geeResourceDescriptorRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Override
    public void loadAllServiceSettings() {
        // Called with a null name filter and an empty category list, the same shapes
        // listServiceSettings passes when neither filter is given.
        List<DataSourceDto> dataSourceDtos = bracketRemoteService.xmlConfigurations(null, new LinkedList<>());
        for (DataSourceDto dataSourceDto : dataSourceDtos) {
            // Creates or updates by name: a row already stored under this external id is updated
            // in place, so running the load again refreshes rows rather than duplicating them.
            GeeServiceSettings serviceSettings = serviceSettingsRepository.findByExternalId(dataSourceDto.getName());
            if (serviceSettings == null) {
                serviceSettings = new GeeServiceSettings();
            }
            serviceSettings.setExternalId(dataSourceDto.getName());
            serviceSettings.setName(dataSourceDto.getName());
            serviceSettings.setAlias(dataSourceDto.getName());
            serviceSettings.setI18nId(dataSourceDto.getName());
            String sourceType = dataSourceDto.getSourceType();
            // Data sources sharing a source type reuse one descriptor row, and each one overwrites
            // its tags in turn, so the last data source of that type decides the tags.
            GeeResourceDescriptor geeResourceDescriptor = geeResourceDescriptorRepository
                    .findByNameAndModule(sourceType, MODULE_NAME);
            if (geeResourceDescriptor == null) {
                geeResourceDescriptor = new GeeResourceDescriptor();
            }
            geeResourceDescriptor.setName(sourceType);
            geeResourceDescriptor.setAlias(sourceType);
            geeResourceDescriptor.setResourceType("/ResDescType");
            geeResourceDescriptor.setModule(MODULE_NAME);
            geeResourceDescriptor.setTags(dataSourceDto.getDescriptorType());
            // Saved and flushed before the settings row refers to it, so the settings row is
            // stored pointing at a persisted descriptor.
            geeResourceDescriptorRepository.saveAndFlush(geeResourceDescriptor);
            serviceSettings.setResourceDescriptor(geeResourceDescriptor);
            // If the default group is absent, the settings row is saved with a null group instead
            // of failing.
            serviceSettings.setGroup(groupRepository.findById(SengeeResourceConstants.DEF_SPACE_SETTING_GROUP_ID).orElse(null));
            serviceSettingsRepository.saveAndFlush(serviceSettings);
        }
    }

    @Override
    public GroupParameter getSettingsParameter(String settingsId) {
        DataSourceDto dataSourceDto = bracketRemoteService.xmlConfiguration(settingsId);
        // An id the data-source server does not know is not this provider's: null lets the caller
        // try the next provider or its own fallback.
        if (dataSourceDto == null) {
            return null;
        }
        try {
            return ParameterUtils.fromXmlString2Group(dataSourceDto.getXmlConfiguration());
        } catch (XmlAccessException e) {
            // XML parse failures surface as an unchecked exception, so callers need no checked
            // handling.
            throw new SengeeRuntimeException(e);
        }
    }

    @Override
    public List<DtoServiceSettings> listServiceSettings(String descriptorNames, String descriptorCats) {
        List<DataSourceCategory> categories = new ArrayList<>();
        // A null filter leaves the list empty. Each comma-separated token must match an enum
        // constant name exactly, or valueOf throws IllegalArgumentException. StringUtils.split
        // drops empty tokens, so "X,,Y" yields two lookups.
        if (descriptorCats != null) {
            categories = Arrays.stream(StringUtils.split(descriptorCats, ',')).map(
                    value -> {
                        return DataSourceCategory.valueOf(value);
                    }
            ).collect(Collectors.toList());
        }
        List<DataSourceDto> dataSourceDtos = bracketRemoteService.xmlConfigurations(descriptorNames, categories);
        List<DtoServiceSettings> result = new LinkedList<>();
        for (DataSourceDto dataSourceDto : dataSourceDtos) {
            DtoServiceSettings dtoServiceSettings = new DtoServiceSettings();
            // The id is the data source name, the same key loadAllServiceSettings stores as the
            // external id, so it can be passed back to getSettingsParameter.
            dtoServiceSettings.setId(dataSourceDto.getName());
            dtoServiceSettings.setAlias(dataSourceDto.getName());
            dtoServiceSettings.setName(dataSourceDto.getName());
            dtoServiceSettings.setExternalId(dataSourceDto.getName());
            dtoServiceSettings.setI18nId(dataSourceDto.getName());
            dtoServiceSettings.setModule(MODULE_NAME);
            dtoServiceSettings.setResourceDescriptorType(dataSourceDto.getSourceType());
            result.add(dtoServiceSettings);
        }
        return result;
    }

    @Override
    public List<DtoDataObject> listDataObject(String id, String parentUri) {
        // Only each child's url and name are carried over; any other field of the remote object is
        // dropped.
        List<DataObjectDto> childrenDataObjects = bracketRemoteService.getChildrenDataObjects(id, parentUri);
        List<DtoDataObject> result = new LinkedList<>();
        for (DataObjectDto childrenDataObject : childrenDataObjects) {
            DtoDataObject dtoDataObject = new DtoDataObject();
            dtoDataObject.setUrl(childrenDataObject.getUrl());
            dtoDataObject.setName(childrenDataObject.getName());
            result.add(dtoDataObject);
        }
        return result;
    }
}
