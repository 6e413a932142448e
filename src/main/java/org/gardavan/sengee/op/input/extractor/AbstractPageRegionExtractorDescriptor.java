/*
 * Base for operators that read paged documents from an upstream stream-producing operator and
 * extract rectangular regions from chosen page ranges. Static readers turn the pageRanges and
 * regions table parameters into PageRangeEntry and RegionEntry lists, and validateParameters runs
 * them only for their checks. The streamIn port, resolved in checkInputPorts, links to upstream
 * StreamInputDescriptor operators: listInputStreamNames lists their streams, and
 * getInputStreamEntry opens one. The public page methods open an entry, delegate to an abstract
 * per-format method and close the stream afterwards. Output port metadata is picked from the
 * port's flow data type string.
 */
package org.gardavan.sengee.op.input.extractor;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.base.lang.Pair;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.configx.parameter.RowParameter;
import org.gardavan.configx.parameter.TableParameter;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.flowx.node.FlowContext;
import org.gardavan.flowx.node.FlowNode;
import org.gardavan.flowx.node.FlowPort;
import org.gardavan.flowx.node.InputPort;
import org.gardavan.sengee.exception.OperationRuntimeException;
import org.gardavan.sengee.op.util.ColumnSetMetadataLibrary;
import org.gardavan.sengee.op.util.OperatorsI18nMessageResource;
import org.gardavan.sengee.opa.InputStreamEntry;
import org.gardavan.sengee.opa.InterfaceEntry;
import org.gardavan.sengee.opa.PageRangeEntry;
import org.gardavan.sengee.opa.RegionEntry;
import org.gardavan.sengee.opa.ResolutionEntry;
import org.gardavan.sengee.opa.StreamContentType;
import org.gardavan.sengee.opd.AbstractOperatorDescriptor;
import org.gardavan.sengee.opd.CompilationContext;
import org.gardavan.sengee.opd.PageReaderDescriptor;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.gardavan.sengee.util.OperatorUtils;

