/*
 * Flattens the tree of output mapping entries into pairs of dotted path and leaf entry, depth
 * first in list order, so nested outputs can be addressed by path.
 */
package org.gardavan.sengee.datax.mapper;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.base.lang.Pair;

public abstract class OutputColumnMapperHelper
{
    public static List<Pair<String, OutputColumnMappingEntry>> extractNamedMappingEntries(
	    String rootName, OutputColumnsMapper outputColumnMapper)
    {
	List<Pair<String, OutputColumnMappingEntry>> mappingEntries = new LinkedList<Pair<String, OutputColumnMappingEntry>>();
	List<OutputColumnMappingEntry> columnMappingEntries = outputColumnMapper
		.getColumnMappingEntries();
	for (OutputColumnMappingEntry mappingEntry : columnMappingEntries)
	{
	    extract(rootName, mappingEntry, mappingEntries);
	}
	return mappingEntries;
    }

    protected static void extract(String parentPath,
	    OutputColumnMappingEntry mappingEntry,
	    List<Pair<String, OutputColumnMappingEntry>> mappingEntries)
    {
	String path = mappingEntry.getName();
	if (parentPath != null)
	{
	    // For example, root out with entry addr holding child city gives the path out.addr.city; a
	    // null root leaves paths starting at the entry name.
	    path = String.format("%s.%s", parentPath, path);
	}
	// Only entries with no children become pairs; composites contribute just their name to the
	// path.
	if (mappingEntry.getChildMappingEntries().size() > 0)
	{
	    List<OutputColumnMappingEntry> entries = mappingEntry
		    .getChildMappingEntries();
	    for (OutputColumnMappingEntry childEntry : entries)
	    {
		extract(path, childEntry, mappingEntries);
	    }
	}
	else
	{
	    Pair<String, OutputColumnMappingEntry> pair = new Pair<String, OutputColumnMappingEntry>(
		    path);
	    pair.setValue(mappingEntry);
	    mappingEntries.add(pair);
	}
    }
}
