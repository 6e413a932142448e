/*
 * Describes the output schema of a text-segmenting node. It reads comma-separated column names
 * from the node parameters, then builds the output column set from the default input port's
 * metadata plus one array-of-terms column per named column. readParameters must run before
 * compileCsmOfOutputPort, because columns stays null until then.
 */
package org.gardavan.sengee.op.processing.txt.segmenter;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.base.types.ArrayType;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.processing.AbstractDictDependencyDescriptor;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public class AbstractSegmenterDescriptor extends AbstractDictDependencyDescriptor
{
    public static final String PARAM_COLUMNS = "columns";

    /**
     * The text columns to segment, given comma-separated.
     */
    protected String[] columns;

    public AbstractSegmenterDescriptor(FlowNodeMetadata flowNodeMetadata,
	    FlowNode parent, CompilationContext compilationContext)
    {
	super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractSegmenterDescriptor(String id, FlowNode parent,
	    CompilationContext compilationContext)
    {
	super(id, parent, compilationContext);
    }

    @Override
    protected void readParameters()
    {
	super.readParameters();
	// StringUtils.split drops empty tokens but does not trim, so "title,,body" gives
	// ["title","body"] while "a, b" gives "a" and " b". A missing parameter defaults to "", which
	// yields an empty array, so no columns are added.
	columns = StringUtils.split(parameters.getParameterValue(PARAM_COLUMNS, ""), ',');
    }

    protected ColumnSetMetadata getInputColumnSetMetadata()
    {
	return getPortColumnSetMetadata(getDefaultInputPort());
    }

    @Override
    protected ColumnSetMetadata compileCsmOfOutputPort(
	    FlowPort<PlRowSet> flowPort)
    {
	// 组织ColumnSetMetadata
	ColumnSetMetadata columnSetMetadata = getInputColumnSetMetadata();

	// The output starts as a copy of the input columns, so the new term columns follow the
	// originals.
	GeneralColumnSetMetadata outColumnSetMetadata = new GeneralColumnSetMetadata(
		columnSetMetadata);
	// 添加outColumnSetMetadata的列
	for (String column : columns) {
	    ColumnMetadata columnMetadata = new GeneralColumnMetadata();
	    columnMetadata
		    .setName(String.format("%s_%s", column, "terms"));
	    columnMetadata.setType(new ArrayType(ColumnSetMetadataLibrary
		    .buildTermType()));
	    outColumnSetMetadata.addColumn(columnMetadata);
	}

	return outColumnSetMetadata;
    }

}
