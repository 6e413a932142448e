/*
 * Browses a named connection level by level: catalogs, schemas of a catalog, tables of a catalog
 * and schema, then the column metadata of one table.
 */
package org.gardavan.sengee.opd;

import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.TableEntry;

public interface TableListDescriptor {

    List<String> listCatalogs(String connName);

    List<String> listSchemas(String connName, String catalog);

    List<TableEntry> listTables(String connName, String catalog, String schema);

    ColumnSetMetadata getColumnSetMetadata(String connName, String catalog, String table);
}
