/*
 * Manages process graphs and their versioned snapshots (mementos) in one transactional Spring
 * service. It covers create, update, copy, move, release, delete, import and export. Every save
 * goes through create or the private update. Each writes a memento (always new on create; on
 * update the current draft, or a fresh one after a released version), refills its variables and IO
 * definitions, and points the graph's current memento at it. It then rebuilds the relation rows
 * extracted from the graph XML and creates or updates the graph's schedule profile. Relations link
 * a source memento to the process and memento it references; they block deleting referenced graphs
 * and mementos and are walked to reject reference cycles.
 */
package org.gardavan.sengee.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManagerFactory;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.SengeeFlowScope;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.sengee.domain.clu.JobScheduleProfile;
import org.gardavan.sengee.domain.core.GeeColumnSetMetadata;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.domain.core.GeeIOStyle;
import org.gardavan.sengee.domain.core.GeeProcessGraph;
import org.gardavan.sengee.domain.core.GeeProcessGraphMemento;
import org.gardavan.sengee.domain.core.ProcessGraphRelation;
import org.gardavan.sengee.dto.DtoColumnSetMetadata;
import org.gardavan.sengee.dto.DtoIOStyle;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.dto.DtoPort;
import org.gardavan.sengee.dto.DtoProcessGraphRelation;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.dto.DtoResourceClusterDescriptor;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.dto.DtoWorkNodeDescriptor;
import org.gardavan.sengee.engine.SengeeEngine;
import org.gardavan.sengee.engine.SengeeEngineFactory;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.JobReferenceHelper;
import org.gardavan.sengee.helper.OperatorWicket;
import org.gardavan.sengee.helper.ProcessReferenceHelper;
import org.gardavan.sengee.helper.VariableHelper;
import org.gardavan.sengee.repository.ColumnSetMetadataRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.JobScheduleProfileRepository;
import org.gardavan.sengee.repository.OutputStyleRepository;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessGraphRelationRepository;
import org.gardavan.sengee.repository.ProcessGraphRepository;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.gardavan.sengee.repository.VariableRepository;
import org.gardavan.sengee.resclu.ResourceClusterType;
import org.gardavan.sengee.service.ComputionClusterService;
import org.gardavan.sengee.service.GraphInfoService;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.JobService;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.DtoAssemblyHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GeeOperatorUtils;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.OrdinalUtils;
import org.gardavan.sengee.util.ProcessGraphEncryptor;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.sengee.util.VersionUtils;
import org.gardavan.sengee.variable.VariableType;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.yee.rpc.ServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Every public method runs in a transaction that rolls back on any Throwable, including checked
 * ones such as XmlAccessException. A validation failure late in create or update therefore also
 * undoes the rows already flushed earlier in the same call.
 */
@Transactional(rollbackFor = {Throwable.class})
@Service
public class ProcessGraphManager implements ProcessGraphService, GraphInfoService, GroupDeleteListener {

    // Upper bound on process graphs per group. validateGroupProcessCount checks it before create,
    // copy and move each add one graph.
    private static final int MODEL_MAX_CNT = 200;

    // Version string of every memento built by initializeMemento and of the memento a copy starts
    // from. updateMemento derives later versions from the current one through VersionUtils.next.
    public static final String DEFAULT_VERSION = "0.1";

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected GroupService groupService;

    @Autowired
    protected ProcessGraphRepository processGraphRepository;

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;

    @Autowired
    protected OutputStyleRepository outputStyleRepository;

    @Autowired
    protected ColumnSetMetadataRepository columnSetMetadataRepository;

    @Autowired
    protected VariableRepository variableRepository;

    @Autowired
    protected ProcessJobRepository processJobRepository;

    @Autowired
    protected JobService jobService;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected SengeeEngineFactory sengeeEngineFactory;

    @Autowired
    protected OperatorWicket operatorWicket;

    @Autowired
    protected ProcessGraphRelationRepository processGraphRelationRepository;

    @Autowired
    protected JobScheduleProfileRepository jobScheduleProfileRepository;

    @Autowired
    protected ComputionClusterService computionClusterService;

    @Autowired
    protected SengeeCompilationContext sengeeCompilationContext;

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    @Autowired
    protected EntityManagerFactory entityManagerFactory;

    // Newest-first ordering on the ordinal column, used for group listings. create stamps each
    // graph's ordinal with a time-based value, so this lists recently created graphs first.
    protected Sort descSort = Sort.by(new Sort.Order(Sort.Direction.DESC, "ordinal"));

    // Oldest-first ordinal ordering, used for relation lookups in getRelationProcesses and for the
    // graph order of exportGraphs.
    protected Sort ascSort = Sort.by(new Sort.Order(Sort.Direction.ASC, "ordinal"));

    // Runs once after injection. It publishes this bean as the cluster GraphInfoService of the
    // node manager. It also registers the bean as the delete listener for groups of resource type
    // "/PrcGrp", so onGroupDeleted can refuse non-empty groups.
    @PostConstruct
    public void init() throws MortenServiceException {
        mortenJpaNodeManager.registService(GraphInfoService.class, this, ServiceType.CLUSTER);
        groupService.addDeleteListener("/PrcGrp", this);
    }

    // Counts the graphs already in the group and fails through Validate.isTrue (an
    // IllegalArgumentException) when adding addSize would pass maxSize. For example, 199 existing
    // plus 1 is accepted at maxSize 200, while 200 plus 1 is rejected.
    private void validateGroupProcessCount(String groupId, int addSize, int maxSize) {
        int count = processGraphRepository.countByGroup(groupId);
        Validate.isTrue(count + addSize <= maxSize,
                String.format("子组下模型达到最大数:%d !", maxSize));
    }

    /**
     * 创建工程
     */
    @Override
    public DtoProcessGraph create(DtoProcessGraph dtoProcessGraph) {
        // Default create path: no fixed graph or memento id, and the IO definitions are derived by
        // running the graph through the engine check.
        return create(dtoProcessGraph, null, null, true);
    }

    // graphId and mementoId let a caller fix the ids of the new rows; null keeps the id copied
    // from the DTO and lets the memento get its own. extractIODefinition chooses engine-derived IO
    // rows over the ones posted in the DTO.
    public DtoProcessGraph create(DtoProcessGraph dtoProcessGraph, String graphId, String mementoId,
                                  boolean extractIODefinition) {
        // The group must exist, must have room for one more graph, and must not already hold this
        // alias. The null id means any graph with the alias in the group is a clash. All three
        // checks run before anything is written.
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(dtoProcessGraph.getGroupId());
        validateGroupProcessCount(dtoProcessGraph.getGroupId(), 1, MODEL_MAX_CNT);
        validateAliasRepeated(null, dtoProcessGraph.getAlias(), dtoProcessGraph.getGroupId());
        GeeProcessGraph geeProcessGraph = dtoToObject(GeeProcessGraph.class, dtoProcessGraph);
        // A non-null graphId overrides whatever id DtoUtils copied from the DTO.
        if (graphId != null) {
            geeProcessGraph.setId(graphId);
        }
        // Name always mirrors the alias here; rename and update keep the same pairing.
        geeProcessGraph.setName(geeProcessGraph.getAlias());
        GeeLifeFiller.onCreated(geeProcessGraph, dtoProcessGraph.getPrincipal());
        GroupFiller.fill(geeGroup, geeProcessGraph);
        geeProcessGraph.setOrdinal(OrdinalUtils.generateTimeOrdinal());
        // The graph is flushed first so that the memento, which refers to the graph, can be saved.
        // The graph is saved a second time once currentMementoId is known.
        geeProcessGraph = processGraphRepository.saveAndFlush(geeProcessGraph);
        GeeProcessGraphMemento memento = initializeMemento(mementoId, geeProcessGraph, dtoProcessGraph,
                extractIODefinition);
        geeProcessGraph.setCurrentMementoId(memento.getId());
        processGraphRepository.saveAndFlush(geeProcessGraph);
        // Relations come from the new memento's XML. Any process reference must point at a
        // released version, or the whole create rolls back through the transaction.
        Set<ProcessGraphRelation> processGraphRelations = extractProcessRelations(geeProcessGraph.getId(), memento);
        validateProReferenceReleaseVersion(processGraphRelations);
        processGraphRelationRepository.saveAll(processGraphRelations);
        // With no profile in the DTO and none stored, createOrUpdateSchedulerProfile falls back to
        // a default derived from the graph's computation framework.
        DtoJobScheduleProfile dtoJobScheduleProfile = //
                createOrUpdateSchedulerProfile(geeProcessGraph, dtoProcessGraph.getDtoJobScheduleProfile());
        // The DTO is rebuilt from the stored entity, then given the profile and the memento's XML
        // so the caller sees what was saved.
        dtoProcessGraph = DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
        dtoProcessGraph.setDtoJobScheduleProfile(dtoJobScheduleProfile);
        dtoProcessGraph.setGraphXml(memento.getGraphXml());
        return dtoProcessGraph;
    }

