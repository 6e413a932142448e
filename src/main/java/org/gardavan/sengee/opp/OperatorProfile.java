/*
 * Combines a framework-neutral operator definition with a map of per-framework implementers. A
 * caller asks for the view of one framework by name. The implementer found in the map supplies
 * class, version, ports and similar fields, while parameters and UI component descriptors are
 * merged with the base values. Parameter merging keeps the base order, replaces entries the
 * framework redefines, drops entries it marks with c_Unsupport, and adds framework-only entries at
 * the end or before the entry named by c_Before. Unknown frameworks are logged at info level and
 * give null, or an empty list for descriptors.
 */
package org.gardavan.sengee.opp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.flowx.metadata.FlowNodeProfile;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 算子概要
 * 
 */
public class OperatorProfile extends OperatorDefiner
{
    /**
     * merge requires every top-level base parameter to have its c_Compox control property equal to
     * this value; it is static but not final.
     */
    public static String COMPOX_TAB = "sightx-tab";
    /**
     * Control property key; its value goes through Boolean.valueOf, so only "true" in any letter
     * case removes the parameter.
     */
    public static final String C_UNSUPPORT = "c_Unsupport";
    /**
     * Control property naming an existing parameter; a framework-only parameter carrying it is
     * inserted just before that entry instead of appended.
     */
    public static final String C_BEFORE = "c_Before";

    private static Logger logger = LoggerFactory
            .getLogger(OperatorProfile.class);

    /**
     * Keyed by framework name; the getter hands out this live map, and the per-framework lookups
     * read from it.
     */
    private Map<String, OperatorImplementer> operatorImplementers = new HashMap<String, OperatorImplementer>();

    public OperatorProfile()
    {
    }

    /**
     * The name is set only here, because update does not touch it, so update can refresh an
     * existing profile without renaming it.
     */
    public OperatorProfile(OperatorDefiner operatorDefiner)
    {
        setName(operatorDefiner.getName());
        update(operatorDefiner);
    }

    /**
     * Overwrites every base field with the definer's values, sharing its lists and parameter
     * objects. Tags are added with putAll and never cleared, so a tag missing from the new definer
     * stays on the profile.
     */
    public void update(OperatorDefiner operatorDefiner)
    {
        setType(operatorDefiner.getType());
        setClazz(operatorDefiner.getClazz());
        setPortrait(operatorDefiner.getPortrait());
        setComputionFramework(operatorDefiner.getComputionFramework());
        setVersion(operatorDefiner.getVersion());
        setAtom(operatorDefiner.isAtom());
        setStackMode(operatorDefiner.isStackMode());
        setBreaker(operatorDefiner.isBreaker());
        setTemplatable(operatorDefiner.isTemplatable());
        setReplica(operatorDefiner.getReplica());
        setParameters(operatorDefiner.getParameters());
        setInputPorts(operatorDefiner.getInputPorts());
        setOutputPorts(operatorDefiner.getOutputPorts());
        setProvider(operatorDefiner.getProvider());
        setSummary(operatorDefiner.getSummary());
        this.getAllTags().putAll(operatorDefiner.getAllTags());
        setDebugCacheable(operatorDefiner.isDebugCacheable());
        setHelpDoc(operatorDefiner.getHelpDoc());
        setMainJar(operatorDefiner.getMainJar());
        setDependencies(operatorDefiner.getDependencies());
        setCompoxDescriptors(operatorDefiner.getCompoxDescriptors());
        setLattices(operatorDefiner.getLattices());
        setDependencyPolicy(operatorDefiner.getDependencyPolicy());
        setGroup(operatorDefiner.getGroup());
    }

    public Map<String, OperatorImplementer> getOperatorImplementers()
    {
        return operatorImplementers;
    }

    /**
     * Returns null, after an info log, when no implementer is registered for that framework name.
     */
    public OperatorImplementer getOperatorImplementerOfCfk(
            String computionFramework)
    {
        OperatorImplementer operatorImplementer = operatorImplementers
                .get(computionFramework);
        if (operatorImplementer == null)
        {
            logger.info(String.format(
                    "The operator '%s' doesn't support the compution framework named '%s'!",
                    getName(), computionFramework));
            return null;
        }

        return operatorImplementer;
    }

