/*
 * Builds the fixed column-set schemas that operators declare for their inputs and outputs. Each
 * public create method makes a new GeneralColumnSetMetadata under a path string and adds typed
 * columns in a set order. Struct types nest: a chat context is an array of message structs whose
 * attachments field is an array of attachment structs. The class is declared abstract and holds
 * only static methods with no shared fields. Each call therefore returns fresh objects, so a
 * caller may change what it gets back without affecting later calls. Only
 * createCompactTokensMetadata and createRankMetadata start from metadata passed in by the caller.
 */
package org.gardavan.sengee.op.util;

import org.apache.commons.lang3.Validate;
import org.gardavan.base.types.ArrayType;
import org.gardavan.base.types.DataType;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.base.types.MapType;
import org.gardavan.base.types.NDArrayType;
import org.gardavan.base.types.StructType;
import org.gardavan.base.types.TypeField;
import org.gardavan.datax.sd.ColumnMetadata;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.GeneralColumnMetadata;
import org.gardavan.datax.sd.GeneralColumnSetMetadata;

public abstract class MooColumnSetMetadataLibrary {

	/**
	 * Schema for a bare prompt input under "/prompt", with a single string column named prompt.
	 */
	public static ColumnSetMetadata createPromptMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/prompt");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"prompt");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	/**
	 * Text-generation output under "/textGen", with three columns in this order: the prompt, the
	 * generated string in mooOutput, and the generation parameters in mooParams.
	 */
	public static ColumnSetMetadata createTextGenOutputMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/textGen");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"prompt");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("mooOutput");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("mooParams");
		// mooParams maps string keys to OBJECT_TYPE values, so the schema puts no limit on the
		// type of a parameter value.
		MapType mapType = new MapType(DataTypeUtils.STRING_TYPE,
				DataTypeUtils.OBJECT_TYPE);
		columnMetadata.setType(mapType);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Agent context under "/agentContext", with two columns, appContext and chatContext. Both are
	 * typed with the same chat-context array type, though each column gets its own instance from a
	 * separate createChatContextType call.
	 */
	public static ColumnSetMetadata createAgentContextMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/agentContext");

		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"appContext");
		columnMetadata.setType(createChatContextType());
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("chatContext");
		columnMetadata.setType(createChatContextType());
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	/**
	 * Holds one chatContext column, typed exactly like the chatContext column of
	 * createAgentContextMetadata but under the "/chatContext" path.
	 */
	public static ColumnSetMetadata createChatContextMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/chatContext");

		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"chatContext");
		columnMetadata.setType(createChatContextType());
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	/**
	 * Returns an array type, not a struct, so one column value holds a whole sequence of entries.
	 * Each element is a struct named chatContext with a long time, string role and message fields,
	 * and an attachments array.
	 */
	public static DataType createChatContextType() {
		TypeField[] typeFields = new TypeField[4];
		typeFields[0] = new TypeField("time", DataTypeUtils.LONG_TYPE);
		typeFields[1] = new TypeField("role", DataTypeUtils.STRING_TYPE);
		typeFields[2] = new TypeField("message", DataTypeUtils.STRING_TYPE);
		// Each attachments field holds an array of Attachment structs, so one message entry can
		// carry zero or more attachments.
		ArrayType arrayType = new ArrayType(createAttachmentType());
		typeFields[3] = new TypeField("attachments", arrayType);

		return new ArrayType(new StructType("chatContext", typeFields));
	}

	/**
	 * Attachment struct with three fields in this order: string name, string mimeType, and the
	 * content as binary data.
	 */
	public static DataType createAttachmentType() {
		TypeField[] typeFields = new TypeField[3];
		typeFields[0] = new TypeField("name", DataTypeUtils.STRING_TYPE);
		typeFields[1] = new TypeField("mimeType", DataTypeUtils.STRING_TYPE);
		typeFields[2] = new TypeField("data", DataTypeUtils.BINARY_TYPE);
		return new StructType("Attachment", typeFields);
	}

	/**
	 * The toolsContext column is typed with createToolsContextType().
	 */
	public static ColumnSetMetadata createToolsContextMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/toolsContext");

		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"toolsContext");
		columnMetadata.setType(createToolsContextType());
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	/**
	 * Unlike createChatContextType, this returns a single struct, so one toolsContext value
	 * describes one tool: its name, its description and an array of parameter entries.
	 */
	public static DataType createToolsContextType() {
		TypeField[] typeFields = new TypeField[3];
		typeFields[0] = new TypeField("name", DataTypeUtils.STRING_TYPE);
		typeFields[1] = new TypeField("description", DataTypeUtils.STRING_TYPE);
		ArrayType arrayType = new ArrayType(createParameterEntryType());
		typeFields[2] = new TypeField("parameters", arrayType);

		return new StructType("toolsContext", typeFields);
	}

	/**
	 * Parameter struct used as the element type of the tools parameters array. Its four fields are
	 * string name, string type, boolean option and string description.
	 */
	public static DataType createParameterEntryType() {
		TypeField[] typeFields = new TypeField[4];
		typeFields[0] = new TypeField("name", DataTypeUtils.STRING_TYPE);
		typeFields[1] = new TypeField("type", DataTypeUtils.STRING_TYPE);
		typeFields[2] = new TypeField("option", DataTypeUtils.BOOLEAN_TYPE);
		typeFields[3] = new TypeField("description", DataTypeUtils.STRING_TYPE);
		return new StructType("Parameter", typeFields);
	}

	/**
	 * Column names, order and types are the same as in createTextGenOutputMetadata; only the set
	 * path "/multiModal" differs.
	 */
	public static ColumnSetMetadata createMultiModalOutputMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/multiModal");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"prompt");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("mooOutput");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("mooParams");
		MapType mapType = new MapType(DataTypeUtils.STRING_TYPE,
				DataTypeUtils.OBJECT_TYPE);
		columnMetadata.setType(mapType);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Stream embedding schema under "/embedding/stream", keyed by streamName, with the embeddings
	 * column typed from the two arguments.
	 */
	public static ColumnSetMetadata createStreamEmbeddingMetadata(int dimensions,
			DataType parameterizedType) {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/embedding/stream");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("embeddings");
		// The type test compares references, so only the shared FLOAT_TYPE constant takes this
		// branch. For example, dimensions 1 with FLOAT_TYPE gives EMBEDDING_TYPE, while dimensions
		// 2 with FLOAT_TYPE gives NDArrayType(2, FLOAT_TYPE).
		if (dimensions == 1 && parameterizedType == DataTypeUtils.FLOAT_TYPE) {
			columnMetadata.setType(DataTypeUtils.EMBEDDING_TYPE);
		} else {
			NDArrayType ndArrayType = new NDArrayType(dimensions,
					parameterizedType);
			columnMetadata.setType(ndArrayType);
		}
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * fdtType serves as the set path and also picks the name of the key column. The second column,
	 * hash, is always binary.
	 */
	public static ColumnSetMetadata createHashMetadata(String fdtType) {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				fdtType);
		String colName = "streamName";
		// A null fdtType throws NullPointerException here. "/hash/txt" gives a textId key column,
		// and any other path gives streamName.
		if (fdtType.equals("/hash/txt")) {
			colName = "textId";
		}
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				colName);
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("hash");
		columnMetadata.setType(DataTypeUtils.BINARY_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Stream classification result with one row shape: streamName, a string label, and its
	 * probability as a double in prob.
	 */
	public static ColumnSetMetadata createStreamClassificationMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/classification/stream");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("label");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("prob");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Builds the same path, "/classification/stream", and the same three columns as
	 * createStreamClassificationMetadata, so the two results cannot be told apart by their
	 * metadata.
	 */
	public static ColumnSetMetadata createStreamClusteringMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/classification/stream");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("label");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("prob");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Stream-to-text result under "/translation/stream", pairing a streamName with the produced
	 * text.
	 */
	public static ColumnSetMetadata createStream2TextMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/translation/stream");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("text");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Image segmentation result with the classification columns plus a mask column. The mask is
	 * stored as opaque binary, so its layout is up to the producer and consumer.
	 */
	public static ColumnSetMetadata createImageSegmentationMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/segmentation/image");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("label");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("prob");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		
		columnMetadata = new GeneralColumnMetadata("mask");
		columnMetadata.setType(DataTypeUtils.BINARY_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Text embedding schema under "/embedding/txt", keyed by textId. The embeddings column follows
	 * the same reference-equality rule as createStreamEmbeddingMetadata.
	 */
	public static ColumnSetMetadata createTextEmbeddingMetadata(int dimensions,
			DataType parameterizedType) {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/embedding/txt");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"textId");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("embeddings");
		if (dimensions == 1 && parameterizedType == DataTypeUtils.FLOAT_TYPE) {
			columnMetadata.setType(DataTypeUtils.EMBEDDING_TYPE);
		} else {
			NDArrayType ndArrayType = new NDArrayType(dimensions,
					parameterizedType);
			columnMetadata.setType(ndArrayType);
		}
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Text-to-text result under "/translation/txt", keyed by textId, with the output text in the
	 * text column.
	 */
	public static ColumnSetMetadata createText2TextMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/translation/txt");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"textId");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("text");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * One row per token, tied to its source text by textId. Each row carries the token, its label
	 * and prob, its index, and startPos and endPos as integer positions.
	 */
	public static ColumnSetMetadata createTokenMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/token");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"textId");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("token");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("label");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("prob");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("index");
		columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("startPos");
		columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("endPos");
		columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Uses the StructType constructor without a name. Its fields match the per-token columns of
	 * createTokenMetadata, minus textId, so that tokens can be nested inside one column.
	 */
	public static StructType buildTokenType() {
		TypeField[] typeFields = new TypeField[6];
		typeFields[0] = new TypeField("token", DataTypeUtils.STRING_TYPE);
		typeFields[1] = new TypeField("label", DataTypeUtils.STRING_TYPE);
		typeFields[2] = new TypeField("prob", DataTypeUtils.DOUBLE_TYPE);
		typeFields[3] = new TypeField("index", DataTypeUtils.INTEGER_TYPE);
		typeFields[4] = new TypeField("startPos", DataTypeUtils.INTEGER_TYPE);
		typeFields[5] = new TypeField("endPos", DataTypeUtils.INTEGER_TYPE);
		return new StructType(typeFields);
	}

	/**
	 * Result keeps every column of the input and appends one tokens column at the end, under the
	 * "/tokens" path.
	 */
	public static ColumnSetMetadata createCompactTokensMetadata(
			ColumnSetMetadata inputColumnSetMetadata, String textColumn) {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/tokens");
		// The input columns go first and keep their order, and the new tokens column follows them.
		columnSetMetadata.getColumns().addAll(
				inputColumnSetMetadata.getColumns());
		// The tokens column name is the text column name plus "_tokens"; for example, textColumn
		// "body" gives "body_tokens".
		String tokensColumn = String.format("%s%s", textColumn, "_tokens");
		ColumnMetadata columnMetadata = columnSetMetadata
				.getColumn(tokensColumn);
		// An input that already has the derived tokens column name is rejected with
		// IllegalArgumentException, so the method never adds a second column of the same name.
		if (columnMetadata != null) {
			throw new IllegalArgumentException("");
		}
		columnMetadata = new GeneralColumnMetadata(tokensColumn);
		// The column holds a single token struct from buildTokenType, not an array of them.
		columnMetadata.setType(buildTokenType());
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Text classification under "/classification/txt", with columns textId, label and prob in that
	 * order.
	 */
	public static ColumnSetMetadata createTextClassificationMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/classification/txt");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"textId");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("label");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("prob");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Fill-mask result with four columns: text, term, token as an integer, and prob as a double.
	 */
	public static ColumnSetMetadata createFillMaskMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/fillmask");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata("text");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("term");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("token");
		columnMetadata.setType(DataTypeUtils.INTEGER_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("prob");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		return columnSetMetadata;
	}

	public static ColumnSetMetadata createTextSimilarityMetadata(String simColumn) {
		// Validate.notEmpty throws NullPointerException for a null name and
		// IllegalArgumentException for an empty one, before any metadata is built.
		Validate.notEmpty(simColumn, "simColumn is empty!");

		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/similarity/txt");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"srcText");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("dstText");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		// The score column is named by the caller and is a double, placed after srcText and
		// dstText.
		columnMetadata = new GeneralColumnMetadata(simColumn);
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Image similarity schema under "/similarity/img". Each side is a string image column followed
	 * by a region column, and the caller-named double score comes last.
	 */
	public static ColumnSetMetadata createImageSimilarityMetadata(String simColumn) {
		Validate.notEmpty(simColumn, "simColumn is empty!");
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/similarity/img");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"srcImage");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		// A single region type instance is shared by srcRegion and dstRegion.
		DataType dataType = ColumnSetMetadataLibrary.buildD2RegionType();
		columnMetadata = new GeneralColumnMetadata("srcRegion");
		columnMetadata.setType(dataType);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("dstImage");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("dstRegion");
		columnMetadata.setType(dataType);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata(simColumn);
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}

	/**
	 * Starts a new set from the given metadata and appends a double rankScore column after the
	 * columns it already holds.
	 */
	public static ColumnSetMetadata createRankMetadata(
			ColumnSetMetadata originalColumnSetMetadata) {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				originalColumnSetMetadata);
		ColumnMetadata columnMetadata = new GeneralColumnMetadata("rankScore");
		columnMetadata.setType(DataTypeUtils.DOUBLE_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}
	
	/**
	 * Stream analysis result where value is OBJECT_TYPE, so each label may carry a value of any
	 * type.
	 */
	public static ColumnSetMetadata createStreamAnalyzationMetadata() {
		GeneralColumnSetMetadata columnSetMetadata = new GeneralColumnSetMetadata(
				"/analyzation/stream");
		GeneralColumnMetadata columnMetadata = new GeneralColumnMetadata(
				"streamName");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("label");
		columnMetadata.setType(DataTypeUtils.STRING_TYPE);
		columnSetMetadata.addColumn(columnMetadata);

		columnMetadata = new GeneralColumnMetadata("value");
		columnMetadata.setType(DataTypeUtils.OBJECT_TYPE);
		columnSetMetadata.addColumn(columnMetadata);
		return columnSetMetadata;
	}
}
