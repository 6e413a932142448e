/*
 * Builds the column layouts (column set metadata) that operators exchange, each as a new
 * GeneralColumnSetMetadata whose name is a path-like string, with typed columns added one by one
 * through addColumn. A few helpers build StructType record types instead; some become the type of
 * a column here (value counter, one- and two-dimensional regions), and others are returned for
 * callers to use (term, entity). The methods share no state except the public static VECTOR_TYPE,
 * so they can be called in any order and each call returns a fresh object. Several layouts repeat
 * the same stream columns (streamName, streamSize, lastModifiedTime, streamOwner, streamMetas), so
 * a change to one stream column usually belongs in all of them.
 */
package org.gardavan.sengee.op.util;

import java.util.List;

import org.apache.commons.math3.linear.RealVector;
import org.gardavan.base.types.ArrayType;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.base.types.MapType;
import org.gardavan.base.types.ObjectType;
import org.gardavan.base.types.StructType;
import org.gardavan.base.types.TypeField;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;
import org.gardavan.sengee.opa.StreamContentType;
import org.gardavan.sengee.util.OperatorUtils;

/**
 * Abstract with only static members, so it serves as a holder of factory methods and is never
 * instantiated directly.
 */
public abstract class ColumnSetMetadataLibrary {
    /**
     * Object type for Commons Math RealVector values. The field is public, static and not final,
     * so every caller sees the same instance, and any assignment to it changes what all of them
     * read.
     */
    public static DataType VECTOR_TYPE = new ObjectType(RealVector.class);

