/*
 * Declares user profile save-or-update, lookup by user id and profile name, and delete by user id.
 */
package org.gardavan.sengee.service;

import org.gardavan.sengee.dto.DtoUserProfile;

public interface UserProfileService {

  DtoUserProfile createOrUpdate(DtoUserProfile dtoUserProfile);

  DtoUserProfile get(String userId, String profileName);

  void delete(String userId);
}