    /**
     * Builds a new definer for one framework. Name, type, portrait, atom, stack mode, breaker,
     * templatable and debug caching come from this profile. Class, framework, version, lattices,
     * replica, ports, provider, summary, help text and dependencies come from the implementer.
     * Main jar and group are not set.
     */
    public OperatorDefiner getOperatorDefinerOfCfk(String computionFramework)
    {
        OperatorImplementer operatorImplementer = getOperatorImplementerOfCfk(computionFramework);
        if (operatorImplementer == null)
        {
            return null;
        }

        OperatorDefiner operatorDefiner = new OperatorDefiner();
        operatorDefiner.setName(this.getName());
        operatorDefiner.setType(getType());
        operatorDefiner.setClazz(operatorImplementer.getClazz());
        operatorDefiner.setPortrait(getPortrait());
        operatorDefiner
                .setComputionFramework(operatorImplementer.getComputionFramework());
        operatorDefiner.setVersion(operatorImplementer.getVersion());
        operatorDefiner.setLattices(operatorImplementer.getLattices());
        operatorDefiner.setAtom(isAtom());
        operatorDefiner.setStackMode(isStackMode());
        operatorDefiner.setBreaker(isBreaker());
        operatorDefiner.setTemplatable(isTemplatable());
        operatorDefiner.setReplica(operatorImplementer.getReplica());
        // With no framework parameters the base group is shared as is; otherwise merge builds a
        // new combined group.
        if (operatorImplementer.getCfkParameters() == null)
        {
            operatorDefiner.setParameters(this.getParameters());
        } else
        {
            operatorDefiner
                    .setParameters(merge(this.getParameters(), operatorImplementer.getCfkParameters()));
        }
        operatorDefiner.setInputPorts(operatorImplementer.getInputPorts());
        operatorDefiner.setOutputPorts(operatorImplementer.getOutputPorts());
        operatorDefiner.setProvider(operatorImplementer.getProvider());
        operatorDefiner.setSummary(operatorImplementer.getSummary());
        operatorDefiner.setDebugCacheable(isDebugCacheable());
        // Only the implementer's tags are used here, whereas getTagsOfCfk falls back to the
        // profile's tags when the implementer has none.
        operatorDefiner.getAllTags().putAll(operatorImplementer.getAllTags());
        operatorDefiner.setHelpDoc(operatorImplementer.getHelpDoc());
        operatorDefiner.setDependencies(operatorImplementer.getDependencies());
        operatorDefiner.setCompoxDescriptors(mergeCompoxDescriptors(getCompoxDescriptors(),
                operatorImplementer.getCompoxDescriptors()));

        return operatorDefiner;
    }

    /**
     * Gives the same parameter result as getOperatorDefinerOfCfk, doing its own map lookup and
     * info log instead of calling getOperatorImplementerOfCfk.
     */
    public GroupParameter getParametersOfCfk(String computionFramework)
    {
        OperatorImplementer operatorImplementer = operatorImplementers
                .get(computionFramework);
        if (operatorImplementer == null)
        {
            logger.info(String.format(
                    "The operator '%s' doesn't support the compution framework named '%s'!",
                    getName(), computionFramework));
            return null;
        }

        if (operatorImplementer.getCfkParameters() == null)
        {
            return getParameters();
        } else
        {
            return merge(getParameters(),operatorImplementer.getCfkParameters());
        }
    }

    public Map<String, String> getTagsOfCfk(String computionFramework)
    {
        OperatorImplementer operatorImplementer = operatorImplementers
                .get(computionFramework);
        if (operatorImplementer == null)
        {
            logger.info(String.format(
                    "The operator '%s' doesn't support the compution framework named '%s'!",
                    getName(), computionFramework));
            return null;
        }

        // The lists are not merged: an implementer with no tags yields the profile's tag map, and
        // otherwise only the implementer's tags are returned.
        if (operatorImplementer.getAllTags().size() == 0)
        {
            return getAllTags();
        } else
        {
            return operatorImplementer.getAllTags();
        }
    }