    // Lists the variables a graph XML string refers to as DTOs, without reading any stored
    // memento.
    public Set<DtoVariable> extractVariables(String processGraph) throws XmlAccessException {
        Set<GeeGraphVariable> geeGraphVariables = VariableHelper.extractGraphVariables(processGraph);
        Set<DtoVariable> dtoVariables = DtoUtils.copySet(DtoVariable.class, geeGraphVariables);
        return dtoVariables;
    }

    // Only relations of type "ProcessReference" are checked; job references and other types pass.
    // The target process and memento must both exist, or the getAndCheck lookups throw. A target
    // memento whose version type is not RELEASE aborts with an error naming the process alias and
    // the version.
    protected void validateProReferenceReleaseVersion(Collection<ProcessGraphRelation> processGraphRelations) {
        if (processGraphRelations == null) {
            return;
        }
        for (ProcessGraphRelation processGraphRelation : processGraphRelations) {
            if ("ProcessReference".equals(processGraphRelation.getRelationType())) {
                GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(processGraphRelation.getDstProcessId());
                GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(processGraphRelation.getDstMementoId());
                if (memento.getVersionType() != VersionType.RELEASE) {
                    throw new SengeeRuntimeException(String.format("引用的过程'%s'的版本'%s'不是发布版本！",
                            geeProcessGraph.getAlias(),
                            memento.getVersion()));
                }
            }
        }
    }

    /**
     * 修改工程
     */
    @Override
    public DtoProcessGraph update(DtoProcessGraph dtoProcessGraph) {
        // Default update path: the IO definitions are derived again by the engine check.
        return update(dtoProcessGraph, true);
    }

    // The relations of the memento's ReferenceExecution and JobReference nodes.
    private Set<ProcessGraphRelation> extractProcessRelations(String processGraphId,
                                                              GeeProcessGraphMemento memento) {
        // The helper's set is extended in place with the job reference relations, so the result
        // holds both kinds for this memento.
        Set<ProcessGraphRelation> processGraphRelations = ProcessReferenceHelper
                .extractProcessRelations(processGraphId, memento.getId(), memento.getGraphXml());
        processGraphRelations.addAll(JobReferenceHelper
                .extractProcessRelations(processGraphId, memento.getId(), memento.getGraphXml()));
        return processGraphRelations;
    }

    // Replaces the relation rows owned by this memento. Release versions are checked first, then
    // the old rows are deleted. Each new relation is walked for cycles back to the memento's own
    // process, and only then are the new rows saved. A null or empty collection just clears the
    // old rows. The walk therefore never sees this memento's previous relations.
    protected void rebuildProcessReferences(GeeProcessGraphMemento memento,
                                            Collection<ProcessGraphRelation> processGraphRelations) {
        validateProReferenceReleaseVersion(processGraphRelations);
        processGraphRelationRepository.deleteBySrcMementoId(memento.getId());
        if (CollectionUtils.isEmpty(processGraphRelations)) {
            return;
        }
        for (ProcessGraphRelation processGraphRelation : processGraphRelations) {
            // Each relation starts its own path, so a cycle message lists the chain beginning with
            // that relation.
            List<ProcessGraphRelation> list = new LinkedList<>();
            list.add(processGraphRelation);
            validateRecycleReference(memento.getProcessGraph().getId(), processGraphRelation, list);
        }
        processGraphRelationRepository.saveAll(processGraphRelations);
    }

    // Depth-first walk over stored "ProcessReference" relations from the relation's target;
    // reaching originalGraphId means the graph would end up referencing itself. Example: B already
    // references A and A now adds A->B. The walk looks up B's relations, finds B->A and throws
    // with path "processId:B…-->processId:A…". paths works as a stack: pushed before each
    // recursive call and popped after, so on return it holds what it held on entry.
    private void validateRecycleReference(String originalGraphId, ProcessGraphRelation relation,
                                          List<ProcessGraphRelation> paths) {
        if (originalGraphId.equals(relation.getDstProcessId())) {
            // The message joins each hop's target process id and memento id with arrows, in walk
            // order.
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (ProcessGraphRelation path : paths) {
                if (i > 0) {
                    sb.append("-->");
                }
                sb.append("processId:").append(path.getDstProcessId())
                        .append("processVersion:").append(path.getDstMementoId());
                i++;
            }
            String error = "Recycle reference exists: %s";
            error = String.format(error, sb.toString());
            throw new SengeeRuntimeException(error);
        }

        List<ProcessGraphRelation> next = //
                processGraphRelationRepository.findBySrcProcessId(relation.getDstProcessId(),
                        "ProcessReference", null);
        for (ProcessGraphRelation processGraphRelation : next) {
            paths.add(processGraphRelation);
            validateRecycleReference(originalGraphId, processGraphRelation, paths);
            paths.remove(paths.size() - 1);
        }
    }

    /**
     * 删除工程
     */
    public DtoProcessGraph delete(String id) {
        GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        DtoProcessGraph dtoProcessGraph = //
                DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
        List<ProcessGraphRelation> processGraphRelations = //
                processGraphRelationRepository.findByDstProcessId(id, null);
        if (!processGraphRelations.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("当前过程与以下过程存在关系，无法删除：\n");
            for (ProcessGraphRelation processGraphRelation : processGraphRelations) {
                sb.append("当前过程版本:")
                        .append(serviceManagerHelper.getAndCheckMemento(processGraphRelation.getDstMementoId()).getVersion());
                sb.append(",源过程名称:")
                        .append(serviceManagerHelper.getAndCheckProcess(processGraphRelation.getSrcProcessId()).toString());
                sb.append(",源过程版本:")
                        .append(serviceManagerHelper.getAndCheckMemento(processGraphRelation.getSrcMementoId()).getVersion());
                sb.append(",关系类型:").append(processGraphRelation.getRelationType());
                sb.append("\n");
            }

            throw new SengeeRuntimeException(sb.toString());
        }
        logger.warn("delete process:{}", geeProcessGraph.toString());
        List<String> jobs = processJobRepository.findByGraphId(id);
        for (String job : jobs) {
            jobService.delete(job);
        }
        Set<GeeProcessGraphMemento> mementos = geeProcessGraph.getMementos();
        for (GeeProcessGraphMemento memento : mementos) {
            innerDeleteMemento(memento.getId());
        }
        jobScheduleProfileRepository.deleteByOwnerId(id);
        processGraphRepository.deleteById(id);
        return dtoProcessGraph;
    }

    /**
     * 获取工程详情
     */
    public DtoProcessGraph get(String id) {
        // An unknown id yields null here rather than the exception the getAndCheck lookups raise
        // elsewhere. A found graph's DTO carries its current memento's XML.
        GeeProcessGraph geeProcessGraph = processGraphRepository.findById(id).orElse(null);
        if (geeProcessGraph == null) {
            return null;
        }
        DtoProcessGraph dtoProcessGraph = //
                DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
        GeeProcessGraphMemento geeProcessGraphMemento =
                serviceManagerHelper.getAndCheckMemento(geeProcessGraph.getCurrentMementoId());
        dtoProcessGraph.setGraphXml(geeProcessGraphMemento.getGraphXml());
        return dtoProcessGraph;
    }

    /**
     * 获取工程列表
     */
    public List<DtoProcessGraph> list(String groupId, String graphType,
                                      boolean hasRelease) {
        // Graphs of the group, newest ordinal first, optionally limited to one graph type (null
        // means all types).
        List<GeeProcessGraph> processDescriptors = getProcessGraphsByGroupId(groupId, graphType);
        processDescriptors = processDescriptors.stream()
                .filter(geeProcessGraph -> {
                    // With hasRelease only graphs released at least once are kept; without it
                    // every graph passes.
                    if (hasRelease && geeProcessGraph.getCurrentReleaseMementoId() == null) {
                        return false;
                    }
                    return true;
                }).collect(Collectors.toList());
        return DtoAssemblyHelper.createDtoProcessGraphs(processDescriptors, serviceManagerHelper);
    }

    /**
     * 获取当前版本
     */
    public DtoProcessGraphMemento getCurrentMemento(String id) {
        // The graph must exist. Its current memento may be a draft or a release, whichever was
        // saved last.
        GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        return getMemento(geeProcessGraph.getCurrentMementoId());
    }

    // Linear search of the memento's stored column metadata rows. The first row whose port name
    // equals portName is parsed from its stored string form; null means no row for that port.
    public ColumnSetMetadata getPortColumnSetMetadata(String mementoId, String portName) {
        List<GeeColumnSetMetadata> columnSetMetadatas =
                columnSetMetadataRepository.findByMementoId(mementoId);
        for (GeeColumnSetMetadata geeColumnSetMetadata : columnSetMetadatas) {
            if (geeColumnSetMetadata.getPortName().equals(portName)) {
                return ColumnSetMetadataUtils.fromString(geeColumnSetMetadata.getColumnSetMetadata());
            }
        }
        return null;
    }

