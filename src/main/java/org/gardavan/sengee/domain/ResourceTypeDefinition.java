/*
 * Resource type codes as string constants, each a short path-like value starting with a slash,
 * such as "/PrcGrp", which is the form DtoGeeResource.resourceType shows in its example. Several
 * entries come in pairs of a group type and the member type it holds, for processes, jobs,
 * operators, models, prompts, APIs, bundles and LLA templates. Code that compares resource types
 * matches on these strings, so changing a value changes which resources match, while renaming a
 * constant does not.
 */
package org.gardavan.sengee.domain;

public abstract class ResourceTypeDefinition {
    public static final String TYPE_RESOURCE_SPACE = "/ResSpace"; // 资源空间
    public static final String TYPE_PROJECT = "/Project"; // 工程类型

    public static final String TYPE_PROCESS_GROUP = "/PrcGrp"; // 流程分组类型
    public static final String TYPE_PROCESS_GRAPH = "/PrcGraph"; // 流程图类型
    public static final String TYPE_PROCESS_GRAPH_MEMENTO = "/PrcMemento"; // 流程图
    // Memento类型
    public static final String TYPE_PROGRAM_DESCRIPTOR = "/PrgPkg"; // 程序流程图的Descriptor构件类型
    /**
     * Name and value differ here: the constant is the descriptor type for project files, but its
     * string is "/JobGraph", so search by the value when tracing where it is used.
     */
    public static final String TYPE_PROJECT_DESCRIPTOR = "/JobGraph"; // 工程文件的Descriptor构件类型

    /**
     * Job grouping pair: the group type, then the process job and its subtask types that sit under
     * it.
     */
    public static final String TYPE_JOB_GROUP = "/JobGrp"; // 作业分组类型
    public static final String TYPE_PROCESS_JOB = "/PrcJob"; // 流程任务类型
    public static final String TYPE_PROCESS_TASK = "/PrcTask"; // 流程子任务类型

    public static final String TYPE_OPERATOR_GROUP = "/OpGrp"; // 操作符分组类型
    public static final String TYPE_OPERATOR_PROFILE = "/OpProfile"; // 算子描述文件类型
    public static final String TYPE_OPERATOR_IMPLEMENTER = "/OpImplementer"; // 算子执行逻辑类型
    public static final String TYPE_OPERATOR_TYPE = "/OpType"; // 算子类型

    /**
     * From here down to TYPE_PROCESS_RUNNING_SETTINGS the types stand alone, except for the
     * settings pair TYPE_SETTINGS_GROUP and TYPE_SETTINGS.
     */
    public static final String TYPE_SCRIPT = "/Script"; // Script类型
    public static final String TYPE_CONTEXT_VARIANT = "/ContextVari"; // 上下文变量类型
    public static final String TYPE_PROG_ENTITY = "/ProgEntity"; // 编程实体类型
    public static final String TYPE_RESOURCE_TYPE = "/ResType"; // 资源类型
    public static final String TYPE_PROCESS_TYPE = "/PrcType"; // 流程类型
    public static final String TYPE_SETTINGS_GROUP = "/SettingsGrp"; // 配置分组类型
    public static final String TYPE_SETTINGS = "/Settings"; // 配置类型
    public static final String TYPE_RESOURCE_DESCRIPTOR = "/ResDescType"; // 资源描述文件类型
    public static final String TYPE_PROCESS_RUNNING_SETTINGS = "/PrcRunningSettings"; // 运行配置文件类型

    /**
     * Standalone type with no matching group constant.
     */
    public static final String TYPE_RES_CLUSTER = "/ResCluster"; // 资源集群类型

    public static final String TYPE_MODEL_GROUP = "/ModelGrp"; // 模型分组类型
    public static final String TYPE_MODEL = "/Model"; // 模型类型

    public static final String TYPE_PROMPT_GROUP = "/PromptGrp"; // 提示词分组类型
    public static final String TYPE_PROMPT = "/Prompt"; // 提示词类型

    public static final String TYPE_API_GROUP = "/ApiGrp"; // API分组类型
    public static final String TYPE_API = "/Api"; // API类型

    public static final String TYPE_BUNDLE_GROUP = "/BundleGrp"; // Bundle分组类型
    public static final String TYPE_BUNDLE = "/Bundle"; // Bundle类型

    public static final String TYPE_LLA_GROUP = "/LLAGrp"; // LLA分组类型
    public static final String TYPE_LLA_AGENT = "/LLA"; // LLA模板类型

}
