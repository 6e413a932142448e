/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): what a broker is built from
   (type "lfs"/"hdfs", name, base directory, properties). */
package org.gardavan.brackets.ufl.conf;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.Parameterization;

public class UflBrokerConfiguration {
    private String brokerType;

    private String brokerName;

    private String baseDir;

    private List<Parameterization> props = new LinkedList<Parameterization>();

    public String getBrokerType() {
        return brokerType;
    }

    public void setBrokerType(String brokerType) {
        this.brokerType = brokerType;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public List<Parameterization> getProps() {
        return props;
    }

    public void setProps(List<Parameterization> props) {
        this.props = props;
    }
}
