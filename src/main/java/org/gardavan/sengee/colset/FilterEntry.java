/*
 * Pairs a selection condition, which must not be null, with an optional payload that selectors
 * copy onto each column the condition matches; the one-argument constructor leaves the payload
 * null until setPayload is called.
 */
package org.gardavan.sengee.colset;

import org.apache.commons.lang3.Validate;

public class FilterEntry {

    protected String condition;
    protected Object payload;

    public FilterEntry(String condition) {
        Validate.notNull(condition, "condition is null!");
        this.condition = condition;
    }

    public FilterEntry(String condition, Object payload) {
        Validate.notNull(condition, "condition is null!");
        this.condition = condition;
        this.payload = payload;
    }

    public String getCondition() {
        return condition;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
