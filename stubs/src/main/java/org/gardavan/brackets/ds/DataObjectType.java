/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): what a data object is. */
package org.gardavan.brackets.ds;

public enum DataObjectType {
    DIRECTORY, OBJECT, STREAM
}
