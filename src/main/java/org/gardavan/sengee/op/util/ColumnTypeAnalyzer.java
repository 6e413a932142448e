/*
 * Widens each column's recorded type to fit a row of text segments, pairing segments with columns
 * by position and only moving types up a fixed priority order.
 */
package org.gardavan.sengee.op.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnMetadata;

public abstract class ColumnTypeAnalyzer
{
	protected static DataType[] priTypes = { DataTypeUtils.BOOLEAN_TYPE,
			DataTypeUtils.INTEGER_TYPE, DataTypeUtils.LONG_TYPE,
			DataTypeUtils.FLOAT_TYPE, DataTypeUtils.DOUBLE_TYPE,
			DataTypeUtils.STRING_TYPE };

	public static void analyze(String operatorName,
			List<ColumnMetadata> columnMetadatas, Collection<String> segs)
	{
		// Columns and segments are paired by iteration order, so their counts must match.
		if (columnMetadatas.size() != segs.size())
		{
			throw new IllegalArgumentException(
					OperatorsI18nMessageResource.format("00000005.msg",
							operatorName, "columnMetadatas", "segs"));
		}
		Iterator<ColumnMetadata> cmIt = columnMetadatas.iterator();
		Iterator<String> segIt = segs.iterator();
		while (cmIt.hasNext())
		{
			ColumnMetadata columnMetadata = cmIt.next();
			String seg = segIt.next();
			DataType dataType = columnMetadata.getType();
			// String ranks highest, so it is never widened.
			if (dataType == DataTypeUtils.STRING_TYPE)
			{
				continue;
			}
			dataType = DataTypeUtils.getType(seg);
			if (columnMetadata.getType() == null)
			{
				columnMetadata.setType(dataType);
				continue;
			}
			// An INTEGER column (priority 1) meeting a DOUBLE segment (priority 4) becomes DOUBLE,
			// but meeting a BOOLEAN segment (priority 0) it stays INTEGER.
			if (getTypePriority(columnMetadata.getType()) < getTypePriority(
					dataType))
			{
				columnMetadata.setType(dataType);
			}
		}
	}

	protected static int getTypePriority(DataType dataType)
	{
		for (int i = 0; i < priTypes.length; i++)
		{
			if (priTypes[i] == dataType)
			{
				return i;
			}
		}
		// Types not in the list rank 0, level with boolean.
		return 0;
	}

}
