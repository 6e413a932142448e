package org.gardavan.sengee;

/**
 * Fixed identifiers for the default root group, the default space and the default resource groups
 * under them. Each group id joins the root id, a three-digit kind code and the space id. For
 * example, "101" + "001_" + "201" gives "101001_201". The ids are built once when the class loads,
 * so editing ROOT_GROUP_ID or SPACE_DEFAULT_ID changes every derived id.
 */
public class SengeeResourceConstants {
    /**
     * default root group
     */
    public static final String ROOT_GROUP_ID = "101";
    /**
     * default space
     */
    public static final String SPACE_DEFAULT_ID = "201";
    
    /**
     * process group default resource
     */
    public static String DEF_SPACE_PROCESS_GROUP_ID = ROOT_GROUP_ID + "001_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_PROCESS_GROUP_ALIAS = "流程组";
    
    /**
     * job group default resource
     */
    public static String DEF_SPACE_JOB_GROUP_ID = ROOT_GROUP_ID + "002_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_JOB_GROUP_ALIAS = "作业组";
    
    /**
     * operator group default resource
     */
    public static String DEF_SPACE_OP_GROUP_ID = ROOT_GROUP_ID + "003_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_OP_GROUP_ALIAS = "算子组";
    
    /**
     * setting group default resource
     */
    public static String DEF_SPACE_SETTING_GROUP_ID = ROOT_GROUP_ID + "004_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_SETTING_GROUP_ALIAS = "服务配置组";
    
    /**
     * model group default resource
     */
    public static String DEF_SPACE_MODEL_GROUP_ID = ROOT_GROUP_ID + "005_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_MODEL_GROUP_ALIAS = "模型组";
    
    /**
     * prompt group default resource
     */
    public static String DEF_SPACE_PROMPT_GROUP_ID = ROOT_GROUP_ID + "006_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_PROMPT_GROUP_ALIAS = "Prompt";
    
    /**
     * api group default resource
     */
    public static String DEF_SPACE_API_GROUP_ID = ROOT_GROUP_ID + "007_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_API_GROUP_ALIAS = "API组";
    
    /**
     * bundle group default resource
     */
    public static String DEF_SPACE_BUNDLE_GROUP_ID = ROOT_GROUP_ID + "008_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_BUNDLE_GROUP_ALIAS = "模型服务bundle组";
    
    /**
     * llagent group default resource
     */
    public static String DEF_SPACE_LLA_GROUP_ID = ROOT_GROUP_ID + "009_" +SPACE_DEFAULT_ID;
    public static String DEF_SPACE_LLA_GROUP_ALIAS = "LLM Agent组";
}
