/*
 * Contract for a named, typed variable whose value is resolved from a context map.
 */
package org.gardavan.sengee.variable;

import java.io.Serializable;
import java.util.Map;

public interface Variable extends Serializable
{
    VariableType getVariableType();

    String getName();

    String getExpression();

    Object getValue(Map<String, Object> context);
}
