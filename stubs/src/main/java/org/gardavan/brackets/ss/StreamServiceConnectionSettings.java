/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): how to reach a stream service
   (message broker) data source. */
package org.gardavan.brackets.ss;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StreamServiceConnectionSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private String serviceType;

    private String url;

    private String user;

    private String password;

    /** Every simple setting of the data source, by name. */
    private Map<String, String> props = new HashMap<String, String>();

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }
}
