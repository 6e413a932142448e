/*
 * Answers jar stamp lookups from an in-memory map that callers fill and clear through put and
 * remove, with no outside source.
 */
package org.gardavan.sengee.jg;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JarDependencyServiceMockup implements JarDependencyService
{
    protected Map<String, String> jarStamps = new HashMap<>();

    @Override
    public String getJarStamp(String jar)
    {
        return jarStamps.get(jar);
    }

    @Override
    public List<String> getJarStamps(List<String> jars)
    {
        List<String> jarStamps = new LinkedList<>();
        // Keeps the input order and gives one entry per jar, with null for any jar that has no
        // stamp; duplicates repeat their stamp.
        for (String jar : jars)
        {
            jarStamps.add(getJarStamp(jar));
        }
        return jarStamps;
    }

    /**
     * Returns the stamp the jar held before, or null.
     */
    public String put(String jar, String stamp)
    {
        return jarStamps.put(jar, stamp);
    }

    public String remove(String jar)
    {
        return jarStamps.remove(jar);
    }
}
