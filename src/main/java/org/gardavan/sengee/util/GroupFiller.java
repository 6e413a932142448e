/*
 * Copies a parent group's reference, URI and resource space onto a grouped resource, and derives
 * the resource's own URI from the group URI.
 */
package org.gardavan.sengee.util;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.GroupedResourceAware;
import org.gardavan.util.net.ResourceUriUtils;

public class GroupFiller {

    public static void fill(GeeGroup parentGroup, GroupedResourceAware geeResource) {
        geeResource.setGroup(parentGroup);
        geeResource.setGroupUri(parentGroup.getUri());
        // A blank id leaves the resource addressed by the group URI itself; otherwise the id is
        // combined with the group URI.
        if (StringUtils.isNotBlank(geeResource.getId())) {
            geeResource.setUri(ResourceUriUtils
                    .make(parentGroup.getUri(), geeResource.getId()));
        }
        else {
            geeResource.setUri(parentGroup.getUri());
        }
        geeResource.setResourceSpace(parentGroup.getResourceSpace());
    }
}
