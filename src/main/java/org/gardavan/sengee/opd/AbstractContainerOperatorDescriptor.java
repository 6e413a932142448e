/*
 * Describes an operator that contains child flow nodes and works out column set metadata for its
 * ports by following connections to neighbouring operators, outside and inside the container.
 * initializeChildren fills queuedFlowNodes, and compileCsmOfChildren, validate and destroyChildren
 * then visit the children in that order, so children must be initialized before those calls find
 * anything. compileColumnSetMetadata runs the compile steps once, in a fixed order, into the
 * shared columnSetMetadataMap. The selfControler flag decides whether the container answers for
 * its ports itself or defers to the operators its ports connect to.
 */
package org.gardavan.sengee.opd;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.metadata.FlowPortMetadata;
import org.gardavan.flowx.metadata.PortType;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.InputPipePort;
import org.gardavan.flowx.util.FlowxUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractContainerOperatorDescriptor extends
		AbstractOperatorDescriptor implements
		ContainerOperatorDescriptor {

	private static Logger logger = LoggerFactory
			.getLogger(AbstractContainerOperatorDescriptor.class);

	/**
	 * When true, getPortColumnSetMetadata uses the inherited logic, and internal input ports
	 * without flow metadata use this container's own declared metadata.
	 */
	protected boolean selfControler = false;

	protected List<FlowNode> queuedFlowNodes = new LinkedList<>();

	public AbstractContainerOperatorDescriptor(
			FlowNodeMetadata flowNodeMetadata, FlowNode parent,
			CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public AbstractContainerOperatorDescriptor(String id, FlowNode parent,
			CompilationContext compilationContext) {
		super(id, parent, compilationContext);
	}

	@Override
	protected void compileCsmOfInputPorts() {
		// Input ports fed from outside build their metadata, and a null result leaves no map
		// entry. Ports that only feed inner operators prefer their own flow metadata, then, for
		// internal ports of a self-controlling container, this container's declaration, and
		// otherwise the first destination operator's declared metadata. Ports with no connection
		// at all get no entry.
		for (FlowPort<PlRowSet> inputPort : inputPorts) {
			if (inputPort.hasFromConnections()) {
				ColumnSetMetadata columnSetMetadata = buildCsm(inputPort);
				if (columnSetMetadata == null) {
					continue;
				}
				columnSetMetadataMap.put(inputPort.getName(),
						columnSetMetadata);
			} else if (inputPort.hasToConnections()) {
				if (inputPort.getFlowMeta() != null) {
					columnSetMetadataMap.put(
							inputPort.getName(),
							RowSetUtils.toColumnSetMetadata(inputPort
									.getFlowMeta()));
				} else if (inputPort.getType() == PortType.INTERNAL
						&& selfControler) {
					columnSetMetadataMap.put(inputPort.getName(),
							getPortDeclaredColumnSetMetadata(inputPort
									.getName()));
				} else {
					// Only the first to-connection is consulted, as returned by the iterator.
					FlowPort toPort = ((FlowConnection) inputPort
							.getToConnections().iterator().next())
							.getDestinationPort();
					OperatorDescriptor toOperator = (OperatorDescriptor) toPort
							.getOwner();
					columnSetMetadataMap.put(inputPort.getName(),
							toOperator.getPortDeclaredColumnSetMetadata(toPort
									.getName()));
				}
			}
		}
	}

	@Override
	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> outputPort) {
		return buildCsm(outputPort);
	}

	@Override
	public ColumnSetMetadata getPortColumnSetMetadata(String portName) {
		if (selfControler) {
			return super.getPortColumnSetMetadata(portName);
		}
		// A null name falls back to the default input port, and an IllegalArgumentException is
		// thrown when there is none.
		if (portName == null) {
			portName = this.getDefaultInputPort();
			if (portName == null) {
				throw new IllegalArgumentException("The port name is null!");
			}
		}
		// Input ports take the actual metadata of the first upstream port, otherwise the declared
		// metadata of the first inner port they feed, otherwise their flow metadata. Output ports
		// take the metadata of their first upstream port.
		FlowPort flowPort = this.getInputPortByName(portName);
		if (flowPort != null) {
			if (flowPort.hasFromConnections()) {
				FlowPort fromPort = (FlowPort) flowPort.getFromPorts()
						.iterator().next();
				OperatorDescriptor fromOperator = (OperatorDescriptor) fromPort
						.getOwner();
				return fromOperator.getPortColumnSetMetadata(fromPort.getName());
			} else if (flowPort.hasToConnections() && !selfControler) {
				FlowPort toPort = (FlowPort) flowPort.getToPorts().iterator()
						.next();
				OperatorDescriptor operatorDescriptor = (OperatorDescriptor) toPort
						.getOwner();
				return operatorDescriptor.getPortDeclaredColumnSetMetadata(toPort
						.getName());
			} else if (flowPort.getFlowMeta() != null) {
				return RowSetUtils.toColumnSetMetadata(flowPort.getFlowMeta());
			}
		} else {
			flowPort = getOutputPortByName(portName);
			// A name that matches neither an input nor an output port ends in a
			// NullPointerException that carries the name.
			if (flowPort == null) {
				throw new NullPointerException(String.format(
						"There is no port named '%s'", portName));
			}
			if (flowPort.hasFromConnections()) {
				FlowPort fromPort = (FlowPort) flowPort.getFromPorts()
						.iterator().next();
				OperatorDescriptor fromOperator = (OperatorDescriptor) fromPort
						.getOwner();
				return fromOperator.getPortColumnSetMetadata(fromPort.getName());
			}
		}
		// Reached when neither a connection nor flow metadata gave an answer, so a general
		// metadata is built from the port's flow data type alone.
		logger.info(String.format("The port %s.%s has no from connection!",
				getAlias(), flowPort.getName()));
		return new GeneralColumnSetMetadata(flowPort.getFlowDataType());
	}

	@Override
	public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName) {
		FlowPort flowPort = this.getPortByName(portName);
		if (flowPort != null) {
			// The inner operator is compiled before its port is read so that its map exists;
			// compiling an already compiled operator returns at once.
			if (flowPort.hasToConnections() && !selfControler) {
				FlowPort toPort = (FlowPort) flowPort.getToPorts().iterator()
						.next();
				OperatorDescriptor operatorDescriptor = (OperatorDescriptor) toPort
						.getOwner();
				operatorDescriptor.compileColumnSetMetadata();
				return operatorDescriptor.getPortColumnSetMetadata(toPort
						.getName());
			} else if (flowPort.getFlowMeta() != null) {
				return RowSetUtils.toColumnSetMetadata(flowPort.getFlowMeta());
			}
		}
		// Ports with no usable connection or flow metadata fall back to the inherited declaration
		// lookup for the port object.
		return getPortDeclaredColumnSetMetadata(flowPort);
	}

	protected FlowPort createInputPort(FlowPortMetadata portMetadata) {
		return new InputPipePort(portMetadata, this);
	}

	protected void initializeChildren() {
		// With no children, queuedFlowNodes keeps its current value, initially an empty list.
		if (children.size() == 0) {
			return;
		}
		queuedFlowNodes = FlowxUtils.queueFlowNodes(this);
		for (FlowNode flowNode : queuedFlowNodes) {
			flowNode.initialize();
		}
	}

	protected void destroyChildren() {
		for (FlowNode flowNode : queuedFlowNodes) {
			flowNode.destroy();
		}
	}

	protected void compileCsmOfChildren() {
		for (FlowNode flowNode : queuedFlowNodes) {
			OperatorDescriptor operatorDescriptor = (OperatorDescriptor) flowNode;
			operatorDescriptor.compileColumnSetMetadata();
		}
	}

	@Override
	public void validate() {
		super.validate();
		// The container validates itself before its children, visiting them in queued order.
		for (FlowNode flowNode : queuedFlowNodes) {
			OperatorDescriptor operatorDescriptor = (OperatorDescriptor) flowNode;
			operatorDescriptor.validate();
		}
	}

	@Override
	public synchronized void compileColumnSetMetadata() {
		// A non-null map means compilation is already done. Because the map is assigned before the
		// steps run, a call that reaches this container again through a connected port returns
		// early instead of recursing. Output ports are compiled only after every child has
		// compiled.
		if (columnSetMetadataMap != null) {
			return;
		}
		prepareParameters();
		this.columnSetMetadataMap = new HashMap<String, ColumnSetMetadata>();
		beforeCsmCompile();
		compileCsmOfInputPorts();
		compileCsmOfChildren();
		compileCsmOfOutputPorts();
		afterCsmCompile();
	}

	@Override
	public boolean isSelfControler() {
		return selfControler;
	}
}
