/*
 * Declares process graph operations. Graphs are created, updated, renamed, copied, moved, deleted,
 * checked, searched and listed, and each keeps mementos that can be released, listed by
 * VersionType, applied back and deleted. Graphs also expose variables, a scheduler profile, a
 * portrait, ports and column metadata, and their nodes can be packed or unpacked. Export and
 * import carry lists of DtoProcessGraph, either whole graphs or the graphs of one memento, and
 * methods that parse graph content declare XmlAccessException.
 */
package org.gardavan.sengee.service;

import java.util.List;
import java.util.Set;

import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.sengee.dto.DtoPort;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.dto.DtoProcessGraphRelation;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface ProcessGraphService {

    DtoProcessGraph create(DtoProcessGraph dtoProcessGraph);

    /**
     * Fuller create overload: it adds the owning resource id, the user id and a flag marking the
     * graph as a process template.
     */
    DtoProcessGraph create(DtoProcessGraph dtoProcessGraph,
            String resourceOwningId, String userId, boolean isProcessTemplate);

    DtoProcessGraph update(DtoProcessGraph dtoProcessGraph);

    DtoProcessGraph delete(String id);

    DtoProcessGraph get(String id);

    List<DtoProcessGraph> list(String resourceOwningId, String orderBy,
            boolean debug);

    DtoProcessGraphMemento getCurrentMemento(String id);

    List<DtoProcessGraphMemento> listMementos(String id,
            VersionType versionType);

    DtoProcessGraphMemento getMemento(String mementoId);

    Set<DtoVariable> listVariables(String id);

    DtoProcessGraph rename(String id, String newName, String userId);

    DtoProcessGraph release(String id, String comment, String userId);

    DtoProcessGraphMemento deleteMemento(String processId, String mementoId);

    DtoProcessGraph copy(String id, String parentId, String userId,
            boolean includeDependency);

    DtoProcessGraph move(String id, String sourceId, String targetId);

    /**
     * Takes both the process id and a memento id, as deleteMemento does.
     */
    DtoProcessGraph apply(String processId, String mementoId);

    List<DtoProcessGraphRelation> getRelationProcesses(String id, String userId,
            boolean includeDependency);

    DtoJobScheduleProfile updateSchedulerProfile(String id,
            DtoJobScheduleProfile dtoJobScheduleProfile);

    DtoJobScheduleProfile getSchedulerProfile(String id);

    String getPortrait(String id);

    /**
     * Overloaded with the next method: this one reads a DtoProcessGraph already in hand, the other
     * a stored process id; both may throw XmlAccessException, unlike listVariables.
     */
    Set<DtoVariable> extractVariables(DtoProcessGraph dtoProcessGraph) throws XmlAccessException;
    
    Set<DtoVariable> extractVariables(String processId) throws XmlAccessException;

    String packNode(String graphId, String nodeId) throws XmlAccessException;

    String unPackNode(String graphId, String nodeId) throws XmlAccessException;

    Page<DtoProcessGraph> search(final PageRequest pageable, String keywords,
            String resourceSpaceId, List<String> tagNames,
            List<ComputionFramework> computionFrameworks,
            DtoRequestObjectUri requestObjectUri);

    List<DtoProcessGraph> listChildProcess(String authxResourceType,
            String groupId, String userId, boolean includeDependency);

    /**
     * Shares the (operatorId, dependency) signature and String result with
     * getJobCtrlReferenceOperator and getReferenceExecutionOperator.
     */
    String getReferenceOperator(String operatorId, String dependency);

    String getJobCtrlReferenceOperator(String operatorId, String dependency);

    String getMementoVariableCompox(String mementoId);

    List<DtoProcessGraph> exportGraphs(List<String> graphIds);

    /**
     * isProcessTemplate is the same kind of flag that the fuller create takes; the two booleans
     * are independent.
     */
    void importGraphs(String resourceSpaceId,
            List<DtoProcessGraph> dtoProcessGraphs, boolean isProcessTemplate,
            boolean needSetGroupT);

    List<DtoProcessGraph> exportGraphMemento(String mementoId);

    String getColumnMetadataSet(String graphId);

    DtoProcessGraph getByMementoId(String mementoId);

    String getReferenceExecutionOperator(String operatorId, String dependency);

    /**
     * Returns nothing, so a rejected graph can show only as an exception.
     */
    void check(DtoProcessGraph dtoProcessGraph);

    /**
     * Each list element is an array of DtoPort, read for one memento id.
     */
    List<DtoPort[]> getProcessPorts(String mementoId) throws XmlAccessException;
}
