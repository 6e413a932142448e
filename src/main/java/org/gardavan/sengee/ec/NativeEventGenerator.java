/*
 * A generator whose start and stop do nothing, shared through the static instance
 * NATIVE_EVENT_ENERATOR; the protected constructor limits who can create more. EventCenter refuses
 * to add or remove instances of this class.
 */
package org.gardavan.sengee.ec;

/**
 * 原生事件生成器
 * 
 *
 */
public class NativeEventGenerator extends AbstractEventGenerator {
    public static NativeEventGenerator NATIVE_EVENT_ENERATOR = new NativeEventGenerator();

    protected NativeEventGenerator() {

    }

    @Override
    public void start(EventGeneratorContext eventGeneratorContext) {

    }

    @Override
    public void stop() {

    }
}
