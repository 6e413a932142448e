/* Stand-in for the org.gardavan.moql library (absent, not served by any registry): target SQL dialects. */
package org.gardavan.moql.sql;

public enum SqlDialectType {
    MYSQL, ORACLE, SQLSERVER, POSTGRESQL, DB2, H2
}
