/*
 * Supplies the classpath location of the Flink cluster description, which the base class loads
 * during construction.
 */
package org.gardavan.sengee.cmpclu.flink;

import org.gardavan.sengee.cmpclu.AbstractComputionClusterDescriptor;

public class FlinkClusterDescriptor extends AbstractComputionClusterDescriptor {

    @Override
    protected String getDescriptorFile() {
        return "classpath:/cmpclu/flinkComputionCluster.xml";
    }
}
