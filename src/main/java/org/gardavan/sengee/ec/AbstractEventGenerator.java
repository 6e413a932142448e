/*
 * Base class for event generators that keeps one listener in a protected field for subclasses to
 * call. setEventListener replaces that listener and returns the one it held before, or null if
 * there was none.
 */
package org.gardavan.sengee.ec;

/**
 * 事件生成器
 * 
 *
 */
public abstract class AbstractEventGenerator implements
        EventGenerator {
    protected EventListener eventListener;
    @Override
    public EventListener setEventListener(EventListener eventListener) {
        EventListener oEventListener = this.eventListener;
        this.eventListener = eventListener;
        return oEventListener;
    }
}