public abstract class AbstractPageRegionExtractorDescriptor extends
        AbstractOperatorDescriptor implements PageReaderDescriptor {
    /**
     * Keys of the page-range table parameter and of the row columns that readPageRanges reads from
     * it.
     */
    public static final String PARAM_PAGE_RANGES = "pageRanges";
    public static final String PARAM_START_PAGE = "startRange";
    public static final String PARAM_END_PAGE = "endRange";

    /**
     * Keys of the regions table parameter and of its row columns read by readRegions; PARAM_MATAS
     * names the column holding a JSON object of extra tags.
     */
    public static final String PARAM_REGIONS = "regions";
    public static final String PARAM_CONTENT_TYPE = "contentType";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_START_X = "startX";
    public static final String PARAM_START_Y = "startY";
    public static final String PARAM_WIDTH = "width";
    public static final String PARAM_HEIGHT = "height";
    public static final String PARAM_MATAS = "metas";

    /**
     * Set only by checkInputPorts and returned by getInputPort, so every stream lookup depends on
     * checkInputPorts having run first.
     */
    protected InputPort streamIn;

    /**
     * readPageRanges and readRegions build and return their own lists rather than writing into
     * these fields.
     */
    protected List<PageRangeEntry> pageRangeEntries = new LinkedList<PageRangeEntry>();
    protected List<RegionEntry> regionEntries = new LinkedList<RegionEntry>();

    public AbstractPageRegionExtractorDescriptor(
            FlowNodeMetadata flowNodeMetadata, FlowNode parent,
            CompilationContext compilationContext) {
        super(flowNodeMetadata, parent, compilationContext);
    }

    public AbstractPageRegionExtractorDescriptor(String id, FlowNode parent,
            FlowContext compilationContext) {
        super(id, parent, compilationContext);
    }

    protected void checkInputPorts() {
        super.checkInputPorts();

        // The cast assumes the port registered as "streamIn" is an InputPort.
        streamIn = (InputPort) getInputPortByName("streamIn");
    }

    /**
     * Nothing is parsed here; parameter parsing lives in the static readers.
     */
    protected void readParameters() {
    }

    /**
     * Builds one PageRangeEntry per row of the pageRanges table, in row order. Start defaults to 0
     * and a negative start throws IllegalArgumentException naming startRange.
     */
    public static List<PageRangeEntry> readPageRanges(
            GroupParameter groupParameter, String operatorAlias) {
        List<PageRangeEntry> pageRangeEntries = new LinkedList<PageRangeEntry>();
        TableParameter tableParameter = (TableParameter) groupParameter
                .getParameter(PARAM_PAGE_RANGES);
        for (RowParameter rowParameter : tableParameter.getParameters()) {
            PageRangeEntry pageRangeEntry = new PageRangeEntry();
            pageRangeEntry.setStartPage(rowParameter.getParameterValueAsInt(
                    PARAM_START_PAGE, 0));
            if (pageRangeEntry.getStartPage() < 0) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                operatorAlias, PARAM_START_PAGE));
            }
            pageRangeEntry.setEndPage(rowParameter.getParameterValueAsInt(
                    PARAM_END_PAGE, -1));
            // End defaults to -1, and only a positive end is compared with start, so 0 or a
            // negative end is accepted. Example: start 3, end 2 throws; start 3, end -1 passes;
            // start 3, end 5 passes.
            if (pageRangeEntry.getEndPage() > 0
                    && pageRangeEntry.getEndPage() < pageRangeEntry
                            .getStartPage()) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                operatorAlias, PARAM_END_PAGE));
            }
            pageRangeEntries.add(pageRangeEntry);
        }
        return pageRangeEntries;
    }

    /**
     * Builds one RegionEntry per row of the regions table. The content type name must match a
     * StreamContentType constant exactly, since valueOf throws IllegalArgumentException otherwise;
     * it defaults to TEXT, and the type column defaults to the empty string.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static List<RegionEntry> readRegions(GroupParameter groupParameter,
            String operatorAlias) {
        Gson gson = new Gson();
        List<RegionEntry> regionEntries = new LinkedList<RegionEntry>();
        TableParameter tableParameter = (TableParameter) groupParameter
                .getParameter(PARAM_REGIONS);
        for (RowParameter rowParameter : tableParameter.getParameters()) {
            RegionEntry regionEntry = new RegionEntry();
            String contentTypeName = rowParameter.getParameterValue(
                    PARAM_CONTENT_TYPE, StreamContentType.TEXT.name());
            StreamContentType contentType = StreamContentType
                    .valueOf(contentTypeName);
            regionEntry.setContentType(contentType);
            regionEntry.setType(rowParameter.getParameterValue(PARAM_TYPE, ""));
            // region bounds are given as percentages and stored as fractions
            String startX = rowParameter.getParameterValue(PARAM_START_X, "0%");
            // Only '%' signs are stripped, so "25%" and "25" both become 0.25; a value that is not
            // a number makes parseDouble throw NumberFormatException.
            regionEntry.setStartX(Double.parseDouble(startX.replace("%", ""))
                    * 0.01);
            // Only negative values are rejected; nothing here caps a start above 100%, so "150%"
            // gives 1.5 and passes.
            if (regionEntry.getStartX() < 0) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                operatorAlias, PARAM_START_X));
            }
            String startY = rowParameter.getParameterValue(PARAM_START_Y, "0%");
            regionEntry.setStartY(Double.parseDouble(startY.replace("%", ""))
                    * 0.01);
            if (regionEntry.getStartY() < 0) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                operatorAlias, PARAM_START_Y));
            }
            // Width and height default to the whole page: "100%" becomes 1.0. As with the start
            // values, only a negative size throws.
            String width = rowParameter.getParameterValue(PARAM_WIDTH, "100%");
            regionEntry.setWidth(Double.parseDouble(width.replace("%", ""))
                    * 0.01);
            if (regionEntry.getWidth() < 0) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                operatorAlias, PARAM_WIDTH));
            }
            String height = rowParameter
                    .getParameterValue(PARAM_HEIGHT, "100%");
            regionEntry.setHeight(Double.parseDouble(height.replace("%", ""))
                    * 0.01);
            if (regionEntry.getHeight() < 0) {
                throw new IllegalArgumentException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                operatorAlias, PARAM_HEIGHT));
            }
            // The metas column is read with no default, parsed by Gson into a raw Map, and its
            // entries merged into the region's tags; the raw-type cast is why the unchecked
            // warnings are suppressed.
            String jsonProps = rowParameter.getParameterValue(PARAM_MATAS);
            regionEntry.getAllTags().putAll(
                    (Map) gson.fromJson(jsonProps, Map.class));
            regionEntries.add(regionEntry);
        }
        return regionEntries;
    }

    /**
     * Chooses declared metadata by flow data type: any type starting with "/dataStream" gets data
     * stream metadata, the three exact "/d2RegionFeature/..." types get region metadata for TEXT,
     * STREAM or TABLE, and any other type falls back to the parent class.
     */
    public ColumnSetMetadata getPortDeclaredColumnSetMetadata(FlowPort flowPort) {
        if (flowPort.getFlowDataType().startsWith("/dataStream")) {
            return ColumnSetMetadataLibrary.createDataStreamMetadata();
        }

        if (flowPort.getFlowDataType().equals("/d2RegionFeature/text")) {
            return ColumnSetMetadataLibrary
                    .createD2RegionFeatureMetadata(StreamContentType.TEXT);
        }

        if (flowPort.getFlowDataType().equals("/d2RegionFeature/stream")) {
            return ColumnSetMetadataLibrary
                    .createD2RegionFeatureMetadata(StreamContentType.STREAM);
        }

        if (flowPort.getFlowDataType().equals("/d2RegionFeature/table")) {
            return ColumnSetMetadataLibrary
                    .createD2RegionFeatureMetadata(StreamContentType.TABLE);
        }

        return super.getPortDeclaredColumnSetMetadata(flowPort);
    }

    /**
     * Matches only the text and stream types exactly; every other type, "/d2RegionFeature/table"
     * included, gets TABLE region metadata, and unlike getPortDeclaredColumnSetMetadata there is
     * no fallback to the parent.
     */
    @SuppressWarnings("unchecked")
    protected ColumnSetMetadata compileCsmOfOutputPort(
            FlowPort<PlRowSet> flowPort) {
        if (flowPort.getFlowDataType().equals("/d2RegionFeature/text")) {
            return ColumnSetMetadataLibrary
                    .createD2RegionFeatureMetadata(StreamContentType.TEXT);
        }
        if (flowPort.getFlowDataType().equals("/d2RegionFeature/stream")) {
            return ColumnSetMetadataLibrary
                    .createD2RegionFeatureMetadata(StreamContentType.STREAM);
        }
        return ColumnSetMetadataLibrary
                .createD2RegionFeatureMetadata(StreamContentType.TABLE);
    }

    /**
     * Both readers run only for their checks and their lists are discarded, so a bad row surfaces
     * here as IllegalArgumentException or NumberFormatException.
     */
    protected void validateParameters() {
        readPageRanges(parameters, alias);
        readRegions(parameters, alias);
    }

    /**
     * Returns (operator id, stream name) pairs. With a null id it collects streams from every
     * upstream StreamInputDescriptor connected to the input port, asking each one by the name of
     * its connection port, and returns an empty list when the port has no connections. With an id
     * it asks only that operator and throws OperationRuntimeException if no connected operator has
     * that id.
     */
    public List<Pair<String, String>> listInputStreamNames(String fromOpId) {
        prepareParameters();

        List<Pair<String, String>> result = new LinkedList<Pair<String, String>>();
        FlowPort inputPort = getInputPort();
        if (fromOpId == null) {
            if (inputPort.hasFromConnections()) {
                List<InterfaceEntry<StreamInputDescriptor>> interfaceEntries = OperatorUtils
                        .getFromOperators(inputPort, StreamInputDescriptor.class);
                for (InterfaceEntry<StreamInputDescriptor> interfaceEntry : interfaceEntries) {
                    List<String> streamNames = interfaceEntry
                            .getInterfaceClazz().listInputStreamNames(
                                    interfaceEntry.getConnectionPort()
                                            .getName());
                    result.addAll(toPairs(interfaceEntry.getInterfaceClazz()
                            .getId(), streamNames));
                }
            } else {
                return result;
            }
        } else {
            InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
                    .getFromOperator(inputPort, StreamInputDescriptor.class,
                            fromOpId);
            if (interfaceEntry == null) {
                throw new OperationRuntimeException(
                        OperatorsI18nMessageResource.format("00000003.msg",
                                alias, new Object[] { fromOpId }));
            }
            StreamInputDescriptor opInputDescriptor = interfaceEntry
                    .getInterfaceClazz();
            result.addAll(toPairs(
                    fromOpId,
                    opInputDescriptor.listInputStreamNames(interfaceEntry
                            .getConnectionPort().getName())));
        }

        return result;
    }

    protected FlowPort getInputPort() {
        return (FlowPort) streamIn;
    }

    /**
     * Pairs each stream name with the same operator id and keeps their order; for example "op1"
     * with ["a", "b"] gives (op1, a), (op1, b), and an empty list gives an empty list.
     */
    protected List<Pair<String, String>> toPairs(String fromOpId,
            List<String> streamNames) {
        List<Pair<String, String>> result = new LinkedList<Pair<String, String>>();
        for (String streamName : streamNames) {
            Pair<String, String> pair = new Pair<String, String>(fromOpId,
                    streamName);
            result.add(pair);
        }
        return result;
    }

    /**
     * Returns null without any lookup when the operator id is null or the stream name is null or
     * empty. Otherwise it resolves the upstream operator by id and asks it for the entry using the
     * name of the first port feeding the connection port.
     */
    protected InputStreamEntry getInputStreamEntry(String fromOpId,
            String streamName) {
        if (fromOpId == null || StringUtils.isEmpty(streamName)) {
            return null;
        }
        InterfaceEntry<StreamInputDescriptor> interfaceEntry = OperatorUtils
                .getFromOperator(getInputPort(), StreamInputDescriptor.class,
                        fromOpId);
        if (interfaceEntry == null) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000003.msg", alias,
                            new Object[] { fromOpId }));
        }
        try {
            StreamInputDescriptor opInputDescriptor = interfaceEntry
                    .getInterfaceClazz();
            FlowPort flowPort = (FlowPort) interfaceEntry.getConnectionPort()
                    .getFromPorts().iterator().next();
            return opInputDescriptor.getUnsafeInputStreamEntry(
                    flowPort.getName(), streamName);
        } catch (OperationRuntimeException t) {
            throw t;
        } catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("01001001.msg", alias),
                    t);
        }
    }

    /**
     * Returns 0 when the id or stream name is missing or no entry is found; otherwise it counts
     * pages through the abstract getPageCount. Any failure, OperationRuntimeException included, is
     * rethrown wrapped with the 00000012 message.
     */
    public int getPageCount(String fromOpId, String streamName) {
        if (fromOpId == null || StringUtils.isEmpty(streamName)) {
            return 0;
        }
        InputStreamEntry streamEntry = null;
        try {
            if (streamName == null) {
                List<Pair<String, String>> streamNames = listInputStreamNames(fromOpId);
                if (streamNames.size() == 0) {
                    return 0;
                }
                streamName = streamNames.get(0).getValue();
            }
            streamEntry = getInputStreamEntry(fromOpId, streamName);
            if (streamEntry == null) {
                return 0;
            }
            return getPageCount(streamEntry);
        } catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000012.msg", alias),
                    t);
        } finally {
            // Runs on success and on failure so the opened stream is always released; an
            // IOException from close is ignored so it cannot replace the result or the original
            // error.
            if (streamEntry != null) {
                try {
                    streamEntry.getInputStream().close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Counts pages in an already opened entry; the caller closes the stream, so implementations
     * need not.
     */
    protected abstract int getPageCount(InputStreamEntry streamEntry);

    /**
     * Follows the same open, delegate and close steps as getPageCount, but returns null when the
     * id or name is missing and the text "No Data" when no entry is found.
     */
    public String readPageAsText(String fromOpId, String streamName,
            int pageNo, String charset) {
        if (fromOpId == null || StringUtils.isEmpty(streamName)) {
            return null;
        }
        InputStreamEntry streamEntry = null;
        try {
            if (streamName == null) {
                List<Pair<String, String>> streamNames = listInputStreamNames(fromOpId);
                if (streamNames.size() == 0) {
                    return "No Data";
                }
                streamName = streamNames.get(0).getValue();
            }
            streamEntry = getInputStreamEntry(fromOpId, streamName);
            if (streamEntry == null) {
                return "No Data";
            }
            return readPageAsText(streamEntry, pageNo, charset);
        } catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000012.msg", alias),
                    t);
        } finally {
            if (streamEntry != null) {
                try {
                    streamEntry.getInputStream().close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads page pageNo as text decoded with charset; the caller owns and closes the stream.
     */
    protected abstract String readPageAsText(InputStreamEntry streamEntry,
            int pageNo, String charset);

    /**
     * Follows the same open, delegate and close steps as readPageAsText; the image comes back as
     * the String built by the subclass, with null or "No Data" in the same cases.
     */
    public String readPageAsImage(String fromOpId, String streamName,
            int pageNo, ResolutionEntry resolutionEntry) {
        if (fromOpId == null || StringUtils.isEmpty(streamName)) {
            return null;
        }
        InputStreamEntry streamEntry = null;
        try {
            if (streamName == null) {
                List<Pair<String, String>> streamNames = listInputStreamNames(fromOpId);
                if (streamNames.size() == 0) {
                    return "No Data";
                }
                streamName = streamNames.get(0).getValue();
            }
            streamEntry = getInputStreamEntry(fromOpId, streamName);
            if (streamEntry == null) {
                return "No Data";
            }
            return readPageAsImage(streamEntry, pageNo, resolutionEntry);
        } catch (Throwable t) {
            throw new OperationRuntimeException(
                    OperatorsI18nMessageResource.format("00000012.msg", alias),
                    t);
        } finally {
            if (streamEntry != null) {
                try {
                    streamEntry.getInputStream().close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Renders page pageNo at the given resolution as a String; the caller owns and closes the
     * stream.
     */
    protected abstract String readPageAsImage(InputStreamEntry streamEntry,
            int pageNo, ResolutionEntry resolutionEntry);
}
