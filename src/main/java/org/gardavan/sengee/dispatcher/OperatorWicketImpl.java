/*
 * Keeps an in-memory registry of operator implementations, loaded once from the two repositories
 * at startup and then kept current through the synchronizer callbacks and registImplementer. Four
 * maps index it: operator name to framework to class, class to operator name, class to main jar,
 * and class to tags. Every read and write of them locks on opClazzMap, so initialize() must run
 * before any other method. Lookups resolve an operator name plus framework to a class, then the
 * class to its jar, name or tag, while getDependencies goes to the repositories directly.
 */
package org.gardavan.sengee.dispatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.pluginx.JarBean;
import org.gardavan.pluginx.util.DependencyUtils;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.res.GeeOperatorImplementer;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.OperatorWicket;
import org.gardavan.sengee.repository.GeeOperatorImplementerRepository;
import org.gardavan.sengee.repository.GeeOperatorProfileRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 算子资料辅助
 */
@Component
public class OperatorWicketImpl
        implements OperatorWicket, OperatorImplementerSynchronizer
{
    /**
     * Operator name to a map of computation framework name to implementing class; this map is also
     * the lock object for all four maps.
     */
    protected Map<String, Map<String, String>> opClazzMap = null;

    /**
     * Reverse index from implementing class to operator name, used by getNameByClazz and
     * getClazzByClazz.
     */
    protected Map<String, String> opClazz2NameMap = null;

    /**
     * Implementing class to its main jar; a null jar is stored as a null value.
     */
    protected Map<String, String> opClazzMainJarMap = null;

    /**
     * Class name to tag map. Guarded, like the maps above, by the opClazzMap lock.
     */
    protected Map<String, Map<String, String>> opClazzTags = null;

    @Autowired
    protected GeeOperatorImplementerRepository operatorImplementerRepository;

    @Autowired
    protected GeeOperatorProfileRepository operatorProfileRepository;

    @PostConstruct
    public void initialize()
    {
        // Returns early once the maps exist, so a second call neither reloads nor replaces them.
        if (opClazzMap != null)
        {
            return;
        }

        opClazzMap = new HashMap<>();
        opClazz2NameMap = new HashMap<>();
        opClazzMainJarMap = new HashMap<>();
        opClazzTags = new HashMap<>();

        String operatorClazz;
        String operatorName;
        String computionFramework;
        Map<String, String> tags;
        String mainJar;

        // Each row is read as [operator name, class, framework, tags JSON, main jar].
        List<Object[]> result = new LinkedList<>();

        List<Object[]> opClazzes = operatorProfileRepository
                .getAllOperatorClazzes();
        // Profile rows all count as the sengee framework, so column 2 is overwritten before
        // merging.
        for (Object[] objects : opClazzes)
        {
            objects[2] = ComputionFramework.sengee.name();
        }
        result.addAll(opClazzes);

        // Implementer rows are added after profile rows, so when both give the same name and
        // framework, the implementer's class wins in opClazzMap.
        opClazzes = operatorImplementerRepository.getAllOperatorClazzes();
        result.addAll(opClazzes);

        for (Object[] objects : result)
        {
            operatorName = (String) objects[0];
            operatorClazz = (String) objects[1];
            computionFramework = (String) objects[2];
            tags = null;
            // Tags are optional; a null column leaves the class with no tag entry rather than an
            // empty map.
            if (objects[3] != null)
            {
                tags = (Map<String, String>) GsonUtils.fromJson(Map.class,
                        (String) objects[3]);
            }
            mainJar = (String) objects[4];
            this.registImplementer(operatorName, operatorClazz,
                    computionFramework, tags, mainJar);
        }
    }

    @Override
    public void updateOperatorImplementer(
            GeeOperatorImplementer operatorImplementer)
    {
        // Creates the per-name framework map on first use, then maps framework to class, class to
        // name and class to main jar; tags are not touched here, so any tags stay as last
        // registered.
        synchronized (opClazzMap)
        {
            Map<String, String> cfkClazzes = opClazzMap
                    .get(operatorImplementer.getOperatorProfile().getName());
            if (cfkClazzes == null)
            {
                cfkClazzes = new HashMap<>();
                opClazzMap.put(operatorImplementer.getOperatorProfile()
                        .getName(), cfkClazzes);
            }

            cfkClazzes.put(operatorImplementer.getComputionFramework(),
                    operatorImplementer.getClazz());
            opClazz2NameMap.put(operatorImplementer.getClazz(),
                    operatorImplementer.getOperatorProfile().getName());
            opClazzMainJarMap.put(operatorImplementer.getClazz(),
                    operatorImplementer.getMainJar());
        }
    }

    @Override
    public void deleteOperatorImplementer(
            GeeOperatorImplementer operatorImplementer)
    {
        synchronized (opClazzMap)
        {
            Map<String, String> cfkClazzes = opClazzMap
                    .get(operatorImplementer.getOperatorProfile().getName());
            // An unknown operator name is ignored rather than reported.
            if (cfkClazzes == null)
            {
                return;
            }

            opClazz2NameMap.remove(operatorImplementer.getClazz());
            opClazzMainJarMap.remove(operatorImplementer.getClazz());

            cfkClazzes.remove(operatorImplementer.getComputionFramework());
            // Drops the operator name once its last framework is gone, so getClazz then reports
            // that no operator has that name instead of a missing framework.
            if (cfkClazzes.size() == 0)
            {
                opClazzMap.remove(
                        operatorImplementer.getOperatorProfile().getName());
            }
        }
    }

    /**
     * Adds or overwrites one implementation, e.g. ("filter", "a.B", "fw", null, "b.jar") gives
     * opClazzMap {filter={fw=a.B}}, opClazz2NameMap {a.B=filter} and opClazzMainJarMap
     * {a.B=b.jar}; re-registering the same name and framework with another class replaces it.
     */
    public void registImplementer(String operatorName, String clazz,
            String computionFramework, Map<String, String> tags, String mainJar)
    {
        synchronized (opClazzMap)
        {
            Map<String, String> cfkClazzes = opClazzMap.get(operatorName);
            if (cfkClazzes == null)
            {
                cfkClazzes = new HashMap<>();
                opClazzMap.put(operatorName, cfkClazzes);
            }

            cfkClazzes.put(computionFramework, clazz);
            opClazz2NameMap.put(clazz, operatorName);

            if (tags != null)
            {
                opClazzTags.put(clazz, tags);
            }

            opClazzMainJarMap.put(clazz, mainJar);
        }
    }

    @Override
    public String getClazz(String operatorName, String computionFramework)
    {
        // Never returns null: a missing name and a missing framework under a known name each throw
        // SengeeRuntimeException, with different messages.
        synchronized (opClazzMap)
        {
            Map<String, String> cfkClazzes = opClazzMap.get(operatorName);
            if (cfkClazzes == null)
            {
                throw new SengeeRuntimeException(String.format(
                        "There is no operator named %s", operatorName));
            }

            String clazz = cfkClazzes.get(computionFramework);
            if (clazz == null)
            {
                throw new SengeeRuntimeException(
                        String.format("There is no operator named %s in compution framework %s", operatorName, computionFramework));
            }
            return clazz;
        }
    }

    @Override
    public String getMainJar(String operatorName, String computionFramework)
    {
        // getClazz throws for an unknown operator or framework, and that exception reaches the
        // caller.
        String clazzName = getClazz(operatorName, computionFramework);
        if (clazzName == null)
        {
            return null;
        }
        return getMainJar(clazzName);
    }

    @Override
    public String getMainJar(String clazzName)
    {
        synchronized (opClazzMap)
        {
            return opClazzMainJarMap.get(clazzName);
        }
    }
    
    @Override
    public String getClazzByClazz(String clazzName, String computionFramework)
    {
        // Maps a class to its operator name, then finds that operator's class for the given
        // framework; getClazz re-enters the same lock, which Java monitors allow. A class missing
        // from the reverse index gives a null name and so an exception from getClazz.
        synchronized (opClazzMap)
        {
            String operatorName = opClazz2NameMap.get(clazzName);
            return getClazz(operatorName, computionFramework);
        }
    }

    @Override
    public Set<JarBean> getDependencies(String operatorName,
            String computionFramework)
    {
        // Reads no maps, so it takes no lock; the sengee framework reads the profile's dependency
        // list and any other framework reads the implementer's.
        Set<JarBean> jarBeanSet = new HashSet<>();
        String dependencies;
        if (ComputionFramework.sengee.name().equals(computionFramework))
        {
            dependencies = operatorProfileRepository
                    .getDependencies(operatorName);
        }
        else
        {
            dependencies = operatorImplementerRepository
                    .getDependencies(operatorName, computionFramework);
        }
        // The stored value is a JSON string array, deduplicated through a HashSet before being
        // turned into jar beans; null or empty text yields an empty set.
        if (dependencies != null && !dependencies.isEmpty())
        {
            List<String> segs = (List<String>) GsonUtils.toList(String[].class,
                    dependencies);
            jarBeanSet = DependencyUtils.calcJarBeans(new HashSet<>(segs));
        }
        return jarBeanSet;
    }

    @Override
    public String getNameByClazz(String clazzName)
    {
        synchronized (opClazzMap)
        {
            return opClazz2NameMap.get(clazzName);
        }
    }

    @Override
    public String getTagByClazzAndName(String clazzName, String tagName)
    {
        synchronized (opClazzMap)
        {
            // Classes registered without tags have no entry, so an unknown class and an unknown
            // tag name both yield null.
            Map<String, String> tags = opClazzTags.get(clazzName);
            if (tags == null)
            {
                return null;
            }

            return tags.get(tagName);
        }
    }

    /**
     * Removes every framework mapping for the name and every reverse entry that points at it.
     */
    public void deleteOperator(String operatorName)
    {
        synchronized (opClazzMap)
        {
            opClazzMap.remove(operatorName);
            removeOpClazz2NameMap(operatorName);
        }
    }

    /**
     * Scans the whole reverse map because it is keyed by class, not name; callers hold the
     * opClazzMap lock. Removing through the iterator avoids ConcurrentModificationException.
     */
    private void removeOpClazz2NameMap(String operatorName)
    {
        Iterator<Map.Entry<String, String>> it = opClazz2NameMap.entrySet()
                .iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue().equals(operatorName))
            {
                it.remove();
            }
        }
    }
}
