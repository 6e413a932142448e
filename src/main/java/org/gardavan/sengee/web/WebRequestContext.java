/*
 * Keeps per-request values (user name, resource space, token, language and user group) as
 * ThreadLocalContext properties under the KEY_* names, with static setters and getters that cast
 * back to String. Values must be set before they are read in the same context, and clean removes
 * all five keys together. getHttpSessionId does not use these properties; it reads the session
 * from Spring's RequestContextHolder.
 */
package org.gardavan.sengee.web;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.Validate;
import org.gardavan.util.thread.ThreadLocalContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WebRequestContext {
    static String KEY_USER = "req_key_user";
    static String KEY_SPACE = "req_key_space";
    static String KEY_TOKEN = "req_key_token";
    static String KEY_I18N = "req_key_i18n";
    static String KEY_USER_GROUP = "req_key_user_group";

    public final static String SPACE_HEADER = "Resource-Space";
    public final static String USER_GROUP_HEADER = "User-Group";
    public final static String USER_HEADER = "User-Name";
    public final static String I18N_HEADER = "I18N";
    public final static String USER_NAME = "userName";

    /**
     * Each getter casts the stored property to String, so a non-String value put under the same
     * key elsewhere fails here with ClassCastException.
     */
    public static String getToken() {
        return (String)ThreadLocalContext.getProperty(KEY_TOKEN);

    }

    public static void setToken(String token) {
        ThreadLocalContext.setProperty(KEY_TOKEN, token);
    }

    public static String getUserName() {
        return (String)ThreadLocalContext.getProperty(KEY_USER);
       
    }

    public static void setUserName(String userName) {
        ThreadLocalContext.setProperty(KEY_USER, userName);
    }

    public static String getSpaceId() {
        return (String)ThreadLocalContext.getProperty(KEY_SPACE);
    }

    public static void setSpaceId(String spaceId) {
        ThreadLocalContext.setProperty(KEY_SPACE, spaceId);
    }

    public static void setI18N(String i18n) {
        ThreadLocalContext.setProperty(KEY_I18N, i18n);
    }

    public static String getI18N() {
        return (String)ThreadLocalContext.getProperty(KEY_I18N);
    }

    public static void setUserGroup(String userGroup) {
        ThreadLocalContext.setProperty(KEY_USER_GROUP, userGroup);
    }

    public static String getUserGroup() {
        return (String)ThreadLocalContext.getProperty(KEY_USER_GROUP);
    }

    /**
     * Removes each of the five keys the setters write; call it when the request's work is done so
     * later reads don't see this request's values.
     */
    public static void clean() {
        ThreadLocalContext.removeProperty(KEY_USER);
        ThreadLocalContext.removeProperty(KEY_SPACE);
        ThreadLocalContext.removeProperty(KEY_TOKEN);
        ThreadLocalContext.removeProperty(KEY_I18N);
        ThreadLocalContext.removeProperty(KEY_USER_GROUP);
    }
    
    /**
     * Requires a servlet request bound to the current thread by Spring. getSession() creates a
     * session when none exists, and Validate.notBlank throws if the id is null or blank.
     */
    public static String getHttpSessionId() {
    	ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();         
    	HttpSession session = servletRequestAttributes.getRequest().getSession();
    	String sessionId = session.getId();
    	Validate.notBlank(sessionId);
    	return sessionId;
    }
}
