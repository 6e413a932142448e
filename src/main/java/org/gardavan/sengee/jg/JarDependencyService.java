/*
 * Declares lookups that map jar names to stamp strings, one at a time or as a list.
 */
package org.gardavan.sengee.jg;

import java.util.List;

/**
 * jar包依赖服务
 */
public interface JarDependencyService
{
    String getJarStamp(String jar);

    List<String> getJarStamps(List<String> jars);
}
