/*
 * Enumerates four value categories: other, numeric, nominal and coordinate.
 */
package org.gardavan.sengee.datatype;

public enum MindaType {

    OTHER,

    NUMERIC,

    NOMINAL,

    COORDINATE

}
