/*
 * Extends a flow node with the operator contract: compiling and validating column metadata,
 * reading declared and effective metadata per port, registering delayed binders, querying config
 * supporters and getting output data per port.
 */
package org.gardavan.sengee.opd;

import java.util.Set;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.node.FlowNode;

public interface OperatorDescriptor extends FlowNode {

    void compileColumnSetMetadata();

    void validate();

    ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName);


    ColumnSetMetadata getPortColumnSetMetadata(String portName);

    /**
     * Binders receive the metadata through MetadataDelayBinder.delayBinding.
     */
    void addMetadataDelayBinder(String portName, MetadataDelayBinder binder);

    Set<String> listConfigSupporters();

    String getSupportInfo(String supporter, String paramText);

    PlRowSet getOutputData(String port);
}
