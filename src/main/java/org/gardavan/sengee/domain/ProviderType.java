/*
 * Three provider scopes: self-defined, local and global.
 */
package org.gardavan.sengee.domain;

public enum ProviderType
{
    /**
     * 自定义
     */
    SELF,

    /**
     * 本地
     */
    LOCAL,

    /**
     * 全局
     */
    GLOBAL;
}
