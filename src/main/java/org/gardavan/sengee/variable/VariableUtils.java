/*
 * Orders named variables so that each comes after every variable its expression refers to, then
 * evaluates them in that order into a shared context map. Sorting runs in three steps:
 * buildVariantDependencyMap keys each variable by name with the placeholder names found in its
 * expression, validateVariantDependencyMap rejects references to unknown names, and the recursive
 * insertDependency walk drains that map into a list, using a set of names on the current chain to
 * detect cycles. Other helpers test for or substitute "@{...}" context placeholders, and turn
 * configuration parameters into variable descriptors that carry XML for the parameter and its
 * matching compox.
 */
package org.gardavan.sengee.variable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gardavan.base.lang.Pair;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.util.xml.XmlAccessException;

public abstract class VariableUtils {

    /**
     * These delimiters make "@{name}" a context variable. They are public and not final, so
     * assigning either one changes what hasContextVariables, getContextVariables and
     * replaceContextVariables look for.
     */
    public static String CONTEXT_VAR_PREFIX = "@{";

    public static String CONTEXT_VAR_SUFFIX = "}";

    /**
     * The value of this control property, parsed as a boolean, becomes the descriptor's
     * useParamName flag.
     */
    public final static String CTRL_USE_PARAM_NAME = "c_UseParamName";

    /**
     * Returns the variables ordered so that dependencies precede their dependents. It throws
     * IllegalArgumentException for a reference to a name not in the collection, or for a cycle.
     * Variables that share a name collapse to the last one, because the map is keyed by name. The
     * relative order of independent variables follows HashMap iteration and is not fixed.
     */
    public static List<? extends Variable> sortByDependency(
            Collection<? extends Variable> variables) {

        Map<String, Pair<Variable, List<String>>> variantDependencyMap = buildVariantDependencyMap(variables);

        validateVariantDependencyMap(variantDependencyMap);

        return sortByDependency(variantDependencyMap);
    }

    protected static Map<String, Pair<Variable, List<String>>> buildVariantDependencyMap(
            Collection<? extends Variable> variables) {

        // A null dependency list marks a variable without an expression. A variable with an
        // expression gets whatever list getPlaceholders returns, and is placed through
        // insertDependency.
        Map<String, Pair<Variable, List<String>>> variantDependencyMap = new HashMap<String, Pair<Variable, List<String>>>();

        for (Variable v : variables) {
            Pair<Variable, List<String>> pair = new Pair<Variable, List<String>>(
                    v, null);
            if (v.getExpression() != null) {
                pair.setValue(PropertyPlaceholder.getPlaceholders(v
                        .getExpression()));
            }
            // put replaces any earlier variable with the same name, so only the last one survives.
            variantDependencyMap.put(v.getName(), pair);
        }

        return variantDependencyMap;
    }

    protected static void validateVariantDependencyMap(
            Map<String, Pair<Variable, List<String>>> variantDependencyMap) {

        for (Map.Entry<String, Pair<Variable, List<String>>> entry : variantDependencyMap
                .entrySet()) {
            Pair<Variable, List<String>> pair = entry.getValue();
            if (pair.getValue() == null) {
                continue;
            }

            for (String v : pair.getValue()) {
                // Every referenced name must be a key here. insertDependency treats a missing key
                // as an already placed variable and skips it silently, so this check has to run
                // before sorting.
                if (variantDependencyMap.get(v) == null) {
                    throw new IllegalArgumentException(String.format(
                            "The depended variant '%s' by '%s' doesn't exist!",
                            v, entry.getKey()));
                }
            }
        }
    }

