/*
 * Reads and writes the parameters of operators named "JobReference" in process graph metadata,
 * which point from one process to another process and one of its mementos. extractProcessRelations
 * parses graph XML, collects every JobReference node depth-first and turns each into a numbered
 * ProcessGraphRelation, rejecting a process that references itself. buildReferenceOperator goes
 * the other way: it loads a template operator from the classpath, gives it a fresh id and fills
 * its general tab from a memento and a scheduler profile. Every parameter read or write goes
 * through the general tab found by OpParameterHelper.
 */
package org.gardavan.sengee.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.ProcessGraphRelation;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.xml.XmlAccessException;

public abstract class JobReferenceHelper {
    public final static String CLASSIFICATION_FIELD_NAME = "classification";
    public final static String EMPTY_STRING = "";
    public final static String PARENT_ID = "parent";

    /**
     * The cast assumes referencedProcessId is a leaf Parameter, which is the shape fillParameters
     * writes into the template.
     */
    public static String getReferencedProcessId(FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        GroupParameter generalTab = OpParameterHelper.getGeneralTab(operatorMetadata.getParameters());
        Parameter parameter = (Parameter) generalTab.checkAndGetParameter("referencedProcessId");
        return parameter.getValue();
    }

    public static String getProcessMementoId(FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        GroupParameter generalTab = OpParameterHelper.getGeneralTab(operatorMetadata.getParameters());
        Parameter parameter = (Parameter) generalTab.checkAndGetParameter("processMementoId");
        return parameter.getValue();
    }
    
    /**
     * Flattens the variables group one level: each child must be a plain Parameter or the cast
     * fails, and a repeated name keeps the last value.
     */
    public static Map<String, String> getVariableFromParameters(FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        Map<String, String> variables = new HashMap<String, String>();
        GroupParameter generalTab = OpParameterHelper.getGeneralTab(operatorMetadata.getParameters());
        GroupParameter groupParameters = (GroupParameter) generalTab.checkAndGetParameter("variables");
        for (Parameterization param : groupParameters.getParameters()) {
           Parameter parameter = (Parameter)param;
           variables.put(parameter.getName(), parameter.getValue());
        }
        return variables;
    }

    /**
     * Matches by metadata name in child order; a matching node is collected but its own children
     * are not searched, while other nodes with children are searched recursively.
     */
    public static List<FlowNodeMetadata> findJobReferenceOperators(FlowNodeMetadata operatorMetadata) {
        Validate.notNull(operatorMetadata, "operatorMetadata is null!");
        List<FlowNodeMetadata> referenceOperators = new LinkedList<FlowNodeMetadata>();
        for (FlowNodeMetadata childMetadata : operatorMetadata.getChildren()) {
            if (childMetadata.getName().equals("JobReference")) {
                referenceOperators.add(childMetadata);
            } else {
                if (childMetadata.getChildren().size() != 0) {
                    referenceOperators.addAll(findJobReferenceOperators(childMetadata));
                }
            }
        }
        return referenceOperators;
    }

    public static Set<ProcessGraphRelation> extractProcessRelations(String processId, String mementoId,
                                                                    String processGraph) {
        // A null graph yields an empty set without parsing.
        if (processGraph == null) {
            return new HashSet<ProcessGraphRelation>();
        }
        FlowNodeMetadata operatorMetadata = null;
        try {
            operatorMetadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(processGraph);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException("Load process graph failed!", e);
        }
        List<FlowNodeMetadata> referenceOperators = findJobReferenceOperators(operatorMetadata);
        if (CollectionUtils.isEmpty(referenceOperators)) {
            return new HashSet<ProcessGraphRelation>();
        }
        Set<ProcessGraphRelation> relations = new HashSet<ProcessGraphRelation>(referenceOperators.size());
        // Relations are numbered from zero in traversal order, e.g. two references found become 0
        // and 1.
        int i = 0;
        for (FlowNodeMetadata referenceOperator : referenceOperators) {
            String refProcessId = JobReferenceHelper.getReferencedProcessId(referenceOperator);
            // Only direct self-references are detected, and one aborts the whole extraction;
            // processId must be non-null or this comparison throws NullPointerException.
            if (processId.equals(refProcessId)) {
                throw new SengeeRuntimeException(String.format("%s has self reference!", refProcessId));
            }
            String refMementoId = JobReferenceHelper.getProcessMementoId(referenceOperator);
            relations.add(new ProcessGraphRelation(i++, processId, mementoId, "JobReference",
                    refProcessId, refMementoId));
        }
        return relations;
    }

    /**
     * Each call loads a new copy of the template and gives it a compressed UUID id, so repeated
     * builds from the same memento yield operators with distinct ids; the alias is the referenced
     * graph's name.
     */
    public static String buildReferenceOperator(GeeProcessGraphMemento memento, String schedulerProfile) {
        FlowNodeMetadata referenceOperator;
        try {
            referenceOperator = FlowMetadataUtils
                    .loadFlowNodeMetadataFromFile("classpath:jobReference.xml");
            FlowMetadataUtils.replaceMetadataId(referenceOperator, UUIDUtils.compressedUUID());
            referenceOperator.setAlias(memento.getProcessGraph().getName());
            fillParameters(referenceOperator.getParameters(), memento, schedulerProfile);
            return FlowMetadataUtils.flowNodeMetadata2String(referenceOperator);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
    }

    /**
     * Fills general-tab parameters by name, leaving unlisted ones untouched. The variables group
     * is appended to rather than replaced, so filling the same metadata twice duplicates its
     * variables; e.g. a memento with two variables adds two parameters, each tagged with the
     * c_Compox control property before being added.
     */
    protected static void fillParameters(GroupParameter groupParameter, GeeProcessGraphMemento memento,
                                         String schedulerProfile) throws XmlAccessException {
        GroupParameter generalTab = OpParameterHelper.getGeneralTab(groupParameter);
        Parameter parameter;
        for (Parameterization parameterization : generalTab.getParameters()) {
            if (parameterization.getName().equals("referencedProcessId")) {
                parameter = (Parameter) parameterization;
                parameter.setValue(memento.getProcessGraph().getId());
            } else if (parameterization.getName().equals("processMementoId")) {
                parameter = (Parameter) parameterization;
                parameter.setValue(memento.getId());
            } else if (parameterization.getName().equals("referencedProcess")) {
                parameter = (Parameter) parameterization;
                parameter.setValue(memento.getProcessGraph().getName());
            } else if (parameterization.getName().equals("mementoVersion")) {
                parameter = (Parameter) parameterization;
                parameter.setValue(memento.getVersion());
            } else if (parameterization.getName().equals("jobScheduleProfile")) {
                parameter = (Parameter) parameterization;
                parameter.setValue(schedulerProfile);
            } else if(parameterization.getName().equals("variables")) {
                GroupParameter variables = (GroupParameter) parameterization;
                List<Parameterization> parameters = VariableHelper.toParameters(memento.getVariables());
                for(Parameterization p : parameters) {
                    p.getCtrlProperties().put("c_Compox", "sengee-column-input-selector");
                }
                variables.getParameters().addAll(parameters);
            }
        }
    }
}
