/*
 * Three scope levels, USER, GROUP and SPACE, declared in that order.
 */
package org.gardavan.sengee.domain;

public enum ProfileScope {
    USER, GROUP, SPACE;
}
