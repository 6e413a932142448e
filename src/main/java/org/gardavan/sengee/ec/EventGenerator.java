package org.gardavan.sengee.ec;

/**
 * 事件生成器
 * 
 *
 */
public interface EventGenerator {
    /**
     * 设置监听器
     * 
     * @param eventListener
     * @return 返回旧的监听器
     */
    EventListener setEventListener(EventListener eventListener);
    
    /**
     * 启动事件生成器
     * 
     * @param eventGeneratorContext
     */
    void start(EventGeneratorContext eventGeneratorContext);

    /**
     * 停止生成器
     */
    void stop();
}
