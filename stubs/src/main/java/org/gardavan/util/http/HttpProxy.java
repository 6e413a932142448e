/* Stand-in for the org.gardavan.util library (absent, not served by any registry): an HTTP proxy's address and
   credentials. */
package org.gardavan.util.http;

import java.io.Serializable;

public class HttpProxy implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;

    private Integer port;

    private String protocol;

    private String user;

    private String password;

    public HttpProxy(String address, Integer port, String protocol, String user, String password) {
        this.address = address;
        this.port = port;
        this.protocol = protocol;
        this.user = user;
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public Integer getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
