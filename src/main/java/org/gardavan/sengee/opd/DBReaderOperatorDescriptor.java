package org.gardavan.sengee.opd;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;

/**
 * Combines IO operator behaviour with table listing.
 */
public interface DBReaderOperatorDescriptor extends IOOperatorDescriptor,
		TableListDescriptor {

	/**
	 * use feature recorgnizer to guess column metadata
	 * 
	 * @return
	 */
	public ColumnSetMetadata parseColumnSetMetadata();

	/**
	 * read metadata of some rows from the table
	 * 
	 * @param tableName
	 * @param rowCount
	 * @return
	 */
	public String readAsText(String tableName, int rowCount);

	/**
	 * read metadata of some rows of some sql result set
	 * 
	 * @param sql
	 * @param rowCount
	 * @return
	 */
	public String readAsTextBySql(String sql, int rowCount);

	/**
	 * Same as readAsTextBySql, but the query is given as dsl text.
	 */
	public String readAsTextByDsl(String dsl, int rowCount);

	/**
	 * preview some rows of the table
	 * 
	 * @param catalog
	 * @param schema
	 * @param tableName
	 * @param rowCount
	 * @return
	 */
	public PlRowSet preview(String catalog, String schema, String tableName,
			int rowCount);

	public PlRowSet previewBySql(String sql, int rowCount);

	/**
	 * Dsl counterpart of previewBySql.
	 */
	public PlRowSet previewByDsl(String dsl, int rowCount);

	/**
	 * Returns the dsl converted to sql text. toSyntaxTree returns its tree as a string.
	 */
	public String toSql(String dsl);

	public String toSyntaxTree(String dsl);

}
