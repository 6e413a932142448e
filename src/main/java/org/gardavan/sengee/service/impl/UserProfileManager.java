/*
 * Stores user profile entries keyed by namespace and key, keeping one entry per pair on create or
 * update, and reads or deletes them, copying entities to DTOs on the way out.
 */
package org.gardavan.sengee.service.impl;

import org.gardavan.sengee.domain.prf.GeeUserProfile;
import org.gardavan.sengee.dto.DtoUserProfile;
import org.gardavan.sengee.repository.GeeUserProfileRepository;
import org.gardavan.sengee.service.UserProfileService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Rolls back on any Throwable, checked exceptions included, not only on runtime exceptions.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class UserProfileManager implements UserProfileService {
    @Autowired
    protected GeeUserProfileRepository geeUserProfileRepository;

    @Override
    public DtoUserProfile createOrUpdate(DtoUserProfile dtoUserProfile) {
        // Upsert: an existing entry for the namespace and key is reused, so namespace and key are
        // set only on a new entity, while scope and value are always overwritten.
        GeeUserProfile geeUserProfile = geeUserProfileRepository.findProfile(dtoUserProfile.getNamespace()
                , dtoUserProfile.getKey());
        if (geeUserProfile == null) {
            geeUserProfile = new GeeUserProfile();
            geeUserProfile.setNamespace(dtoUserProfile.getNamespace());
            geeUserProfile.setKey(dtoUserProfile.getKey());
        }
        geeUserProfile.setProfileScope(dtoUserProfile.getProfileScope());
        geeUserProfile.setValue(dtoUserProfile.getValue());
        // saveAndFlush pushes the write to the database before the saved entity is copied into the
        // returned DTO.
        geeUserProfile = geeUserProfileRepository.saveAndFlush(geeUserProfile);
        return DtoUtils.copyObject(DtoUserProfile.class, geeUserProfile);
    }

    @Override
    public DtoUserProfile get(String namespace, String key) {
        GeeUserProfile geeUserProfile = geeUserProfileRepository.findProfile(namespace
                , key);
        return DtoUtils.copyObject(DtoUserProfile.class, geeUserProfile);
    }

    @Override
    public void delete(String id) {
        // Deletes by entity id, not by namespace and key.
        geeUserProfileRepository.deleteById(id);
    }
}
