/*
 * Two constants naming a function framework: SENGEE or HIVESQL.
 */
package org.gardavan.sengee.domain;

public enum FunctionFramework {
    SENGEE, HIVESQL
}
