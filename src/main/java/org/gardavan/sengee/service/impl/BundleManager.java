/*
 * Stores bundles, where each bundle links one model to a set of that model's moo services, and
 * keeps the link rows in line with each bundle. Create and update first check that the model
 * exists and has a template, copy the alias onto the bundle and save it. They then write one
 * relation row per service id, and every service must belong to the bundle's model. Reads build
 * each DTO from the bundle row, the model's alias, uri, category and type, and the relation rows.
 * Template, parameter and column lookups go through the bundle's model id to the model service. At
 * startup the class registers itself as a group delete listener.
 */
package org.gardavan.sengee.service.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.footstone.sightx.comp.CompoxDescriptor;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.res.GeeBundle;
import org.gardavan.sengee.domain.res.GeeMooBundleRelation;
import org.gardavan.sengee.dto.DtoBundle;
import org.gardavan.sengee.dto.DtoModel;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.model.MooServiceTemplate;
import org.gardavan.sengee.repository.BundleRepository;
import org.gardavan.sengee.repository.MooBundleRelationRepository;
import org.gardavan.sengee.repository.MooServiceRepository;
import org.gardavan.sengee.service.BundleService;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.ModelMgmtService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Any Throwable rolls back the whole call, checked exceptions included, so a failed relation check
 * also undoes the bundle row saved before it.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class BundleManager implements BundleService, GroupDeleteListener {
    @Autowired
    protected BundleRepository bundleRepository;

    @Autowired
    protected MooBundleRelationRepository mooBundleRelationRepository;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected MooServiceRepository mooServiceRepository;

    @Autowired
    protected ModelMgmtService modelMgmtService;

    @Autowired
    protected GroupService groupService;

    @PostConstruct
    public void init() {
        // Runs after injection, when groupService is set; deletes of groups under "/BundleGrp"
        // then reach onGroupDeleted.
        groupService.addDeleteListener("/BundleGrp", this);
    }

    public DtoBundle create(DtoBundle dtoBundle) {
        // The group is resolved before anything is written, and GroupFiller uses it later to stamp
        // the new bundle.
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(dtoBundle.getGroupId());
        GeeBundle geeBundle = dtoToObject(dtoBundle);
        // The bundle name is always overwritten with the alias, so a name copied from the DTO does
        // not survive.
        checkAndBuildBundle(dtoBundle, geeBundle);
        GeeLifeFiller.onCreated(geeBundle, dtoBundle.getPrincipal());
        GroupFiller.fill(geeGroup, geeBundle);
        // Flushing here makes the bundle id available for the relation rows saved next.
        geeBundle = bundleRepository.saveAndFlush(geeBundle);
        buildMooBundleRelation(dtoBundle.getMooServiceIds(), dtoBundle.getModelId(), geeBundle.getId());
        return toDto(geeBundle);
    }

    public DtoBundle update(DtoBundle dtoBundle) {
        // Validate.notNull throws NullPointerException for an unknown id, which rolls the
        // transaction back.
        GeeBundle geeBundle = bundleRepository.findById(dtoBundle.getId()).orElse(null);
        Validate.notNull(geeBundle);
        checkAndBuildBundle(dtoBundle, geeBundle);
        // Update copies only the model id, alias and life fields from the DTO; other bundle fields
        // keep their stored values.
        geeBundle.setModelId(dtoBundle.getModelId());
        GeeLifeFiller.onUpdated(geeBundle, dtoBundle.getPrincipal());
        geeBundle = bundleRepository.saveAndFlush(geeBundle);
        // Relations are fully replaced. Old rows are deleted and the list is rebuilt, so an empty
        // service list leaves the bundle with no services.
        mooBundleRelationRepository.deleteByBundleId(dtoBundle.getId());
        buildMooBundleRelation(dtoBundle.getMooServiceIds(), geeBundle.getModelId(), geeBundle.getId());
        return toDto(geeBundle);
    }

    public DtoBundle get(String id) {
        GeeBundle geeBundle = bundleRepository.findById(id).orElse(null);
        return toDto(geeBundle);
    }

    /**
     * Makes one model-service lookup per relation, and results follow the order of the rows the
     * repository returns.
     */
    public List<DtoMooService> getMooServices(String id) {
        List<GeeMooBundleRelation> relations = mooBundleRelationRepository.findByBundleId(id);
        List<DtoMooService> result = new ArrayList<>();
        for (GeeMooBundleRelation relation : relations) {
            DtoMooService modelService = modelMgmtService.getModelService(relation.getMooServiceId());
            result.add(modelService);
        }
        return result;
    }

    /**
     * Throws if the id is null or empty, if no model is found, or if the model has no template id;
     * getParamsFragment later needs that template.
     */
    private void validateGeeModel(String modelId) {
        Validate.notEmpty(modelId);
        DtoModel dtoModel = modelMgmtService.get(modelId);
        Validate.notNull(dtoModel);
        Validate.notEmpty(dtoModel.getTemplateId());
    }

    /**
     * Each id is saved as it is checked. For example, with bundle model m1 and services s1 (model
     * m1) and s2 (model m2), s1 is saved, then s2 fails isTrue and the rollback removes s1 as
     * well.
     */
    private void buildMooBundleRelation(List<String> mooServicesIds, String modelId, String bundleId) {
        for (String mooServiceId : mooServicesIds) {
            DtoMooService modelService = modelMgmtService.getModelService(mooServiceId);
            Validate.isTrue(modelService.getModelId().equals(modelId));
            GeeMooBundleRelation relation = new GeeMooBundleRelation();
            relation.setBundleId(bundleId);
            relation.setMooServiceId(mooServiceId);
            mooBundleRelationRepository.saveAndFlush(relation);
        }
    }

    public List<DtoBundle> list(String groupId) {
        List<GeeBundle> geeBundles = bundleRepository.findByGroup(groupId);
        return toDtos(geeBundles);
    }

    public DtoBundle delete(String id) {
        GeeBundle geeBundle = bundleRepository.findById(id).orElse(null);
        if (geeBundle == null) {
            return null;
        }
        mooBundleRelationRepository.deleteByBundleId(id);
        bundleRepository.deleteById(id);
        return toDto(geeBundle);
    }

    /**
     * Ids with no bundle are skipped, so the result can be shorter than the input.
     */
    public List<DtoBundle> delete(List<String> ids) {
        List<DtoBundle> result = new ArrayList<>();
        for (String id : ids) {
            DtoBundle dtoBundle = delete(id);
            if (dtoBundle != null) {
                result.add(dtoBundle);
            }
        }
        return result;
    }

    private void checkAndBuildBundle(DtoBundle dtoBundle, GeeBundle geeBundle) {
        validateGeeModel(dtoBundle.getModelId());
        geeBundle.setName(dtoBundle.getAlias());
        geeBundle.setAlias(dtoBundle.getAlias());
    }

    protected DtoBundle toDto(GeeBundle geeBundle) {
        // The callback appends to the DTO's existing service id list and makes one model lookup
        // and one relation query for each bundle converted.
        return DtoUtils.copyObject(DtoBundle.class, geeBundle, (geeBundle1, dtoBundle) -> {
            DtoModel dtoModel = modelMgmtService.get(geeBundle1.getModelId());
            dtoBundle.setModelName(dtoModel.getAlias());
            dtoBundle.setModelUri(dtoModel.getUri());
            dtoBundle.setModelCategory(dtoModel.getModelCategory());
            dtoBundle.setModelType(dtoModel.getModelType());
            List<GeeMooBundleRelation> bundleRelations = mooBundleRelationRepository.findByBundleId(geeBundle1.getId());
            for (GeeMooBundleRelation bundleRelation : bundleRelations) {
                dtoBundle.getMooServiceIds().add(bundleRelation.getMooServiceId());
            }
        });
    }

    /**
     * Each bundle costs a model lookup and a relation query, through toDto.
     */
    protected List<DtoBundle> toDtos(List<GeeBundle> bundles) {
        List<DtoBundle> result = new LinkedList<>();
        for (GeeBundle bundle : bundles) {
            result.add(toDto(bundle));
        }
        return result;
    }

    protected GeeBundle dtoToObject(DtoBundle dto) {
        GeeBundle geeBundle = DtoUtils.copyObject(GeeBundle.class, dto);
        return geeBundle;
    }

    /**
     * The uri is used as the bundle id, and the result is the column metadata of the bundle's
     * model.
     */
    public ColumnSetMetadata getColumnSetMetadata(String uri, String portName) {
        GeeBundle geeBundle = bundleRepository.findById(uri).orElse(null);
        Validate.notNull(geeBundle);
        ColumnSetMetadata resultColumnSetMetadata = modelMgmtService.getModelColumnSetMetadata(geeBundle.getModelId());
        return resultColumnSetMetadata;
    }

    /**
     * Gives one REST url per linked service, in relation order.
     */
    public List<String> getServiceUrls(String targetId) {
        List<DtoMooService> mooServices = getMooServices(targetId);
        return mooServices.stream().map(DtoMooService::getRestUrl).collect(Collectors.toList());
    }

    /**
     * Throws NullPointerException for an unknown bundle and otherwise returns the descriptor of
     * the bundle model's template.
     */
    public String getTemplateParametersDescriptor(String bundleId) {
        GeeBundle geeBundle = bundleRepository.findById(bundleId).orElse(null);
        Validate.notNull(geeBundle);
        String result = modelMgmtService.getTemplateParametersDescriptor(geeBundle.getModelId());
        return result;
    }

    public String getTemplateResultDescriptor(String bundleId) {
        GeeBundle geeBundle = bundleRepository.findById(bundleId).orElse(null);
        Validate.notNull(geeBundle);
        String result = modelMgmtService.getTemplateResultDescriptor(geeBundle.getModelId());
        return result;
    }

    /**
     * Unlike the descriptor getters, a missing bundle yields null here rather than an exception.
     */
    public DtoParamsFragment getParamsFragment(String id) {
        GeeBundle geeBundle = bundleRepository.findById(id).orElse(null);
        if (geeBundle == null) {
            return null;
        }
        DtoModel geeModel = modelMgmtService.get(geeBundle.getModelId());
        Validate.notNull(geeModel);
        String templateId = geeModel.getTemplateId();
        MooServiceTemplate mooServiceTemplate = modelMgmtService.getMooServiceTemplate(templateId);
        GroupParameter root = mooServiceTemplate.getServiceParamsDescriptor();
        // Takes the first child of the template's root group as the service parameter group. The
        // cast fails if that child is not a group.
        GroupParameter serviceParamsDescriptor = (GroupParameter) root.getParameters().get(0);
        try {
            String xmlString = ParameterUtils.toXmlString(serviceParamsDescriptor.getParameters());
            List<CompoxDescriptor> compoxDescriptors = mooServiceTemplate.getCompoxDescriptors();
            String compox = CompoxUtils.list2XmlString(compoxDescriptors);
            DtoParamsFragment dtoParamsFragment = new DtoParamsFragment();
            dtoParamsFragment.setCompoxDescriptors(compox);
            dtoParamsFragment.setGroupParameter(xmlString);
            return dtoParamsFragment;
        } catch (XmlAccessException e) {
            // The XML failure is wrapped unchecked, so it propagates and rolls the transaction
            // back.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        // Hands the bundle repository and the deleted group's id to
        // GroupResourceValidator.validateEmpty.
        GroupResourceValidator.validateEmpty(bundleRepository, groupId);
    }
}
