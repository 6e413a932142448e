/*
 * Offers a resource type together with its list of resources.
 */
package org.gardavan.sengee.opd;

import java.util.List;

public interface ResourceOfferDescriptor {

    String getResourceType();

    List<Object> getResources();
}
