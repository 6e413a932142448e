/*
 * Adds alias, option flag, compox, description and parameter-name flag to Variable.
 */
package org.gardavan.sengee.variable;

public interface VariableDescriptor extends Variable
{
    String getAlias();

    boolean isOption();

    String getCompox();

    String getDescription();

    boolean isUseParamName();
}
