/*
 * Prints process progress notifications to standard output. Each notify method writes
 * semicolon-separated key:value lines and, except the track URL one, ends with a line of hashes;
 * notifyProcessStarted prints nothing. Operator reports go through printPortTrackers and
 * printFeatureStates, which nest their lines by tab indentation.
 */
package org.gardavan.sengee.debug;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.sengee.geer.GeerResult;
import org.gardavan.sengee.io.IOAction;
import org.gardavan.sengee.op.OperatorTracker;
import org.gardavan.sengee.op.PortTracker;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.state.FeatureState;
import org.gardavan.util.io.ZipUtils;

public class ProcessRunningServiceMockup implements ProcessRunningService {

	public ProcessRunningServiceMockup() {
	}

	@Override
	public void notifyTrackUrl(String taskId, String serviceUrl) {
		System.out.println(String.format("taskId:%s;trackUrl:%s;", taskId,
				serviceUrl));
	}

	@Override
	public void notifyProcessStarted(String jobId, String processGraphId, String operatorId, boolean processFullyEstablished, boolean running) {
	}

	@Override
	public void notifyIOFinished(IOAction ioAction) {
		// Assumes the action carries an IO entity, since its media type, entity type, location and
		// column metadata are all read from it.
		System.out.println(String.format(
				"taskId:%s;operatorId:%s;operatorType:%s;fromOpId:%s",
				ioAction.getProcessTaskId(), ioAction.getOperatorId(),
				ioAction.getOperatorName(), ioAction.getFromOperatorId()));
		System.out.println(String.format(
				"ioType:%s;mediaType:%s;entityType:%s;count:%d;size:%d",
				ioAction.getIOType().name(), ioAction.getIOEntity()
						.getMediaType().name(), ioAction.getIOEntity()
						.getEntityType(), ioAction.getCount(), ioAction
						.getSize()));
		System.out.println(String.format("location:%s",
				ioAction.getIOEntity().getLocation()));
		printRowsetMetadata(ioAction.getIOEntity().getColumnSetMetadata());
		System.out.println("################################");
	}

	@Override
	public void notifyOperatorFinished(OperatorTracker operatorTracker) {
		System.out.println(String.format(
				"taskId:%s;opId:%s;duration:%d;state:%s;emsg:%s",
				operatorTracker.getTaskId(), operatorTracker.getOperatorId(),
				operatorTracker.getDuration(), operatorTracker.getState()
						.name(), operatorTracker.getErrorMessage()));
		// With empty indentation the output nests as "portTrackers:", then each tracker at one
		// tab, that tracker's "featureStates:" at one tab and its states at two tabs; then the
		// operator's own "featureStates:" at column zero with its states at one tab.
		printPortTrackers(operatorTracker.getPortTrackers(), "");
		printFeatureStates(operatorTracker.getFeatureStates(), "");
		System.out.println("################################");
	}

	@Override
	public void notifyProcessResult(String taskId, String resultPort,
									byte[] bytes) {
		System.out.println(String.format("taskId:%s;resultPort:%s;", taskId,
				resultPort));
		// The payload is unzipped into an object that must be a byte array, otherwise the cast
		// throws ClassCastException.
		byte[] data = (byte[]) ZipUtils.unzipObject(bytes);
		// Decoding errors are swallowed so the separator line below still prints.
		try {
			System.out.println(new String(data, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// do nothing
		}
		System.out.println("################################");
	}

	@Override
	public void notifyProcessFinished(GeerResult geerResult) {
		// The end time is printed as a datetime string, followed by the running state's name.
		System.out.println(String.format("taskId:%s;endTime:%s;state:%s;err:%s", geerResult.getTaskId(), DataTypeUtils.toDatetimeString(geerResult.getEndTime(), null), geerResult.getRunningState().name(), geerResult.getErrorMessage()));
		System.out.println("################################");
	}

	protected void printRowsetMetadata(ColumnSetMetadata columnSetMetadata) {
		// Entities without column metadata print no metadata section.
		if (columnSetMetadata == null) {
			return;
		}
		System.out.println(String
				.format("metaName:%s", columnSetMetadata.getName()));
		for (ColumnMetadata columnMetadata : columnSetMetadata.getColumns()) {
			System.out.println(String.format("\tname:%s;type:%s",
					columnMetadata.getName(), columnMetadata.getType().getName()
							.name()));

		}
	}

	protected void printPortTrackers(Set<PortTracker> portTrackers,
			String indentation) {
		System.out.println(String.format("%sportTrackers:", indentation));
		// Each tracker is printed at one tab, whatever indentation the header got.
		for (PortTracker portTracker : portTrackers) {
			printPortTracker(portTracker, "\t");
		}

	}

	protected void printPortTracker(PortTracker portTracker, String indentation) {

		// Rates use %f, so they print with six decimal places.
		System.out
				.println(String
						.format("%sname:%s;processed:%d;maxCached:%d;inRate:%f;outRate:%f",
								indentation, portTracker.getName(),
								portTracker.getProcessedCount(),
								portTracker.getMaxCachedCount(),
								portTracker.getInputRate(),
								portTracker.getOutputRate()));
		// The tracker's feature states reuse its indentation, and printFeatureStates adds one more
		// tab for the entries.
		printFeatureStates(portTracker.getFeatureStates(), indentation);
	}

	protected void printFeatureStates(Set<FeatureState> featureStates,
			String indentation) {
		System.out.println(String.format("%sfeatureStates:", indentation));
		// Entries sit one tab deeper than the header, e.g. a header at "\t" gives entries at
		// "\t\t".
		indentation += "\t";
		for (FeatureState featureState : featureStates) {
			System.out.println(String.format("%sname:%s;type:%s;value%s",
					indentation, featureState.getName(), featureState.getType()
							.getName().name(), featureState.getValue()
							.toString()));
		}

	}
}
