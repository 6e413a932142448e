/*
 * Value object for a debug cache point. It binds a cache id to the operator whose output is
 * cached, and carries an enabled flag that starts as true.
 */
package org.gardavan.sengee.debuger;

import java.io.Serializable;

import org.apache.commons.lang3.Validate;

public class Cachepoint implements Serializable
{
    /**
     * 缓存点ID
     */
    private String cacheId;

    /**
     * 缓存点操作符ID
     */
    private String operatorId;

    /**
     * 是否打开
     */
    private boolean enabled = true;

    /**
     * 构造方法
     *
     * @param cacheId
     * @param operatorId
     */
    public Cachepoint(String cacheId, String operatorId)
    {
        // Both ids must be non-empty. Validate.notEmpty throws NullPointerException for null and
        // IllegalArgumentException for an empty string, so no instance can hold a missing id.
        Validate.notEmpty(cacheId, "cacheId is empty!");
        Validate.notEmpty(operatorId, "operatorId is empty!");

        this.cacheId = cacheId;
        this.operatorId = operatorId;
    }

    /**
     * 返回缓存ID
     *
     * @return 缓存ID
     */
    public String getCacheId()
    {
        return cacheId;
    }

    /**
     * 返回缓存操作符ID
     *
     * @return 缓存操作符ID
     */
    public String getOperatorId()
    {
        return operatorId;
    }

    /**
     * 返回是否激活
     * 
     * @return 是否激活
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * 设置是否激活
     * 
     * @param enabled
     *            是否激活
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Hash Code
     * 
     * @return Hash Code
     */
    @Override
    public int hashCode()
    {
        // Only cacheId is hashed, which matches equals below.
        return cacheId.hashCode();
    }

    /**
     * 判断两个缓存点是否相等
     * 
     * @param obj
     * @return 是否相等
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality looks at cacheId alone. Two cachepoints with the same cacheId but different
        // operator ids or enabled flags count as one entry in a Set.
        if (!(obj instanceof Cachepoint))
        {
            return false;
        }
        Cachepoint b = (Cachepoint) obj;
        if (!b.cacheId.equals(this.cacheId))
        {
            return false;
        }
        return true;
    }
}
