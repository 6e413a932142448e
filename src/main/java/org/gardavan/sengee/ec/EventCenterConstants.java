package org.gardavan.sengee.ec;

/**
 * 事件中心常量
 * 
 *
 */
public abstract class EventCenterConstants {
    /**
     * 接收事件的触发器ID
     */
    public static final String EF_TRIGGER_ID = "triggerId";
}