    /**
     * Two-level merge. A null argument returns the other one. Otherwise each base top-level
     * parameter must be a tab group; a tab the framework lacks is kept, a tab the framework marks
     * unsupported is dropped, and any other tab goes to mergeTabParameter. Framework-only tabs are
     * then added. Example: base tabs [Basic, Advanced] and framework tabs [Advanced marked
     * unsupported, Spark with c_Before=Basic] give [Spark, Basic].
     */
    public static GroupParameter merge(GroupParameter groupParameter,
            GroupParameter cfkParameter)
    {
        if (groupParameter==null)
        {
            return cfkParameter;
        }
        
        if (cfkParameter==null)
        {
            return groupParameter;
        }
        
        GroupParameter mergedParameters = new GroupParameter(
                groupParameter.getName());
        mergedParameters.getCtrlProperties().putAll(
                groupParameter.getCtrlProperties());
        for (Parameterization parameterization : groupParameter.getParameters())
        {
            String compox = parameterization.getCtrlProperty("c_Compox");
            // A top-level base parameter that is not a tab throws IllegalArgumentException, so
            // nothing is returned for a malformed base group.
            if (!compox.equals(OperatorProfile.COMPOX_TAB))
            {
                throw new IllegalArgumentException(String.format(
                        "Parameter '%s' is not a tab parameter!",
                        parameterization.getName()));
            }

            Parameterization cfkParameterization = cfkParameter
                    .getParameter(parameterization.getName());
            if (cfkParameterization == null)
            {
                mergedParameters.getParameters().add(parameterization);
            } else
            {
                if (isUnsupport(cfkParameterization))
                {
                    continue;
                }

                // Both sides of a matched tab must be GroupParameter instances, because they are
                // cast for the inner merge.
                GroupParameter parameter = mergeTabParameter(
                        (GroupParameter) parameterization,
                        (GroupParameter) cfkParameterization);
                mergedParameters.getParameters().add(parameter);
            }
        }

        incrementalMerge(mergedParameters, cfkParameter);
        return mergedParameters;
    }

    /**
     * One-level merge inside a tab. Base entries keep their order; an entry the framework
     * redefines is replaced whole by the framework entry, with no deeper merge, and is dropped if
     * that entry is marked unsupported. Framework-only entries are then added by incrementalMerge.
     * Example: base [a, b, c] and framework [b', d with c_Before=a] give [d, a, b', c].
     */
    protected static GroupParameter mergeTabParameter(
            GroupParameter tabParameter, GroupParameter cfkTabParameter)
    {
        GroupParameter mergedParameters = new GroupParameter(
                tabParameter.getName());
        mergedParameters.getCtrlProperties().putAll(
                tabParameter.getCtrlProperties());
        for (Parameterization parameterization : tabParameter.getParameters())
        {
            Parameterization cfkParameterization = cfkTabParameter
                    .getParameter(parameterization.getName());
            if (cfkParameterization == null)
            {
                mergedParameters.getParameters().add(parameterization);
            } else
            {
                if (isUnsupport(cfkParameterization))
                {
                    continue;
                }
                mergedParameters.getParameters().add(cfkParameterization);
            }
        }
        
        incrementalMerge(mergedParameters, cfkTabParameter);

        return mergedParameters;
    }

    /**
     * A missing control property counts as supported.
     */
    protected static boolean isUnsupport(Parameterization parameterization)
    {
        String value = parameterization
                .getCtrlProperty(OperatorProfile.C_UNSUPPORT);
        if (value == null)
        {
            return false;
        } else
        {
            return Boolean.valueOf(value);
        }
    }
    
    /**
     * Works on a copy of the entry list because insertBefore returns a new list, then writes the
     * result back into the group by clearing and refilling it. Framework entries whose names are
     * already in the group were handled by the caller's loop and are skipped, and unsupported ones
     * are never added.
     */
    protected static void incrementalMerge(GroupParameter mergedParameter,GroupParameter cfkParameter)
    {
        List<Parameterization> mergedParams = new LinkedList<Parameterization>(mergedParameter.getParameters());
        for (Parameterization parameterization : cfkParameter.getParameters())
        {
            if (isUnsupport(parameterization))
            {
                continue;
            }
            
            Parameterization existing = mergedParameter.getParameter(parameterization.getName());
            if (existing==null)
            {
                String before=parameterization.getCtrlProperty(C_BEFORE);
                if (before==null)
                {
                    mergedParams.add(parameterization);
                }else
                {
                    mergedParams = insertBefore(mergedParams, before, parameterization);
                }
            }
        }
        
        mergedParameter.getParameters().clear();
        mergedParameter.getParameters().addAll(mergedParams);
    }
    