    /**
     * 获取版本列表
     */
    public List<DtoProcessGraphMemento> listMementos(String id, VersionType versionType) {
        List<Sort.Order> orders = new ArrayList<>();
        orders.add(new Sort.Order(Sort.Direction.DESC, "createdTime"));
        List<GeeProcessGraphMemento> list;
        if (versionType == null) {
            list = processGraphMementoRepository.findAllByGraphId(id, Sort.by(orders));
        } else {
            list = processGraphMementoRepository.findAllByGraphIdAndVersionType(id, versionType,
                    Sort.by(orders));
        }
        List<DtoProcessGraphMemento> result = DtoUtils.copyArray(DtoProcessGraphMemento.class,
                list, new DtoUtils.DtoCopyCallBack<GeeProcessGraphMemento, DtoProcessGraphMemento>() {
                    @Override
                    public void setProperty(GeeProcessGraphMemento src, DtoProcessGraphMemento dest) {
                        dest.setGraphXml(null);
                        dest.setProcessGraphId(id);
                    }
                });
        return result;
    }

    /**
     * 获取特定版本
     */
    public DtoProcessGraphMemento getMemento(String mementoId) {
        // The memento must exist; the assembled DTO includes its graph XML.
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        DtoProcessGraphMemento dtoMemento = DtoAssemblyHelper.createDtoProcessMemento(memento);
        return dtoMemento;
    }

    // Variables stored on the memento, copied into DTOs. apply uses this to carry a past version's
    // variables into an update.
    public Set<DtoVariable> listVariables(String mementoId) {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        Set<GeeGraphVariable> variables = memento.getVariables();
        return DtoUtils.copySet(DtoVariable.class, variables);
    }

    /**
     * 重命名工程
     */
    public DtoProcessGraph rename(String principal, String id, String name) {
        // Uniqueness is checked by name, not alias, within the graph's current group. The graph's
        // own id is passed, where create passes null.
        GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        validateNameRepeated(id, name, geeProcessGraph.getGroup().getId());
        // Alias and name are both set to the new value, keeping the pairing create and update use.
        geeProcessGraph.setAlias(name);
        geeProcessGraph.setName(name);
        GeeLifeFiller.onUpdated(geeProcessGraph, principal);
        processGraphRepository.saveAndFlush(geeProcessGraph);
        return DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
    }

    /**
     * 发布工程
     */
    public DtoProcessGraph release(String principal, String id, String note) {
        // Marks the current memento as the released one. It fails when the current memento already
        // is the current release, meaning nothing was saved since the last release.
        GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        if (geeProcessGraph.getCurrentMementoId()
                .equals(geeProcessGraph.getCurrentReleaseMementoId())) {
            throw new SengeeRuntimeException("与上次发布版本一致,请修改并保存后再发布!");
        }
        // The memento row is changed in place to RELEASE, with the note and fresh creation stamps
        // for the releasing principal. The next update therefore sees a RELEASE current memento
        // and starts a new version instead of overwriting this one.
        GeeProcessGraphMemento releaseMemento =
                processGraphMementoRepository.findById(geeProcessGraph.getCurrentMementoId()).orElse(null);
        checkProcessMemento(releaseMemento.getGraphXml(), releaseMemento.getVariables());
        releaseMemento.setVersionType(VersionType.RELEASE);
        releaseMemento.setNote(note);
        GeeLifeFiller.onCreated(releaseMemento, principal);
        processGraphMementoRepository.saveAndFlush(releaseMemento);
        // The release pointer moves while the current pointer stays, so both now name the same
        // memento until the next save.
        geeProcessGraph.setCurrentReleaseMementoId(releaseMemento.getId());
        processGraphRepository.saveAndFlush(geeProcessGraph);
        return DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
    }

    private void checkProcessMemento(String graphXml, Set<GeeGraphVariable> variables) {
    }

    /**
     * 删除指定版本
     */
    public DtoProcessGraphMemento deleteMemento(String principal, String mementoId) {
        // Neither the current nor the current release memento may be deleted; any other version of
        // the graph can be.
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        GeeProcessGraph geeProcessGraph = memento.getProcessGraph();
        if (mementoId.equals(geeProcessGraph.getCurrentMementoId())
                || mementoId.equals(geeProcessGraph.getCurrentReleaseMementoId())) {
            throw new SengeeRuntimeException("当前版本,无法删除");
        }
        innerDeleteMemento(mementoId);
        // The returned DTO is copied from the entity loaded before deletion, and its XML is left
        // out.
        DtoProcessGraphMemento dto = DtoUtils.copyObject(DtoProcessGraphMemento.class, memento);
        dto.setGraphXml(null);
        return dto;
    }

    // Order matters: the reference check comes first, so nothing is removed when another model
    // uses this version. Then the memento's jobs, outgoing relations, variables, IO styles and
    // column metadata go, and finally the memento row itself.
    private void innerDeleteMemento(String mementoId) {
        validateReferenced(mementoId);
        jobService.deleteJobByMemento(mementoId, null);
        processGraphRelationRepository.deleteBySrcMementoId(mementoId);
        variableRepository.deleteAllByOwnerId(mementoId);
        outputStyleRepository.deleteByMementoId(mementoId);
        columnSetMetadataRepository.deleteByMementoId(mementoId);
        processGraphMementoRepository.deleteById(mementoId);
    }

    // Collects the source process ids of relations pointing at this memento. It fails only if at
    // least one of those processes still exists; relations whose source process is no longer
    // stored do not block the delete.
    private void validateReferenced(String mementoId) {
        List<ProcessGraphRelation> processGraphRelations =
                processGraphRelationRepository.findByDstMementoId(mementoId, null);
        if (CollectionUtils.isNotEmpty(processGraphRelations)) {
            Set<String> ids = new HashSet<>();
            for (ProcessGraphRelation reference : processGraphRelations) {
                ids.add(reference.getSrcProcessId());
            }
            List<GeeProcessGraph> list = processGraphRepository.findAllById(ids);
            if (CollectionUtils.isNotEmpty(list)) {
                throw new SengeeRuntimeException(String.format("无法删除,被以下模型引用:%s", list.toString()));
            }
        }
    }

    /**
     * 复制工程
     */
    public DtoProcessGraph copy(String principal, String id, String groupId, boolean copyAll) {
        GeeProcessGraph oldProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        GeeGroup group = serviceManagerHelper.getAndCheckGroup(groupId);
        // Only groups whose resource type is "/PrcGrp" may receive a graph.
        if (!"/PrcGrp".equals(group.getResourceType())) {
            throw new SengeeRuntimeException("the destination group must be process graph type");
        }
        validateGroupProcessCount(groupId, 1, MODEL_MAX_CNT);
        GeeProcessGraph result = DtoUtils.copyObject(GeeProcessGraph.class, oldProcessGraph);
        handleRepeatedAlias(result, groupId);
        result.setName(result.getAlias());
        result.setId(null);
        result.setMementos(new HashSet<>());
        result.setProcessJobs(new HashSet<>());
        result.setGroup(group);
        result.setCurrentMementoId(null);
        result.setCurrentReleaseMementoId(null);
        result.setUri(group.getUri());
        GeeLifeFiller.onCreated(result, principal);
        processGraphRepository.saveAndFlush(result);

        // 拷贝 JobScheduleProfile
        JobScheduleProfile jobScheduleProfile = findJobScheduleProfileFromRepository(oldProcessGraph.getId());
        if (jobScheduleProfile != null) {
            JobScheduleProfile resultProfile = new JobScheduleProfile();
            resultProfile.setOwnerId(result.getId());
            resultProfile.setName(result.getName());
            resultProfile.setDispatchProps(jobScheduleProfile.getDispatchProps());
            resultProfile.setRunningProps(jobScheduleProfile.getRunningProps());
            resultProfile.setResourceClusterType(jobScheduleProfile.getResourceClusterType());
            resultProfile.setComputionResource(jobScheduleProfile.getComputionResource());
            resultProfile.setSecondaryComputionResource(jobScheduleProfile.getSecondaryComputionResource());
            GeeLifeFiller.onCreated(resultProfile, principal);
            jobScheduleProfileRepository.saveAndFlush(resultProfile);
        }

        // 拷贝 Memento
        GeeProcessGraphMemento geeProcessGraphMemento = //
                serviceManagerHelper.getAndCheckMemento(oldProcessGraph.getCurrentMementoId());
        GeeProcessGraphMemento resultMemento =
                DtoUtils.copyObject(GeeProcessGraphMemento.class, geeProcessGraphMemento);
        // A new compressed UUID is set because the copied memento still carries the source
        // memento's id.
        resultMemento.setId(UUIDUtils.compressedUUID());
        resultMemento.setProcessGraph(result);
        resultMemento.setVersionType(VersionType.DRAFT);
        resultMemento.setVersion(ProcessGraphManager.DEFAULT_VERSION);
        GeeLifeFiller.onCreated(resultMemento, principal);
        processGraphMementoRepository.saveAndFlush(resultMemento);
        result.setCurrentMementoId(resultMemento.getId());
        processGraphRepository.saveAndFlush(result);
        // Relations are extracted from the copied XML with the new graph and memento ids as
        // source; unlike update, no release or cycle check runs here.
        processGraphRelationRepository.saveAll(extractProcessRelations(result.getId(), resultMemento));
        // Runs after the memento save so the duplicated rows can point at the new memento's id.
        copyMementoFields(geeProcessGraphMemento, resultMemento);
        DtoProcessGraph dtoProcessGraph =
                DtoAssemblyHelper.createDtoProcessGraph(result, serviceManagerHelper);
        return dtoProcessGraph;
    }

