/* Stand-in for the org.gardavan.oyez library (absent, not served by any registry): an engine operator that works on
   some columns with a term dictionary read from a local file (parameters "dictFile" and "columns", comma separated). */
package org.gardavan.oyez.op.processing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.gardavan.base.lang.Pair;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.AbstractFlowNode;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.oyez.op.EngineContext;

public abstract class AbstractDictDependencyOperator extends AbstractFlowNode<Object> {
    public static final String PARAM_DICT_FILE = "dictFile";
    public static final String PARAM_COLUMNS = "columns";

    protected String localDictFile;
    protected String[] columns = new String[0];
    /** term -> (term, value), loaded on initialize. */
    protected Map<String, Pair<String, String>> termDict;

    public AbstractDictDependencyOperator(FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            EngineContext engineContext) {
        super(flowNodeMetadata, parent, engineContext);
        if (parameters != null) {
            localDictFile = parameters.getParameterValue(PARAM_DICT_FILE);
            String value = parameters.getParameterValue(PARAM_COLUMNS);
            if (value != null && !value.trim().isEmpty()) {
                columns = value.trim().split("\\s*,\\s*");
            }
        }
    }

    /** Loads the dictionary. */
    @Override
    protected void innerInitialize() {
        try {
            termDict = loadTermDict();
        } catch (IOException e) {
            throw new UncheckedIOException(String.format("Load dictionary '%s' failed!", localDictFile), e);
        }
    }

    protected abstract Map<String, Pair<String, String>> loadTermDict() throws IOException;

    /** The metadata of the output: the input's columns plus those the operator adds. */
    protected abstract ColumnSetMetadata createOutputColumnSetMetadata(ColumnSetMetadata columnSetMetadata);
}
