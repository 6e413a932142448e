/*
 * Contract for resources placed in a group, with a group URI and resource space.
 */
package org.gardavan.sengee.domain;

import org.gardavan.domain.core.ResourceAware;
import org.gardavan.domain.core.ResourceSpaceBased;

public interface GroupedResourceAware extends ResourceAware, GroupedUriAware,
		ResourceSpaceBased {
	GeeGroup getGroup();

	void setGroup(GeeGroup geeGroup);
}
