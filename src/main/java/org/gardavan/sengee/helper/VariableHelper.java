/*
 * Converts between the variables of a process graph and the variables of a job. Placeholders found
 * in graph XML become PLACEHOLDER graph variables, each holding a one-parameter XML expression.
 * Graph variables are copied into job variables, and values supplied by the job can override them.
 * Job variables are resolved against a running context, in dependency order, into a name-to-value
 * map. That map can then be substituted back into graph text or converted to and from JSON with
 * the shared Gson instance.
 */
package org.gardavan.sengee.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.AbstractParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.funcx.main.FuncxRegister;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.domain.svc.GeeVariable;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.variable.GeerVariable;
import org.gardavan.sengee.variable.VariableType;
import org.gardavan.sengee.variable.VariableUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VariableHelper {

    public static Logger logger = LoggerFactory.getLogger(VariableHelper.class);
    static {
        // Runs once when the class loads, so FuncxRegister is initialized before any method here
        // can evaluate a variable.
        FuncxRegister.getFunction("");
    }

    /**
     * A single pretty-printing Gson instance, shared by toVariableJson and toValueMap(String).
     */
    private static Gson gson = null;
    static {
        gson = new GsonBuilder().setPrettyPrinting().create();
    }

    /**
     * Builds one PLACEHOLDER variable per distinct placeholder. The LinkedHashMap keeps first-seen
     * order, so ordinals follow it, and children are scanned before their parent. For example,
     * ${a} in child c1 and in its parent p gives one variable a with ordinal 0 and
     * referenceOperators "c1;p".
     */
    public static Set<GeeGraphVariable> extractGraphVariables(
            String processGraph) throws XmlAccessException {
        Map<String, List<String>> placeholderMap = new LinkedHashMap<String, List<String>>();
        FlowNodeMetadata operatorMetadata = FlowMetadataUtils
                .loadFlowNodeMetadataFromString(processGraph);
        extractPlaceholders(operatorMetadata, placeholderMap);
        Set<GeeGraphVariable> variables = new HashSet<GeeGraphVariable>();
        GeeGraphVariable variable = null;
        int i = 0;
        for (Map.Entry<String, List<String>> entry : placeholderMap.entrySet()) {
            variable = new GeeGraphVariable();
            variable.setVariableType(VariableType.PLACEHOLDER);
            variable.setName(entry.getKey());
            variable.setAlias(entry.getKey());
            variable.setOrdinal(i++);
            variable.setExpression(buildGraphVariableParameter(entry.getKey()));
            String referenceOperators = StringUtils.join(entry.getValue(), ";");
            variable.setReferenceOperators(referenceOperators);
            variables.add(variable);
        }
        return variables;
    }

    /**
     * Wraps the name in a single-parameter XML string, with c_Alias set to the name and c_Compox
     * set to "sightx-input". If serialization fails it returns null instead of throwing, so a
     * variable can end up with a null expression.
     */
    public static String buildGraphVariableParameter(String name) {
        Parameter parameter = new Parameter(name);
        parameter.getCtrlProperties().put("c_Alias", name);
        parameter.getCtrlProperties().put("c_Compox", "sightx-input");
        List<Parameterization> parameterizations = new LinkedList<Parameterization>();
        parameterizations.add(parameter);
        try {
            return ParameterUtils.toXmlString(parameterizations);
        } catch (XmlAccessException e) {
            return null;
        }
    }

    /**
     * Recurses depth-first and then empties this node's children list before serializing it.
     * Without that step, each placeholder in a child would also be credited to every ancestor. The
     * tree passed in is modified, so the caller's metadata loses all its children.
     */
    protected static void extractPlaceholders(
            FlowNodeMetadata operatorMetadata,
            Map<String, List<String>> placeholderMap) throws XmlAccessException {
        if (operatorMetadata.getChildren().size() > 0) {
            for (FlowNodeMetadata childOperatorMetadata : operatorMetadata
                    .getChildren()) {
                extractPlaceholders(childOperatorMetadata, placeholderMap);
            }
        }
        if (operatorMetadata.getChildren().size() > 0) {
            operatorMetadata.setChildren(new LinkedList<FlowNodeMetadata>());
        }
        String xmlData = FlowMetadataUtils
                .flowNodeMetadata2String(operatorMetadata);
        List<String> placeholders = extractPlaceholders(xmlData);
        List<String> referencedOperators = null;
        for (String placeholder : placeholders) {
            referencedOperators = placeholderMap.get(placeholder);
            // The first time a placeholder is seen, it gets a new list; later nodes append their
            // ids to that same list.
            if (referencedOperators == null) {
                referencedOperators = new LinkedList<String>();
                placeholderMap.put(placeholder, referencedOperators);
            }
            referencedOperators.add(operatorMetadata.getId());
        }
    }

    /**
     * Works like extractGraphVariables but on a plain string, so no reference operators are
     * recorded. A null or empty expression, or one without placeholders, gives an empty set.
     */
    public static Set<GeeGraphVariable> extractExpressionVariables(
            String expression) throws XmlAccessException {
        if (expression == null || expression.isEmpty()) {
            return new HashSet<GeeGraphVariable>();
        }
        List<String> placeholders = PropertyPlaceholder
                .getPlaceholders(expression);
        if (placeholders.size() == 0) {
            return new HashSet<GeeGraphVariable>();
        }
        Set<GeeGraphVariable> variables = new HashSet<GeeGraphVariable>();
        GeeGraphVariable variable = null;
        int i = 0;
        for (String placeholder : placeholders) {
            variable = new GeeGraphVariable();
            variable.setVariableType(VariableType.PLACEHOLDER);
            variable.setName(placeholder);
            variable.setAlias(placeholder);
            variable.setOrdinal(i++);
            variable.setExpression(buildGraphVariableParameter(placeholder));
            variables.add(variable);
        }
        return variables;
    }

    public static List<String> extractPlaceholders(String processGraph) {
        Validate.notEmpty("processGraph", "processGraph is empty!");
        return PropertyPlaceholder.getPlaceholders(processGraph);
    }

    /**
     * Copies each graph variable into a job variable. When jobVariableFirst is true and a job
     * variable has the same name, the job expression replaces the graph one. Job variables whose
     * names match no graph variable are dropped. An owner id is set only when processJob is not
     * null.
     */
    public static Set<GeeVariable> buildJobVariables(GeeProcessJob processJob,
            Set<GeeVariable> jobVariables, Set<GeeGraphVariable> graphVariables,
            boolean jobVariableFirst) {
        Set<GeeVariable> result = new HashSet<GeeVariable>();
        GeeVariable jobVariable = null;
        // If several job variables share a name, the one iterated last wins, because HashMap.put
        // overwrites.
        Map<String, String> variableValueMap = toVariableValueMap(jobVariables);
        String expression = null;
        for (GeeGraphVariable graphVariable : graphVariables) {
            jobVariable = buildJobVariable(graphVariable);
            expression = variableValueMap.get(graphVariable.getName());
            if (processJob != null) {
                jobVariable.setOwnerId(processJob.getId());
            }
            if (expression != null && jobVariableFirst) {
                jobVariable.setExpression(expression);
            }
            result.add(jobVariable);
        }
        return result;
    }

    /**
     * Takes the values from a map instead of job variables. A Parameterization value is serialized
     * to one-parameter XML, any other non-null value is converted with toString, and a missing or
     * null value keeps the graph expression. A serialization failure throws
     * SengeeRuntimeException.
     */
    public static Set<GeeVariable> buildJobVariables(
            Set<GeeGraphVariable> graphVariables, Map<String,Object> variableValueMap,
            boolean jobVariableFirst) {
        Set<GeeVariable> result = new HashSet<GeeVariable>();
        GeeVariable jobVariable = null;
        Object  value;
        String expression = null;
        for (GeeGraphVariable graphVariable : graphVariables) {
            jobVariable = buildJobVariable(graphVariable);
            value = variableValueMap.get(graphVariable.getName());
            // Reset on each pass so that a value from the previous variable is never reused.
            expression = null;
            if(value instanceof Parameterization){
                List<Parameterization> parameterizations = new LinkedList<Parameterization>();
                parameterizations.add((Parameterization) value);
                try {
                    expression = ParameterUtils.toXmlString(parameterizations);
                } catch (XmlAccessException e) {
                    throw new SengeeRuntimeException(e);
                }
            } else if (value != null) {
                expression = value.toString();
            }

            if (expression != null && jobVariableFirst) {
                jobVariable.setExpression(expression);
            }
            result.add(jobVariable);
        }
        return result;
    }

    protected static Map<String, String> toVariableValueMap(
            Set<GeeVariable> jobVariables) {
        Map<String, String> valueMap = new HashMap<String, String>();
        for (GeeVariable jobVariable : jobVariables) {
            valueMap.put(jobVariable.getName(), jobVariable.getExpression());
        }
        return valueMap;
    }

    public static Set<GeeVariable> buildJobVariables(
            Collection<GeeGraphVariable> variables) {
        Set<GeeVariable> jobVariables = new HashSet<GeeVariable>();
        GeeVariable jobVariable = null;
        for (GeeGraphVariable variable : variables) {
            jobVariable = buildJobVariable(variable);
            jobVariables.add(jobVariable);
        }
        return jobVariables;
    }

    /**
     * Copies the descriptive fields field by field. ownerId is not set here; the buildJobVariables
     * overload that takes processJob adds it.
     */
    public static GeeVariable buildJobVariable(GeeGraphVariable variable) {
        GeeVariable jobVariable = new GeeVariable();
        jobVariable.setVariableType(variable.getVariableType());
        jobVariable.setOrdinal(variable.getOrdinal());
        jobVariable.setName(variable.getName());
        jobVariable.setAlias(variable.getAlias());
        jobVariable.setExpression(variable.getExpression());
        jobVariable.setCompox(variable.getCompox());
        jobVariable.setOption(variable.isOption());
        jobVariable.setDescription(variable.getDescription());
        return jobVariable;
    }

    /**
     * Resolves variables to values. First, toGeerVariables reduces each expression to its own
     * value and drops variables it cannot confirm. Next, a non-null context value with the same
     * name overrides the expression; for example, context {a: 5} sets a's expression to "5". The
     * variables are then sorted by dependency and evaluated into the map.
     */
    public static Map<String,Object> toValueMap(Set<? extends GeeVariable> variables,Map<String,Object> jobRunningContext){
        Validate.notNull(variables, "variables is null!");
        List<GeerVariable> geerVariables = toGeerVariables(variables);
        for(GeerVariable geerVariable:geerVariables){
            Object value = jobRunningContext.get(geerVariable.getName());
            if(value!=null){
                geerVariable.setExpression(value.toString());
            }
        }
        // The sorted order matters because getValue reads valueMap, which holds only the context
        // and the variables already resolved.
        List<GeerVariable> sortedVariables = (List<GeerVariable>) VariableUtils
                .sortByDependency(geerVariables);
        // Starts from a copy, so the caller's context is not changed, and context entries that
        // match no variable pass through to the result.
        Map<String, Object> valueMap = new HashMap<String, Object>(jobRunningContext);
        for (GeerVariable variable : sortedVariables) {
            // PARAMETER variables store their raw expression text; every other type is evaluated
            // against the map built so far.
            if(variable.getVariableType()!=VariableType.PARAMETER){
                valueMap.put(variable.getName(), variable.getValue(valueMap));
            }else {
                valueMap.put(variable.getName(), variable.getExpression());
            }
        }
        return valueMap;
    }

    /**
     * Parses each expression as parameter XML and keeps only the value stored under the variable's
     * own name. A null value becomes "" with a warning. A variable whose name is missing from the
     * XML is skipped with a warning, so it is absent from toValueMap's result. A parse failure
     * throws SengeeRuntimeException.
     */
    protected static List<GeerVariable> toGeerVariables(
            Set<? extends GeeVariable> geeVariables) {
        List<GeerVariable> geerVariables = new LinkedList<GeerVariable>();
        GeerVariable geerVariable = null;
        Map<String, Object> map = null;
        for (GeeVariable geeVariable : geeVariables) {
            geerVariable = new GeerVariable(geeVariable);
            try {
                map = ParameterUtils.parseFromXmlString(geerVariable
                        .getExpression());
                if (map.containsKey(geerVariable.getName())) {
                    if (map.get(geerVariable.getName()) == null) {
                        geerVariable.setExpression("");
                        logger.warn(
                                "variable '{}'  has null value,set empty string...",
                                geerVariable.getName());
                    } else {
                        geerVariable.setExpression(map.get(
                                geerVariable.getName()).toString());
                    }
                    geerVariables.add(geerVariable);
                } else {
                    logger.warn("cant not confirm variable '{}'",
                                geerVariable.getName());
                }
            } catch (XmlAccessException e) {
                throw new SengeeRuntimeException("Extract variable expression failed!",
                                                 e);
            }
        }
        return geerVariables;
    }

    /**
     * With null or empty types, the input set itself is returned, not a copy; otherwise a new set
     * holds the variables whose type is in the array.
     */
    public static Set<? extends GeeVariable> getVariables(
            Set<? extends GeeVariable> variables,
            VariableType[] variableTypes) {
        if (variableTypes == null || variableTypes.length == 0) {
            return variables;
        }
        Set<GeeVariable> retVariables = new HashSet<GeeVariable>();
        for (GeeVariable variable : variables) {
            if (inVariableTypes(variableTypes, variable.getVariableType())) {
                retVariables.add(variable);
            }
        }
        return retVariables;
    }

    /**
     * A linear scan that compares enum constants by identity; a null variableType matches only a
     * null entry in the array.
     */
    protected static boolean inVariableTypes(VariableType[] variableTypes,
                                             VariableType variableType) {
        for (int i = 0; i < variableTypes.length; i++) {
            if (variableTypes[i] == variableType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts by ordinal ascending, so ordinals 2, 0, 1 come out as 0, 1, 2, and then converts each
     * variable to its parameter in that order.
     */
    public static List<Parameterization> toParameters(
            Set<GeeGraphVariable> variables) {
        List<GeeGraphVariable> sortedVariables = new LinkedList<GeeGraphVariable>(
                variables);
        Collections.sort(sortedVariables, new Comparator<GeeGraphVariable>() {

            @Override
            public int compare(GeeGraphVariable o1, GeeGraphVariable o2) {
                return o1.getOrdinal() - o2.getOrdinal();
            }
        });
        List<Parameterization> parameterizations = new LinkedList<Parameterization>();
        for (GeeGraphVariable variable : sortedVariables) {
            parameterizations.add(toParameter(variable));
        }
        return parameterizations;
    }

    /**
     * The expression must parse to at least one parameter, because get(0) is used. The first
     * parameter is renamed to the variable name and given control properties. The type is added
     * only when it is not null, and c_Desc only when a description exists. c_Var is "false" for
     * PARAMETER and "true" for every other type, including null.
     */
    protected static Parameterization toParameter(GeeVariable variable) {
        List<Parameterization> parameters = null;
        try {
            parameters = ParameterUtils.fromXmlString(variable.getExpression());
            AbstractParameter parameter = (AbstractParameter) parameters.get(0);
            parameter.setName(variable.getName());
            Map<String, String> ctrlProps = parameter.getCtrlProperties();
            if (variable.getVariableType() != null) {
                ctrlProps.put(OpParameterHelper.CTRL_VAR_TYPE,
                        variable.getVariableType().toString());
            }
            ctrlProps.put("c_UseParamName",
                    String.valueOf(variable.isUseParamName()));
            ctrlProps.put("c_Option", String.valueOf(variable.isOption()));
            if (variable.getDescription() != null) {
                ctrlProps.put("c_Desc",
                        String.valueOf(variable.getDescription()));
            }
            if(variable.getVariableType()==VariableType.PARAMETER){
                ctrlProps.put("c_Var",
                        String.valueOf(false));
            } else {
                ctrlProps.put("c_Var",
                        String.valueOf(true));
            }
            return parameter;
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
    }

    /**
     * Keys each parameterization by name, so with duplicate names the last one wins; the stored
     * value is the Parameterization itself, not its value.
     */
    public static Map<String, Object> getVariables(
            List<Parameterization> parameterizations) {
        Map<String, Object> variableMap = new HashMap<String, Object>();
        Map<String, String> ctrlProps = null;
        String ref = null;
        for (Parameterization parameterization : parameterizations) {
            ctrlProps = parameterization.getCtrlProperties();
            ref = ctrlProps.get("c_Ref");
            if (ref != null) {
                variableMap
                        .put(parameterization.getName(), parameterization);
            } else {
                variableMap
                        .put(parameterization.getName(), parameterization);
            }
        }
        return variableMap;
    }

    /**
     * Makes a PARAMETER variable from an operator parameter. The alias comes from c_Alias.
     * c_Option is read only when present, and Boolean.valueOf treats anything other than "true",
     * ignoring case, as false. The expression is the parameter serialized as one-parameter XML.
     */
    public static GeeGraphVariable toVariable(String varName,
            String operatorName, Parameterization parameterization) {
        GeeGraphVariable variable = new GeeGraphVariable();
        variable.setVariableType(VariableType.PARAMETER);
        variable.setName(varName);
        Map<String, String> ctrlProps = parameterization.getCtrlProperties();
        variable.setAlias(ctrlProps.get("c_Alias"));
        String prop = ctrlProps.get("c_Option");
        if (prop != null) {
            variable.setOption(Boolean.valueOf(prop));
        }
        variable.setReferenceOperators(operatorName);
        List<Parameterization> parameterizations = new LinkedList<Parameterization>();
        parameterizations.add(parameterization);
        try {
            variable.setExpression(ParameterUtils.toXmlString(parameterizations));
            return variable;
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
    }

    /**
     * Operator names are joined with ",", unlike the ";" that extractGraphVariables uses. No
     * expression or alias is set.
     */
    public static GeeGraphVariable toVariable(String varName,
            Set<String> operatorNames) {
        GeeGraphVariable variable = new GeeGraphVariable();
        variable.setVariableType(VariableType.PLACEHOLDER);
        variable.setName(varName);
        variable.setReferenceOperators(StringUtils.join(operatorNames, ","));
        return variable;
    }

    /**
     * Null text returns null. PLACEHOLDER and MANUAL variables are resolved with an empty context
     * and substituted as text first. After that, if requested and PARAMETER variables exist, the
     * text is parsed as flow XML, so the substituted text must still be valid XML.
     */
    public static String replaceVariables(String text,
            Set<? extends GeeVariable> geeVariables, boolean replaceParameterVariables) {
        if (text == null) {
            return null;
        }
        Map<String, Object> placeholderMap = toValueMap(
                getVariables(geeVariables, new VariableType[]{
                        VariableType.PLACEHOLDER, VariableType.MANUAL}), new HashMap<String, Object>());
        if (placeholderMap.size() > 0) {
            text = ProcessGraphHelper.replacePlaceholders(text, placeholderMap);
        }
        if(replaceParameterVariables) {
            Set<? extends GeeVariable> paramVariables = getVariables(
                    geeVariables, new VariableType[]{VariableType.PARAMETER});
            if (paramVariables.size() > 0) {
                try {
                    FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                            .loadFlowNodeMetadataFromString(text);
                    ProcessGraphHelper.replaceParameters(flowNodeMetadata,
                            paramVariables);
                    text = FlowMetadataUtils
                            .flowNodeMetadata2String(flowNodeMetadata);
                } catch (Throwable t) {
                    throw new SengeeRuntimeException(
                            "replace variables error !", t);
                }
            }
        }
        return text;
    }

    /**
     * Produces pretty-printed JSON from the value map; toValueMap(String) reads it back.
     */
    public static String toVariableJson(Map<String,Object> valueMap){
        return gson.toJson(valueMap);
    }

    public static Map<String,Object> toValueMap(String variableJson){
        // Parses into a raw Map; under Gson's default number handling, JSON numbers come back as
        // Double, so 10 is returned as 10.0.
        return gson.fromJson(variableJson, Map.class);
    }
}
