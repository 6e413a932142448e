/*
 * Holds one shared string constant whose value equals its own name.
 */
package org.gardavan.sengee.domain;

public class ProfileDefinition {

    /**
     * 默认配置文件ID
     */
    public static final String DEFAULT_JOB_GROUP_ID = "DEFAULT_JOB_GROUP_ID";
}
