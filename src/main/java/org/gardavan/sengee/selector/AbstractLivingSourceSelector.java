/*
 * Tracks when a source selector was last used so idle selectors can be found and dropped. Each
 * select first stamps the current time and then hands the decision to the subclass's innerSelect,
 * so a selector stays live only while it keeps being consulted.
 */
package org.gardavan.sengee.selector;

import org.gardavan.wangee.gs.AllocatableGeeSource;
import org.gardavan.wangee.job.GeeTask;

public abstract class AbstractLivingSourceSelector implements LivingSourceSelector {

    protected long lastActivedTime;

    protected long idleInterval;

    public AbstractLivingSourceSelector(long idleInterval) {
        this.idleInterval = idleInterval;
        // Starting the clock here means a selector that is never used expires idleInterval ms
        // after it is created.
        this.lastActivedTime = System.currentTimeMillis();
    }

    @Override
    public boolean isExpired() {
        // The comparison is strictly greater: with an idleInterval of 3,600,000, a selector last
        // used exactly one hour ago is still live.
        return System.currentTimeMillis() - lastActivedTime > idleInterval;
    }

    @Override
    public boolean select(GeeTask geeTask, AllocatableGeeSource allocatableGeeSource) {
        lastActivedTime = System.currentTimeMillis();
        return innerSelect(geeTask, allocatableGeeSource);
    }

    protected abstract boolean innerSelect(GeeTask geeTask, AllocatableGeeSource allocatableGeeSource);
}
