/*
 * Manages trained models and the moo services deployed from them, using JPA repositories and
 * engine services found through the node manager. Models enter as unverified models with a JSON
 * document (addModel). They are then released into a group as a GeeModel with versioned mementos,
 * converted to the "standard" format by a remote EngineModelService, or imported from an XML
 * template as external models. Model content lives in GeeDocument rows referenced by id, and a
 * model's currentMementoId selects the version that updates and deletion guards treat as current.
 * Deploying an external model stores a GeeMooService row and asks the node's EngineMooService to
 * create it; later lifecycle calls go to that node, and state reports return through stateNotify,
 * the only method that removes a service row.
 */
package org.gardavan.sengee.service.impl;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.lang.util.ExceptionUtils;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.ctrl.ControlState;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.core.ModelReleaseTracker;
import org.gardavan.sengee.domain.core.UnverifiedModel;
import org.gardavan.sengee.domain.res.GeeModel;
import org.gardavan.sengee.domain.res.GeeModelMemento;
import org.gardavan.sengee.domain.res.GeeMooBundleRelation;
import org.gardavan.sengee.domain.res.GeeMooService;
import org.gardavan.sengee.domain.res.GeeMooServiceTemplate;
import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.dto.DtoModel;
import org.gardavan.sengee.dto.DtoModelMemento;
import org.gardavan.sengee.dto.DtoModelReleaseTracker;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.dto.DtoUnverifiedModel;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.ModelDescriptor;
import org.gardavan.sengee.model.ModelSourceType;
import org.gardavan.sengee.model.MooServiceTemplate;
import org.gardavan.sengee.model.SengeeModel;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.repository.GroupRepository;
import org.gardavan.sengee.repository.ModelMementoRepository;
import org.gardavan.sengee.repository.ModelReleaseTrackerRepository;
import org.gardavan.sengee.repository.ModelRepository;
import org.gardavan.sengee.repository.MooBundleRelationRepository;
import org.gardavan.sengee.repository.MooServiceRepository;
import org.gardavan.sengee.repository.MooServiceTemplateRepository;
import org.gardavan.sengee.repository.UnverifiedModelRepository;
import org.gardavan.sengee.service.EngineModelService;
import org.gardavan.sengee.service.EngineMooService;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.ModelMgmtService;
import org.gardavan.sengee.service.ModelService;
import org.gardavan.sengee.service.MooRestService;
import org.gardavan.sengee.service.MooServiceEntry;
import org.gardavan.sengee.service.ServiceHelper;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.ModelDescriptorHelper;
import org.gardavan.sengee.util.SengeeI18nFormater;
import org.gardavan.util.bizo.UUIDUtils;
import org.gardavan.util.bizo.VersionUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.gardavan.wangee.exception.WangeeRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Every public method runs in a Spring transaction that rolls back on any Throwable, including
 * checked exceptions. So a failure part way through a multi-save method such as
 * releaseUnverifiedModel2Group or a batch delete undoes the earlier saves in that call.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class ModelManager
        implements ModelService, ModelMgmtService, MooRestService, GroupDeleteListener {

    protected static Logger logger = LoggerFactory.getLogger(ModelManager.class);

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    @Autowired
    protected UnverifiedModelRepository unverifiedModelRepository;

    @Autowired
    protected ModelReleaseTrackerRepository modelReleaseTrackerRepository;

    @Autowired
    protected ModelRepository modelRepository;

    @Autowired
    protected ModelMementoRepository modelMementoRepository;

    @Autowired
    protected DocumentRepository documentRepository;

    @Autowired
    protected MooServiceTemplateRepository mooServiceTemplateRepository;

    @Autowired
    protected MooServiceRepository mooServiceRepository;

    @Autowired
    protected GroupRepository groupRepository;

    @Autowired
    protected GroupService groupService;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected MooBundleRelationRepository mooBundleRelationRepository;

    /**
     * Directory scanned by init for template XML files; defaults to ./config/moo relative to the
     * working directory when the property is not set.
     */
    @Value("${sengee.model.moo.path:./config/moo}")
    private String mooServiceTemplatePath;

    /**
     * Synchronizes the moo service templates found as XML files in the template
     * directory into the template and document repositories.
     */
    @PostConstruct
    public void init() throws XmlAccessException, IOException {
        // Registers this bean as a delete listener for "/ModelGrp", so onGroupDeleted is called
        // with that registration.
        groupService.addDeleteListener("/ModelGrp", this);
        // Only files ending in "xml" directly in the directory are read; the false flag turns off
        // recursion into subdirectories.
        Collection<File> files = FileUtils.listFiles(new File(mooServiceTemplatePath),
                new String[]{"xml"}, false);
        for (File file : files) {
            String xmlData = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            MooServiceTemplate template = ModelDescriptorHelper.buildMooServiceTemplate(xmlData);
            // Templates are matched by name, so rerunning init updates the existing row instead of
            // adding a duplicate.
            GeeMooServiceTemplate geeMooServiceTemplate = mooServiceTemplateRepository
                    .findByName(template.getName());
            if (geeMooServiceTemplate == null) {
                geeMooServiceTemplate = new GeeMooServiceTemplate();
                geeMooServiceTemplate.setName(template.getName());
                GeeLifeFiller.onCreated(geeMooServiceTemplate, null);
            } else {
                GeeLifeFiller.onUpdated(geeMooServiceTemplate, null);
            }
            geeMooServiceTemplate.setModelCategory(template.getModelCategory());
            geeMooServiceTemplate.setModelType(template.getModelType());
            // The first flush is needed so a new template has an id before it is used as the owner
            // of its document below.
            mooServiceTemplateRepository.saveAndFlush(geeMooServiceTemplate);

            // The XML document is looked up by owner id, name and type "modelTemplate", so each
            // startup overwrites the stored XML with the file's current contents.
            GeeDocument geeDocument = documentRepository
                    .findByOwnerIdAndNameAndType(geeMooServiceTemplate.getId(),
                            geeMooServiceTemplate.getName(), "modelTemplate");
            if (geeDocument == null) {
                geeDocument = new GeeDocument();
                geeDocument.setRelatedType("modelTemplate");
                geeDocument.setName(geeMooServiceTemplate.getName());
                geeDocument.setOwnerId(geeMooServiceTemplate.getId());
            } else {
                geeDocument.setLastModifiedTime(new Date());
            }
            geeDocument.setData(xmlData.getBytes(StandardCharsets.UTF_8));
            documentRepository.saveAndFlush(geeDocument);

            geeMooServiceTemplate.setModelDocId(geeDocument.getId());
            // Second save links the template to the document id, which exists only after the
            // document was flushed.
            mooServiceTemplateRepository.saveAndFlush(geeMooServiceTemplate);
        }
    }

    public void addModel(String graphId, String jobId, String taskId,
                         String operatorId, ModelDescriptor modelDescriptor) {

        try {
            // Each id must be non-null and non-empty. A failure here is caught below like any
            // other error and rethrown as a WangeeRuntimeException carrying the stack trace text.
            Validate.notEmpty(graphId, "graphId is empty!");
            Validate.notEmpty(jobId, "jobId is empty!");
            Validate.notEmpty(taskId, "graphtaskIdId is empty!");
            Validate.notEmpty(operatorId, "operatorId is empty!");

            UnverifiedModel unverifiedModel = new UnverifiedModel();

            unverifiedModel.setModelName(modelDescriptor.getName());
            unverifiedModel.setModelType(modelDescriptor.getModelType());
            unverifiedModel.setModelCategory(modelDescriptor.getModelCategory());
            unverifiedModel.setAlgor(modelDescriptor.getAlgor());
            unverifiedModel.setModelFormat(modelDescriptor.getModelFormat());

            unverifiedModel.setGraphId(graphId);
            unverifiedModel.setJobId(jobId);
            unverifiedModel.setTaskId(taskId);
            unverifiedModel.setOperatorId(operatorId);
            GeeLifeFiller.onCreated(unverifiedModel, null);
            // The unverified model is saved first because its generated id becomes the owner id of
            // the JSON document written next.
            unverifiedModel = unverifiedModelRepository.saveAndFlush(unverifiedModel);
            storeDocument(unverifiedModel.getId(), modelDescriptor);
        } catch (Throwable t) {
            throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
        }
    }

    /**
     * Writes the descriptor as UTF-8 JSON under relatedType "model", keyed by the given owner id.
     * Callers read the document's id after this returns, so it is the link between a memento or
     * unverified model and its content.
     */
    protected GeeDocument storeDocument(String ownerId, ModelDescriptor modelDescriptor) {
        GeeDocument geeDocument = new GeeDocument();
        geeDocument.setName(modelDescriptor.getName());
        geeDocument.setRelatedType("model");
        geeDocument.setOwnerId(ownerId);
        geeDocument.setData(ModelDescriptorHelper.toJson(modelDescriptor).getBytes(StandardCharsets.UTF_8));
        documentRepository.save(geeDocument);
        return geeDocument;
    }

    /**
     * Resolves a model id and version string to the memento (third repository argument passed as
     * null), then loads that memento's descriptor.
     */
    public ModelDescriptor getModel(String modelId, String version) {
        GeeModelMemento modelMemento = modelMementoRepository
                .findOneByModelIdAndVersion(modelId, version, null);
        return getModel(modelMemento.getId());
    }

    /**
     * Follows memento to document id to document bytes. It decodes them as UTF-8 and parses them
     * with the category of the memento's owning model, because the JSON alone is read per
     * category. Any failure is rethrown as WangeeRuntimeException with the stack trace text.
     */
    protected ModelDescriptor getModel(String modelMementoId) {
        try {
            GeeModelMemento modelMemento = modelMementoRepository.findById(modelMementoId).orElse(null);
            String docId = modelMemento.getModelDocId();
            GeeDocument geeDocument = documentRepository.getOne(docId);
            return ModelDescriptorHelper.fromJson(new String(geeDocument.getData(), "UTF-8"),
                    modelMemento.getModel().getModelCategory());
        } catch (Throwable t) {
            throw new WangeeRuntimeException(ExceptionUtils.stackTrace2String(t));
        }
    }

    public DtoModelReleaseTracker getModelReleaseTracker(String jobId, String operatorId) {
        ModelReleaseTracker tracker = modelReleaseTrackerRepository
                .findOneByJobIdAndOpId(jobId, operatorId);
        // The copy callback is empty, so only the properties DtoUtils copies by itself reach the
        // DTO.
        return DtoUtils.copyObject(DtoModelReleaseTracker.class, tracker,
                (src, dst) -> {

                });
    }

    /**
     * Returns the model that the tracker for this job and operator currently points to, or null
     * when no tracker exists for that pair.
     */
    public DtoModel getReleaseTrackerModel(String jobId, String operatorId) {
        ModelReleaseTracker tracker = modelReleaseTrackerRepository
                .findOneByJobIdAndOpId(jobId, operatorId);

        if (tracker != null) {
            return get(tracker.getModelId());
        }

        return null;
    }

    @Override
    public DtoModel get(String id) {
        GeeModel geeModel = modelRepository.findById(id).orElse(null);
        // The callback sets groupId from the entity's group, because the group is an object
        // reference on the entity and only its id goes on the DTO.
        return DtoUtils.copyObject(DtoModel.class, geeModel,
                (src, dst) -> dst.setGroupId(src.getGroup().getId()));
    }

    public String getModelMementoDetail(String id, String version) {
        ModelDescriptor modelDescriptor = getModel(id, version);
        return getModelDetail(modelDescriptor);
    }

    public String getUnverifiedModelDetail(String unverifiedModelId) {
        UnverifiedModel unverifiedModel = unverifiedModelRepository.getOne(unverifiedModelId);
        // Uses the first "model" document owned by the unverified model, the one addModel stored
        // through storeDocument.
        GeeDocument geeDocument = documentRepository.findByOwnerId(unverifiedModel.getId(),
                "model").get(0);
        ModelDescriptor modelDescriptor = null;
        try {
            modelDescriptor = ModelDescriptorHelper.fromJson(new String(geeDocument.getData(), "UTF-8"),
                    unverifiedModel.getModelCategory());
            return getModelDetail(modelDescriptor);
        } catch (UnsupportedEncodingException e) {
            throw new WangeeRuntimeException(e);
        }
    }

    /**
     * The detail shown for a model is the descriptor's JSON model text.
     */
    protected String getModelDetail(ModelDescriptor modelDescriptor) {
        return modelDescriptor.getJsonModel();
    }

    /**
     * Keeps one tracker per job id and operator id. Releasing another model from the same job and
     * operator repoints the existing tracker to the new model instead of adding a second one.
     */
    protected void createOrUpdateTracker(UnverifiedModel unverifiedModel, GeeModel geeModel) {
        ModelReleaseTracker tracker = modelReleaseTrackerRepository
                .findOneByJobIdAndOpId(unverifiedModel.getJobId(), unverifiedModel.getOperatorId());

        if (tracker != null) {
            tracker.setModelId(geeModel.getId());
        } else {
            tracker = new ModelReleaseTracker();
            tracker.setModelId(geeModel.getId());
            tracker.setGraphId(unverifiedModel.getGraphId());
            tracker.setJobId(unverifiedModel.getJobId());
            tracker.setOpId(unverifiedModel.getOperatorId());
        }

        modelReleaseTrackerRepository.saveAndFlush(tracker);
    }

    /**
     * Creates a new model in the checked group from an unverified model and makes its first
     * memento current.
     */
    public DtoModel releaseUnverifiedModel2Group(String unverifiedModelId, String groupId) {
        GeeModel geeModel = new GeeModel();
        UnverifiedModel unverifiedModel = unverifiedModelRepository.getOne(unverifiedModelId);
        GroupFiller.fill(serviceManagerHelper.getAndCheckGroup(groupId), geeModel);
        GeeLifeFiller.onCreated(geeModel, null);
        geeModel.setName(unverifiedModel.getModelName());
        geeModel.setModelType(unverifiedModel.getModelType());
        geeModel.setModelCategory(unverifiedModel.getModelCategory());
        geeModel.setModelFormat(unverifiedModel.getModelFormat());
        // The model is flushed before the memento is built so the memento can reference a
        // persisted model. Because currentMementoId is still null, that first memento gets no
        // version from releaseUnverifiedModel.
        geeModel = modelRepository.saveAndFlush(geeModel);

        GeeModelMemento modelMemento = releaseUnverifiedModel(unverifiedModel, geeModel);
        geeModel.setCurrentMementoId(modelMemento.getId());
        createOrUpdateTracker(unverifiedModel, geeModel);
        geeModel = modelRepository.saveAndFlush(geeModel);
        return DtoUtils.copyObject(DtoModel.class, geeModel);
    }

    /**
     * Adds a new memento to an existing model. The category check in the helper rejects an
     * unverified model whose category differs from the model's.
     */
    public DtoModelMemento releaseUnverifiedModel(String unverifiedModelId, String modelId) {
        GeeModel geeModel = modelRepository.getOne(modelId);
        UnverifiedModel unverifiedModel = unverifiedModelRepository.getOne(unverifiedModelId);
        GeeModelMemento geeModelMemento = releaseUnverifiedModel(unverifiedModel, geeModel);
        createOrUpdateTracker(unverifiedModel, geeModel);
        // The new memento becomes current only after the tracker is updated; both changes are
        // saved in the same transaction.
        geeModel.setCurrentMementoId(geeModelMemento.getId());
        modelRepository.saveAndFlush(geeModel);
        return DtoUtils.copyObject(DtoModelMemento.class, geeModelMemento);
    }

    /**
     * Returns an empty list when no categories are given, without querying. An empty modelFormats
     * or modelSourceTypeList means no filter on that field. For example, categories [A], formats
     * [], sources [EXTERNAL] returns every A model of the group whose source type is EXTERNAL.
     */
    public List<DtoModel> list(String groupId,  List<ModelCategory> modelCategories,
                List<String> modelFormats, List<ModelSourceType> modelSourceTypeList, boolean deployService) {
        if (CollectionUtils.isEmpty(modelCategories)) {
            return new LinkedList<>();
        }
        // Newest first by createdTime, ties broken by name ascending.
        Sort sort = Sort.by(Sort.Direction.DESC, "createdTime").and(Sort.by(Sort.Direction.ASC, "name"));
        List<GeeModel> models = modelFormats.isEmpty()?modelRepository.findByGroupAndCategories(groupId,
                modelCategories, sort):modelRepository.findByGroupAndCategoriesAndFormats(groupId,
                modelCategories,modelFormats, sort);
        if (!modelSourceTypeList.isEmpty()) {
            // removeIf changes the list returned by the repository in place.
            models.removeIf(model -> !modelSourceTypeList.contains(model.getModelSourceType()));
        }
        List<GeeModel> result = new LinkedList<>();
        // With deployService set, only models that have at least one moo service row are kept; the
        // list keeps the sort order from the query.
        if (!deployService) {
            result.addAll(models);
        } else {
            for (GeeModel model:models) {
                List<GeeMooService> geeMooServices = mooServiceRepository.findAllByModelId(model.getId());
                if (!geeMooServices.isEmpty()) {
                    result.add(model);
                }
            }
        }

        return DtoUtils.copyArray(DtoModel.class, result);
    }

    public List<DtoModelMemento> listMementos(String id) {
        List<Sort.Order> orders = new ArrayList<>();
        // Mementos come back highest version first; each DTO gets its modelId from the owning
        // model.
        orders.add(new Sort.Order(Sort.Direction.DESC, "version"));
        List<GeeModelMemento> list = modelMementoRepository
                .findAllByModelId(id, Sort.by(orders));
        List<DtoModelMemento> result = DtoUtils.copyArray(DtoModelMemento.class, list,
                (src, dst) -> dst.setModelId(src.getModel().getId()));
        return result;
    }

    public List<DtoUnverifiedModel> getTaskResultModel(String taskId) {
        // All unverified models produced by the task, with a null second argument to the
        // repository query.
        List<UnverifiedModel> models = unverifiedModelRepository.findAllByTaskId(taskId, null);
        return DtoUtils.copyArray(DtoUnverifiedModel.class, models);
    }

    /**
     * Builds a memento that reuses the unverified model's own document instead of copying it. That
     * is why deleteMemento leaves documents alone for mementos that have an unverifiedModelId.
     */
    protected GeeModelMemento releaseUnverifiedModel(UnverifiedModel unverifiedModel, GeeModel geeModel) {
        // Categories are enum-like values compared by identity; a mismatch aborts before anything
        // is written.
        if (unverifiedModel.getModelCategory() != geeModel.getModelCategory()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00001001.msg"));
        }
        GeeModelMemento geeModelMemento = new GeeModelMemento();
        geeModelMemento.setModel(geeModel);
        geeModelMemento.setUnverifiedModelId(unverifiedModel.getId());
        GeeDocument geeDocument = documentRepository.findByOwnerId(unverifiedModel.getId(),
                "model").get(0);
        geeModelMemento.setModelDocId(geeDocument.getId());
        geeModelMemento.setAlgor(unverifiedModel.getAlgor());

        // When the model already has a current memento, the new version is that memento's version
        // incremented with step "0.1". When it has none, the version stays unset.
        if (geeModel.getCurrentMementoId() != null) {
            geeModelMemento.setVersion(VersionUtils.incrementVersion(modelMementoRepository
                    .getOne(geeModel.getCurrentMementoId()).getVersion(),
                    "0.1"));
        }

        geeModelMemento.setModel(geeModel);
        GeeLifeFiller.onCreated(geeModelMemento, null);
        return modelMementoRepository.saveAndFlush(geeModelMemento);
    }

    /**
     * Copies name, type and category from the source memento's model into a new model in the
     * checked group. It forces the format to "standard", then converts the memento's content into
     * that model's first memento.
     */
    public DtoModel trans2NewStandardModel(String modelMementoId, String groupId) {
        GeeModelMemento srcModelMemento = modelMementoRepository.getOne(modelMementoId);
        GeeModel geeModel = new GeeModel();
        GeeLifeFiller.onCreated(geeModel, null);

        GroupFiller.fill(serviceManagerHelper.getAndCheckGroup(groupId), geeModel);

        GeeModel srcModel = srcModelMemento.getModel();
        // A source model already in "standard" format is rejected, since converting it again has
        // no meaning.
        if ("standard".equals(srcModel.getModelFormat())) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00001003.msg"));
        }
        geeModel.setName(srcModel.getName());
        geeModel.setModelType(srcModel.getModelType());
        geeModel.setModelCategory(srcModel.getModelCategory());
        geeModel.setModelFormat("standard");

        // Flushed so the converted memento can point to a persisted model.
        geeModel = modelRepository.saveAndFlush(geeModel);

        GeeModelMemento modelMemento = trans2StandardModel(srcModelMemento, geeModel);
        geeModel.setCurrentMementoId(modelMemento.getId());
        geeModel = modelRepository.saveAndFlush(geeModel);
        return DtoUtils.copyObject(DtoModel.class, geeModel);
    }

    /**
     * Appends a converted memento to an existing standard model. The source must not be standard,
     * the target must be standard, and both must have the same category; each check throws before
     * any write.
     */
    public DtoModelMemento trans2StandardModel(String modelMementoId, String standardModelId) {
        GeeModelMemento srcModelMemento = modelMementoRepository.getOne(modelMementoId);
        if ("standard".equals(srcModelMemento.getModel()
                .getModelFormat())) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00001003.msg"));
        }

        GeeModel geeModel = modelRepository.getOne(standardModelId);
        if (!geeModel.getModelFormat().equals("standard")) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00001002.msg"));
        }

        if (srcModelMemento.getModel().getModelCategory() != geeModel.getModelCategory()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00001001.msg"));
        }

        GeeModelMemento modelMemento = trans2StandardModel(srcModelMemento, geeModel);
        geeModel.setCurrentMementoId(modelMemento.getId());
        modelRepository.saveAndFlush(geeModel);
        return DtoUtils.copyObject(DtoModelMemento.class, modelMemento);
    }

    /**
     * Converts the content first, then sets the document id, algor, version and model on the new
     * memento and persists it. The version rule is the same as in releaseUnverifiedModel: it
     * increments the target's current memento version by "0.1", or stays unset when there is none.
     */
    protected GeeModelMemento trans2StandardModel(GeeModelMemento srcModelMemento,
                                                  GeeModel dstModel) {
        GeeModelMemento dstModelMemento = new GeeModelMemento();
        GeeDocument geeDocument = trans2StandardModel(srcModelMemento, dstModelMemento);
        dstModelMemento.setModelDocId(geeDocument.getId());
        dstModelMemento.setAlgor(srcModelMemento.getAlgor());

        if (dstModel.getCurrentMementoId() != null) {
            dstModelMemento.setVersion(VersionUtils.incrementVersion(modelMementoRepository
                    .getOne(dstModel.getCurrentMementoId()).getVersion(),
                    "0.1"));
        }

        dstModelMemento.setModel(dstModel);
        GeeLifeFiller.onCreated(dstModelMemento, null);
        return modelMementoRepository.saveAndFlush(dstModelMemento);
    }

    /**
     * Parses the source document with the source model's category and picks an engine service by
     * the descriptor's format. The engine turns it into a SengeeModel, which is rebuilt into a
     * descriptor and stored as a new document.
     */
    protected GeeDocument trans2StandardModel(GeeModelMemento srcModelMemento,
                                              GeeModelMemento dstModelMemento) {
        GeeDocument geeDocument = documentRepository.getOne(srcModelMemento.getModelDocId());

        try {
            ModelDescriptor modelDescriptor = ModelDescriptorHelper.fromJson(new String(geeDocument.getData(), "UTF-8"),
                    srcModelMemento.getModel().getModelCategory());
            EngineModelService engineModelService = findEngineModelService(modelDescriptor.getModelFormat());
            SengeeModel sengeeModel = engineModelService.toStandardModel(modelDescriptor);
            ModelDescriptor standardModelDescriptor = ModelDescriptorHelper.buildModelDescriptor(sengeeModel);

            return storeDocument(dstModelMemento.getId(), standardModelDescriptor);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds engine nodes tagged "cfTypes" with the given format and uses the first id the set
     * yields. It builds the service name from that id and resolves the named service. No match, a
     * null service, or a MortenServiceException each end in a SengeeRuntimeException.
     */
    protected EngineModelService findEngineModelService(String modelFormat) {
        Map<String, String[]> tags = new HashMap<>();
        tags.put("cfTypes", new String[]{modelFormat});
        Set<String> ids = mortenJpaNodeManager.lookupByTags(EngineModelService.class,
                tags);

        if (ids.isEmpty()) {
            throw new SengeeRuntimeException(SengeeI18nFormater.format("00000103.msg"));
        }

        // When several nodes match, the choice follows the returned set's iteration order.
        String id = ids.iterator().next();
        String serviceName = ServiceHelper.makeServiceName(id, EngineModelService.class);

        try {
            EngineModelService engineModelService = (EngineModelService) mortenJpaNodeManager
                    .lookupNamedService(serviceName);
            if (engineModelService == null) {
                throw new SengeeRuntimeException(SengeeI18nFormater.format("00000104.msg",
                        serviceName));
            }

            return engineModelService;
        } catch (MortenServiceException e) {
            throw new SengeeRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Deletes each id in turn and collects the DTOs of the deleted models. A missing id makes
     * getAndCheckModel throw, which aborts the whole batch and rolls back the deletions already
     * done in this call.
     */
    public List<DtoModel> delete(List<String> ids) {
        List<DtoModel> result = new LinkedList<>();
        for (String id:ids) {
            DtoModel dtoModel = delete(id);
            if (dtoModel != null) {
                result.add(dtoModel);
            }
        }

        return result;
    }

    /**
     * The DTO is copied before deletion so the caller gets the model as it was.
     */
    protected DtoModel delete(String id) {
        GeeModel geeModel = getAndCheckModel(id);
        DtoModel result = DtoUtils.copyObject(DtoModel.class, geeModel);
        if (geeModel != null) {
            // Mementos go first, then the release trackers that point to the model, then the model
            // itself.
            for (GeeModelMemento memento : geeModel.getMementos()) {
                deleteMemento(memento);
            }
            modelReleaseTrackerRepository.deleteByModelId(id);
            modelRepository.deleteById(id);

            // Services are cleaned up only for models with a template id, the ones
            // importExternalModel creates. Any service still referenced by a bundle makes this
            // throw and rolls back the whole delete.
            if (canDeployed(geeModel)) {
                deleteModelServiceByModelId(id);
            }
        }

        return result;
    }

    /**
     * An unknown id is a no-op, and the method returns null in every case. Deleting the memento
     * the model currently points to is refused with an exception.
     */
    public DtoModelMemento deleteMemento(String mementoId) {
        GeeModelMemento geeModelMemento = modelMementoRepository.findById(mementoId).orElse(null);
        if (geeModelMemento != null) {
            if (mementoId.equals(geeModelMemento.getModel().getCurrentMementoId())) {
                throw new SengeeRuntimeException("待删除版本是模型的当前版本，无法删除!");
            }
            deleteMemento(geeModelMemento);
        }
        return null;
    }

    public List<MooServiceTemplate> listTemplate() {
        List<GeeMooServiceTemplate> templates = mooServiceTemplateRepository.findAll();
        return DtoUtils.copyArray(MooServiceTemplate.class, templates);
    }

    /**
     * Creates an EXTERNAL "standard" model from a moo service template, pointing the descriptor's
     * native model URL at the given path. Names must be unique within the group.
     */
    public DtoModel importExternalModel(String name, String path, String templateId, String groupId) {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(groupId);
        GeeModel byGroupAndName = modelRepository.findByGroupAndName(groupId, name);
        if (byGroupAndName != null) {
            throw new SengeeRuntimeException("name is duplicated");
        }

        MooServiceTemplate mooServiceTemplate = getMooServiceTemplate(templateId);

        ModelDescriptor modelDescriptor = ModelDescriptorHelper.buildModelDescriptor(mooServiceTemplate);
        modelDescriptor.setNativeModelUrl(path);

        GeeModel geeModel = new GeeModel();
        // EXTERNAL source and a template id are what deployModelService and canDeployed check
        // later.
        geeModel.setModelSourceType(ModelSourceType.EXTERNAL);
        geeModel.setTemplateId(templateId);
        GeeLifeFiller.onCreated(geeModel, null);

        GroupFiller.fill(geeGroup, geeModel);

        geeModel.setName(name);
        geeModel.setModelType(modelDescriptor.getModelType());
        geeModel.setModelCategory(modelDescriptor.getModelCategory());
        geeModel.setModelFormat("standard");

        geeModel = modelRepository.saveAndFlush(geeModel);

        GeeModelMemento dstModelMemento = new GeeModelMemento();
        dstModelMemento.setAlgor(modelDescriptor.getAlgor());
        dstModelMemento.setModel(geeModel);
        // Imported models start at version "0.1", the version deployModelService reads its
        // descriptor from.
        dstModelMemento.setVersion("0.1");
        GeeLifeFiller.onCreated(dstModelMemento, null);
        // The memento is saved before storeDocument because its id is the document's owner id. It
        // is then saved again to record the document id.
        modelMementoRepository.saveAndFlush(dstModelMemento);
        GeeDocument geeDocument = storeDocument(dstModelMemento.getId(), modelDescriptor);
        dstModelMemento.setModelDocId(geeDocument.getId());
        modelMementoRepository.saveAndFlush(dstModelMemento);

        geeModel.setCurrentMementoId(dstModelMemento.getId());
        geeModel = modelRepository.saveAndFlush(geeModel);
        return DtoUtils.copyObject(DtoModel.class, geeModel);
    }

    @Override
    public MooServiceTemplate getMooServiceTemplate(String templateId) {
        GeeMooServiceTemplate template = mooServiceTemplateRepository
                .findById(templateId).orElse(null);
        Validate.notNull(template);
        GeeDocument geeDocument = documentRepository.findById(template.getModelDocId()).orElse(null);
        MooServiceTemplate mooServiceTemplate =
                ModelDescriptorHelper.buildMooServiceTemplate(new String(geeDocument.getData(), StandardCharsets.UTF_8));
        return mooServiceTemplate;
    }

    /**
     * Deploys an external model to the engine on the given node and records the service locally.
     * Each model can have at most one service per node.
     */
    public DtoModel deployModelService(String id, String nodeId, String spaceId) {
        GeeModel geeModel = getAndCheckModel(id);

        if (geeModel.getModelSourceType() != ModelSourceType.EXTERNAL) {
            throw new SengeeRuntimeException("该模型无法部署！");
        }

        // The stored service takes its document id from the current memento.
        GeeModelMemento modelMemento = modelMementoRepository.findById(geeModel.getCurrentMementoId()).orElse(null);
        GeeMooService geeMooService = mooServiceRepository.findByModelIdAndNodeId(id, nodeId);
        if (geeMooService != null) {
            throw new SengeeRuntimeException(String.format("model '%s' has been deployed on node '%s," +
                    "please delete it!", geeModel.getName(), nodeId));
        }
        // The descriptor sent to the engine is the one of the memento with version "0.1".
        ModelDescriptor modelDescriptor = getModel(id, "0.1");
        EngineMooService engineMooService = mortenJpaNodeManager.lookup(nodeId, EngineMooService.class);
        if (engineMooService == null) {
            throw new SengeeRuntimeException("no engine moo service...");
        }
        // The id is generated here and passed to the engine, so the engine's service and the local
        // row share one id. stateNotify, start, stop and delete rely on that shared id.
        String mooServiceId = UUIDUtils.compressedUUID();
        String url = engineMooService.createMooService(mooServiceId, modelDescriptor, spaceId);
        geeMooService = new GeeMooService();
        geeMooService.setId(mooServiceId);
        geeMooService.setName(geeModel.getName());
        geeMooService.setModelCategory(geeModel.getModelCategory());
        geeMooService.setModelDocId(modelMemento.getModelDocId());
        geeMooService.setModelType(geeModel.getModelType());
        geeMooService.setNodeId(nodeId);
        geeMooService.setRestUrl(url);
        // New services are recorded as enabled, with the REST URL returned by the engine.
        geeMooService.setEnabled(true);
        geeMooService.setModelId(geeModel.getId());
        GeeLifeFiller.onCreated(geeMooService, null);
        mooServiceRepository.saveAndFlush(geeMooService);

        return DtoUtils.copyObject(DtoModel.class, geeModel);
    }

    public List<String> getNodes() {
        Set<String> destinations = mortenJpaNodeManager.lookupAllDestinations(EngineMooService.class);
        // A null result from the node manager becomes an empty list.
        return destinations==null?new LinkedList<>():new LinkedList<>(destinations);
    }

    /**
     * Documents are deleted only for mementos that own theirs, such as converted, imported or
     * script-updated ones. Mementos released from an unverified model share that model's document,
     * which stays in place.
     */
    protected void deleteMemento(GeeModelMemento geeModelMemento) {
        if (geeModelMemento.getUnverifiedModelId() == null) {
            documentRepository.deleteByOwnerId(geeModelMemento.getId());
        }

        modelMementoRepository.deleteById(geeModelMemento.getId());
    }

    /**
     * The REST urls of the moo services kept for the node.
     */
    public List<String> getRestServices(String serviceId) {
        // The argument is used as the node id of the query.
        return mooServiceRepository.findAllByNodeId(serviceId).stream()
                .map(GeeMooService::getRestUrl).collect(Collectors.toList());
    }

    public List<MooServiceEntry> getServiceEntries(String nodeId) {
        List<GeeMooService> geeMooServices = mooServiceRepository.findAllByNodeId(nodeId);
        return getMooServiceEntries(geeMooServices);
    }

    public List<MooServiceEntry> getServiceEntries(String nodeId, boolean enabled) {
        List<GeeMooService> geeMooServices = mooServiceRepository.findAllByNodeIdAndEnabled(nodeId, enabled);
        return getMooServiceEntries(geeMooServices);
    }

    /**
     * Besides the copied properties, each entry's service is the moo service id and enabled
     * mirrors the row's flag.
     */
    private List<MooServiceEntry> getMooServiceEntries(List<GeeMooService> geeMooServices) {
        return DtoUtils.copyArray(MooServiceEntry.class, geeMooServices,
                new DtoUtils.DtoCopyCallBack<GeeMooService, MooServiceEntry>() {
                    @Override
                    public void setProperty(GeeMooService geeMooService,
                                            MooServiceEntry mooServiceEntry) {
                        mooServiceEntry.setService(geeMooService.getId());
                        mooServiceEntry.setEnabled(geeMooService.isEnabled());
                    }
                });
    }

    /**
     * Callback for a service's state change. Unknown service ids are logged and ignored. Any state
     * other than DELETED is stored on the row, and DELETED removes the row. The success flag and
     * error message are only logged.
     */
    public void stateNotify(String service, ControlState controlState, boolean success, String errorMessage) {
        logger.info("service: {},state: {},success: {},error message: {}", service, controlState, success, errorMessage);
        GeeMooService geeMooService = mooServiceRepository.findById(service).orElse(null);
        if (geeMooService == null) {
            logger.warn("service {} is null", service);
            return;
        }

        if (controlState != ControlState.DELETED) {
            geeMooService.setState(controlState);
            mooServiceRepository.saveAndFlush(geeMooService);
        } else {
            mooServiceRepository.deleteById(geeMooService.getId());
        }
    }

    /**
     * Forwards a start request to the engine on the service's node. A missing service or engine is
     * skipped without error, and the DTO reflects the stored row, not the engine's answer.
     */
    public DtoMooService startModelService(String id) {
        GeeMooService geeMooService = mooServiceRepository.findById(id).orElse(null);
        if (geeMooService != null) {
            EngineMooService engineMooService = mortenJpaNodeManager.lookup(geeMooService.getNodeId(), EngineMooService.class);
            if (engineMooService != null) {
                engineMooService.startMooService(geeMooService.getId());
            }
        }
        return DtoUtils.copyObject(DtoMooService.class, geeMooService);
    }

    /**
     * Same lookup and silent skipping as startModelService, but forwards a stop request.
     */
    public DtoMooService stopModelService(String id) {
        GeeMooService geeMooService = mooServiceRepository.findById(id).orElse(null);
        if (geeMooService != null) {
            EngineMooService engineMooService = mortenJpaNodeManager.lookup(geeMooService.getNodeId(), EngineMooService.class);
            if (engineMooService != null) {
                engineMooService.stopMooService(geeMooService.getId());
            }
        }
        return DtoUtils.copyObject(DtoMooService.class, geeMooService);
    }

    /**
     * Pushes the descriptor of the model's current memento to the service's node with the given
     * space id. getAndCheckModel throws if the service's model no longer exists.
     */
    public DtoMooService updateModelService(String id, String spaceId) {
        GeeMooService geeMooService = mooServiceRepository.findById(id).orElse(null);
        if (geeMooService != null) {
            GeeModel geeModel = getAndCheckModel(geeMooService.getModelId());

            ModelDescriptor modelDescriptor = getModel(geeModel.getCurrentMementoId());
            EngineMooService engineMooService = mortenJpaNodeManager.lookup(geeMooService.getNodeId(), EngineMooService.class);
            if (engineMooService != null) {
                engineMooService.updateMooService(geeMooService.getId(), modelDescriptor, spaceId);
            }
        }
        return DtoUtils.copyObject(DtoMooService.class, geeMooService);
    }

    /**
     * Returns null for an unknown id. The local row is not removed here; the engine is asked to
     * delete the service, and the row goes away when stateNotify later receives DELETED.
     */
    public DtoMooService deleteModelService(String id) {
        GeeMooService geeMooService = mooServiceRepository.findById(id).orElse(null);
        if (geeMooService == null) {
            return null;
        }

        List<GeeMooBundleRelation> geeMooBundleRelations = mooBundleRelationRepository.findByServiceId(id);
        if (!geeMooBundleRelations.isEmpty()) {
            // Bundle ids are listed in List.toString form, for example "[b1, b2]", in the error
            // message.
            String bundleIds = geeMooBundleRelations.stream()
                    .map(GeeMooBundleRelation::getBundleId).collect(Collectors.toList()).toString();
            throw new SengeeRuntimeException(String.format("the mooService is referenced by bundle: %s", bundleIds));
        }

        EngineMooService engineMooService = mortenJpaNodeManager.lookup(geeMooService.getNodeId(), EngineMooService.class);
        if (engineMooService != null) {
            engineMooService.deleteMooService(geeMooService.getId());
        }
        return DtoUtils.copyObject(DtoMooService.class, geeMooService);
    }

    /**
     * Every service of the model goes through deleteModelService, so the bundle check applies to
     * each one and any reference stops the loop with an exception.
     */
    protected void deleteModelServiceByModelId(String modelId) {
        List<GeeMooService> geeMooServices = mooServiceRepository.findAllByModelId(modelId);
        for (GeeMooService geeMooService : geeMooServices) {
            deleteModelService(geeMooService.getId());
        }
    }

    /**
     * Replaces the script fragment in the current descriptor and records the result as a new
     * current memento. It then sends the new launch script to the model's service, when one exists
     * and its engine is found.
     */
    public DtoModel updateScripts(String id, String scripts) {
        GeeModel geeModel = getAndCheckModel(id);
        GeeModelMemento currentModelMemento = modelMementoRepository.findById(geeModel.getCurrentMementoId()).orElse(null);
        ModelDescriptor modelDescriptor = getModel(currentModelMemento.getId());
        // The descriptor's JSON model text is parsed back into a template so the script fragment
        // can be swapped. fillModelDescriptor then writes the template back into the same
        // descriptor.
        MooServiceTemplate mooServiceTemplate = ModelDescriptorHelper.buildMooServiceTemplate(modelDescriptor.getJsonModel());
        mooServiceTemplate.setScriptFragment(scripts);
        ModelDescriptorHelper.fillModelDescriptor(modelDescriptor, mooServiceTemplate);

        GeeModelMemento newModelMemento = new GeeModelMemento();
        newModelMemento.setAlgor(modelDescriptor.getAlgor());
        newModelMemento.setModel(geeModel);
        // The new version is derived from the current memento's version with the sengee
        // VersionUtils.next, not the increment used when releasing.
        newModelMemento.setVersion(org.gardavan.sengee.util.VersionUtils.next(currentModelMemento.getVersion()));

        GeeLifeFiller.onCreated(newModelMemento, null);
        // Saved before storeDocument for the owner id, then saved again with the document id.
        modelMementoRepository.saveAndFlush(newModelMemento);

        GeeDocument geeDocument = storeDocument(newModelMemento.getId(), modelDescriptor);
        newModelMemento.setModelDocId(geeDocument.getId());
        modelMementoRepository.saveAndFlush(newModelMemento);

        geeModel.setCurrentMementoId(newModelMemento.getId());
        geeModel = modelRepository.saveAndFlush(geeModel);

        // Looks up a single service by model id.
        GeeMooService geeMooService = mooServiceRepository.findByModelId(id);
        if (geeMooService != null) {
            EngineMooService engineMooService = mortenJpaNodeManager.lookup(geeMooService.getNodeId(), EngineMooService.class);
            if (engineMooService != null) {
                engineMooService.updateLaunchScript(geeMooService.getId(), modelDescriptor);
            }
        }

        return DtoUtils.copyObject(DtoModel.class, geeModel);
    }

    @Override
    public DtoMooService getModelService(String mooServiceId) {
        GeeMooService geeMooService = mooServiceRepository.findById(mooServiceId).orElse(null);

        return DtoUtils.copyObject(DtoMooService.class, geeMooService);
    }

    public List<DtoMooService> getModelServices(String id) {
        List<GeeMooService> geeMooServices = mooServiceRepository.findAllByModelId(id);

        return DtoUtils.copyArray(DtoMooService.class, geeMooServices);
    }

    /**
     * The template's parameter descriptor must have a GroupParameter as its first child; that
     * group's parameters are parsed into a map and returned as JSON. A model without a known
     * template fails in Validate.notNull or in getMooServiceTemplate.
     */
    @Override
    public String getTemplateParametersDescriptor(String id) {
        GeeModel geeModel = modelRepository.findById(id).orElse(null);
        Validate.notNull(geeModel);
        String templateId = geeModel.getTemplateId();
        MooServiceTemplate mooServiceTemplate = getMooServiceTemplate(templateId);
        GroupParameter root = mooServiceTemplate.getServiceParamsDescriptor();
        GroupParameter serviceParamsDescriptor = (GroupParameter) root.getParameters().get(0);
        Map result = ParameterUtils.parseFrom(serviceParamsDescriptor.getParameters());

        return GsonUtils.toJson(result);
    }

    @Override
    public String getTemplateResultDescriptor(String id) {
        ColumnSetMetadata resultColumnSetMetadata = getModelColumnSetMetadata(id);

        return GsonUtils.toJson(RowSetUtils.toJson(resultColumnSetMetadata));
    }

    protected GeeModel getAndCheckModel(String modelId) {
        GeeModel geeModel = modelRepository.findById(modelId).orElse(null);
        if (geeModel == null) {
            throw new SengeeRuntimeException(String.format("model %s does not exists!", modelId));
        }
        return geeModel;
    }

    /**
     * A model counts as deployable when it carries a template id; no other field is checked.
     */
    protected boolean canDeployed(GeeModel geeModel) {
        return geeModel.getTemplateId() != null;
    }

    @Override
    public ColumnSetMetadata getModelColumnSetMetadata(String modelId) {
        GeeModel geeModel = modelRepository.findById(modelId).orElse(null);
        Validate.notNull(geeModel);
        String templateId = geeModel.getTemplateId();
        MooServiceTemplate mooServiceTemplate = getMooServiceTemplate(templateId);
        ColumnSetMetadata resultColumnSetMetadata = mooServiceTemplate.getResultColumnSetMetadata();
        return resultColumnSetMetadata;
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        GroupResourceValidator.validateEmpty(modelRepository, groupId);
    }
}
