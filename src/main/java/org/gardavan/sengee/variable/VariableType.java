/*
 * Variable kinds: PARAMETER is read from context by name, the others by expression.
 */
package org.gardavan.sengee.variable;

public enum VariableType
{
    PARAMETER, PLACEHOLDER, MANUAL;
}
