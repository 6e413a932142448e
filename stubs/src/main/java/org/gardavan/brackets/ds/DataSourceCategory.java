/* Stand-in for the org.gardavan.brackets library (absent, not served by any registry): the kinds of data source. */
package org.gardavan.brackets.ds;

public enum DataSourceCategory {
    DB, FS, APP, STREAM
}
