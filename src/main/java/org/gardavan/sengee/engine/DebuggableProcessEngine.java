package org.gardavan.sengee.engine;

import org.gardavan.sengee.debuger.Debuggable;

/**
 * 可调试流程引擎
 *
 * 
 */
public interface DebuggableProcessEngine extends ProcessEngine, Debuggable
{
}
