/*
 * Base for stream processor descriptors that act as a StreamInputDescriptor by forwarding each
 * stream query to the upstream operator. getFromInput follows the first input port to an entry
 * exposing a StreamInputDescriptor. Every delegating method repeats that lookup on each call, and
 * where a method takes a toId it passes an empty string instead of the caller's value. Output
 * ports whose flow data type starts with /dataStream get the library's data-stream metadata
 * instead of the superclass's declaration.
 */
package org.gardavan.sengee.op.processing;

import java.util.LinkedList;
import java.util.List;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.InterfaceEntry;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.IOEntityType;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.gardavan.sengee.util.OperatorUtils;

/**
 * 流处理器基类
 */
public abstract class AbstractStreamProcessorDescriptor extends
		AbstractOperatorDescriptor implements StreamInputDescriptor {
	public AbstractStreamProcessorDescriptor(
			FlowNodeMetadata flowNodeMetadata, FlowNode parent,
			CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public AbstractStreamProcessorDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		// 如果是/dataStream输出，我们将依据内部规则自动声明数据流模式元数据
		if (flowPort.getFlowDataType().startsWith("/dataStream")) {
			// The test is a prefix match, so a type such as /dataStream or a longer path starting
			// with it takes this branch. Every other type keeps the superclass declaration.
			return ColumnSetMetadataLibrary.createDataStreamMetadata();
		} else {
			return super.getPortDeclaredColumnSetMetadata(flowPort);
		}
	}

	/**
	 * The caller's toId is not passed on: upstream always receives an empty toId, with name and
	 * readSize forwarded unchanged.
	 */
	public String readAsBinary(String toId, String name, int readSize) {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.readAsBinary("", name, readSize);
	}

	/**
	 * 获取来源输入
	 */
	protected StreamInputDescriptor getFromInput() {
		FlowPort flowPort = this.inputPorts.iterator().next();
		InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
				.getFromOperator(flowPort, StreamInputDescriptor.class);
		// A null entry from getFromOperator becomes an OperationRuntimeException here, so every
		// delegating method fails the same way when no upstream stream source is found.
		if (interfaceEntry == null) {
			throw new OperationRuntimeException(
					OperatorsI18nMessageResource.format("00000060.msg", alias));
		}
		// getInterfaceClazz yields the StreamInputDescriptor that the delegating methods below
		// call into.
		return interfaceEntry.getInterfaceClazz();
	}

	/**
	 * Same delegation as readAsBinary, with charset also passed through.
	 */
	public String readAsString(String toId, String name, int readSize,
			String charset) {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.readAsString("", name, readSize,
				charset);
	}

	@Override
	public List<String> listInputStreamNames(String toId) {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.listInputStreamNames("");
	}

	@Override
	public InputStreamEntry getInputStreamEntry(String toId, String name) {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.getInputStreamEntry("", name);
	}

	@Override
	public InputStreamEntry getUnsafeInputStreamEntry(String toId, String name) {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.getUnsafeInputStreamEntry("", name);
	}

	/**
	 * getIOEntityTypes and getDataSourceParameters take no toId, so their arguments are forwarded
	 * as is.
	 */
	@Override
	public List<IOEntityType> getIOEntityTypes(IOType ioType) {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.getIOEntityTypes(ioType);
	}

	@Override
	public GroupParameter getDataSourceParameters() {
		StreamInputDescriptor streamInputDescriptor = getFromInput();
		return streamInputDescriptor.getDataSourceParameters();
	}

	/**
	 * Unlike the other methods, this does not consult upstream; it returns a fresh single-element
	 * list holding the wildcard *.
	 */
	public List<String> getEntityTypes() {
		List<String> entityTypes = new LinkedList<String>();
		entityTypes.add("*");
		return entityTypes;
	}
}
