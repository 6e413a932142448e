/*
 * Collects the output IO entity types declared by operators in a flow node tree and turns each
 * into a GeeIOStyle record. The XML entry point parses graph XML into metadata, builds a flow node
 * with the caller's builder and context, and hands the root to the recursive walker. The walker
 * descends only through children that are not IO operators and that have children of their own, so
 * an IO operator ends the descent at its branch. Results go into a HashSet, so repeated styles
 * collapse according to GeeIOStyle's equality.
 */
package org.gardavan.sengee.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.flowx.exception.FlowxException;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.sengee.domain.core.GeeIOStyle;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.IOOperatorDescriptor;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.gardavan.util.xml.XmlAccessException;

public abstract class IOStyleHelper {

    /**
     * Scans one level of children and recurses through the non-IO ones; every child is cast to
     * OperatorDescriptor, so a child of any other FlowNode type throws ClassCastException.
     */
    public static Set<GeeIOStyle> extractOutputTypes(OperatorDescriptor operatorDescriptor) {
        Set<GeeIOStyle> outputTypes = new HashSet<GeeIOStyle>();
        for (FlowNode childNode : operatorDescriptor.getChildren()) {
            OperatorDescriptor childOperatorDescriptor = (OperatorDescriptor) childNode;
            if (childOperatorDescriptor instanceof IOOperatorDescriptor) {
                IOOperatorDescriptor ioOperatorDescriptor = (IOOperatorDescriptor) childOperatorDescriptor;
                // Requests every entity type and filters below: any entry whose type is not INPUT
                // is kept as an output.
                List<IOEntityType> ioEntityTypes = ioOperatorDescriptor.getIOEntityTypes(IOType.ALL);
                // A null list is skipped so the remaining children are still scanned.
                if (ioEntityTypes == null) {
                    continue;
                }
                for (IOEntityType entityType : ioEntityTypes) {
                    if (entityType.getIOType() != IOType.INPUT) {
                        GeeIOStyle outputType = buildGeeIOStyle(ioOperatorDescriptor.getId(),
                                ioOperatorDescriptor.getName(), entityType);
                        outputTypes.add(outputType);
                    }
                }
            } else {
                // A non-IO leaf cannot contribute anything, so the recursive call is skipped for
                // it.
                if (childOperatorDescriptor.getChildren().size() != 0) {
                    Set<GeeIOStyle> childOutputTypes = extractOutputTypes(childOperatorDescriptor);
                    outputTypes.addAll(childOutputTypes);
                }
            }
        }
        return outputTypes;
    }

    public static GeeIOStyle buildGeeIOStyle(String operatorId, String operatorName, IOEntityType ioEntityType) {
        GeeIOStyle geeIOStyle = new GeeIOStyle();
        geeIOStyle.setOperatorId(operatorId);
        geeIOStyle.setOperatorName(operatorName);
        geeIOStyle.setMediaType(ioEntityType.getMediaType());
        geeIOStyle.setSolid(ioEntityType.isSolid());
        geeIOStyle.setEntityType(ioEntityType.getEntityType());
        // Column set metadata is serialized to a string only when present; otherwise the style's
        // column set metadata is left unset.
        if (ioEntityType.getColumnSetMetadata() != null) {
            geeIOStyle.setColumnSetMetadata(ColumnSetMetadataUtils.toString(ioEntityType.getColumnSetMetadata()));
        }
        return geeIOStyle;
    }

    public static Set<GeeIOStyle> extractOutputTypes(FlowNodeBuilder flowNodeBuilder, String graphXml,
                                                     FlowContext flowContext) throws XmlAccessException, FlowxException {
        FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils.loadFlowNodeMetadataFromString(graphXml);
        // The built root must be an OperatorDescriptor or the cast below throws; parse and build
        // failures propagate as the declared checked exceptions.
        FlowNode flowNode = flowNodeBuilder.buildFlowNode(flowNodeMetadata, null, flowContext);
        return extractOutputTypes((OperatorDescriptor) flowNode);
    }
}