    // Each source row is copied, its id cleared so saveAndFlush inserts a new row, and re-pointed
    // at dest; the source rows are only read.
    private void copyMementoFields(GeeProcessGraphMemento src, GeeProcessGraphMemento dest) {
        // 拷贝 IoStyle
        for (GeeIOStyle geeIOStyle : outputStyleRepository.findByMementoId(src.getId())) {
            GeeIOStyle resultGeeIoStyle = DtoUtils.copyObject(GeeIOStyle.class, geeIOStyle);
            resultGeeIoStyle.setId(null);
            resultGeeIoStyle.setProcessGraphMementoId(dest.getId());
            outputStyleRepository.saveAndFlush(resultGeeIoStyle);
        }

        // 拷贝 ColumnSetMetadata
        for (GeeColumnSetMetadata geeColumnSetMetadata : //
                columnSetMetadataRepository.findByMementoId(src.getId())) {
            GeeColumnSetMetadata resultMetadata =
                    DtoUtils.copyObject(GeeColumnSetMetadata.class, geeColumnSetMetadata);
            resultMetadata.setId(null);
            resultMetadata.setProcessGraphMementoId(dest.getId());
            columnSetMetadataRepository.saveAndFlush(resultMetadata);
        }

        // 拷贝 GeeGraphVariable
        for (GeeGraphVariable variable : src.getVariables()) {
            GeeGraphVariable resultVariable = DtoUtils.copyObject(GeeGraphVariable.class, variable);
            resultVariable.setId(null);
            resultVariable.setProcessGraphMemento(dest);
            variableRepository.saveAndFlush(resultVariable);
        }
    }

    // Appends "_副本" for every clash until the alias is free. For example, with "a" and "a_副本"
    // already in the group the result is "a_副本_副本". Any Throwable from the check counts as a
    // clash.
    private void handleRepeatedAlias(GeeProcessGraph geeProcessGraph, String groupId) {
        boolean aliasRepeated = true;
        while (aliasRepeated) {
            try {
                validateAliasRepeated(null, geeProcessGraph.getAlias(), groupId);
                aliasRepeated = false;
            } catch (Throwable e) {
                logger.warn("目标组包含相同的组名:{}!", geeProcessGraph.getAlias());
                geeProcessGraph.setAlias(String.format("%s_副本", geeProcessGraph.getAlias()));
            }
        }

    }

    /**
     * 移动工程
     */
    public DtoProcessGraph move(String principal, String id, String groupId) {
        // Moves a graph to another group. The target must differ from the current group, have room
        // for one more graph, hold no other graph with this alias, and be a process group.
        // GroupFiller stamps the target group onto the entity before the save.
        GeeProcessGraph geeProcessGraph = //
                serviceManagerHelper.getAndCheckProcess(id);
        if (groupId.equals(geeProcessGraph.getGroup().getId())) {
            throw new SengeeRuntimeException("目的组与当前所在组相同!");
        }
        validateGroupProcessCount(groupId, 1, MODEL_MAX_CNT);
        // The graph's own id is passed, so its alias is checked only against the other graphs of
        // the target group.
        validateAliasRepeated(id, geeProcessGraph.getAlias(), groupId);
        GeeGroup group = serviceManagerHelper.getAndCheckGroup(groupId);
        if (!"/PrcGrp".equals(group.getResourceType())) {
            throw new SengeeRuntimeException("the destination group must be process graph type");
        }
        GroupFiller.fill(group, geeProcessGraph);

        processGraphRepository.saveAndFlush(geeProcessGraph);
        return DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
    }

    /**
     * 应用指定版本
     */
    public DtoProcessGraph apply(String principal, String mementoId) {
        // Makes a past memento current by replaying it as an ordinary update. The graph is copied
        // into a DTO carrying the memento's XML and variables, and update saves them into the
        // current draft, or into a new version when the current one is released.
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        GeeProcessGraph geeProcessGraph = memento.getProcessGraph();
        // Applying the memento that is already current is rejected; the comparison ignores case.
        if (geeProcessGraph.getCurrentMementoId().equalsIgnoreCase(mementoId)) {
            throw new SengeeRuntimeException("无法应用当前版本!");
        }
        DtoProcessGraph dtoProcessGraph = DtoUtils.copyObject(DtoProcessGraph.class, geeProcessGraph);
        dtoProcessGraph.setId(geeProcessGraph.getId());
        dtoProcessGraph.setPrincipal(principal);
        // PROGRAM graphs take no XML from the memento; their graphXml stays as copied from the
        // graph entity.
        if (!geeProcessGraph.getGraphType().equalsIgnoreCase(ProcessType.PROGRAM.name())) {
            dtoProcessGraph.setGraphXml(memento.getGraphXml());
        }
        Set<DtoVariable> dtoVariables = listVariables(mementoId);
        dtoProcessGraph.setDtoVariables(dtoVariables);
        // A null profile makes createOrUpdateSchedulerProfile leave an existing stored profile's
        // settings as they are.
        dtoProcessGraph.setDtoJobScheduleProfile(null);
        return update(dtoProcessGraph);
    }

    // Builds the reference operator text for embedding another graph's version. The memento must
    // belong to graphId and must not be a DRAFT.
    public String getReferenceOperator(String graphId, String mementoId) {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        if (!memento.getProcessGraph().getId().equals(graphId)) {
            throw new RuntimeException("graph and memento does not match..");
        }
        if (memento.getVersionType().equals(VersionType.DRAFT)) {
            throw new RuntimeException("please select release memento...");
        }
        return ProcessReferenceHelper.buildReferenceOperator(memento);
    }

    /**
     * 获取相关依赖
     */
    public List<DtoProcessGraphRelation> getRelationProcesses(String id, final String relationType,
                                                              final boolean forward) {
        DtoUtils.DtoCopyCallBack<ProcessGraphRelation, DtoProcessGraphRelation> copyCallBack =
                new DtoUtils.DtoCopyCallBack<ProcessGraphRelation, DtoProcessGraphRelation>() {
                    @Override
                    public void setProperty(ProcessGraphRelation processGraphRelation,
                                            DtoProcessGraphRelation dtoProcessGraphRelation) {
                        dtoProcessGraphRelation.setForward(forward);
                        String mementoId = forward ? processGraphRelation.getDstMementoId()
                                : processGraphRelation.getSrcMementoId();
                        GeeProcessGraphMemento memento = //
                                serviceManagerHelper.getAndCheckMemento(mementoId);
                        dtoProcessGraphRelation.setMementoId(memento.getId());
                        dtoProcessGraphRelation.setMementoVersion(memento.getVersion());
                        dtoProcessGraphRelation.setProcessId(memento.getProcessGraph().getId());
                        dtoProcessGraphRelation.setProcessAlias(memento.getProcessGraph().toString());
                    }
                };
        if (forward) {
            List<ProcessGraphRelation> dest = relationType != null ? //
                    processGraphRelationRepository.findBySrcProcessId(id, relationType, ascSort) :
                    processGraphRelationRepository.findBySrcProcessId(id, ascSort);
            return DtoUtils.copyArray(DtoProcessGraphRelation.class, dest, copyCallBack);
        } else {
            List<ProcessGraphRelation> src = relationType != null ? //
                    processGraphRelationRepository.findByDstProcessId(id, relationType, ascSort) :
                    processGraphRelationRepository.findByDstProcessId(id, ascSort);
            return DtoUtils.copyArray(DtoProcessGraphRelation.class, src, copyCallBack);
        }
    }

    /**
     * 修改JobScheduleProfile
     */
    public DtoJobScheduleProfile updateSchedulerProfile(String id,
                                                        DtoJobScheduleProfile dtoJobScheduleProfile) {
        // The graph must exist. A null profile keeps or defaults the stored one, as described at
        // createOrUpdateSchedulerProfile.
        GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        return createOrUpdateSchedulerProfile(geeProcessGraph, dtoJobScheduleProfile);
    }

    // There are three cases. With no DTO and no stored profile, a default comes from the
    // computation framework; it may be null, and then nothing is saved. With a DTO, the stored
    // profile or a new one takes its cluster type and its dispatch and running props. With no DTO
    // but a stored profile, the settings are kept. Whatever results is owned and named after the
    // graph before saving, so the profile name follows the graph name on each create and update.
    private DtoJobScheduleProfile createOrUpdateSchedulerProfile(GeeProcessGraph geeProcessGraph,
                                                                 DtoJobScheduleProfile dtoJobScheduleProfile) {
        JobScheduleProfile jobScheduleProfile;
        jobScheduleProfile = findJobScheduleProfileFromRepository(
                geeProcessGraph.getId());
        if (dtoJobScheduleProfile == null && jobScheduleProfile == null) {
            jobScheduleProfile = getJobScheduleProfileByCFW(geeProcessGraph.getComputionFramework());
        } else if (dtoJobScheduleProfile != null) {
            if (jobScheduleProfile == null) {
                jobScheduleProfile = new JobScheduleProfile();
            }
            jobScheduleProfile.setResourceClusterType(dtoJobScheduleProfile.getResourceClusterType());
            jobScheduleProfile.setDispatchProps(dtoJobScheduleProfile.getDispatchProps());
            jobScheduleProfile.setRunningProps(dtoJobScheduleProfile.getRunningProps());
        }
        if (jobScheduleProfile != null) {
            jobScheduleProfile.setOwnerId(geeProcessGraph.getId());
            jobScheduleProfile.setName(geeProcessGraph.getName());
            jobScheduleProfileRepository.saveAndFlush(jobScheduleProfile);
        }
        return DtoAssemblyHelper.createDtoJobScheduleProfile(jobScheduleProfile);
    }

