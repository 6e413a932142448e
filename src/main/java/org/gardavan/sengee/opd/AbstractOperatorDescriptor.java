/*
 * Derives the column set metadata of every port in an operator graph and gives upstream row sets
 * to each operator. compileColumnSetMetadata runs at most once per instance. It reads parameters,
 * builds input-port metadata from the output metadata of upstream operators, asks the subclass for
 * output-port metadata, and stores everything by port name in columnSetMetadataMap. When an input
 * is fed through a loop, the input port leaves a delay binder on the upstream operator. That
 * binder fills in this operator's input metadata when the upstream loop output port is compiled.
 * Lookups and validate throw until compilation has happened.
 */
package org.gardavan.sengee.opd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.GeneralPlRowSet;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.ColumnSetMetadataUtils;
import org.gardavan.flowx.exception.FlowxRuntimeException;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.AbstractFlowNode;
import org.gardavan.flowx.node.FlowConnection;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.InputPort;
import org.gardavan.flowx.node.OutputPort;
import org.gardavan.sengee.SengeeFlowScope;
import org.gardavan.sengee.util.OpParameterHelper;
import org.gardavan.sengee.util.OperatorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOperatorDescriptor extends
		AbstractFlowNode<PlRowSet> implements OperatorDescriptor {

	private static Logger logger = LoggerFactory
			.getLogger(AbstractOperatorDescriptor.class);

	/**
	 * Makes prepareParameters run readParameters and readDefaultInputsValues at most once, even if
	 * it is called again.
	 */
	protected boolean prepared = false;
	/**
	 * The trigger ports are found by getPortByName only after the inherited lookup returns null.
	 * The metadata constructor gives both the "/trigger" flow data type.
	 */
	protected InputPort triggerIn = new InputPort(
			"triggerIn", this);
	protected OutputPort triggerOut = new OutputPort(
			"triggerOut", this);

	/**
	 * Stays null until compileColumnSetMetadata runs, and getPortColumnSetMetadata and validate
	 * treat null as "not compiled". Keys are port names, and a port with no derived metadata has
	 * no entry.
	 */
	protected Map<String, ColumnSetMetadata> columnSetMetadataMap = null;
	/**
	 * Keyed by this operator's output port name. Downstream operators whose input comes through a
	 * loop register binders here, and compileCsmOfOutputPorts runs them once that port's metadata
	 * is known.
	 */
	protected Map<String, Set<MetadataDelayBinder>> delayBinderMap = new HashMap();
	/**
	 * Keyed by supporter name. listConfigSupporters and getSupportInfo read it.
	 */
	protected Map<String, ConfigSupporter> supporterMap = new HashMap<>();

	/**
	 * Holds the single output port whose flow data type starts with "/pazo". It is set during
	 * compileCsmOfOutputPorts and stays null before that or when there is no such port.
	 */
	protected FlowPort pazOutput;
	/**
	 * Maps an input port name to its default values. The whole map is replaced when a
	 * "defaultInputsValues" group parameter exists.
	 */
	protected Map<String, Map<String, Object>> defaultInputsValues = new HashMap<String, Map<String, Object>>();

	public AbstractOperatorDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
		triggerIn.setFlowDataType("/trigger");
		triggerOut.setFlowDataType("/trigger");
		if (parameters != null) {
			OpParameterHelper.stripOffTabParameter(parameters);
		}
	}

	/**
	 * Unlike the metadata constructor, this one neither sets the trigger ports' data types nor
	 * strips tab parameters.
	 */
	public AbstractOperatorDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	/**
	 * The cast throws ClassCastException if the context passed in is not a CompilationContext.
	 */
	protected CompilationContext getCompilationContext() {
		return (CompilationContext) this.flowContext;
	}

	@Override
	public FlowPort getPortByName(String name) {
		// An inherited port with the same name as a trigger port takes precedence over it.
		FlowPort flowPort = super.getPortByName(name);
		if (flowPort != null) {
			return flowPort;
		}
		if (name.equals(triggerIn.getName())) {
			return triggerIn;
		} else if (name.equals(triggerOut.getName())) {
			return triggerOut;
		}
		return null;
	}

	@Override
	public ColumnSetMetadata getPortColumnSetMetadata(String portName) {
		if (columnSetMetadataMap == null) {
			throw new IllegalStateException("The operator has not initialized!");
		}

		// A null name falls back to the default input port; for example, an operator with one
		// input port "in" answers for "in". The result can still be null if that port got no
		// metadata.
		if (portName == null) {
			portName = getDefaultInputPort();
			if (portName == null) {
				throw new IllegalArgumentException("The port name is null!");
			}
		}

		return columnSetMetadataMap.get(portName);
	}

	/**
	 * the only input port, or else the first input port of flow data type "/"
	 * 
	 * @return
	 */
	protected String getDefaultInputPort() {
		// A single input port is returned whatever its type. Otherwise the first port whose type
		// is exactly "/" wins, in iteration order, and null means no match.
		if (getInputPorts().size() == 1) {
			return getInputPorts().iterator().next().getName();
		}
		for (FlowPort inputPort : getInputPorts()) {
			if (inputPort.getFlowDataType().equals(
					"/")) {
				return inputPort.getName();
			}
		}
		return null;
	}

	@Override
	public synchronized void compileColumnSetMetadata() {
		if (columnSetMetadataMap != null) {
			return;
		}

		columnSetMetadataMap = new HashMap<String, ColumnSetMetadata>();
		prepareParameters();

		beforeCsmCompile();

		// Input metadata is stored before output ports are compiled, so compileCsmOfOutputPort can
		// already find input entries in columnSetMetadataMap.
		compileCsmOfInputPorts();

		compileCsmOfOutputPorts();

		afterCsmCompile();
	}

	protected void prepareParameters() {
		if (!prepared) {
			readParameters();
			readDefaultInputsValues();
			prepared = true;
		}
	}

	protected abstract void readParameters();

	protected void readDefaultInputsValues() {
		if (parameters == null) {
			return;
		}
		// The cast throws ClassCastException if "defaultInputsValues" is not a group parameter.
		// When the parameter is absent, the empty map from the field initializer stays.
		GroupParameter groupParameter = (GroupParameter) parameters
				.getParameter("defaultInputsValues");
		if (groupParameter != null) {
			defaultInputsValues = OpParameterHelper
					.readDefaultInputsValues(groupParameter);
		}
	}

	/**
	 * Returns null when the port has no default values.
	 */
	protected Map<String, Object> getDefaultInputValues(FlowPort flowPort) {
		return defaultInputsValues.get(flowPort.getName());
	}

	protected Map<String, Object> getDefaultInputValues(String flowPort) {
		return defaultInputsValues.get(flowPort);
	}

	protected void beforeCsmCompile() {

	}

	protected void afterCsmCompile() {

	}

	protected void compileCsmOfInputPorts() {
		for (FlowPort<PlRowSet> inputPort : inputPorts) {
			ColumnSetMetadata columnSetMetadata = buildCsm(inputPort);
			// A port with no connections, or only loop connections, gets no entry here; a delay
			// binder may add one later.
			if (columnSetMetadata == null) {
				continue;
			}
			columnSetMetadataMap.put(inputPort.getName(), columnSetMetadata);
		}
	}

	@Override
	public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName) {
		FlowPort port = getPortByName(portName);
		if (port == null) {
			throw new NullPointerException(
					String.format("There is no port named '%s'", portName));
		}
		return getPortDeclaredColumnSetMetadata(port);
	}

	protected ColumnSetMetadata getPortDeclaredColumnSetMetadata(
			FlowPort<PlRowSet> flowPort) {
		return new GeneralColumnSetMetadata(flowPort.getFlowDataType());
	}

	/**
	 * The first non-loop connection sets the metadata, rebuilt for this input port from the
	 * source's columns. Later connections are only compared against it. For connections A (loop),
	 * B and C: A registers a binder on its operator, B's columns become this port's metadata, and
	 * C must match B or an exception is thrown. Each non-loop upstream operator must already be
	 * compiled, because its getPortColumnSetMetadata throws otherwise.
	 */
	protected ColumnSetMetadata buildCsm(FlowPort<PlRowSet> inputPort) {
		ColumnSetMetadata columnSetMetadata = null;
		for (FlowConnection<PlRowSet> fromConnection : inputPort
				.getFromConnections()) {
			FlowPort fromPort = fromConnection.getSourcePort();
			OperatorDescriptor fromOperatorDescriptor = (OperatorDescriptor) fromPort
					.getOwner();
			if (fromPort.isExistLoop()) {
				InnerMetadataDelayBinder delayBinder = new InnerMetadataDelayBinder(
						inputPort, fromPort);
				fromOperatorDescriptor.addMetadataDelayBinder(
						fromPort.getName(), delayBinder);
				continue;
			}

			// Later connections are compared with the metadata rebuilt from the first source. They
			// do not replace it.
			if (columnSetMetadata != null) {
				ColumnSetMetadata dstMetadata = fromOperatorDescriptor
						.getPortColumnSetMetadata(fromPort.getName());
				if (dstMetadata == null) {
					throw new IllegalStateException(
							String.format(
									"The columnSetMetadata of operator '%s.%s' to operator '%s.%s' is null!",
									fromOperatorDescriptor.getAlias(),
									fromPort.getName(), inputPort.getOwner()
											.getAlias(), inputPort.getName()));
				}
				if (!OperatorUtils.compareColumns(columnSetMetadata, dstMetadata)) {
					logger.info(ColumnSetMetadataUtils
							.toString(columnSetMetadata));
					logger.info(ColumnSetMetadataUtils.toString(dstMetadata));
					throw new IllegalStateException(
							String.format(
									"The columnSetMetadata of the connections from operator port '%s.%s' to port '%s.%s' are different. It's invalid!",
									fromPort.getOwner().getAlias(),
									fromPort.getName(), inputPort.getOwner()
											.getAlias(), inputPort.getName()));
				}
				continue;
			}
			columnSetMetadata = fromOperatorDescriptor
					.getPortColumnSetMetadata(fromPort.getName());
			if (columnSetMetadata == null) {
				throw new IllegalStateException(
						String.format(
								"There is no columnSetMetadata for port '%s.%s'!",
								fromPort.getOwner().getAlias(),
								fromPort.getName()));
			}
			// The columns are rebuilt against this input port, so the stored metadata belongs to
			// this port rather than to the source port.
			columnSetMetadata = OperatorUtils.buildColumnSetMetadata(inputPort,
					columnSetMetadata.getColumns());
		}
		return columnSetMetadata;
	}

	protected void compileCsmOfOutputPorts() {
		for (FlowPort<PlRowSet> outputPort : outputPorts) {
			ColumnSetMetadata columnSetMetadata = null;
			// A parameter output port is validated and recorded. It gets the fixed pazo metadata
			// only if it has targets, and it never reaches compileCsmOfOutputPort.
			if (outputPort.getFlowDataType().startsWith(
					"/pazo")) {
				// parameter out port
				valiatePazOutputPort(outputPort);
				pazOutput = outputPort;
				if (pazOutput.getTos().size() > 0) {
					columnSetMetadataMap.put(outputPort.getName(),
							OperatorUtils.createPazoMetadata());
				}
				continue;
			}

			columnSetMetadata = compileCsmOfOutputPort(outputPort);
			// When the subclass returns null, the port has no entry and its loop binders are not
			// run.
			if (columnSetMetadata == null) {
				continue;
			}
			// The metadata name must begin with the port's flow data type. For port type "/table",
			// a name "/table/x" passes and "/other" throws.
			if (!columnSetMetadata.getName().startsWith(
					outputPort.getFlowDataType())) {
				throw new FlowxRuntimeException(String.format(
						"Invalid flow data type, should be '%s'.",
						outputPort.getFlowDataType()));
			}

			// Binders run only for loop ports, and each writes into its own downstream operator's
			// map, not into this one.
			if (outputPort.isExistLoop()) {
				// process loop
				Set<MetadataDelayBinder> delayBinders = delayBinderMap
						.get(outputPort.getName());
				if (delayBinders != null) {
					for (MetadataDelayBinder delayBinder : delayBinders) {
						delayBinder.delayBinding(columnSetMetadata);
					}
				}
			}

			columnSetMetadataMap.put(outputPort.getName(), columnSetMetadata);
		}
	}

	protected void valiatePazOutputPort(FlowPort pazOutput) {
		// The field is still null for the first paz port found, so a second paz port on the same
		// operator throws.
		if (this.pazOutput != null) {
			throw new FlowxRuntimeException(String.format(
					"Has more than one paz output port in operator '%s'!",
					getName()));
		}

		// A paz output port may have zero or one outgoing connection.
		if (pazOutput.getToConnections().size() > 1) {
			throw new FlowxRuntimeException(String.format(
					"Paz output port has more than 1 connections!"));
		}
		validatePazOutputPortWithConnection(pazOutput);
	}

	/**
	 * Returns false before compileCsmOfOutputPorts has run, because pazOutput is still null then.
	 */
	protected boolean asParameterOut() {
		if ((pazOutput != null) && (pazOutput.getToConnections().size() > 0))
			return true;
		return false;
	}

	/**
	 * With zero connections on the paz port nothing is checked. With exactly one, every connection
	 * on the input ports and on the other output ports must be in the DEFINITION scope.
	 */
	protected void validatePazOutputPortWithConnection(FlowPort pazOutput) {
		/*
		 * if there is only one con in parameter out, it may be a "paz" just
		 * start, or all input ports are "paz" parameter con
		 */
		if (pazOutput.getToConnections().size() == 1) {
			// validate con of input ports
			for (FlowPort inputPort : getInputPorts()) {
				if (inputPort.getFromConnections().size() > 0) {
					if (!validateConnections(inputPort.getFromConnections()))
						throw new FlowxRuntimeException(
								String.format("Paz output port has been connected!"));
				}
			}
			// validate con of output ports
			for (FlowPort outputPort : getOutputPorts()) {
				// The paz port itself is skipped by reference identity, not by name.
				if (outputPort == pazOutput)
					continue;
				if (outputPort.getToConnections().size() > 0) {
					if (!validateConnections(outputPort.getToConnections()))
						throw new FlowxRuntimeException(
								String.format("Paz output port has been connected!"));
				}
			}
		}
	}

	/**
	 * An empty set passes. The method stops at the first connection whose scope differs, and
	 * Objects.equals lets a null scope match only a null DEFINITION scope.
	 */
	protected boolean validateConnections(Set<FlowConnection> flowConnections) {
		for (FlowConnection flowConnection : flowConnections) {
			if (!Objects.equals(flowConnection.getScope(),
					SengeeFlowScope.DEFINITION.getScope()))
				return false;
		}
		return true;
	}

	protected abstract ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> outputPort);

	@Override
	public void addMetadataDelayBinder(String portName,
			MetadataDelayBinder delayBinder) {
		// The set is created the first time a port gets a binder. Because InnerMetadataDelayBinder
		// does not override equals, only the same binder instance counts as a duplicate.
		Set<MetadataDelayBinder> delayBinders = delayBinderMap.get(portName);
		if (delayBinders == null) {
			delayBinders = new HashSet<MetadataDelayBinder>();
			delayBinderMap.put(portName, delayBinders);
		}
		delayBinders.add(delayBinder);
	}

	@Override
	public Set<String> listConfigSupporters() {
		// Returns the map's key view, so later changes to supporterMap show through it.
		return supporterMap.keySet();
	}

	@Override
	public String getSupportInfo(String supporter, String params) {
		ConfigSupporter configSupporter = supporterMap.get(supporter);
		// An unknown supporter name throws IllegalArgumentException instead of returning null.
		if (configSupporter == null) {
			throw new IllegalArgumentException(String.format(
					"There is no support named %s", supporter));
		}
		return configSupporter.getSupportInfo(params);
	}

	protected void innerInitialize() {

	}

	protected void innerDestroy() {

	}

	@Override
	public void validate() {
		// Compilation must come first; parameters are validated only once the metadata map exists.
		if (this.columnSetMetadataMap == null) {
			throw new IllegalArgumentException(
					"should call compileColumnSetMetadata before!");
		}
		validateParameters();
	}

	protected abstract void validateParameters();

	@Override
	public PlRowSet getOutputData(String portName) {
		// A null port name resolves to the default input port's metadata, the same way as in
		// getPortColumnSetMetadata.
		ColumnSetMetadata columnSetMetadata = getPortColumnSetMetadata(portName);
		return new GeneralPlRowSet(portName, columnSetMetadata);
	}

	/**
	 * The result is keyed by each port's own name, so two names resolving to the same port leave
	 * one entry.
	 */
	protected Map<String, PlRowSet> getInputData(String[] portNames) {
		Map<String, PlRowSet> inputDataMap = new HashMap<String, PlRowSet>();
		for (int i = 0; i < portNames.length; ++i) {
			FlowPort flowPort = getInputPortByName(portNames[i]);
			inputDataMap.put(flowPort.getName(), getInputData(flowPort));
		}
		return inputDataMap;
	}

	/**
	 * The first source's row set becomes the result, and each later source's rows are added to
	 * that same object. A port with no connections yields null.
	 */
	protected PlRowSet getInputData(FlowPort<PlRowSet> flowPort) {
		PlRowSet resultSet = null;
		for (FlowConnection flowConnection : flowPort.getFromConnections()) {
			FlowNode flowNode = flowConnection.getSourcePort().getOwner();
			OperatorDescriptor operatorDescriptor = (OperatorDescriptor) (flowNode);
			PlRowSet plRowSet = operatorDescriptor
					.getOutputData(flowConnection.getSourcePort().getName());
			if (resultSet == null) {
				resultSet = plRowSet;
			} else {
				resultSet.addAll(plRowSet);
			}
		}
		return resultSet;
	}

	/**
	 * Held by the upstream operator and invoked when its loop output port is compiled. It writes
	 * into the outer, downstream operator's columnSetMetadataMap.
	 */
	protected class InnerMetadataDelayBinder implements MetadataDelayBinder {

		/**
		 * port on this operator
		 */
		protected FlowPort inputPort;
		/**
		 * port on from operator
		 */
		protected FlowPort fromPort;

		public InnerMetadataDelayBinder(FlowPort inputPort, FlowPort fromPort) {
			this.inputPort = inputPort;
			this.fromPort = fromPort;
		}

		@Override
		public void delayBinding(ColumnSetMetadata columnSetMetadata) {
			// The first binding stores the metadata. Any later binding, or metadata already set
			// from a non-loop connection, must have matching columns or an exception is thrown.
			ColumnSetMetadata existed = columnSetMetadataMap.get(inputPort
					.getName());
			if (existed == null) {
				columnSetMetadataMap.put(inputPort.getName(),
						columnSetMetadata);
			} else {
				if (!OperatorUtils.compareColumns(columnSetMetadata, existed)) {
					throw new IllegalStateException(
							String.format(
									"The ColumnSetMetadata of the connections from operator port '%s' to port '%s' are different. It's invalid!",
									fromPort.getUniqueId(),
									inputPort.getUniqueId()));
				}
			}
		}
	}
}
