/*
 * Points the inherited descriptor hook at the classpath XML resource that describes the Oyez
 * computation cluster.
 */
package org.gardavan.sengee.cmpclu.oyez;

import org.gardavan.sengee.cmpclu.AbstractComputionClusterDescriptor;

public class OyezClusterDescriptor extends AbstractComputionClusterDescriptor {

    @Override
    protected String getDescriptorFile() {
        return "classpath:/cmpclu/oyezComputionCluster.xml";
    }
}