    // The oyez framework maps to the OYEZ cluster type; every other framework maps to YARN. Both
    // the work node descriptor and the resource cluster descriptor must exist, and their group
    // parameters become the dispatch and running props. Otherwise the result is null. Nothing is
    // saved here.
    protected JobScheduleProfile getJobScheduleProfileByCFW(ComputionFramework computionFramework) {
        DtoWorkNodeDescriptor dtoWorkNodeDescriptor = //
                computionClusterService.getDtoWorkNodeDescriptor(computionFramework);
        if (dtoWorkNodeDescriptor != null) {
            ResourceClusterType resourceClusterType = //
                    computionFramework == ComputionFramework.oyez ?
                            ResourceClusterType.OYEZ : ResourceClusterType.YARN;
            DtoResourceClusterDescriptor dtoResourceClusterDescriptor = //
                    computionClusterService.getDtoResourceClusterDescriptor(computionFramework,
                            resourceClusterType);
            if (dtoResourceClusterDescriptor != null) {
                JobScheduleProfile jobScheduleProfile = new JobScheduleProfile();
                jobScheduleProfile.setDispatchProps(dtoWorkNodeDescriptor.getGroupParameter());
                jobScheduleProfile.setResourceClusterType(resourceClusterType);
                jobScheduleProfile.setRunningProps(dtoResourceClusterDescriptor.getGroupParameter());
                return jobScheduleProfile;
            }
        }
        return null;
    }

    // When several profiles share an owner, only the first returned is used and the duplicate is
    // logged; none yields null.
    private JobScheduleProfile findJobScheduleProfileFromRepository(String ownerId) {
        List<JobScheduleProfile> list = jobScheduleProfileRepository.findByOwnerId(ownerId);
        if (list.size() >= 2) {
            logger.warn("find two jobSchedulerProfile for graph: {}", ownerId);
        }
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    // Same first-of-many rule as findJobScheduleProfileFromRepository, but it returns a DTO, or
    // null when the graph has no profile.
    public DtoJobScheduleProfile getSchedulerProfile(String id) {
        List<JobScheduleProfile> list = jobScheduleProfileRepository.findByOwnerId(id);
        if (list.size() >= 2) {
            logger.warn("find {} jobSchedulerProfile for processId: {}", list.size(), id);
        }
        if (list.size() >= 1) {
            JobScheduleProfile result = list.get(0);
            DtoJobScheduleProfile dtoJobScheduleProfile =
                    DtoAssemblyHelper.createDtoJobScheduleProfile(result);
            return dtoJobScheduleProfile;
        }
        return null;
    }

    /**
     * 获取画像
     */
    public String getPortrait(String id) {
        // The graph must exist; its stored portrait string is returned as is.
        GeeProcessGraph geeProcessGraph = serviceManagerHelper.getAndCheckProcess(id);
        return geeProcessGraph.getPortrait();
    }

    // Reconciles the posted variables with those the XML uses. Non-placeholder variables are
    // always kept. A placeholder is kept only when its name occurs in the graph, and the variables
    // of its expression join the referenced set. The second loop gives each referenced name
    // without a kept DTO either the posted DTO of that name or a new one copied from the extracted
    // variable. Example: the graph uses x, and placeholders x (expression uses y) and z are
    // posted. Then x is kept, z is dropped, and y is added from the posted list, or created if y
    // was not posted.
    public Set<DtoVariable> extractVariables(DtoProcessGraph dtoProcessGraph)
            throws XmlAccessException {
        Set<GeeGraphVariable> geeGraphVariables =
                VariableHelper.extractGraphVariables(dtoProcessGraph.getGraphXml());
        Set<DtoVariable> dtoVariables = new HashSet<>();
        for (DtoVariable dtoVariable : dtoProcessGraph.getDtoVariables()) {
            if (dtoVariable.getVariableType() != VariableType.PLACEHOLDER) {
                dtoVariables.add(dtoVariable);
                continue;
            }
            if (isGraphVariables(dtoVariable.getName(), geeGraphVariables)) {
                dtoVariables.add(dtoVariable);
                geeGraphVariables.addAll(
                        VariableHelper.extractExpressionVariables(dtoVariable.getExpression()));
            }
        }
        for (GeeGraphVariable geeGraphVariable : geeGraphVariables) {
            DtoVariable dtoVariable = getVariableByName(geeGraphVariable.getName(), dtoVariables);
            if (dtoVariable == null) {
                dtoVariable = getVariableByName(geeGraphVariable.getName(), dtoProcessGraph.getDtoVariables());
                if (dtoVariable == null) {
                    dtoVariable = new DtoVariable();
                    DtoUtils.copyObject(dtoVariable, geeGraphVariable);
                }
                dtoVariables.add(dtoVariable);
            }
        }
        return dtoVariables;
    }

    // Exact, case-sensitive name match against the extracted graph variables.
    protected boolean isGraphVariables(String varName,
                                       Set<GeeGraphVariable> geeGraphVariables) {
        for (GeeGraphVariable geeGraphVariable : geeGraphVariables) {
            if (geeGraphVariable.getName().equals(varName)) {
                return true;
            }
        }
        return false;
    }

    // StringUtils.equals is used, so a DTO with a null name matches only a null varName.
    protected DtoVariable getVariableByName(String varName, Set<DtoVariable> dtoVariables) {
        for (DtoVariable dtoVariable : dtoVariables) {
            if (StringUtils.equals(varName, dtoVariable.getName())) {
                return dtoVariable;
            }
        }
        return null;
    }

    // Groups the comma-separated nodes into a new non-atomic "ProcessOperator" node with a fresh
    // id. The new node is placed at the first listed node's position and given an extra input and
    // output port.
    public String packNode(String nodeIds, String graph) throws XmlAccessException {
        FlowNodeMetadata root = FlowMetadataUtils.loadFlowNodeMetadataFromString(graph);
        Set<FlowNodeMetadata> children = new HashSet<>();
        String[] list = StringUtils.split(nodeIds, ",");
        // Fewer than two ids returns the graph string unchanged; a single node is not wrapped.
        if (list.length < 2) {
            return graph;
        }
        FlowNodeMetadata packageNode = new FlowNodeMetadata(UUIDUtils.compressedUUID(),
                "ProcessOperator");
        packageNode.setAlias("ProcessOperator");
        packageNode.setAtom(false);
        for (int i = 0; i < list.length; i++) {
            FlowNodeMetadata flowNodeMetadata =
                    FlowMetadataUtils.findFlowNodeMetadata(root, list[i]);
            if (i == 0) {
                packageNode.setX(flowNodeMetadata.getX());
                packageNode.setY(flowNodeMetadata.getY());
            }
            children.add(flowNodeMetadata);
        }
        FlowMetadataUtils.packNode(root, packageNode, children);
        buildExtendedPort(packageNode);
        return FlowMetadataUtils.flowNodeMetadata2String(root);
    }

    // Appends one extended port to each side. Its name is "inport" or "outport" followed by the
    // index GeeOperatorUtils reports as the highest among that side's existing ports.
    protected void buildExtendedPort(FlowNodeMetadata packageNode) {
        int maxInx = GeeOperatorUtils.getMaxPortIndex(packageNode.getInputPorts());
        packageNode.getInputPorts().add(
                GeeOperatorUtils.buildExtendedPort(String.format("inport%d", maxInx)));
        maxInx = GeeOperatorUtils.getMaxPortIndex(packageNode.getOutputPorts());
        packageNode.getOutputPorts().add(
                GeeOperatorUtils.buildExtendedPort(String.format("outport%d", maxInx)));
    }

    // Expands the given node in the parsed graph through FlowMetadataUtils.unparkNode and returns
    // the graph serialized again.
    public String unPackNode(String nodeId, String graph) throws XmlAccessException {
        FlowNodeMetadata root = FlowMetadataUtils.loadFlowNodeMetadataFromString(graph);
        FlowMetadataUtils.unparkNode(root, nodeId);
        return FlowMetadataUtils.flowNodeMetadata2String(root);
    }

    // An empty type or framework list returns an empty page without querying, and that page
    // ignores pageRequest. Otherwise the conditions are ANDed: the name as a substring LIKE when
    // not blank, graphType IN the types, computionFramework IN the frameworks, and the URI like
    // and equals conditions that SpecificationUtils adds.
    public Page<DtoProcessGraph> search(PageRequest pageRequest, String spaceId, String name,
                                        List<String> graphTypes, List<ComputionFramework> computionFrameworks,
                                        DtoRequestObjectUri dtoRequestObjectUri) {
        if (graphTypes.isEmpty() || computionFrameworks.isEmpty()) {
            return new PageImpl<DtoProcessGraph>(new ArrayList<DtoProcessGraph>());
        }
        Specification<GeeProcessGraph> spec = (root, query, builder) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (StringUtils.isNotBlank(name)) {
                predicates.add(builder.like(root.get("name"), "%" + name + "%"));
            }
            if (CollectionUtils.isNotEmpty(graphTypes)) {
                CriteriaBuilder.In<Object> builderIn = builder.in(root.get("graphType"));
                for (String value : graphTypes) {
                    builderIn = builderIn.value(value);
                }
                predicates.add(builderIn);
            }
            if (CollectionUtils.isNotEmpty(computionFrameworks)) {
                CriteriaBuilder.In<Object> builderIn = builder.in(root.get("computionFramework"));
                for (ComputionFramework value : computionFrameworks) {
                    builderIn = builderIn.value(value);
                }
                predicates.add(builderIn);
            }
            SpecificationUtils.build(root, builder, predicates, dtoRequestObjectUri.getLikeUris(),
                    dtoRequestObjectUri.getEqualsUris());
            return builder.and(predicates.toArray(new Predicate[predicates.size()]));
        };
        return DtoAssemblyHelper.createDtoProcessGraphPage(
                processGraphRepository.findAll(spec, pageRequest), serviceManagerHelper);
    }

