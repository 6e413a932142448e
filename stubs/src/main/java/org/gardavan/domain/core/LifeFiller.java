/* Stand-in for the org.gardavan.domain library (absent, not served by any registry): fills the life fields from the
   user of the current request. */
package org.gardavan.domain.core;

import java.util.Date;

import org.gardavan.util.thread.ThreadLocalContext;

public class LifeFiller {
    /** Key under which the web layer keeps the current user name. */
    public static final String KEY_USER = "req_key_user";

    public static final String SYSTEM_PRINCIPAL = "system";

    /**
     * Sets creator and created time when the object was never created, and always the last
     * modifier and time. The principal is the request's user, else "system".
     */
    public static void fill(LifeAware life) {
        Object user = ThreadLocalContext.getProperty(KEY_USER);
        String principal = user != null ? user.toString() : SYSTEM_PRINCIPAL;
        Date now = new Date();
        if (life.getCreatedTime() == null) {
            life.setCreator(principal);
            life.setCreatedTime(now);
        }
        life.setLastModifier(principal);
        life.setLastModifiedTime(now);
    }
}