    /**
     * Builds a new list, placing the parameter before every element with that name. If no element
     * matches, the parameter is not added: [a, b] with name "x" stays [a, b].
     */
    protected static List<Parameterization> insertBefore(List<Parameterization> list,String name,Parameterization parameterization)
    {
        List<Parameterization> result = new LinkedList<Parameterization>();
        for (Parameterization existing : list)
        {
            if (existing.getName().equals(name))
            {
                result.add(parameterization);
            }
            
            result.add(existing);
        }
        
        return result;
    }

    /**
     * An unknown framework gives a new empty list, not null. An implementer with no descriptors
     * gives the profile's own live list; otherwise a merged list is returned.
     */
    public List<CompoxDescriptor> getCompoxDescriptorsOfCfk(
            String computionFramework)
    {
        OperatorImplementer operatorImplementer = getOperatorImplementerOfCfk(computionFramework);
        if (operatorImplementer == null)
        {
            return new LinkedList<CompoxDescriptor>();
        }

        if (operatorImplementer.getCompoxDescriptors().size() == 0)
        {
            return getCompoxDescriptors();
        } else
        {
            return mergeCompoxDescriptors(getCompoxDescriptors(),
                    operatorImplementer.getCompoxDescriptors());
        }
    }

    /**
     * Keeps the base order and swaps in the framework's descriptor wherever equals matches, so the
     * framework's instance wins. Framework descriptors with no base match are then appended at the
     * end; c_Before does not apply to descriptors.
     */
    protected List<CompoxDescriptor> mergeCompoxDescriptors(
            List<CompoxDescriptor> compoxDescriptors,
            List<CompoxDescriptor> cfkCompoxDescriptors)
    {
        List<CompoxDescriptor> mergedDescriptors = new LinkedList<CompoxDescriptor>();
        for (CompoxDescriptor compin : compoxDescriptors)
        {
            boolean dealed = false;
            for (CompoxDescriptor cfkCompin : cfkCompoxDescriptors)
            {
                if (compin.equals(cfkCompin))
                {
                    mergedDescriptors.add(cfkCompin);
                    dealed = true;
                    break;
                }
            }

            if (!dealed)
            {
                mergedDescriptors.add(compin);
            }
        }
        
        incrementalMergeCompoxDescriptors(mergedDescriptors, cfkCompoxDescriptors);

        return mergedDescriptors;
    }
    
    /**
     * Uses contains, so matching relies on CompoxDescriptor.equals, the same test as the loop
     * above.
     */
    protected void incrementalMergeCompoxDescriptors(List<CompoxDescriptor> mergedDescriptors,List<CompoxDescriptor> cfkCompoxDescriptors)
    {
        for (CompoxDescriptor compin : cfkCompoxDescriptors)
        {
            if (!mergedDescriptors.contains(compin))
            {
                mergedDescriptors.add(compin);
            }
        }
    }

    /**
     * If the requested framework is the profile's own, the profile is copied as it is. Otherwise
     * the copy is overlaid with the implementer's values, or null is returned when no implementer
     * exists. The profile's own framework must be non-null, since equals is called on it.
     */
    public FlowNodeProfile trans2FlowNodeProfile(String computionFramework)
    {
        if (!getComputionFramework().equals(computionFramework))
        {
            OperatorImplementer operatorImplementer = getOperatorImplementerOfCfk(computionFramework);
            if (operatorImplementer == null)
            {
                return null;
            }

            // Starts from a copy of this profile and replaces only the implementation-specific
            // fields. The implementer's tags are then added on top, overwriting matching keys.
            FlowNodeProfile flowNodeProfile = new FlowNodeProfile(this);
            flowNodeProfile.setClazz(operatorImplementer.getClazz());
            flowNodeProfile.setLattices(operatorImplementer.getLattices());
            flowNodeProfile.setReplica(operatorImplementer.getReplica());
            // getParametersOfCfk repeats the lookup, which succeeds here, and shares the base
            // group when the implementer has no parameters of its own.
            flowNodeProfile.setParameters(getParametersOfCfk(computionFramework));
            flowNodeProfile.setInputPorts(operatorImplementer.getInputPorts());
            flowNodeProfile
                    .setOutputPorts(operatorImplementer.getOutputPorts());
            flowNodeProfile.getAllTags().putAll(
                    operatorImplementer.getAllTags());
            return flowNodeProfile;
        } else
        {
            return new FlowNodeProfile(this);
        }
    }
}
