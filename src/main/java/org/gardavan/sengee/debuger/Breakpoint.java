package org.gardavan.sengee.debuger;

import java.io.Serializable;

/**
 * 断点定义
 * 
 * 
 */
public class Breakpoint implements Serializable
{
    /**
     * 断点ID
     */
    private String id;

    /**
     * 流程ID
     */
    private String processId;

    /**
     * 断点操作符ID
     */
    private String operatorId;

    /**
     * 断点端口
     */
    private String portName;

    /**
     * 断点条件
     */
    private String condition;

    /**
     * 是否打开
     */
    private boolean enabled = true;

    /**
     * OnBreak操作符调用次数
     */
    private int onBreakTimes;

    /**
     * 构造方法
     *
     * @param id
     * @param processId
     * @param operatorId
     * @param portName
     */
    public Breakpoint(String id, String processId, String operatorId,
            String portName)
    {
        // No argument is checked here; operatorId and portName must be non-null before the object
        // is hashed or compared.
        this.id = id;
        this.processId = processId;
        this.operatorId = operatorId;
        this.portName = portName;
    }

    /**
     * 返回断点操作符ID
     *
     * @return 断点操作符ID
     */
    public String getOperatorId()
    {
        return operatorId;
    }

    /**
     * 返回端口名称
     *
     * @return 端口名称
     */
    public String getPortName()
    {
        return portName;
    }

    /**
     * 返回条件
     * 
     * @return 条件
     */
    public String getCondition()
    {
        return condition;
    }

    /**
     * 设置条件
     * 
     * @param condition
     *            条件
     */
    public void setCondition(String condition)
    {
        this.condition = condition;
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
     * 返回流程ID
     * 
     * @return 流程ID
     */
    public String getProcessId()
    {
        return processId;
    }

    /**
     * 返回断点ID
     *
     * @return 断点ID
     */
    public String getId()
    {
        return id;
    }

    /**
     * 返回onBreak时的次数
     * 
     * @return onBreak时的次数
     */
    public int getOnBreakTimes()
    {
        return onBreakTimes;
    }

    /**
     * 设置onBreak时的次数
     * 
     * 
     * @param onBreakTimes
     *            onBreak时的次数
     */
    public void setOnBreakTimes(int onBreakTimes)
    {
        this.onBreakTimes = onBreakTimes;
    }

    /**
     * Hash Code
     * 
     * @return Hash Code
     */
    @Override
    public int hashCode()
    {
        // Hashes on operatorId alone, which stays consistent with equals because equal breakpoints
        // always share operatorId.
        return operatorId.hashCode();
    }

    /**
     * 判断两个断点是否相等
     * 
     * @param obj
     * @return 是否相等
     */
    @Override
    public boolean equals(Object obj)
    {
        // A null argument fails this instanceof test and yields false.
        if (!(obj instanceof Breakpoint))
        {
            return false;
        }
        Breakpoint b = (Breakpoint) obj;
        // Identity is operator plus port: id, processId, condition, enabled and onBreakTimes take
        // no part, so two breakpoints with different ids on the same port are equal.
        if (!b.operatorId.equals(this.operatorId))
        {
            return false;
        }
        // Port names compare case-sensitively.
        return b.portName.equals(this.portName);
    }

}
