package org.gardavan.sengee.ec;

import java.util.Map;

/**
 * 事件监听器
 * 
 *
 */
public interface EventListener {
    /**
     * 事件处理
     * 
     * @param event
     *            事件JavaBean容器
     */
    void onEvent(Map<String, Object> event);
}
