/*
 * Base for web downloader descriptors that declares their output metadata. A stream port gets the
 * data-stream metadata plus a string urlStreamName column. The data port gets a result set of
 * streamName, downloaded and failureReason. compileCsmOfOutputPort chooses between the two by port
 * name, while getPortDeclaredColumnSetMetadata chooses by the exact flow data type /dataStream or
 * the name dataOut, falling back to the port's own data type.
 */
package org.gardavan.sengee.op.processing;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.opd.CompilationContext;

public abstract class AbstractWebDownloaderDescriptor extends
		AbstractWebDescriptor {
	/**
	 * Name of the string column added to the stream metadata; createDownloadedStreamMetadata reads
	 * it at each call.
	 */
	public static String COLN_URL_STREAM = "urlStreamName";

	public AbstractWebDownloaderDescriptor(FlowNodeMetadata flowNodeMetadata,
			FlowNode parent, CompilationContext compilationContext) {
		super(flowNodeMetadata, parent, compilationContext);
	}

	public AbstractWebDownloaderDescriptor(String id, FlowNode parent,
			FlowContext compilationContext) {
		super(id, parent, compilationContext);
	}

	protected ColumnSetMetadata compileCsmOfOutputPort(
			FlowPort<PlRowSet> flowPort) {
		// Any port other than streamOut gets the download result metadata, not only dataOut.
		if (flowPort.getName().equals("streamOut")) {
			return createDownloadedStreamMetadata();
		} else {
			return createDownloadedMetadata();
		}
	}

	/**
	 * 推导下载流元数据
	 */
	public static ColumnSetMetadata createDownloadedStreamMetadata() {
		// Starts from the library's data-stream columns and adds urlStreamName as a string column.
		ColumnSetMetadata columnSetMetadata = ColumnSetMetadataLibrary
				.createDataStreamMetadata();
		ColumnMetadata columnMetadata = new GeneralColumnMetadata(
				COLN_URL_STREAM);
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	/**
	 * 推导下载后的数据元数据
	 */
	public static ColumnSetMetadata createDownloadedMetadata() {
		// Built under the root type / with three columns in order: streamName as a string,
		// downloaded as a boolean, and failureReason as a string.
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("downloaded");
		columnMetadata.setType(DataTypeUtils.BOOLEAN_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("failureReason");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	public ColumnSetMetadata getPortDeclaredColumnSetMetadata(String portName) {
		FlowPort flowPort = getPortByName(portName);
		if (flowPort == null) {
			// An unknown port name throws NullPointerException carrying the name, instead of
			// returning null.
			throw new NullPointerException(String.format(
					"There is no port named '%s'", portName));
		}
		// This is exact equality, unlike the prefix test in the stream processor base, so a longer
		// /dataStream path falls through to the name check.
		if (flowPort.getFlowDataType().equals("/dataStream")) {
			return createDownloadedStreamMetadata();
		} else if (flowPort.getName().equals("dataOut")) {
			return createDownloadedMetadata();
		} else {
			// Any other port gets metadata built only from its flow data type.
			return new GeneralColumnSetMetadata(flowPort.getFlowDataType());
		}
	}
}
