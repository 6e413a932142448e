/*
 * Holds string constants for resource web path segments; the class has no behaviour, and each
 * member is a public static final String.
 */
package org.gardavan.sengee.cons;

public class ResourceWebPath {

    // 资源网络路径
    public final static String SPACE = "space";
    public final static String GROUP = "group";
    /**
     * The PROCESS_ constants drop that prefix in their values, for example PROCESS_GRAPH is graph
     * and PROCESS_TYPE is processType.
     */
    public final static String PROCESS_GRAPH = "graph";
    public final static String PROCESS_JOB = "job";
    public final static String PROCESS_TASK = "task";
    public final static String PROCESS_RESULT = "result";
    public final static String PROCESS_OPERATOR = "operator";
    public final static String PROCESS_TYPE = "processType";
    /**
     * Values are not always the lowered constant name: SERVICE_SETTINGS is svcSets,
     * RESOURCE_DESCRIPTOR is resDescriptor and PROFILE is prf, so refer to the constant rather
     * than deriving the segment from its name.
     */
    public final static String SERVICE_SETTINGS = "svcSets";
    public final static String RESOURCE_DESCRIPTOR = "resDescriptor";
    // 支持API
    public final static String SUPPORT = "support";
    //debug
    public final static String DEBUG = "debug";
    public final static String PROFILE = "prf";
    public final static String WORK_NODE = "workNode";
    public final static String RES_CLUSTER = "resCluster";

    //statistic
    public final static String STAT = "stat";
    public final static String PROMPT = "prompt";

    public final static String LLA = "lla";
    public final static String MODEL = "model";
    public final static String BUNDLE = "bundle";
    public final static String TOOX = "toox";
    public final static String STATISTIC = "statistic";
    public final static String NODZFS = "nodzFs";
}
