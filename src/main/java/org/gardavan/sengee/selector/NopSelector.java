/*
 * Accepts every source for every task, while the base class still refreshes its idle timestamp so
 * it can expire like other selectors.
 */
package org.gardavan.sengee.selector;

import org.gardavan.wangee.gs.AllocatableGeeSource;
import org.gardavan.wangee.job.GeeTask;

public class NopSelector extends AbstractLivingSourceSelector {

    public NopSelector(long idleInterval) {
        super(idleInterval);
    }

    @Override
    protected boolean innerSelect(GeeTask geeTask, AllocatableGeeSource allocatableGeeSource) {
        return true;
    }
}
