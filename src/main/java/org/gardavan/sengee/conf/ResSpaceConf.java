/*
 * String-keyed property map for a resource space whose constructor seeds the three task
 * storage-cycle keys with defaults: 7 for imm, 180 for sch and 30 for evt.
 */
package org.gardavan.sengee.conf;

import java.util.HashMap;

public class ResSpaceConf extends HashMap<String, Object> {
    
    public static final String PROP_TASK_IMM_STORAGECYCLE = "sengee.task.imm.storagecycle";
    
    public static final String PROP_TASK_SCH_STORAGECYCLE = "sengee.task.sch.storagecycle";
    
    public static final String PROP_TASK_EVT_STORAGECYCLE = "sengee.task.evt.storagecycle";
    
    /**
     * No default is put for this key, so get returns null for it on a fresh instance.
     */
    public static final String PROP_RES_QUOTAS = "sengee.res.qutoas";
    
    public static final int DEFAULT_TASK_IMM_STORAGECYCLE = 7;
    public static final int DEFAULT_TASK_SCH_STORAGECYCLE = 180;
    public static final int DEFAULT_TASK_EVT_STORAGECYCLE = 30;
    
    /**
     * Values go in as Integer; a later put on the same key overwrites them.
     */
    public ResSpaceConf() {
        put(PROP_TASK_IMM_STORAGECYCLE, DEFAULT_TASK_IMM_STORAGECYCLE);
        put(PROP_TASK_SCH_STORAGECYCLE, DEFAULT_TASK_SCH_STORAGECYCLE);
        put(PROP_TASK_EVT_STORAGECYCLE, DEFAULT_TASK_EVT_STORAGECYCLE);
    }
}
