/*
 * Writes each process engine event to standard output as semicolon-separated key:value lines,
 * ending each event block with a row of hash signs. IO events also print the entity's column
 * metadata as a tab-indented tree. Output results print a comma-joined header line and then one
 * line per row. Operator completion prints the operator's port trackers and feature states. The
 * class keeps no fields, so nothing carries over between calls.
 */
package org.gardavan.sengee.engine;

import java.util.List;
import java.util.Set;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.state.FeatureState;

public class ProcessEnginePrintListener implements ProcessEngineListener
{
    @Override
    public void onTrackUrl(String taskId, String trackUrl)
    {
        System.out
                .println(String.format("taskId:%s;trackUrl:%s;", taskId, trackUrl));
    }

    @Override
    public void onIOFinished(IOAction ioAction)
    {
        // The IO type and the media type are dereferenced through name(), so an action lacking
        // either throws NullPointerException before anything after this line is printed.
        System.out.println(String.format(
                "taskId:%s;operatorId:%s;operatorType:%s;fromOpId:%s",
                ioAction.getProcessTaskId(), ioAction.getOperatorId(),
                ioAction.getOperatorName(), ioAction.getFromOperatorId()));

        System.out.println(String.format(
                "ioType:%s;mediaType:%s;entityType:%s;count:%d;size:%d",
                ioAction.getIOType().name(),
                ioAction.getIOEntity().getMediaType().name(),
                ioAction.getIOEntity().getEntityType(), ioAction.getCount(),
                ioAction.getSize()));

        System.out.println(
                String.format("location:%s", ioAction.getIOEntity().getLocation()));

        // Null column metadata is skipped by the overload below.
        printRowsetMetadata(ioAction.getIOEntity().getColumnSetMetadata());

        System.out.println("################################");
    }

    protected void printRowsetMetadata(ColumnSetMetadata columnSetMetadata)
    {
        if (columnSetMetadata == null)
        {
            return;
        }
        System.out.println(
                String.format("metaName:%s", columnSetMetadata.getName()));

        printRowsetMetadata("\t", columnSetMetadata.getColumns());
    }

    /**
     * Recursive walk of the column tree. Leaf columns print their name and type. Columns with
     * children print only their name and recurse one tab deeper. For example, a column addr with a
     * child city prints "\tname:addr;" and then "\t\tname:city;type:...".
     */
    protected void printRowsetMetadata(String indentation,
            List<ColumnMetadata> columnMetadatas)
    {
        for (ColumnMetadata columnMetadata : columnMetadatas)
        {
            if (columnMetadata.getChildColumns() == null
                    || columnMetadata.getChildColumns().size() == 0)
            {
                System.out.println(String.format("%sname:%s;type:%s", indentation,
                        columnMetadata.getName(),
                        columnMetadata.getType().getName().name()));
            }
            else
            {
                System.out.println(String.format("%sname:%s;", indentation,
                        columnMetadata.getName()));
                printRowsetMetadata(indentation + "\t",
                        columnMetadata.getChildColumns());
            }
        }
    }

    @Override
    public void onOutputResult(String taskId, String resultPort,
            PlRowSet plRowSet)
    {
        System.out
                .println(String.format("taskId:%s;resultPort:%s;", taskId, resultPort));

        // The header is joined the same way as each row, so column names line up with cell
        // positions.
        System.out.println(spiceColumns(plRowSet.getColumnSetMetadata()));

        for (Object[] row : plRowSet.getRows())
        {
            System.out.println(spiceRow(row));
        }

        System.out.println("################################");
    }

    /**
     * Joins column names with commas and applies no escaping. The counter skips the separator
     * before the first name, so columns a, b, c give "a,b,c" and no columns give an empty string.
     */
    protected String spiceColumns(ColumnSetMetadata columnSetMetadata)
    {
        StringBuilder sbud = new StringBuilder();
        int i = 0;
        for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns())
        {
            if (i != 0)
            {
                sbud.append(",");
            }
            sbud.append(columnMetadata.getName());
            i++;
        }

        return sbud.toString();
    }

    /**
     * Each cell goes through StringBuilder.append(Object), so a null cell prints as "null" and an
     * empty row prints an empty line.
     */
    protected String spiceRow(Object[] row)
    {
        StringBuilder sbud = new StringBuilder();
        for (int i = 0; i < row.length; i++)
        {
            if (i != 0)
            {
                sbud.append(",");
            }
            sbud.append(row[i]);
        }

        return sbud.toString();
    }

    @Override
    public void onOperatorFinished(OperatorTracker operatorTracker)
    {
        // The %d conversion needs an integral duration. The state is dereferenced through name(),
        // so a null state throws instead of printing.
        System.out.println(
                String.format("taskId:%s;opId:%s;duration:%d;state:%s;emsg:%s",
                        operatorTracker.getTaskId(),
                        operatorTracker.getOperatorId(),
                        operatorTracker.getDuration(),
                        operatorTracker.getState().name(),
                        operatorTracker.getErrorMessage()));

        // Top-level headings carry no indentation.
        printPortTrackers(operatorTracker.getPortTrackers(), "");

        printFeatureStates(operatorTracker.getFeatureStates(), "");

        System.out.println("################################");
    }

    protected void printPortTrackers(Set<PortTracker> portTrackers,
            String indentation)
    {
        System.out.println(String.format("%sportTrackers:", indentation));
        for (PortTracker portTracker : portTrackers)
        {
            // Port lines always use a single tab, whatever indentation was passed in.
            printPortTracker(portTracker, "\t");
        }
    }

    protected void printPortTracker(PortTracker portTracker, String indentation)
    {
        // Counts must be integral for %d and rates floating-point for %f, otherwise String.format
        // throws IllegalFormatConversionException.
        System.out.println(String
                .format("%sname:%s;processed:%d;maxCached:%d;inRate:%f;outRate:%f",
                        indentation, portTracker.getName(),
                        portTracker.getProcessedCount(),
                        portTracker.getMaxCachedCount(), portTracker.getInputRate(),
                        portTracker.getOutputRate()));

        // A port's feature states share the port's indentation for their heading, and their
        // entries sit one tab deeper.
        printFeatureStates(portTracker.getFeatureStates(), indentation);
    }

    protected void printFeatureStates(Set<FeatureState> featureStates,
            String indentation)
    {
        System.out.println(String.format("%sfeatureStates:", indentation));
        // Entries are indented one tab deeper than the featureStates heading. For example, ""
        // becomes "\t" and "\t" becomes "\t\t".
        indentation += "\t";
        for (FeatureState featureState : featureStates)
        {
            // getValue().toString() throws on a null value. Passing the value directly to %s would
            // print "null" instead.
            System.out.println(String.format("%sname:%s;type:%s;value:%s",
                    indentation, featureState.getName(),
                    featureState.getType().getName().name(),
                    featureState.getValue().toString()));
        }
    }

    @Override
    public void onProcessFinished(GeerResult processResult)
    {
        // The running state is dereferenced through name(), while a null error message simply
        // prints as "null".
        System.out.println(String.format("taskId:%s;endTime:%s;state:%s;err:%s",
                processResult.getTaskId(),
                DataTypeUtils.toDatetimeString(processResult.getEndTime(), null),
                processResult.getRunningState().name(),
                processResult.getErrorMessage()));

        System.out.println("################################");
    }
}