    // Graphs of a group that can be embedded as children of a parent of graphType. A JOBCTRL
    // parent requires the oyez framework (case-insensitive); its candidates are non-JOBCTRL graphs
    // on oyez, sparkBatch or flinkBatch. For any other parent, only graphs whose framework name
    // matches computionFramework qualify. hasRelease keeps only graphs released at least once. The
    // order follows the group listing, newest ordinal first.
    public List<DtoProcessGraph> listChildProcess(String groupId, String graphType,
                                                  String computionFramework, boolean hasRelease) {
        if (graphType.equalsIgnoreCase(ProcessType.JOBCTRL.name())
                && !computionFramework.equalsIgnoreCase(ComputionFramework.oyez.name())) {
            throw new SengeeRuntimeException("error computionframework");
        }
        List<GeeProcessGraph> processDescriptors = getProcessGraphsByGroupId(groupId, null);
        List<GeeProcessGraph> result = new LinkedList<>();
        for (GeeProcessGraph geeProcessGraph : processDescriptors) {
            if (hasRelease && geeProcessGraph.getCurrentReleaseMementoId() == null) {
                continue;
            }
            if (graphType.equalsIgnoreCase(ProcessType.JOBCTRL.name())) {
                if (geeProcessGraph.getGraphType().equalsIgnoreCase(ProcessType.JOBCTRL.name())) {
                    continue;
                }
                ComputionFramework framework = geeProcessGraph.getComputionFramework();
                if (!framework.equals(ComputionFramework.oyez)
                        && !framework.equals(ComputionFramework.sparkBatch)
                        && !framework.equals(ComputionFramework.flinkBatch)) {
                    continue;
                }
                result.add(geeProcessGraph);
            } else {
                if (computionFramework.equalsIgnoreCase(
                                geeProcessGraph.getComputionFramework().name())) {
                    result.add(geeProcessGraph);
                }
            }
        }
        return DtoAssemblyHelper.createDtoProcessGraphs(result, serviceManagerHelper);
    }

    // Same graph and DRAFT checks as getReferenceOperator. The graph's schedule profile, or an
    // empty one when none is stored, is stamped with the graph's framework and embedded as JSON in
    // the job reference operator.
    public String getJobCtrlReferenceOperator(String graphId, String mementoId) {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        if (!memento.getProcessGraph().getId().equals(graphId)) {
            throw new RuntimeException("graph and memento does not match..");
        }
        if (memento.getVersionType().equals(VersionType.DRAFT)) {
            throw new RuntimeException("please select release memento...");
        }
        DtoJobScheduleProfile schedulerProfile =
                getSchedulerProfile(memento.getProcessGraph().getId());
        if (schedulerProfile == null) {
            schedulerProfile = new DtoJobScheduleProfile();
        }
        schedulerProfile.setComputionFramework(memento.getProcessGraph().getComputionFramework());
        return JobReferenceHelper.buildReferenceOperator(memento, GsonUtils.toJson(schedulerProfile));
    }