    /**
     * The set is named "/dataStream" and holds six columns. The stream itself is typed OBJECT, so
     * the column declares nothing about its content; size and modification time are LONG.
     */
    public static ColumnSetMetadata createDataStreamMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/dataStream");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"streamName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	// OBJECT type here, where createBlockMetadata puts a STRING or BINARY dataBlock at the same
	// position.
	columnMetadata = new GeneralColumnMetadata("dataStream");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamSize");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("lastModifiedTime");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamOwner");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	// The map type gets a two-entry array of string then object. Every stream layout in this class
	// builds streamMetas the same way, so metas written by one operator keep the same type
	// wherever they are read.
	columnMetadata = new GeneralColumnMetadata("streamMetas");
	MapType mapType = new MapType(new DataType[] {
		DataTypeUtils.STRING_TYPE, DataTypeUtils.OBJECT_TYPE });
	columnMetadata.setType(mapType);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Same six columns and order as createDataStreamMetadata, under the name "/streamBlock", but
     * the second column is dataBlock instead of dataStream. Its type depends on binMode, so two
     * calls with different flags return layouts that differ in that one column.
     */
    public static ColumnSetMetadata createBlockMetadata(boolean binMode) {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/streamBlock");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"streamName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("dataBlock");
	// true gives BINARY (raw bytes), false gives STRING. No other column depends on the flag.
	if (binMode)
	    columnMetadata.setType(DataTypeUtils.BINARY_TYPE);
	else
	    columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamSize");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("lastModifiedTime");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamOwner");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamMetas");
	MapType mapType = new MapType(new DataType[] {
		DataTypeUtils.STRING_TYPE, DataTypeUtils.OBJECT_TYPE });
	columnMetadata.setType(mapType);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Four columns under "/dataBytes". Besides the BINARY payload, the row carries a
     * columnSetMetadata column typed OBJECT, so a layout object can travel next to the bytes as a
     * value, and a dataCount typed INTEGER, not LONG.
     */
    public static ColumnSetMetadata createDataBytesMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/dataBytes");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"entityType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("dataBytes");
	columnMetadata.setType(DataTypeUtils.BINARY_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("columnSetMetadata");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("dataCount");
	columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * The caller's resType becomes the set name, and the set also has a STRING column named
     * resType. The two are separate: this method fills no value into that column. For example,
     * createResMetadata("/res/dict") gives a set named "/res/dict" with columns resType,
     * resSubType, resName and resource.
     */
    public static ColumnSetMetadata createResMetadata(String resType) {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		resType);

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"resType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("resSubType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("resName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("resource");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * The parameter is used only as the set name; the four columns are the same for every value
     * passed. The local is declared as the ColumnSetMetadata interface, so only interface methods
     * are used on it.
     */
    public static ColumnSetMetadata createModelMetadata(String fdtModelType) {
	ColumnSetMetadata outputSetMetadata = new GeneralColumnSetMetadata(
		fdtModelType);

	ColumnMetadata columnMetadata = new GeneralColumnMetadata("modelType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("modelAlgor");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("model");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("operatorId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	return outputSetMetadata;
    }

    /**
     * Pure delegation: the layout is built by OperatorUtils.createPazoMetadata, and this method
     * adds and changes nothing.
     */
    public static ColumnSetMetadata createPazoMetadata() {
	return OperatorUtils.createPazoMetadata();
    }

    /**
     * The caller picks the set name; the layout is always a STRING metricName and a DOUBLE
     * metricValue, so each row holds one named number.
     */
    public static ColumnSetMetadata createMetricsMetadata(String metricType) {
	ColumnSetMetadata outputSetMetadata = new GeneralColumnSetMetadata(
		metricType);

	ColumnMetadata columnMetadata = new GeneralColumnMetadata("metricName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("metricValue");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	return outputSetMetadata;
    }

    /**
     * All four columns are STRING, so paramValue carries every parameter value as text whatever
     * its original type, tied to an operator by operatorId and operatorName.
     */
    public static ColumnSetMetadata createParamMetadata() {
	ColumnSetMetadata outputSetMetadata = new GeneralColumnSetMetadata(
		"/param");

	ColumnMetadata columnMetadata = new GeneralColumnMetadata("operatorId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("operatorName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("paramName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("paramValue");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	return outputSetMetadata;
    }

    /**
     * Named "/metrics/agg". Each row holds, for one trainerName and metricName, a metricValue plus
     * maxMetricValue and minMetricValue, all DOUBLE.
     */
    public static ColumnSetMetadata createValidationMetricsMetadata() {
	ColumnSetMetadata outputSetMetadata = new GeneralColumnSetMetadata(
		"/metrics/agg");

	ColumnMetadata columnMetadata = new GeneralColumnMetadata("trainerName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("metricName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("metricValue");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("maxMetricValue");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("minMetricValue");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	return outputSetMetadata;
    }

    /**
     * Each row ties a DOUBLE threshold to a DOUBLE metricValue under a metricName, so a metric
     * measured at several thresholds takes one row per threshold.
     */
    public static ColumnSetMetadata createThresholdMetricsMetadata() {
	ColumnSetMetadata outputSetMetadata = new GeneralColumnSetMetadata(
		"/thresholdMetrics");

	ColumnMetadata columnMetadata = new GeneralColumnMetadata("metricName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("threshold");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("metricValue");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	return outputSetMetadata;
    }

    /**
     * Each row holds one DOUBLE pair (axisX, axisY) labelled by metricName, so a curve with n
     * points takes n rows under the same name.
     */
    public static ColumnSetMetadata createCurveMetricsMetadata() {
	ColumnSetMetadata outputSetMetadata = new GeneralColumnSetMetadata(
		"/curveMetrics");

	ColumnMetadata columnMetadata = new GeneralColumnMetadata("metricName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("axisX");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("axisY");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	outputSetMetadata.addColumn(columnMetadata);

	return outputSetMetadata;
    }

    /**
     * Same trailing columns as createDataStreamMetadata, but the first column is objectName and
     * the payload is an array of objects rather than one stream object.
     */
    public static ColumnSetMetadata createObjectStreamMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/objectStream");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"objectName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("objectStream");
	// ArrayType wraps OBJECT, so the element type is left open and only the array shape is
	// declared.
	columnMetadata.setType(new ArrayType(DataTypeUtils.OBJECT_TYPE));
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamSize");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("lastModifiedTime");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamOwner");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamMetas");
	MapType mapType = new MapType(new DataType[] {
		DataTypeUtils.STRING_TYPE, DataTypeUtils.OBJECT_TYPE });
	columnMetadata.setType(mapType);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Per-column statistics under the name "/", sixteen columns in all. Counts are LONG, ratios
     * and moments are DOUBLE, and max, min and mode use the value/count struct.
     */
    public static ColumnSetMetadata createColumnFeatureMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/");

	// Built once and shared by valMax, valMin and valMode, so all three columns refer to the same
	// StructType instance.
	StructType valueCounterType = createValueCounterType();
	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"colName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("colType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valCount");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("missingValCount");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("missingValRatio");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("distinctValCount");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("distinctValRatio");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	// The struct pairs an OBJECT value with an INTEGER count, so the maximum keeps its original
	// type whatever the column type named in colType is.
	columnMetadata = new GeneralColumnMetadata("valMax");
	columnMetadata.setType(valueCounterType);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valMin");
	columnMetadata.setType(valueCounterType);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valMode");
	columnMetadata.setType(valueCounterType);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valMean");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valMedian");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valVariance");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valStdDev");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valSkewness");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("valKurtosis");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Two fields in a fixed order: value (OBJECT) at index 0 and count (INTEGER) at index 1. Each
     * call returns a new StructType.
     */
    public static StructType createValueCounterType() {
	TypeField[] typeFields = new TypeField[2];

	TypeField typeField = new TypeField("value",
		DataTypeUtils.OBJECT_TYPE);
	typeFields[0] = typeField;

	typeField = new TypeField("count", DataTypeUtils.INTEGER_TYPE);
	typeFields[1] = typeField;

	return new StructType(typeFields);
    }

    /**
     * Four columns under "/flatTable": tabName, an INTEGER rowNo, colName and an OBJECT value.
     * Table, row number and column name together address one value per row.
     */
    public static ColumnSetMetadata createFlatTableMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/flatTable");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"tabName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("rowNo");
	columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("colName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("value");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * The reduced form of the flat table: only colName and an OBJECT value, with no table name or
     * row number.
     */
    public static ColumnSetMetadata createKVTableMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/kvTable");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"colName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("value");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * The caller's imageType becomes the set name. The image is held as an OBJECT beside its
     * STRING name and imgType, so the declared layout is the same whatever image class is stored.
     */
    public static ColumnSetMetadata createImageMetadata(String imageType) {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		imageType);

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"imgName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("imgType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("imgObject");
	columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Three fields: term and partOfSpeech as STRING, offset as INTEGER. No column in this class
     * uses this struct; callers use the returned type themselves.
     */
    public static StructType buildTermType() {
	TypeField[] typeFields = new TypeField[3];

	TypeField typeField = new TypeField("term", DataTypeUtils.STRING_TYPE);
	typeFields[0] = typeField;

	typeField = new TypeField("partOfSpeech", DataTypeUtils.STRING_TYPE);
	typeFields[1] = typeField;

	typeField = new TypeField("offset", DataTypeUtils.INTEGER_TYPE);
	typeFields[2] = typeField;

	return new StructType(typeFields);
    }

    /**
     * Same shape as buildTermType, with entity and label in place of term and partOfSpeech and the
     * same INTEGER offset.
     */
    public static StructType buildEntityType() {
	TypeField[] typeFields = new TypeField[3];

	TypeField typeField = new TypeField("entity", DataTypeUtils.STRING_TYPE);
	typeFields[0] = typeField;

	typeField = new TypeField("label", DataTypeUtils.STRING_TYPE);
	typeFields[1] = typeField;

	typeField = new TypeField("offset", DataTypeUtils.INTEGER_TYPE);
	typeFields[2] = typeField;

	return new StructType(typeFields);
    }

    /**
     * Both column names come from the caller; only their types are fixed. For example, ("ts",
     * "price") gives "/timeSeries" with ts as TIMESTAMP first and price as DOUBLE second.
     */
    public static ColumnSetMetadata createTimeSeriesMetadata(String labelColumn,
	    String valueColumn) {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/timeSeries");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		labelColumn);
	columnMetadata.setType(DataTypeUtils.TIMESTAMP_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata(valueColumn);
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Eight columns under "/orderedRels": an ordinal name and INTEGER ordinal, then an id and name
     * each for the source, the relation and the destination, all STRING. Each row holds one
     * source-relation-destination triple together with its position.
     */
    public static ColumnSetMetadata createOrderedRelationsMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/orderedRels");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"ordinalName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("ordinal");
	columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("srcId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("srcName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("relId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("relName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("dstId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("dstName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * Same ordinal pair as createOrderedRelationsMetadata, followed by one STRING text column.
     */
    public static ColumnSetMetadata createOrderedTextMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/orderedText");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"ordinalName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("ordinal");
	columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("text");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * The stream layout without the stream itself: the name, size, modification time, owner and
     * metas of each stream, as in createDataStreamMetadata.
     */
    public static ColumnSetMetadata createStreamInfoMetadata() {
	// Named "/streamInfo"; streamName is followed directly by streamSize, so any column index past
	// the first differs from createDataStreamMetadata.
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/streamInfo");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"streamName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamSize");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("lastModifiedTime");
	columnMetadata.setType(DataTypeUtils.LONG_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamOwner");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("streamMetas");
	MapType mapType = new MapType(new DataType[] {
		DataTypeUtils.STRING_TYPE, DataTypeUtils.OBJECT_TYPE });
	columnMetadata.setType(mapType);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * One row per pair of source and destination ids with the distance of their vectors.
     */
    public static ColumnSetMetadata createDistanceMetadata() {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/distance");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata("srcId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("dstId");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("distance");
	columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * A blog post to publish: its title, content, tags and category.
     */
    public static ColumnSetMetadata createBlogMetadata() {
	// All four columns are STRING, so tags is a single text value, not an array.
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/blog");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata("title");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("content");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("tags");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("category");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * One row per action an operator performed: the action, its target, whether it succeeded,
     * its message and its time, followed by the extended columns of the operator (none when
     * null).
     */
    public static ColumnSetMetadata createBehaviorMetadata(
	    List<ColumnMetadata> extendedColumnMetadatas) {
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/behavior");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata("action");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("target");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	// BOOLEAN, where every other fixed column here is STRING or TIMESTAMP.
	columnMetadata = new GeneralColumnMetadata("success");
	columnMetadata.setType(DataTypeUtils.BOOLEAN_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("message");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("actionTime");
	columnMetadata.setType(DataTypeUtils.TIMESTAMP_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	// The extended columns are added after the five fixed ones, in list order, so the fixed
	// columns keep positions 0 to 4. An empty list gives the same five-column layout as null.
	if (extendedColumnMetadatas != null) {
	    for (ColumnMetadata extendedColumnMetadata : extendedColumnMetadatas) {
		columnSetMetadata.addColumn(extendedColumnMetadata);
	    }
	}
	return columnSetMetadata;
    }

    /**
     * A segment of a one-dimensional stream (e.g. audio), from start to end in seconds.
     */
    public static StructType buildD1RegionType() {
	// Both fields are DOUBLE, start at index 0 and end at index 1; a new struct is built on each
	// call.
	TypeField[] typeFields = new TypeField[2];
	typeFields[0] = new TypeField("start", DataTypeUtils.DOUBLE_TYPE);
	typeFields[1] = new TypeField("end", DataTypeUtils.DOUBLE_TYPE);
	return new StructType(typeFields);
    }

    /**
     * A region of a page or an image, its bounds given as fractions of the whole, as in
     * RegionEntry.
     */
    public static StructType buildD2RegionType() {
	// Four DOUBLE fields in the order startX, startY, width, height. The region is given by its
	// start corner plus its extent, not by two corners.
	TypeField[] typeFields = new TypeField[4];
	typeFields[0] = new TypeField("startX", DataTypeUtils.DOUBLE_TYPE);
	typeFields[1] = new TypeField("startY", DataTypeUtils.DOUBLE_TYPE);
	typeFields[2] = new TypeField("width", DataTypeUtils.DOUBLE_TYPE);
	typeFields[3] = new TypeField("height", DataTypeUtils.DOUBLE_TYPE);
	return new StructType(typeFields);
    }

    /**
     * What was found in the segments of a one-dimensional stream (e.g. the text spoken in an
     * audio stream): the stream, the segment, the kind of feature and its text.
     */
    public static ColumnSetMetadata createD1RegionFeatureMetadata() {
	// Four columns under "/d1RegionFeature". The region column gets a new struct from
	// buildD1RegionType, and feature is always STRING, with no switch on content type as in the
	// two-dimensional form.
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/d1RegionFeature");

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"streamName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("region");
	columnMetadata.setType(buildD1RegionType());
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("featureType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("feature");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }

    /**
     * What was found in the regions of a page or an image: the stream, the page, the region, the
     * kind of feature and the feature itself, whose type follows the content type: text for TEXT,
     * bytes for STREAM, a table (an object) for TABLE.
     */
    public static ColumnSetMetadata createD2RegionFeatureMetadata(
	    StreamContentType contentType) {
	// The set name carries the constant's name in lower case, so TEXT gives
	// "/d2RegionFeature/text". A null contentType throws NullPointerException here, before any
	// column is added.
	GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
		"/d2RegionFeature/" + contentType.name().toLowerCase());

	GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
		"streamName");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	// INTEGER page number, a column the one-dimensional layout does not have, placed before the
	// region.
	columnMetadata = new GeneralColumnMetadata("pageNo");
	columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("region");
	columnMetadata.setType(buildD2RegionType());
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("featureType");
	columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	columnSetMetadata.addColumn(columnMetadata);

	columnMetadata = new GeneralColumnMetadata("feature");
	// TEXT selects STRING and STREAM selects BINARY; every other constant, TABLE included, falls
	// to OBJECT, so a newly added constant would also be typed OBJECT.
	if (contentType == StreamContentType.TEXT) {
	    columnMetadata.setType(DataTypeUtils.STRING_TYPE);
	} else if (contentType == StreamContentType.STREAM) {
	    columnMetadata.setType(DataTypeUtils.BINARY_TYPE);
	} else {
	    columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
	}
	columnSetMetadata.addColumn(columnMetadata);

	// Typed like streamMetas in the stream layouts: a map built from a string then object pair. It
	// is added last, after feature.
	columnMetadata = new GeneralColumnMetadata("featureMetas");
	MapType mapType = new MapType(new DataType[] {
		DataTypeUtils.STRING_TYPE, DataTypeUtils.OBJECT_TYPE });
	columnMetadata.setType(mapType);
	columnSetMetadata.addColumn(columnMetadata);

	return columnSetMetadata;
    }
}
