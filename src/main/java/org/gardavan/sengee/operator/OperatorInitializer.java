/*
 * Declares two operator set-up operations: an initial setup driven by configuration, and a later
 * reload.
 */
package org.gardavan.sengee.operator;

public interface OperatorInitializer
{
    void initializeByConfigure();

    void reloadOperators();
}
