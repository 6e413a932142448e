/*
 * Base JUnit 3 test case that gives subclasses a mock service registry, a general compilation
 * context built on it, and helpers that read a graph metadata file, build a flow node from it with
 * that context and return it as an operator descriptor. Subclasses call loadProcessGraph in their
 * tests and reach the shared registry through getServiceRegistry.
 */
package org.gardavan.sengee.op;

import junit.framework.TestCase;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.flowx.util.FlowNodeBuilder;
import org.gardavan.sengee.debug.ServiceRegistryMockup;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.GeneralCompilationContext;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.gardavan.yee.rpc.YeeServiceRegistry;

public class OperatorDescriptorTest extends TestCase {
    protected YeeServiceRegistry serviceRegistry;
    protected CompilationContext compilationContext;

    /**
     * JUnit 3 creates one instance per test method, so each test gets its own registry and
     * compilation context.
     */
    public OperatorDescriptorTest() {
        this.serviceRegistry = new ServiceRegistryMockup();
        // Built from the registry assigned just above, so this order matters; swapped, the context
        // would receive a null registry.
        this.compilationContext = new GeneralCompilationContext(
                serviceRegistry);
    }

    protected OperatorDescriptor loadProcessGraph(String graphFile,
            String opLibFile) throws Exception {
        FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                .loadFlowNodeMetadataFromFile(graphFile);
        FlowNodeBuilder flowNodeBuilder = new FlowNodeBuilder(opLibFile);
        // Every build in this test instance uses the same compilation context.
        FlowNode flowNode = flowNodeBuilder.buildFlowNode(flowNodeMetadata, null,
                compilationContext);
        // The cast throws ClassCastException, failing the test, if the built node is not an
        // operator descriptor.
        return (OperatorDescriptor) flowNode;
    }

    protected OperatorDescriptor loadProcessGraph(String graphFile)
            throws Exception {
        FlowNodeMetadata flowNodeMetadata = FlowMetadataUtils
                .loadFlowNodeMetadataFromFile(graphFile);
        // Same as above but without an operator library file.
        FlowNodeBuilder flowNodeBuilder = new FlowNodeBuilder();
        FlowNode flowNode = flowNodeBuilder.buildFlowNode(flowNodeMetadata, null,
                compilationContext);
        return (OperatorDescriptor) flowNode;
    }

    protected YeeServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

}
