/*
 * Loads a comma-separated term dictionary from the local dictionary file into a map keyed by
 * trimmed term, and builds the output column metadata by adding one array-of-term column for each
 * configured input column. Both methods override hooks of the inherited dictionary-dependent
 * operator.
 */
package org.gardavan.sengee.op.processing.txt.segmenter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.gardavan.base.lang.Pair;
import org.gardavan.base.types.ArrayType;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.oyez.op.EngineContext;
import org.gardavan.oyez.op.processing.AbstractDictDependencyOperator;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;

public abstract class AbstractSegmenter extends AbstractDictDependencyOperator {
    public AbstractSegmenter(FlowNodeMetadata operatorMetadata,
	    FlowNode parent, EngineContext engineContext) {
	super(operatorMetadata, parent, engineContext);
    }

    /*
     * Each dictionary line has the form "term,value".
     */
    @Override
    protected Map<String, Pair<String, String>> loadTermDict()
	    throws IOException {
	BufferedReader reader = new BufferedReader(new InputStreamReader(
		new FileInputStream(localDictFile)));
	Map<String, Pair<String, String>> termMap = new HashMap<String, Pair<String, String>>();
	String[] segs;
	String line;
	try {
	    while ((line = reader.readLine()) != null) {
		// split drops trailing empty fields, so "term," or a blank line gives one segment and
		// "a,b,c" gives three; both cases are rejected below.
		segs = line.split(",");
		if (segs.length == 2) {
		    String term = segs[0].trim();
		    // A repeated term replaces the earlier entry, so the last such line wins.
		    termMap.put(term, new Pair<String, String>(term, segs[1]
			    .trim()));
		} else {
		    // One bad line aborts the whole load; the finally block still closes the reader.
		    throw new IllegalArgumentException(String.format(
			    "'%s' is invalid!", line));
		}
	    }
	} finally {
	    reader.close();
	}

	return termMap;
    }

    @Override
    protected ColumnSetMetadata createOutputColumnSetMetadata(
	    ColumnSetMetadata columnSetMetadata) {
	GeneralColumnSetMetadata outColumnSetMetadata = new GeneralColumnSetMetadata(
		columnSetMetadata);
	for (String column : columns) {
	    ColumnMetadata columnMetadata = new GeneralColumnMetadata();
	    // For example, an input column "title" yields the new column "title_terms".
	    columnMetadata
		    .setName(String.format("%s_%s", column, "terms"));
	    columnMetadata.setType(new ArrayType(ColumnSetMetadataLibrary
		    .buildTermType()));
	    outColumnSetMetadata.addColumn(columnMetadata);
	}

	return outColumnSetMetadata;
    }
}