    // Concatenates the component descriptors of every memento variable with a non-blank compox
    // into one XML list. A parse or write error surfaces as SengeeRuntimeException.
    public String getMementoVariableCompox(String mementoId) {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        List<CompoxDescriptor> result = new LinkedList<>();
        Set<GeeGraphVariable> variables = memento.getVariables();
        try {
            for (GeeGraphVariable variable : variables) {
                if (StringUtils.isNotBlank(variable.getCompox())) {
                    result.addAll(CompoxUtils.xmlString2List(variable.getCompox()));
                }
            }
            return CompoxUtils.list2XmlString(result);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e);
        }
    }

    private List<GeeProcessGraph> getProcessGraphsByGroupId(String groupId, String graphType) {
        // A null graphType lists every type; both queries order by ordinal, newest first.
        if (graphType != null) {
            return processGraphRepository.findByGroupAndGraphType(groupId, graphType, descSort);
        }
        return processGraphRepository.findByGroup(groupId, descSort);
    }

    // A draft current memento is overwritten in place. A released one is never changed: a new
    // memento at the next version inherits its program settings and note, while XML, variables and
    // IO definitions come from the DTO below. Creation stamps use the graph's last modifier.
    private GeeProcessGraphMemento updateMemento(GeeProcessGraph geeProcessGraph,
                                                 DtoProcessGraph dtoProcessGraph, boolean checkGraph) {
        GeeProcessGraphMemento currentMemento =
                serviceManagerHelper.getAndCheckMemento(geeProcessGraph.getCurrentMementoId());
        if (currentMemento.getVersionType() == VersionType.RELEASE) {
            GeeProcessGraphMemento memento = new GeeProcessGraphMemento();
            memento.setVersion(VersionUtils.next(currentMemento.getVersion()));
            memento.setDependencies(currentMemento.getDependencies());
            memento.setProps(currentMemento.getProps());
            memento.setMainArchive(currentMemento.getMainArchive());
            memento.setCommandParams(currentMemento.getCommandParams());
            memento.setProviderId(currentMemento.getProviderId());
            memento.setProviderType(currentMemento.getProviderType());
            memento.setProviderName(currentMemento.getProviderName());
            memento.setNote(currentMemento.getNote());
            memento.setMainCommand(currentMemento.getMainCommand());
            memento.setProcessGraph(geeProcessGraph);
            currentMemento = memento;
        }
        GeeLifeFiller.onCreated(currentMemento, geeProcessGraph.getLastModifier());
        currentMemento.setGraphXml(dtoProcessGraph.getGraphXml());
        fillMementoVariables(currentMemento, dtoProcessGraph.getDtoVariables());
        // The memento is saved before the IO fill so the IO rows can reference its id, and saved
        // again afterwards.
        processGraphMementoRepository.saveAndFlush(currentMemento);
        // checkGraph true runs the engine check and stores what it extracts; false stores the IO
        // styles and column metadata posted in the DTO.
        if (checkGraph) {
            fillIODefinitionFromGraph(currentMemento);
        } else {
            fillIODefinitionFromDto(currentMemento, dtoProcessGraph);
        }
        processGraphMementoRepository.saveAndFlush(currentMemento);
        return currentMemento;
    }

    // Builds the first memento of a new graph at DEFAULT_VERSION, optionally under a caller-chosen
    // id, with the DTO's XML and variables. It is saved before the IO definitions are filled so
    // those rows can reference its id.
    private GeeProcessGraphMemento initializeMemento(String mementoId, GeeProcessGraph geeProcessGraph,
                                                     DtoProcessGraph dtoProcessGraph,
                                                     boolean extractIODefinition) {
        GeeProcessGraphMemento memento = new GeeProcessGraphMemento();
        if (mementoId != null) {
            memento.setId(mementoId);
        }
        memento.setVersion(DEFAULT_VERSION);
        GeeLifeFiller.onCreated(memento, geeProcessGraph.getLastModifier());
        memento.setGraphXml(dtoProcessGraph.getGraphXml());
        memento.setProcessGraph(geeProcessGraph);
        fillMementoVariables(memento, dtoProcessGraph.getDtoVariables());
        processGraphMementoRepository.saveAndFlush(memento);
        if (extractIODefinition) {
            fillIODefinitionFromGraph(memento);
        } else {
            fillIODefinitionFromDto(memento, dtoProcessGraph);
        }
        return memento;
    }

    // Replaces the memento's IO styles and column metadata with the posted ones. The old rows are
    // deleted, and each DTO is copied with its id cleared so it inserts, then tied to the memento.
    // Imports without the engine check use this.
    private void fillIODefinitionFromDto(GeeProcessGraphMemento memento,
                                         DtoProcessGraph dtoProcessGraph) {
        outputStyleRepository.deleteByMementoId(memento.getId());
        for (DtoIOStyle dtoIOStyle : dtoProcessGraph.getDtoIOStyles()) {
            GeeIOStyle geeIOStyle = DtoUtils.copyObject(GeeIOStyle.class, dtoIOStyle);
            geeIOStyle.setId(null);
            geeIOStyle.setProcessGraphMementoId(memento.getId());
            outputStyleRepository.saveAndFlush(geeIOStyle);
        }
        columnSetMetadataRepository.deleteByMementoId(memento.getId());
        for (DtoColumnSetMetadata dtoColumnSetMetadata : dtoProcessGraph.getDtoColumnSetMetadatas()) {
            GeeColumnSetMetadata geeColumnSetMetadata =
                    DtoUtils.copyObject(GeeColumnSetMetadata.class, dtoColumnSetMetadata);
            geeColumnSetMetadata.setId(null);
            geeColumnSetMetadata.setProcessGraphMementoId(memento.getId());
            columnSetMetadataRepository.saveAndFlush(geeColumnSetMetadata);
        }
    }

    // Deletes the stored variable rows owned by the memento and replaces the memento's variable
    // set with fresh entities built from the DTOs.
    protected void fillMementoVariables(GeeProcessGraphMemento memento, Set<DtoVariable> dtoVariables) {
        variableRepository.deleteAllByOwnerId(memento.getId());
        Set<GeeGraphVariable> geeGraphVariables = new HashSet<>();
        for (DtoVariable dtoVariable : dtoVariables) {
            GeeGraphVariable variable = toGeeGraphVariable(dtoVariable, memento);
            geeGraphVariables.add(variable);
        }
        memento.setVariables(geeGraphVariables);
    }

    // A blank expression is replaced by the parameter form VariableHelper builds from the variable
    // name, so every stored variable carries an expression. The owner id is the memento id, which
    // fillMementoVariables uses when deleting.
    protected GeeGraphVariable toGeeGraphVariable(DtoVariable dtoVariable,
                                                  GeeProcessGraphMemento memento) {
        GeeGraphVariable variable = new GeeGraphVariable();
        variable.setVariableType(dtoVariable.getVariableType());
        variable.setName(dtoVariable.getName());
        variable.setAlias(dtoVariable.getAlias());
        if (StringUtils.isNotBlank(dtoVariable.getExpression())) {
            variable.setExpression(dtoVariable.getExpression());
        } else {
            variable.setExpression(VariableHelper.buildGraphVariableParameter(dtoVariable.getName()));
        }
        variable.setCompox(dtoVariable.getCompox());
        variable.setDescription(dtoVariable.getDescription());
        variable.setOrdinal(dtoVariable.getOrdinal());
        variable.setProcessGraphMemento(memento);
        variable.setOwnerId(memento.getId());
        variable.setReferenceOperators(dtoVariable.getReferenceOperators());
        return variable;
    }

    // Empty XML skips both the engine check and the IO rows, leaving any existing rows as they
    // are.
    protected void fillIODefinitionFromGraph(GeeProcessGraphMemento memento) {
        if (StringUtils.isEmpty(memento.getGraphXml())) {
            return;
        }
        // The engine check runs first, so an invalid graph throws before any IO rows are deleted.
        // Output styles and then input and output column metadata are replaced by what the engine
        // extracts.
        SengeeEngine sengeeEngine = checkGraph(memento.getGraphXml(), memento.getVariables());
        outputStyleRepository.deleteByMementoId(memento.getId());
        for (GeeIOStyle geeIOStyle : sengeeEngine.extractOutputTypes()) {
            geeIOStyle.setProcessGraphMementoId(memento.getId());
            outputStyleRepository.saveAndFlush(geeIOStyle);
        }
        columnSetMetadataRepository.deleteByMementoId(memento.getId());
        for (GeeColumnSetMetadata columnSetMetadata : sengeeEngine.extractInputColumnSetMetadatas()) {
            columnSetMetadata.setProcessGraphMementoId(memento.getId());
            columnSetMetadataRepository.saveAndFlush(columnSetMetadata);
        }
        for (GeeColumnSetMetadata columnSetMetadata : sengeeEngine.extractOutputColumnSetMetadatas()) {
            columnSetMetadata.setProcessGraphMementoId(memento.getId());
            columnSetMetadataRepository.saveAndFlush(columnSetMetadata);
        }
    }

    // The engine check of a save: variables substituted, engine built, initialized and validated.
    // A failing operator throws with its message.
    protected SengeeEngine checkGraph(String graphXml, Set<GeeGraphVariable> variables) {
        graphXml = VariableHelper.replaceVariables(graphXml, variables, true);
        SengeeEngine sengeeEngine = sengeeEngineFactory.buildSengeeEngine(graphXml,
                sengeeCompilationContext, true,
                SengeeFlowScope.DEFINITION);
        sengeeEngine.initialize();
        sengeeEngine.validate();
        return sengeeEngine;
    }

    // Runs the save's engine check on a posted graph and its variables; nothing is stored.
    @Override
    public void check(DtoProcessGraph dtoProcessGraph) {
        // The transient memento only gives the converted variables an owner and id; it is never
        // saved.
        GeeProcessGraphMemento memento = new GeeProcessGraphMemento();
        memento.setId(dtoProcessGraph.getId());
        checkGraph(dtoProcessGraph.getGraphXml(), dtoProcessGraph.getDtoVariables().stream()
                .map(dtoVariable -> toGeeGraphVariable(dtoVariable, memento)).collect(Collectors.toSet()));
    }

    // [input ports, output ports] of the memento: the root's ports, each with the column metadata
    // the save stored for it (null when none).
    @Override
    public List<DtoPort[]> getProcessPorts(String mementoId) throws XmlAccessException {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        FlowNodeMetadata root = FlowMetadataUtils.loadFlowNodeMetadataFromString(memento.getGraphXml());
        List<GeeColumnSetMetadata> stored = columnSetMetadataRepository.findByMementoId(mementoId);
        return Arrays.asList(toPorts(root.getInputPorts(), PortIOType.INPUT, stored),
                toPorts(root.getOutputPorts(), PortIOType.OUTPUT, stored));
    }

    // Name, alias, data type and direction come from the graph port. Among the stored rows, the
    // first with the same port name supplies the column metadata string.
    private DtoPort[] toPorts(List<FlowPortMetadata> ports, PortIOType ioType, List<GeeColumnSetMetadata> stored) {
        return ports.stream().map(port -> {
            DtoPort dtoPort = new DtoPort();
            dtoPort.setName(port.getName());
            dtoPort.setAlias(port.getAlias());
            dtoPort.setFlowDataType(port.getFlowDataType());
            dtoPort.setPortIOType(ioType);
            stored.stream().filter(m -> port.getName().equals(m.getPortName())).findFirst()
                    .ifPresent(m -> dtoPort.setColumnSetMetadata(m.getColumnSetMetadata()));
            return dtoPort;
        }).toArray(DtoPort[]::new);
    }

    // Looks up a graph with this name in the group and hands it, with the id of the graph being
    // changed, to ResourceValidateHelper.validateUnique under the given message key.
    private void validateNameRepeated(String processId, String processName, String groupId) {
        GeeProcessGraph geeProcessGraph =
                processGraphRepository.findByGroupAndName(groupId, processName);
        ResourceValidateHelper.validateUnique(processId, geeProcessGraph, "00000302.msg", processName);
    }

    // Same as validateNameRepeated but matches on alias. create and handleRepeatedAlias pass a
    // null id; move and update pass the graph's own id.
    private void validateAliasRepeated(String processId, String alias, String groupId) {
        GeeProcessGraph geeProcessGraph =
                processGraphRepository.findByGroupAndAlias(groupId, alias);
        ResourceValidateHelper.validateUnique(processId, geeProcessGraph, "00000302.msg", alias);
    }

    // Copies the DTO's properties onto a new instance of processClass; create passes
    // GeeProcessGraph.
    protected GeeProcessGraph dtoToObject(
            Class<? extends GeeProcessGraph> processClass, DtoProcessGraph dto) {
        GeeProcessGraph geeProcessGraph = DtoUtils.copyObject(processClass, dto);
        return geeProcessGraph;
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        GroupResourceValidator.validateEmpty(processGraphRepository, groupId);
    }

    /**
     * 导出多个graph
     *
     * @param graphIds graph ids
     * @return DtoProcessGraph List
     */
    public List<DtoProcessGraph> exportGraphs(List<String> graphIds) {
        List<GeeProcessGraph> processGraphs = processGraphRepository.findAllById(graphIds, ascSort);
        List<DtoProcessGraph> dtoProcessGraphs = new LinkedList<>();
        for (GeeProcessGraph processGraph : processGraphs) {
            DtoProcessGraph result = export(processGraph, processGraph.getCurrentMementoId());
            if (result != null) {
                dtoProcessGraphs.add(result);
            }
        }
        return dtoProcessGraphs;
    }

    // null marks a graph of a type that is not exported; the memento must exist otherwise.
    private DtoProcessGraph export(GeeProcessGraph processGraph, String mementoId) {
        if (!checkGraphType(processGraph.getGraphType())) {
            return null;
        }
        return createExportDtoProcessGraph(
                processGraph, serviceManagerHelper.getAndCheckMemento(mementoId));
    }

    // Copies the graph entity into a DTO, then the callback clears identity fields and fills the
    // memento content.
    private DtoProcessGraph createExportDtoProcessGraph(GeeProcessGraph geeProcessGraph,
                                                        GeeProcessGraphMemento memento) {
        return DtoUtils.copyObject(DtoProcessGraph.class,
                geeProcessGraph,
                (src, dst) -> makeExportDtoProcessGraph(dst, memento));
    }

    // Clears id, uri, timestamps, group, memento pointers and profile, then fills XML, variables,
    // IO styles and column metadata from the memento. These are the same parts that importGraph
    // and fillIODefinitionFromDto read back, while the import matches by group and alias instead
    // of id.
    public void makeExportDtoProcessGraph(DtoProcessGraph dtoProcessGraph,
                                          GeeProcessGraphMemento memento) {
        dtoProcessGraph.setId(null);
        dtoProcessGraph.setUri(null);
        dtoProcessGraph.setCreatedTime(null);
        dtoProcessGraph.setLastModifiedTime(null);
        dtoProcessGraph.setGroupId(null);
        dtoProcessGraph.setCurrentMementoId(null);
        dtoProcessGraph.setCurrentReleaseMementoId(null);
        dtoProcessGraph.setCurrentMementoId(null);
        dtoProcessGraph.setDtoJobScheduleProfile(null);
        dtoProcessGraph.setGraphXml(memento.getGraphXml());
        dtoProcessGraph.setDtoVariables(DtoUtils.copySet(DtoVariable.class, memento.getVariables()));
        List<GeeIOStyle> geeIOStyles = outputStyleRepository.findByMementoId(memento.getId());
        dtoProcessGraph.setDtoIOStyles(DtoUtils.copyArray(DtoIOStyle.class, geeIOStyles));
        List<GeeColumnSetMetadata> columnSetMetadataList =
                columnSetMetadataRepository.findByMementoId(memento.getId());
        dtoProcessGraph.setDtoColumnSetMetadatas(
                DtoUtils.copyArray(DtoColumnSetMetadata.class, columnSetMetadataList));
    }

    // true means the type is exported and imported: every type except JOBCTRL and PROGRAM,
    // compared ignoring case. A null type counts as true.
    private boolean checkGraphType(String graphType) {
        if (ProcessType.JOBCTRL.name().equalsIgnoreCase(graphType)
                || ProcessType.PROGRAM.name().equalsIgnoreCase(graphType)) {
            return false;
        }
        return true;
    }

    /**
     * 导入多个graph
     *
     * @param graphs DtoProcessGraph List
     */
    public void importGraphs(String groupId, List<DtoProcessGraph> graphs, boolean overwrite,
                             boolean checkGraph) {
        for (DtoProcessGraph dtoProcessGraph : graphs) {
            if (checkGraphType(dtoProcessGraph.getGraphType())) {
                if (groupId != null) {
                    dtoProcessGraph.setGroupId(groupId);
                }
                importGraph(dtoProcessGraph, overwrite, checkGraph);
            }
        }
    }

    /**
     * 导出memento
     *
     * @param mementoId memento mementoId
     * @return DtoProcessGraph List
     */
    public List<DtoProcessGraph> exportGraphMemento(String mementoId) {
        // Exports one memento of its graph as a one-element list, or an empty list when the graph
        // type is not exported.
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        DtoProcessGraph extracted = export(memento.getProcessGraph(), mementoId);
        if (extracted != null) {
            return Arrays.asList(extracted);
        }
        return new LinkedList<>();
    }

    /**
     * 获取 ColumnSetMetadataSet 信息
     *
     * @param mementoId 版本ID
     */
    public String getColumnMetadataSet(String mementoId) {
        ColumnSetMetadata result = getPortColumnSetMetadata(mementoId, "result");
        if (result != null) {
            return GsonUtils.toJson(RowSetUtils.toJson(result));
        }
        return null;
    }

    @Override
    public DtoProcessGraph getByMementoId(String mementoId) {
        // The DTO is the graph's current one, but its XML is replaced by this memento's.
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        DtoProcessGraph dtoProcessGraph = get(memento.getProcessGraph().getId());
        dtoProcessGraph.setGraphXml(memento.getGraphXml());
        return dtoProcessGraph;
    }

    // Same graph and DRAFT checks as getReferenceOperator, but it builds the reference execution
    // operator.
    public String getReferenceExecutionOperator(String graphId, String mementoId) {
        GeeProcessGraphMemento memento = serviceManagerHelper.getAndCheckMemento(mementoId);
        if (!memento.getProcessGraph().getId().equals(graphId)) {
            throw new RuntimeException("graph and memento does not match..");
        }
        if (memento.getVersionType().equals(VersionType.DRAFT)) {
            throw new RuntimeException("please select release memento...");
        }
        return ProcessReferenceHelper.buildReferenceExecutionOperator(memento);
    }

    // Decrypts first when encrypt is set. XML errors are rethrown unchecked with the original
    // message and cause.
    protected FlowNodeMetadata loadFlowNodeMetadata(boolean encrypt, String graphXml) {
        if (encrypt) {
            graphXml = ProcessGraphEncryptor.decrypt(graphXml);
        }
        try {
            return FlowMetadataUtils.loadFlowNodeMetadataFromString(graphXml);
        } catch (XmlAccessException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }

    // Matches by group and alias. No match creates a new graph. A match with overwrite updates
    // that graph, which starts a new version if its current one is released. A match without
    // overwrite creates a new graph whose alias gets an underscore and the current epoch
    // milliseconds appended, as in "sales_<millis>". checkGraph chooses engine-derived or posted
    // IO definitions.
    public void importGraph(DtoProcessGraph dtoProcessGraph, boolean overwrite,
                            boolean checkGraph) {
        GeeProcessGraph geeProcessGraph =
                processGraphRepository.findByGroupAndAlias(dtoProcessGraph.getGroupId(),
                        dtoProcessGraph.getAlias());
        boolean create = false;
        if (geeProcessGraph != null) {
            if (!overwrite) {
                dtoProcessGraph
                        .setAlias(String.format("%s_%d", dtoProcessGraph.getAlias(), System.currentTimeMillis()));
                create = true;
            }
        } else {
            create = true;
        }
        if (create) {
            create(dtoProcessGraph, null, null, checkGraph);
        } else {
            dtoProcessGraph.setId(geeProcessGraph.getId());
            update(dtoProcessGraph, checkGraph);
        }
    }

    // Requires a modifiable graph and an alias not used by another graph in its group. Alias and
    // name change together and the JSON properties are replaced. The memento is then updated or
    // versioned and becomes current.
    private DtoProcessGraph update(DtoProcessGraph dtoProcessGraph, boolean checkGraph) {
        GeeProcessGraph geeProcessGraph =
                serviceManagerHelper.getAndCheckProcess(dtoProcessGraph.getId());
        if (!geeProcessGraph.isModifiable()) {
            throw new SengeeRuntimeException("无法修改的过程");
        }
        validateAliasRepeated(dtoProcessGraph.getId(), dtoProcessGraph.getAlias(),
                geeProcessGraph.getGroup().getId());
        geeProcessGraph.setAlias(dtoProcessGraph.getAlias());
        geeProcessGraph.setName(dtoProcessGraph.getAlias());
        GeeLifeFiller.onUpdated(geeProcessGraph, dtoProcessGraph.getPrincipal());
        geeProcessGraph.setJsonProperties(dtoProcessGraph.getJsonProperties());
        GeeProcessGraphMemento memento =
                updateMemento(geeProcessGraph, dtoProcessGraph, checkGraph);
        geeProcessGraph.setCurrentMementoId(memento.getId());
        processGraphRepository.saveAndFlush(geeProcessGraph);
        // Relations are rebuilt after the graph save; a release-version or cycle failure throws
        // and rolls back the whole transaction, memento changes included.
        Set<ProcessGraphRelation> processGraphRelations = extractProcessRelations(geeProcessGraph.getId(), memento);
        rebuildProcessReferences(memento, processGraphRelations);
        DtoJobScheduleProfile dtoJobScheduleProfile = //
                createOrUpdateSchedulerProfile(geeProcessGraph, dtoProcessGraph.getDtoJobScheduleProfile());
        // Unlike create, the returned DTO carries no graph XML, only the graph fields and the
        // resulting profile.
        dtoProcessGraph = DtoAssemblyHelper.createDtoProcessGraph(geeProcessGraph, serviceManagerHelper);
        dtoProcessGraph.setDtoJobScheduleProfile(dtoJobScheduleProfile);
        return dtoProcessGraph;
    }
}
