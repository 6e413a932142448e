/*
 * Manages one group-scoped profile entry keyed DEFAULT_JOB_GROUP_ID, namespaced by the current
 * user group from WebRequestContext. POST /group overwrites it with any given id, and GET /group
 * reads it. POST /group/validate either creates the entry from the caller's /JobGrp permissions or
 * checks that the stored value names one of them. The sengeeAuthxService used for permissions is
 * inherited from BaseController.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.sengee.domain.ProfileScope;
import org.gardavan.sengee.dto.DtoUserProfile;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.UserProfileService;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "profile", tags = "用户profile配置", consumes = "application/json", produces = "application/json")
@RestController
@RequestMapping("prf")
public class UserProfileController extends BaseController {

    @Autowired
    private UserProfileService userProfileService;

    @ApiOperation(value = "设置用户组默认作业分组", notes = "从权限获取到的根组获取", response = DtoUserProfile.class)
    @RequestMapping(value = "/group", method = RequestMethod.POST)
    public ResponseEntity<DtoUserProfile> createOrUpdate(@RequestParam String groupId) {
        // The given groupId is stored as is, without the permission check that validateDebugGroup
        // performs.
        DtoUserProfile dtoUserProfile = new DtoUserProfile();
        dtoUserProfile.setProfileScope(ProfileScope.GROUP);
        dtoUserProfile.setKey("DEFAULT_JOB_GROUP_ID");
        dtoUserProfile.setValue(groupId);
        dtoUserProfile.setNamespace(WebRequestContext.getUserGroup());
        return of(userProfileService.createOrUpdate(dtoUserProfile));
    }

    @ApiOperation(value = "获取用户组默认作业分组", notes = "获取用户组默认作业分组", response = DtoUserProfile.class)
    @RequestMapping(value = "/group", method = RequestMethod.GET)
    public ResponseEntity<DtoUserProfile> getProfile() {
        // Whatever the service returns for a missing entry is passed on; validateDebugGroup treats
        // null as missing.
        return of(userProfileService.get(WebRequestContext.getUserGroup(), "DEFAULT_JOB_GROUP_ID"));
    }

    @ApiOperation(value = "校验用户组默认作业分组", notes = "为空则创建，否则校验是否正确", response = DtoUserProfile.class)
    @RequestMapping(value = "/group/validate", method = RequestMethod.POST)
    public ResponseEntity<DtoUserProfile> validateDebugGroup() {
        // Permissions are fetched before branching because both the create path and the check path
        // need them.
        List<ResourcePermission> permissions = sengeeAuthxService.permission(WebRequestContext.getToken(),
                WebRequestContext.getSpaceId(), "sengee", "/JobGrp");
        DtoUserProfile result = userProfileService.get(WebRequestContext.getUserGroup(),
                "DEFAULT_JOB_GROUP_ID");
        if(result == null){
            // the permission with the shortest uri is taken as the root group
            ResourcePermission root = null;
            for(ResourcePermission resourcePermission : permissions){
                // The strict comparison keeps the earlier permission on equal lengths; given
                // /JobGrp/a and /JobGrp, /JobGrp wins with 7 characters against 9.
                if(!(root == null || resourcePermission.getUri().length() < root.getUri().length())){
                    continue;
                }
                root = resourcePermission;
            }
            // Reached only when the permission list is empty.
            if(root == null){
                throw new SengeeRuntimeException("cant not confirm job root group");
            }
            DtoUserProfile dtoUserProfile = new DtoUserProfile();
            dtoUserProfile.setNamespace(WebRequestContext.getUserGroup());
            dtoUserProfile.setProfileScope(ProfileScope.GROUP);
            dtoUserProfile.setKey("DEFAULT_JOB_GROUP_ID");
            // The permission id is stored, not its URI, so the check path below compares against
            // ids.
            dtoUserProfile.setValue(root.getId());
            dtoUserProfile = userProfileService.createOrUpdate(dtoUserProfile);
            return of(dtoUserProfile);
        } else {
            for(ResourcePermission resourcePermission : permissions){
                // The first permission whose id equals the stored value returns the stored profile
                // unchanged.
                if(!result.getValue().equals(resourcePermission.getId())){
                    continue;
                }
                return of(result);
            }
            // Also thrown when the permission list is empty; in that case the stored value is
            // never changed.
            throw new SengeeRuntimeException("The assign debug job group does not match any group in permissions");
        }
    }
}
