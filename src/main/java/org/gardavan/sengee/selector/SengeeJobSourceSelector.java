/*
 * Chooses allocatable sources for tasks by keeping one living selector per job id, built from the
 * tags of the first task seen for that job. Map lookups and inserts happen under the map's lock,
 * but the per-job select runs outside it. After each select, once the sweep deadline has passed,
 * idle selectors are removed; a later task of that job then gets a freshly built selector.
 */
package org.gardavan.sengee.selector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.gardavan.wangee.gs.AllocatableGeeSource;
import org.gardavan.wangee.gs.GeeSourceSelector;
import org.gardavan.wangee.job.GeeTask;

public class SengeeJobSourceSelector implements GeeSourceSelector {

    /**
     * One hour in milliseconds (1000 * 60 * 60 = 3,600,000); a job selector unused this long
     * becomes removable.
     */
    public final static long IDLE_INTERVAL = 1000 * 60 * 60;

    /**
     * 24 hours in milliseconds (86,400,000), the minimum gap between sweeps of expired selectors.
     */
    public final static long CLEAR_CACHE_INTERVAL = 1000 * 60 * 60 * 24;

    protected Map<String, LivingSourceSelector> sourceSelectors;

    protected long clearCacheTime;

    public SengeeJobSourceSelector() {
        sourceSelectors = new HashMap<>();
        clearCacheTime = System.currentTimeMillis() + CLEAR_CACHE_INTERVAL;
    }

    @Override
    public boolean select(GeeTask geeTask, AllocatableGeeSource allocatableGeeSource) {
        LivingSourceSelector sourceSelector;
        synchronized (sourceSelectors) {
            sourceSelector = sourceSelectors.get(geeTask.getJobId());
            if (sourceSelector == null) {
                // Later tasks with the same job id reuse this selector, so their tags are never
                // consulted.
                sourceSelector = buildSourceSelector(geeTask.getTags());
                sourceSelectors.put(geeTask.getJobId(), sourceSelector);
            }
        }

        boolean bRet = sourceSelector.select(geeTask, allocatableGeeSource);
        if (System.currentTimeMillis() > clearCacheTime) {
            clearCache();
        }

        return bRet;
    }

    protected LivingSourceSelector buildSourceSelector(Map<String, String[]> taskTags) {
        // The default pattern is written into the map passed in, so the task's own tag map gains
        // this entry.
        if (taskTags.size() == 0) {
            // no tags: accept any work node
            taskTags.put("workNodesPattern", new String[]{".*"});
        }
        return new SourceTagsSelector(taskTags, IDLE_INTERVAL);
    }

    protected void clearCache() {
        synchronized (sourceSelectors) {
            // Rechecked under the lock so that threads which all saw the deadline pass sweep only
            // once per interval.
            if (System.currentTimeMillis() > clearCacheTime) {
                Iterator<Map.Entry<String, LivingSourceSelector>> it = sourceSelectors.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, LivingSourceSelector> entry = it.next();
                    if (entry.getValue().isExpired()) {
                        it.remove();
                    }
                }
                clearCacheTime = System.currentTimeMillis() + CLEAR_CACHE_INTERVAL;
            }
        }
    }
}
