/*
 * Declares model management. Unverified models, listed per process task, are released into a group
 * or onto existing models, external model parameters become standard models or are imported, and
 * models keep mementos that can be listed, detailed and deleted. Models are deployed as
 * DtoMooService instances from a MooServiceTemplate, then started, stopped, updated, deleted and
 * listed by service or model id.
 */
package org.gardavan.sengee.service;

import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.dto.DtoModel;
import org.gardavan.sengee.dto.DtoModelMemento;
import org.gardavan.sengee.dto.DtoModelReleaseTracker;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.dto.DtoUnverifiedModel;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.ModelSourceType;
import org.gardavan.sengee.model.MooServiceTemplate;

public interface ModelMgmtService {

    /**
     * There are two release paths for one unverified model: this one takes a group id and returns
     * a DtoModel, while the next takes a models string and returns a DtoModelMemento.
     */
    DtoModel releaseUnverifiedModel2Group(String unverifiedModelId,
            String groupId);

    DtoModelMemento releaseUnverifiedModel(String unverifiedModelId,
            String models);

    /**
     * Filters by category, tag and source type lists, plus an open flag.
     */
    List<DtoModel> list(String groupId, List<ModelCategory> modelCategories,
            List<String> modelTags, List<ModelSourceType> modelSourceTypes,
            boolean open);

    List<DtoModelMemento> listMementos(String modelId);

    List<DtoUnverifiedModel> getTaskResultModel(String processTaskId);

    DtoModelReleaseTracker getModelReleaseTracker(String unverifiedModelId,
            String userId);

    DtoModel getReleaseTrackerModel(String unverifiedModelId,
            String userId);

    DtoModel get(String modelId);

    String getModelMementoDetail(String mementoId,String userId);

    String getUnverifiedModelDetail(String unverifiedModelId);

    /**
     * Same arguments as trans2StandardModel, but this returns a DtoModel while that one returns a
     * DtoModelMemento.
     */
    DtoModel trans2NewStandardModel(String externalModelParametersId,
            String userId);

    DtoModelMemento trans2StandardModel(String externalModelParametersId,
            String userId);

    List<DtoModel> delete(List<String> modelIds);

    DtoModelMemento deleteMemento(String modelId);

    List<MooServiceTemplate> listTemplate();

    DtoModel importExternalModel(String parametersId, String groupId,
            String userId, String resourceSpaceId);

    MooServiceTemplate getMooServiceTemplate(String parametersId);

    DtoModel deployModelService(String modelId, String templateId,
            String userId);

    List<String> getNodes();

    DtoMooService startModelService(String serviceId);

    DtoMooService stopModelService(String serviceId);

    /**
     * The instances value is passed as a String, not a number.
     */
    DtoMooService updateModelService(String serviceId, String instances);

    DtoMooService deleteModelService(String serviceId);

    DtoModel updateScripts(String modelId,String scripts);

    DtoMooService getModelService(String serviceId);

    List<DtoMooService> getModelServices(String modelId);

    /**
     * Keyed by template id, whereas the BundleService methods of the same name are keyed by bundle
     * id.
     */
    String getTemplateParametersDescriptor(String templateId);

    String getTemplateResultDescriptor(String templateId);

    ColumnSetMetadata getModelColumnSetMetadata(String modelId);
}
