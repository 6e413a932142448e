/*
 * Decides whether an allocatable source suits a task by comparing the task's tags with the
 * source's tags. The workNodesPattern tag is compiled once into a regex that must fully match the
 * source's workNode tag. Every other tag must exist on the source and agree with the task's
 * values. One mismatch rejects the source, and an empty tag map accepts every source.
 */
package org.gardavan.sengee.selector;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gardavan.wangee.gs.AllocatableGeeSource;
import org.gardavan.wangee.job.GeeTask;

public class SourceTagsSelector extends AbstractLivingSourceSelector {

    protected Pattern workNodePattern;

    protected Map<String, String[]> taskTags;

    public SourceTagsSelector(Map<String, String[]> taskTags, long idleInterval) {
        super(idleInterval);
        // Only the first element of the workNodesPattern array is compiled; without that key, or
        // with an empty array, no pattern is set and the work node goes unchecked.
        String[] pattern = taskTags.get("workNodesPattern");
        if (pattern != null && pattern.length > 0) {
            workNodePattern = Pattern.compile(pattern[0]);
        }

        this.taskTags = taskTags;
    }

    @Override
    protected boolean innerSelect(GeeTask geeTask, AllocatableGeeSource allocatableGeeSource) {
        for (Map.Entry<String, String[]> entry : taskTags.entrySet()) {
            if (entry.getKey().equals("workNodesPattern")) {
                String v = (String) allocatableGeeSource.getTags().get("workNode");
                if (workNodePattern != null) {
                    if (!valueMatch(v)) {
                        return false;
                    }
                }
            } else {
                Serializable v = (Serializable) allocatableGeeSource.getTags().get(entry.getKey());
                if (v == null) {
                    return false;
                }
                // Source tags may be arrays or single values, so the kind of comparison is picked
                // from the runtime type of the source value.
                if (v.getClass().isArray()) {
                    if (!arrayComparison(entry.getValue(), v)) {
                        return false;
                    }
                } else {
                    if (!valueComparison(entry.getValue(), v)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    protected boolean valueMatch(Serializable v) {
        // matches() needs the whole string to match, so a pattern "node1" accepts "node1" but not
        // "node10".
        Matcher matcher = workNodePattern.matcher((String) v);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    protected boolean arrayMatch(Serializable v) {
        for (int i = 0; i < Array.getLength(v); i++) {
            Matcher matcher = workNodePattern.matcher((String) Array.get(v, i));
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    protected boolean valueComparison(String[] tags, Serializable v) {
        // A single source value can only satisfy a task tag with exactly one value: task ["a"]
        // against "a" is true, but task ["a","b"] against "a" is false.
        if (tags.length != 1) {
            return false;
        }
        return Objects.equals(tags[0], v);
    }

    protected boolean arrayComparison(String[] tags, Serializable v) {
        // Every task value must occur somewhere in the source array: task ["a","b"] against source
        // ["a","b","c"] passes, but against ["a"] fails on "b".
        for (int i = 0; i < tags.length; i++) {
            if (!arrayComparison(tags[i], v)) {
                return false;
            }
        }
        return true;
    }

    protected boolean arrayComparison(String tag, Serializable v) {
        for (int i = 0; i < Array.getLength(v); i++) {
            if (Objects.equals(tag, Array.get(v, i))) {
                return true;
            }
        }
        return false;
    }
}
