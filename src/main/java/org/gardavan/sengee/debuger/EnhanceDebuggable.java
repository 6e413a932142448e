package org.gardavan.sengee.debuger;

/**
 * 增强调试接口
 *
 * 
 */
public interface EnhanceDebuggable extends Debuggable, PointCachable
{
}
