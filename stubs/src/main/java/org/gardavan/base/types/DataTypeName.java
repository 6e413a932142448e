/* Stand-in for the org.gardavan.base library (absent, not served by any registry): the kinds of data type. */
package org.gardavan.base.types;

public enum DataTypeName {
    Null, Boolean, Integer, Long, Float, Double, String, Datetime, Binary, Array, Map, Struct, Enum, Object
}