    protected static List<? extends Variable> sortByDependency(
            Map<String, Pair<Variable, List<String>>> variantDependencyMap) {

        // paths holds the names on the current recursion chain, from the entry point down; a name
        // that reappears on it means a cycle.
        List<? extends Variable> sortedVariables = new LinkedList<Variable>();
        Set<String> paths = new HashSet<String>();
        // Each round first moves leading expression-free variables out of the map, then places one
        // variable with an expression together with all its unplaced dependencies. The map shrinks
        // every round, so the loop ends.
        while (variantDependencyMap.size() > 0) {
            Map.Entry<String, Pair<Variable, List<String>>> entry = insertUntilHasDependency(
                    variantDependencyMap, (List<Variable>) sortedVariables);
            // null means the iterator ran out, which happens only when every remaining entry was
            // expression-free and has been moved.
            if (entry == null) {
                break;
            }

            paths.add(entry.getKey());
            insertDependency(entry.getValue(), variantDependencyMap,
                    (List) sortedVariables, paths);
            paths.remove(entry.getKey());
        }

        return (List<? extends Variable>) sortedVariables;
    }

    protected static Map.Entry<String, Pair<Variable, List<String>>> insertUntilHasDependency(
            Map<String, Pair<Variable, List<String>>> variantDependencyMap,
            List<Variable> sortedVariables) {

        // The entry is returned before anything else modifies the map, so this iterator is never
        // used after insertDependency removes entries; each call starts a fresh one.
        Iterator<Map.Entry<String, Pair<Variable, List<String>>>> it = variantDependencyMap
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Pair<Variable, List<String>>> entry = it.next();
            if (entry.getValue().getValue() != null) {
                return entry;
            }

            it.remove();
            sortedVariables.add(entry.getValue().getKey());
        }

