/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): the credentials of an account
   (token pair, expiry, other properties such as user and password). */
package org.gardavan.footstone.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AuthSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessToken;

    private String refreshToken;

    private long expiresAt;

    private Map<String, Object> props = new HashMap<String, Object>();

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public void setProps(Map<String, Object> props) {
        this.props = props;
    }
}
