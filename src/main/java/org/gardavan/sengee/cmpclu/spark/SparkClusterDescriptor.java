/*
 * Points the inherited descriptor hook at the classpath XML resource that describes the Spark
 * computation cluster.
 */
package org.gardavan.sengee.cmpclu.spark;

import org.gardavan.sengee.cmpclu.AbstractComputionClusterDescriptor;

public class SparkClusterDescriptor extends AbstractComputionClusterDescriptor {

    @Override
    protected String getDescriptorFile() {
        return "classpath:/cmpclu/sparkComputionCluster.xml";
    }
}
