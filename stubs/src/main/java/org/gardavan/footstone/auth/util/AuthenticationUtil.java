/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): reads the caller's token and user
   from the request. The auth server is not rebuilt, so the token is decoded, not verified. */
package org.gardavan.footstone.auth.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class AuthenticationUtil {
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String BEARER_PREFIX = "Bearer ";
    public static final String TOKEN_NAME = "access_token";

    /**
     * The token of "Authorization: Bearer x", else of an "access_token" header or request
     * parameter; null when there is none.
     */
    public static String getToken(HttpServletRequest request) {
        String authorization = request.getHeader(AUTHORIZATION_HEADER);
        if (authorization != null && authorization.regionMatches(true, 0, BEARER_PREFIX, 0, BEARER_PREFIX.length())) {
            return authorization.substring(BEARER_PREFIX.length()).trim();
        }
        String token = request.getHeader(TOKEN_NAME);
        if (token == null) {
            token = request.getParameter(TOKEN_NAME);
        }
        return token;
    }

    /**
     * The user named in the payload of a JWT ("user_name", else "sub"); null when the token is
     * not a JWT or names no user.
     */
    public static String getUserNameByToken(String token) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length < 2) {
                return null;
            }
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
            JsonElement user = claims.get("user_name");
            if (user == null || user.isJsonNull()) {
                user = claims.get("sub");
            }
            return user == null || user.isJsonNull() ? null : user.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
