/*
 * Builds the output schema of a discretization step and checks its column settings. readParameters
 * reads each row of the column-set table into a source column and an optional output name, which
 * is "" when the row has none, so the two lists stay index-aligned. createOutputColumnSetMetadata
 * relies on that alignment to type each discretized column as double with the nominal MindaType,
 * either in place of its source or as a new column after the inputs. The validation methods then
 * require numeric sources and output names that clash neither with other sources nor with each
 * other.
 */
package org.gardavan.sengee.op.algor.discretization;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.datatype.MindaType;
import org.gardavan.sengee.op.processing.AbstractProcessingDescriptor;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;

public abstract class AbstractDiscretizerDescriptor
        extends AbstractProcessingDescriptor
{
    public static final String PARAM_OUTPUT_COLUMN = "outputColumn";

    /**
     * Parallel to columns: entry i is the output name for columns.get(i), and "" means the source
     * column is overwritten.
     */
    protected List<String> outputColumns;

    public AbstractDiscretizerDescriptor(FlowNodeMetadata flowNodeMetadata,
            FlowNode parent, CompilationContext compilationContext)
    {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractDiscretizerDescriptor(String id, FlowNode parent,
            CompilationContext compilationContext)
    {
        super(id, parent, compilationContext);
    }

    /**
     * Does not call the superclass reader, so columns is rebuilt here from the table rows alone.
     */
    protected void readParameters()
    {
        TableParameter columnSetParameter = getColumnSetParameter();
        columns = new ArrayList<String>(columnSetParameter.getParameters().size());
        outputColumns = new ArrayList<String>(columns.size());
        for (RowParameter rowParameter : columnSetParameter.getParameters()) {
            columns.add(rowParameter.getParameterValue("columnName"));
            outputColumns.add(
                    rowParameter.getParameterValue(PARAM_OUTPUT_COLUMN, ""));
        }
    }

    protected ColumnSetMetadata compileCsmOfOutputPort(FlowPort<PlRowSet> flowPort)
    {
        ColumnSetMetadata columnSetMetadata = getInputColumnSetMetadata();
        return createOutputColumnSetMetadata(columnSetMetadata, columns,
                outputColumns);
    }

    /**
     * Worked example: input columns a, b, c with featureColumns [a, b] and outputColumns ["",
     * "bx"]. a is replaced in place by a double nominal column, b and c pass through unchanged,
     * and bx is appended, which gives a, b, c, bx.
     */
    public static ColumnSetMetadata createOutputColumnSetMetadata(
            ColumnSetMetadata columnSetMetadata, List<String> featureColumns,
            List<String> outputColumns)
    {
        GeneralColumnSetMetadata metadata = new GeneralColumnSetMetadata(
                columnSetMetadata.getName());

        List<ColumnMetadata> outputMetadatas = new LinkedList<ColumnMetadata>();
        for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
            // Input columns that are not listed as features pass through untouched. A feature name
            // with no matching input column produces no output at all.
            int index = featureColumns.indexOf(columnMetadata.getName());
            if (index == -1) {
                metadata.addColumn(columnMetadata);
                continue;
            }

            String outputColumn = outputColumns.get(index);
            // An empty name or one equal to the source means in-place replacement: the copied
            // metadata keeps the name but gets type double and the nominal MindaType.
            if (outputColumn.isEmpty()
                    || outputColumn.equals(columnMetadata.getName())) {
                GeneralColumnMetadata cm = new GeneralColumnMetadata(
                        columnMetadata);
                cm.setType(DataTypeUtils.DOUBLE_TYPE);
                SengeeColumnSetMetadataUtils.setColumnMindaType(cm,
                        MindaType.NOMINAL);
                metadata.addColumn(cm);
                continue;
            }

            // Otherwise the source column stays as it is and the new column is collected
            // separately.
            metadata.addColumn(columnMetadata);
            GeneralColumnMetadata cm = new GeneralColumnMetadata(outputColumn);
            cm.setType(DataTypeUtils.DOUBLE_TYPE);
            SengeeColumnSetMetadataUtils.setColumnMindaType(cm,
                    MindaType.NOMINAL);
            outputMetadatas.add(cm);
        }
        // Appending after the loop puts every new column after all input columns, in the order of
        // the inputs.
        metadata.getColumns().addAll(outputMetadatas);
        return metadata;
    }

    @Override
    protected void validateParameters()
    {
        super.validateParameters();
        validateColumns();
        validateOutputColumns();
    }

    protected void validateColumns()
    {
        ColumnSetMetadata columnSetMetadata = getInputColumnSetMetadata();
        for (String column : columns) {
            ColumnMetadata columnMetadata = columnSetMetadata.getColumn(column);
            validateNumericType(columnMetadata);
        }
    }

    /**
     * With columns [a, b], the outputs ["b", ""] are rejected because "b" matches index 1 while i
     * is 0, so it would write into another source column. The outputs ["a", ""] pass, since index
     * 0 equals i, which is in-place use. A repeated non-empty name is also rejected, and empty
     * entries skip both checks.
     */
    protected void validateOutputColumns()
    {
        Set<String> outputColumnSet = new HashSet<String>();
        int i = 0;
        for (String outputColumn : outputColumns) {
            if (outputColumn.isEmpty()) {
                // i has to advance on every path to stay aligned with columns, or each later index
                // comparison would be off by one.
                i++;
                continue;
            }

            int index = columns.indexOf(outputColumn);
            if (index != -1 && index != i) {
                throw new IllegalArgumentException(OperatorsI18nMessageResource
                        .format("01001115.msg", alias, outputColumn,
                                columns.get(index)));
            }

            if (!outputColumnSet.add(outputColumn)) {
                throw new IllegalArgumentException(OperatorsI18nMessageResource
                        .format("00000102.msg", alias, outputColumn));
            }
            i++;
        }
    }
}
