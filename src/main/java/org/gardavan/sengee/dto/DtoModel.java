/*
 * Model resource that extends DtoGeeResource with a free-text model type, the current memento id,
 * the owning group id, a category, a file format, a template id, a provider and a source type. The
 * source type starts as INTERNAL and every other added field starts null. The accessors store and
 * return values without checks.
 */
package org.gardavan.sengee.dto;

import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.ModelSourceType;

public class DtoModel extends DtoGeeResource {

    // 默认的版本号 0.1
    public static final String DEFAULT_VERSION = "0.1";

    private static final long serialVersionUID = 1L;

    /**
     * Kept as free text, unlike modelCategory and modelSourceType, which have their own types.
     */
    private String modelType; // 模型类型，例如，ASR、LLM

    private String currentMementoId;

    /**
     * The id of the group this model belongs to; the setter stores it without checking that it
     * refers to anything.
     */
    private String groupId;

    // 大模型分类, 例如：普通大模型，或者LORA，Moudle等
    protected ModelCategory modelCategory;

    // 模型配置，对于HFModel类型，需要ModelFormat信息，描述模型文件的格式，例如：safetensor，如果模型置模版存在，则以模型模版为主
    protected String modelFormat;

    // 模型配置，对于HFModel或者clusterModel类型，需要模型检索Prompt及解析模型输出内容的template—id，模型配置以template为主
    protected String templateId;

    // 需要配置服务商信息，如果是内置模型，则描述模型提供者，如果是云模型，则描述服务商性质
    private String provider;

    // 模型的类型，可以为内置、云模型、集群模型
    private ModelSourceType modelSourceType = ModelSourceType.INTERNAL;


    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getCurrentMementoId() {
        return currentMementoId;
    }

    public void setCurrentMementoId(String currentMementoId) {
        this.currentMementoId = currentMementoId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ModelCategory getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(ModelCategory modelCategory) {
        this.modelCategory = modelCategory;
    }

    public String getModelFormat() {
        return modelFormat;
    }

    public void setModelFormat(String modelFormat) {
        this.modelFormat = modelFormat;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Returns INTERNAL unless a setter changed it; setModelSourceType(null) makes this return
     * null.
     */
    public ModelSourceType getModelSourceType() {
        return modelSourceType;
    }

    public void setModelSourceType(ModelSourceType modelSourceType) {
        this.modelSourceType = modelSourceType;
    }

}
