/*
 * Exposes the hyper-parameter metadata list of a descriptor.
 */
package org.gardavan.sengee.opd;

import java.util.List;

public interface HyperParamDescriptor {

    List<HyperParamMetadata> getHyperParamMetadatas();
}
