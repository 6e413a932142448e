/*
 * Declares two callbacks keyed by resource id and user id: one takes an Available value, the other
 * a success flag.
 */
package org.gardavan.sengee.interceptor;

import org.gardavan.base.interfaces.Available;

public interface Auditor {

    void apply(String resourceId, String userId, Available exception);

    void audit(String resourceId, String userId, boolean success);
}
