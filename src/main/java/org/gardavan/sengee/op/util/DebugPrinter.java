/*
 * Writes row sets and column metadata to standard output as plain text for debugging. A row set
 * prints as a comma-joined header of column names, a dashed rule, then one comma-joined line per
 * row. Column metadata prints as an indented tree with its tags.
 */
package org.gardavan.sengee.op.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;

/**
 * 调试输出工具
 * 
 *
 */
public abstract class DebugPrinter
{
	public static void printPlRowSet(PlRowSet rowSet)
	{
		printHead(rowSet.getColumnSetMetadata().getColumns());

		System.out.println("--------------------------------");

		for (Object[] row : rowSet.getRows())
		{
			printRow(row);
		}
	}

	protected static void printHead(List<ColumnMetadata> columnMetadatas)
	{
		StringBuilder sbd = new StringBuilder();
		for (ColumnMetadata columnMetadata : columnMetadatas)
		{
			// The separator is added only once the buffer already holds text.
			if (sbd.length() > 0)
			{
				sbd.append(",");
			}
			sbd.append(columnMetadata.getName());
		}
		System.out.println(sbd.toString());
	}

	protected static void printRow(Object[] row)
	{
		StringBuilder sbd = new StringBuilder();
		for (Object f : row)
		{
			if (sbd.length() > 0)
			{
				sbd.append(",");
			}
			// Null fields add no text.
			if (f != null)
			{
				sbd.append(f.toString());
			}
		}
		System.out.println(sbd.toString());
	}

	public static void printColumnSetMetadata(ColumnSetMetadata columnSetMetadata)
	{
		System.out.println("Name:" + columnSetMetadata.getName());
		System.out.println("-------------------------------");
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns())
		{
			// Top-level columns start with empty indentation.
			System.out.println(columnMetadata2String(columnMetadata, ""));
		}
		System.out.println("-------------------------------");
	}

	protected static String columnMetadata2String(ColumnMetadata columnMetadata,
			String indentation)
	{
		StringBuilder sbd = new StringBuilder();
		sbd.append(String.format("%sname:%s;\n", indentation,
				columnMetadata.getName()));
		// The type must be set, since toString is called on it.
		sbd.append(String.format("%stype:%s;\n", indentation,
				columnMetadata.getType().toString()));
		if (columnMetadata.getChildColumns() != null)
		{
			// Child columns recurse one tab deeper, so nesting shows as indentation.
			for (ColumnMetadata cm : columnMetadata.getChildColumns())
			{
				sbd.append(columnMetadata2String(cm, indentation + "\t"));
			}
		}
		sbd.append(String.format("%sTags:\n", indentation));
		// Tags print one per line, one tab deeper than the column's own fields.
		for (Map.Entry<String, Serializable> entry : columnMetadata.getAllTags().entrySet())
		{
			sbd.append(String.format("%s\t%s:%s\n", indentation, entry.getKey(),
					entry.getValue()));
		}
		// A dashed rule closes each column, nested ones included.
		sbd.append("-------------------");
		return sbd.toString();
	}
}