        return null;
    }

    protected static void insertDependency(
            Pair<Variable, List<String>> vp,
            Map<String, Pair<Variable, List<String>>> variantDependencyMap,
            List<Variable> sortedVariables, Set<String> paths) {

        // This is a depth-first walk that appends each dependency before vp. Example: a refers to
        // b and c, b refers to c, and c has no expression. Starting at a with paths {a}, b is
        // pushed; inside b, c is appended and removed, then b is appended. Back in a, c is no
        // longer in the map and is skipped, and a is appended, giving c, b, a.
        for (String v : vp.getValue()) {
            Pair<Variable, List<String>> dvp = variantDependencyMap.get(v);
            // Validation guarantees the name existed, so a missing key means the variable was
            // already placed and removed. This also covers a name listed twice in one expression.
            if (dvp == null) {
                continue;
            }

            if (dvp.getValue() == null) {
                sortedVariables.add(dvp.getKey());
                variantDependencyMap.remove(dvp.getKey().getName());
            } else {
                // add returns false when v is already on the current chain, for example a
                // referring to itself, or a to b and b back to a.
                if (!paths.add(v)) {
                    throw new IllegalArgumentException(
                            String.format(
                                    "The variant '%s' in the expression of variant '%s' has circular dependencies!",
                                    v, vp.getKey().getName()));
                }

                insertDependency(dvp, variantDependencyMap, sortedVariables,
                        paths);
                paths.remove(v);
            }
        }

        // vp is appended only after all its dependencies, then removed so that later lookups skip
        // it.
        sortedVariables.add(vp.getKey());
        variantDependencyMap.remove(vp.getKey().getName());
    }

    /**
     * Stores each result under the variable's name in variableContext, in dependency order, so
     * each getValue call already sees the values of the variables it refers to. The map is
     * modified in place, and existing entries with the same names are overwritten.
     */
    public static void solveVariables(List<? extends Variable> variables,
                                      Map<String, Object> variableContext) {
        List<? extends Variable> sortedVariables = sortByDependency(variables);
        for (Variable v : sortedVariables) {
            Object val = v.getValue(variableContext);
            variableContext.put(v.getName(), val);
        }
    }

    /**
     * Uses PropertyPlaceholder's default placeholder syntax, unlike the context methods below,
     * which pass the "@{" and "}" delimiters.
     */
    public static boolean hasVariables(String expression) {
        List<String> placeholders = PropertyPlaceholder
                .getPlaceholders(expression);
        if (placeholders.size() > 0) {
            return true;
        }

        return false;
    }

    public static boolean hasContextVariables(String expression) {
        List<String> placeholders = PropertyPlaceholder.getPlaceholders(
                expression, CONTEXT_VAR_PREFIX, CONTEXT_VAR_SUFFIX);
        if (placeholders.size() > 0) {
            return true;
        }

        return false;
    }

    public static List<String> getContextVariables(String expression) {
        return PropertyPlaceholder.getPlaceholders(expression,
                CONTEXT_VAR_PREFIX, CONTEXT_VAR_SUFFIX);
    }

    public static String replaceContextVariables(String expression,
                                                 Map<String, Object> placeholderMap) {
        return PropertyPlaceholder.resolvePlaceholders(expression,
                placeholderMap, CONTEXT_VAR_PREFIX, CONTEXT_VAR_SUFFIX, false);
    }

    /**
     * Converts each parameter of the group, in order, into a descriptor. If a parameter's
     * "c_Compox" control property is set, it gets the first compox descriptor with that id, or
     * none if no id matches. Any member that is not a Parameter aborts the whole call with
     * UnsupportedOperationException.
     */
    public static List<VariableDescriptor> buildVariableDescriptors(
            GroupParameter groupParameter,
            List<CompoxDescriptor> compoxDescriptors) {

        List<VariableDescriptor> variableDescriptors = new LinkedList<VariableDescriptor>();
        for (Parameterization parameterization : groupParameter.getParameters()) {
            if (parameterization instanceof Parameter) {
                Parameter parameter = (Parameter) parameterization;
                CompoxDescriptor compoxDescriptor = null;
                String compox = parameter.getCtrlProperty("c_Compox");
                if (compox != null) {
                    compoxDescriptor = findCompox(compoxDescriptors, compox);
                }
                variableDescriptors.add(buildVariableDescriptor(parameter, compoxDescriptor));
            } else {
                throw new UnsupportedOperationException(String.format(
                        "Unsupported parameter type '%s'!",
                        parameterization.getName()));
            }
        }

        return variableDescriptors;
    }

    public static VariableDescriptor buildVariableDescriptor(
            Parameter parameter, CompoxDescriptor compoxDescriptor) {

        GeneralVariableDescriptor variableDescriptor = new GeneralVariableDescriptor();
        variableDescriptor.setName(parameter.getName());
        variableDescriptor.setVariableType(VariableType.PARAMETER);
        variableDescriptor.setAlias(parameter
                .getCtrlProperty("c_Alias"));
        // Boolean.valueOf yields true only for "true", ignoring case; a missing or different value
        // leaves the flag false. The same rule applies to c_UseParamName below.
        String value = parameter.getCtrlProperty("c_Option");
        boolean option = false;
        if (value != null) {
            option = Boolean.valueOf(value);
        }
        variableDescriptor.setOption(option);
        value = parameter.getCtrlProperty(CTRL_USE_PARAM_NAME);
        boolean useParamName = false;
        if (value != null) {
            useParamName = Boolean.valueOf(value);
        }
        variableDescriptor.setUseParamName(useParamName);

        try {
            // The expression is the XML of a one-element parameter list, so the whole parameter
            // definition travels inside the descriptor.
            List<Parameterization> parameters = new LinkedList<Parameterization>();
            parameters.add(parameter);
            variableDescriptor.setExpression(ParameterUtils.toXmlString(parameters));
            variableDescriptor.setDescription(parameter.getCtrlProperty("c_Desc"));
            // compox stays unset when no descriptor matched; otherwise it holds the XML of a
            // one-element list.
            if (compoxDescriptor!=null){
                List<CompoxDescriptor> compoxDescriptors = new LinkedList<CompoxDescriptor>();
                compoxDescriptors.add(compoxDescriptor);
                variableDescriptor.setCompox(CompoxUtils.list2XmlString(compoxDescriptors));
            }
            return variableDescriptor;
        } catch (XmlAccessException e) {
            // XmlAccessException is wrapped in an unchecked exception, so callers of this method
            // need not declare it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear search that returns the first descriptor whose id equals compox, or null when none
     * does.
     */
    protected static CompoxDescriptor findCompox(List<CompoxDescriptor> compoxDescriptors,
                                                 String compox) {
        for (CompoxDescriptor compoxDescriptor : compoxDescriptors) {
            if (compoxDescriptor.getId().equals(compox)) {
                return compoxDescriptor;
            }
        }
        return null;
    }

}
