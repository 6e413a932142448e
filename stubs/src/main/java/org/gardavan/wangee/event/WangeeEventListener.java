/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): told of job and task events. */
package org.gardavan.wangee.event;

public interface WangeeEventListener {

    void onEvent(GeeJobEvent geeJobEvent);

    void onEvent(GeeTaskEvent geeTaskEvent);
}
