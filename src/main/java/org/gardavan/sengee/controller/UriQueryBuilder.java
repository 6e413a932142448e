/*
 * Fills a DtoRequestObjectUri with the current space id and URI filters taken from the caller's
 * permissions for one group type in the sengee system. Inheritable permissions turn into prefix
 * filters, both with and without a trailing %, while the rest become exact-match filters.
 */
package org.gardavan.sengee.controller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.service.SengeeAuthxService;
import org.gardavan.sengee.web.WebRequestContext;

public class UriQueryBuilder {
    /**
     * The DTO is modified in place; its three URI collections must already be non-null and
     * mutable.
     */
    public static void build(String groupType, SengeeAuthxService sengeeAuthxService, DtoRequestObjectUri dtoRequestObjectUri){
        dtoRequestObjectUri.setSpaceId(WebRequestContext.getSpaceId());
        List<ResourcePermission> permission = sengeeAuthxService.permission(WebRequestContext.getToken(), WebRequestContext.getSpaceId(), "sengee", groupType);
        // Sets drop duplicate URIs from the permission list before they reach the DTO.
        Set<String> likeUriSet = new HashSet<>();
        Set<String> startUriSet = new HashSet<>();
        Set<String> equalsUriSet = new HashSet<>();
        for(ResourcePermission resourcePermission : permission){
            if(resourcePermission.isInheritable()){
                // A permission on /JobGrp/a yields the LIKE pattern /JobGrp/a%, which covers that
                // URI and everything beneath it.
                likeUriSet.add(resourcePermission.getUri() + "%");
                startUriSet.add(resourcePermission.getUri());
            } else {
                equalsUriSet.add(resourcePermission.getUri());
            }
        }
        // addAll appends to whatever the DTO already holds instead of replacing it.
        dtoRequestObjectUri.getLikeUris().addAll(likeUriSet);
        dtoRequestObjectUri.getStartUris().addAll(startUriSet);
        dtoRequestObjectUri.getEqualsUris().addAll(equalsUriSet);
    }
}
