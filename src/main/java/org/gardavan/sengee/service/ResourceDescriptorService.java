/*
 * Reads resource descriptors, either all of them or filtered by a cluster type string, and returns
 * compox and portrait strings for one descriptor id.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.sengee.dto.DtoResourceDescriptor;

public interface ResourceDescriptorService {

    DtoResourceDescriptor get(String id);

    List<DtoResourceDescriptor> list();

    List<DtoResourceDescriptor> list(String clusterType);

    String getCompox(String id);

    String getPortrait(String id);

}
