/*
 * Serves the stored results of a process task. Result documents are merged into row sets for
 * paging, column statistics and dimension analysis. IO action data is fetched by describing an
 * operator request and handing it to the support-info service. Most IO action methods follow the
 * same path: load the IO action, load its task, build a DtoSupportInfo naming the graph, operator
 * and support call, then call getSupportInfo with the resource space of the task's process-graph
 * group. Tracker lookups and the result graph are read straight from repositories, and
 * deleteTaskResult clears what is stored for a task.
 */
package org.gardavan.sengee.service.impl;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.shared.utils.StringUtils;
import org.gardavan.datax.sd.ColumnStatFeature;
import org.gardavan.datax.sd.GeneralDimSetMetadata;
import org.gardavan.datax.sd.GeneralPageMetadata;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.sengee.dispatcher.OperatorWicketImpl;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.core.GeeIOAction;
import org.gardavan.sengee.domain.core.GeeOperatorTracker;
import org.gardavan.sengee.domain.core.GeePortTracker;
import org.gardavan.sengee.domain.core.GeeProcessTask;
import org.gardavan.sengee.domain.svc.GeeDocument;
import org.gardavan.sengee.dto.DtoIOAction;
import org.gardavan.sengee.dto.DtoOperatorTracker;
import org.gardavan.sengee.dto.DtoPortTracker;
import org.gardavan.sengee.dto.DtoResultData;
import org.gardavan.sengee.dto.DtoSupportInfo;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.ProcessGraphHelper;
import org.gardavan.sengee.io.IOType;
import org.gardavan.sengee.opa.FileSearchType;
import org.gardavan.sengee.opd.AppReaderOperatorDescriptor;
import org.gardavan.sengee.opd.DBReaderOperatorDescriptor;
import org.gardavan.sengee.opd.OperatorDescriptor;
import org.gardavan.sengee.opd.ReaderOperatorDescriptor;
import org.gardavan.sengee.opd.StreamInputDescriptor;
import org.gardavan.sengee.opd.StreamOutputDescriptor;
import org.gardavan.sengee.opd.WriterOperatorDescriptor;
import org.gardavan.sengee.repository.DocumentRepository;
import org.gardavan.sengee.repository.IOActionRepository;
import org.gardavan.sengee.repository.OperatorTrackerRepository;
import org.gardavan.sengee.repository.PortTrackerRepository;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.repository.UnverifiedModelRepository;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.service.SupportInfoService;
import org.gardavan.sengee.service.TaskResultService;
import org.gardavan.sengee.util.SengeeRowSetUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Public methods run inside a Spring transaction, so the several deletes in deleteTaskResult share
 * one transaction.
 */
@Service
@Transactional
public class TaskResultManager implements TaskResultService {
    @Autowired
    protected DocumentRepository documentRepository;
    @Autowired
    protected IOActionRepository ioActionRepository;
    @Autowired
    protected ProcessTaskRepository processTaskRepository;
    @Autowired
    protected SupportInfoService supportInfoService;
    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;
    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;
    /**
     * Used only to convert stored graph XML through ProcessGraphHelper.tranTaskGraph before it is
     * sent in a support request or returned.
     */
    @Autowired
    protected OperatorWicketImpl operatorWicket;
    @Autowired
    protected OperatorTrackerRepository operatorTrackerRepository;
    @Autowired
    protected PortTrackerRepository portTrackerRepository;
    @Autowired
    protected UnverifiedModelRepository unverifiedModelRepository;

    /**
     * Returns the names the document repository holds for this task owner under the literal type
     * "result"; each name can be passed as resPort to the port data, stat and dimension methods.
     */
    @Override
    public List<String> getTaskResultPort(String taskId) {
        return documentRepository.findNamesByOwnerId(taskId,
                "result");
    }


    @Override
    public DtoResultData getTaskResultPortData(String taskId, String resPort, int size, int pageNo,
                                                   int pageSize) {
        PlRowSet plRowSet = getResPortPlRowSet(taskId,resPort);
        // A port with no matching documents yields an empty DtoResultData rather than null.
        if (plRowSet == null)
            return new DtoResultData();

        DtoResultData result = new DtoResultData();
        // Total comes from the full merged row set before paging. For example, a port of 120 rows
        // read with pageSize 50 reports total 120 while the result holds one page.
        result.setTotal(plRowSet.getRowsCount());

        GeneralPageMetadata pageMetadata = new GeneralPageMetadata();
        pageMetadata.setTotal(plRowSet.getRowsCount());
        pageMetadata.setPageNo(pageNo);
        pageMetadata.setPageSize(pageSize);

        // Paging is delegated to RowSetUtils.getByPage using the metadata built above, and only
        // the paged set is serialized to JSON.
        plRowSet = RowSetUtils.getByPage(plRowSet,pageMetadata);
        result.setResult(SengeeRowSetUtils.toJson(plRowSet));
        result.setDataType("json");
        return result;
    }

    @Override
    public List<DtoIOAction> getTaskIOActions(String taskId, IOType ioType) {
        List<GeeIOAction> geeIOActions;
        // A null type is treated like IOType.ALL and uses the unfiltered repository query; any
        // other type filters by it.
        if (ioType == null || ioType == IOType.ALL)
            geeIOActions = ioActionRepository.findByTaskIdAndType(taskId);
        else
            geeIOActions = ioActionRepository.findByTaskIdAndType(taskId, ioType);
        return DtoUtils.copyArray(DtoIOAction.class, geeIOActions);
    }

    @Override
    public DtoResultData getIOActionData(String ioActionId, int size, boolean binaryMode, String location) {
        DtoResultData dtoIOActionData = new DtoResultData();

        GeeIOAction geeIOAction = ioActionRepository.findById(ioActionId).orElse(null);
        // A missing IO action or task yields an empty DtoResultData rather than an exception.
        if (geeIOAction == null)
            return dtoIOActionData;

        GeeProcessTask geeProcessTask = processTaskRepository.findById(geeIOAction.getProcessTaskId()).orElse(null);
        if (geeProcessTask == null)
            return dtoIOActionData;

        dtoIOActionData.setDataType("string");
        // Caps the requested size at 4194304 and passes smaller values unchanged, so 5000000
        // becomes 4194304 while 1024 stays 1024. This raw read always builds the request with
        // formatable false.
        size = size > 4194304 ? 4194304 : size;
        DtoSupportInfo dtoSupportInfo = buildSupportInfo(geeIOAction, geeProcessTask, size, binaryMode, false, location);
        String data = supportInfoService.getSupportInfo(
                geeProcessTask.getProcessJob().getProcessGraph().getGroup().getResourceSpace(),
                geeIOAction.getProcessTaskId(), dtoSupportInfo, true);
        dtoIOActionData.setResult(data);

        return dtoIOActionData;
    }

    @Override
    public String isDirectory(String ioActionId) {
        GeeIOAction geeIOAction = ioActionRepository.findById(ioActionId).orElse(null);
        // A missing IO action or task reads as "false", the same answer as a path that is not a
        // directory.
        if (geeIOAction == null)
            return Boolean.FALSE.toString();
        GeeProcessTask geeProcessTask = processTaskRepository.findById(geeIOAction.getProcessTaskId()).orElse(null);
        if (geeProcessTask == null)
            return Boolean.FALSE.toString();
        DtoSupportInfo dtoSupportInfo = buildBaseSupportInfo(geeIOAction, geeProcessTask);
        Map<String, Object> params = new HashMap<>();
        // The path checked is the location stored on the IO action, not a caller value, and the
        // action's from-operator id travels with it.
        params.put("path", geeIOAction.getLocation());
        params.put("fromOpId", geeIOAction.getFromOperatorId());

        dtoSupportInfo.setSupportInfo("FileListDescriptor.isDirectory");
        dtoSupportInfo.setParams(GsonUtils.toJson(params));
        return supportInfoService.getSupportInfo(
                geeProcessTask.getProcessJob().getProcessGraph().getGroup().getResourceSpace(),
                geeIOAction.getProcessTaskId(), dtoSupportInfo, true);
    }

    @Override
    public String listFiles(String ioActionId, String path) {
        GeeIOAction geeIOAction = ioActionRepository.findById(ioActionId).orElse(null);
        // Unlike isDirectory, the path comes from the caller and missing records give null; the
        // request asks for fileType FILE.
        if (geeIOAction == null)
            return null;
        GeeProcessTask geeProcessTask = processTaskRepository.findById(geeIOAction.getProcessTaskId()).orElse(null);
        if (geeProcessTask == null)
            return null;
        DtoSupportInfo dtoSupportInfo = buildBaseSupportInfo(geeIOAction, geeProcessTask);
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        params.put("fileType", FileSearchType.FILE.name());

        dtoSupportInfo.setSupportInfo("FileListDescriptor.listFiles");
        dtoSupportInfo.setParams(GsonUtils.toJson(params));
        return supportInfoService.getSupportInfo(
                geeProcessTask.getProcessJob().getProcessGraph().getGroup().getResourceSpace(),
                geeIOAction.getProcessTaskId(), dtoSupportInfo, true);
    }

    @Override
    public void deleteTaskResult(String taskId) {
        ioActionRepository.deleteByTaskId(taskId);
        // Operator trackers are read before operatorTrackerRepository.deleteByTaskId runs below.
        // Moving that delete earlier would leave this list empty and skip the per-tracker port
        // deletes.
        List<GeeOperatorTracker> operatorTrackers = operatorTrackerRepository.findByTaskId(taskId);
        for (GeeOperatorTracker operatorTracker : operatorTrackers) {
            portTrackerRepository.deleteByTrackerId(operatorTracker.getId());
        }
        // Also removes port trackers stored directly against the task id, covering any not reached
        // through an operator tracker.
        portTrackerRepository.deleteByTaskId(taskId);
        operatorTrackerRepository.deleteByTaskId(taskId);
        // Result documents owned by the task go last, after which getTaskResultPort and the port
        // data methods find nothing.
        documentRepository.deleteByOwnerId(taskId);
    }

    /**
     * Shared base for every support call: the task's original graph XML converted through
     * ProcessGraphHelper, the IO action's operator id, and the id of the process graph behind the
     * task's job. Callers then set the support call name and the JSON params.
     */
    protected DtoSupportInfo buildBaseSupportInfo(GeeIOAction geeIOAction, GeeProcessTask geeProcessTask) {
        DtoSupportInfo dtoSupportInfo = new DtoSupportInfo();
        dtoSupportInfo.setGraph(ProcessGraphHelper.tranTaskGraph(geeProcessTask.getGraphXml(), operatorWicket));
        dtoSupportInfo.setOperatorId(geeIOAction.getOperatorId());
        dtoSupportInfo.setProcessId(geeProcessTask.getProcessJob().getProcessGraph().getId());
        return dtoSupportInfo;
    }

    @Override
    public DtoResultData getFormatedIOActionData(String ioActionId, int size, String location, int pageNo,
                                                 int pageSize) {
        DtoResultData dtoIOActionData = new DtoResultData();

        GeeIOAction geeIOAction = ioActionRepository.findById(ioActionId).orElse(null);
        if (geeIOAction == null)
            return dtoIOActionData;

        GeeProcessTask geeProcessTask = processTaskRepository.findById(geeIOAction.getProcessTaskId()).orElse(null);
        if (geeProcessTask == null)
            return dtoIOActionData;

        dtoIOActionData.setDataType("json");
        // Formatted previews are capped at 1000 rows, so a request for 5000 becomes 1000. The
        // request is built with binaryMode false and formatable true.
        size = size > 1000 ? 1000 : size;
        DtoSupportInfo dtoSupportInfo = buildSupportInfo(geeIOAction, geeProcessTask, size, false, true, location);
        String data = supportInfoService.getSupportInfo(
                geeProcessTask.getProcessJob().getProcessGraph().getGroup().getResourceSpace(),
                geeIOAction.getProcessTaskId(), dtoSupportInfo, true);

        dtoIOActionData.setResult(data);

        // The returned text is parsed as a row set and the raw result set above is replaced by one
        // page. Total keeps the count of everything the support call returned, so 1000 preview
        // rows with pageSize 100 give total 1000 and one page of rows.
        PlRowSet plRowSet = SengeeRowSetUtils.toPlRowSet(data);
        dtoIOActionData.setTotal(plRowSet.getRowsCount());

        GeneralPageMetadata pageMetadata = new GeneralPageMetadata();
        pageMetadata.setTotal(plRowSet.getRowsCount());
        pageMetadata.setPageNo(pageNo);
        pageMetadata.setPageSize(pageSize);

        plRowSet = RowSetUtils.getByPage(plRowSet,pageMetadata);
        data = SengeeRowSetUtils.toJson(plRowSet);
        dtoIOActionData.setResult(data);
        return dtoIOActionData;
    }

    /**
     * Picks the support call name from the IO type and the class of the operator descriptor,
     * testing classes in the order written so the first match wins. A null location falls back to
     * the location stored on the IO action. binaryMode matters only for stream descriptors, and
     * formatable only for readers, writers and a stream output fed by a writer; DB and app readers
     * always preview.
     */
    protected DtoSupportInfo buildSupportInfo(GeeIOAction geeIOAction, GeeProcessTask geeProcessTask,
                                              int size, boolean binaryMode, boolean formatable, String location) {
        DtoSupportInfo dtoSupportInfo = buildBaseSupportInfo(geeIOAction, geeProcessTask);
        OperatorDescriptor operatorDescriptor = supportInfoService.getOperatorDescriptor(
                geeProcessTask.getProcessJob().getProcessGraph().getGroup().getResourceSpace(),
                geeIOAction.getProcessTaskId(), dtoSupportInfo.getGraph(),
                geeIOAction.getOperatorId(), true);
        IOType ioType = geeIOAction.getIoType();
        Map<String, Object> params = new HashMap<>();
        if (location == null)
            location = geeIOAction.getLocation();
        params.put("streamName", location);
        params.put("size", size);
        // Every call sends the same streamName, size and UTF-8 charset; the branches only add
        // fromOpId or toOpId.
        params.put("charset", "UTF-8");
        // Any type other than INPUT is handled by the output branch.
        if (ioType == IOType.INPUT) {
            if (operatorDescriptor instanceof StreamInputDescriptor) {
                if (binaryMode)
                    dtoSupportInfo.setSupportInfo("StreamInputDescriptor.readAsBinary");
                else
                    dtoSupportInfo.setSupportInfo("StreamInputDescriptor.readAsString");
            } else if (operatorDescriptor instanceof ReaderOperatorDescriptor) {
                // Among input cases, only reader calls carry the from-operator id.
                params.put("fromOpId", geeIOAction.getFromOperatorId());
                if (formatable)
                    dtoSupportInfo.setSupportInfo("ReaderOperatorDescriptor.preview");
                else
                    dtoSupportInfo.setSupportInfo("ReaderOperatorDescriptor.readAsText");
            } else if (operatorDescriptor instanceof DBReaderOperatorDescriptor) {
                dtoSupportInfo.setSupportInfo("DBReaderOperatorDescriptor.preview");
            } else if (operatorDescriptor instanceof AppReaderOperatorDescriptor) {
                dtoSupportInfo.setSupportInfo("AppReaderOperatorDescriptor.previewDataObject");
            }
        } else {
            if (operatorDescriptor instanceof StreamOutputDescriptor) {
                // A stream output fed by a writer redirects formatted reads to the writer. The
                // request's operator becomes the writer, and the stream operator becomes the end
                // operator and is also sent as toOpId. For writer W feeding stream S with
                // formatable true, this gives operatorId W, endOperatorId S and
                // WriterOperatorDescriptor.browse. With formatable false it falls back to
                // StreamOutputDescriptor.browseAsString or browseAsBinary.
                OperatorDescriptor fromOperator = null;
                if (geeIOAction.getFromOperatorId() != null) {
                    fromOperator = supportInfoService.getOperatorDescriptor(
                            geeProcessTask.getProcessJob().getProcessGraph().getGroup().getResourceSpace(),
                            geeIOAction.getProcessTaskId(), null,
                            geeIOAction.getFromOperatorId(), true);
                }
                if (fromOperator != null && fromOperator instanceof WriterOperatorDescriptor
                        && formatable) {
                    params.put("toOpId", geeIOAction.getOperatorId());
                    dtoSupportInfo.setOperatorId(fromOperator.getId());
                    dtoSupportInfo.setEndOperatorId(geeIOAction.getOperatorId());
                    dtoSupportInfo.setSupportInfo("WriterOperatorDescriptor.browse");
                } else if (binaryMode)
                    dtoSupportInfo.setSupportInfo("StreamOutputDescriptor.browseAsBinary");
                else
                    dtoSupportInfo.setSupportInfo("StreamOutputDescriptor.browseAsString");
            } else if (operatorDescriptor instanceof WriterOperatorDescriptor) {
                if (formatable)
                    dtoSupportInfo.setSupportInfo("WriterOperatorDescriptor.browse");
                else
                    dtoSupportInfo.setSupportInfo("WriterOperatorDescriptor.browseAsText");
            }
        }

        // Reached when no branch set a call name, for example an input operator that is none of
        // the four reader kinds, so the request fails with SengeeRuntimeException instead of being
        // sent.
        if (dtoSupportInfo.getSupportInfo() == null)
            throw new SengeeRuntimeException("operator can not read data");

        // Params are serialized last so that the fromOpId or toOpId added by a branch is included.
        dtoSupportInfo.setParams(GsonUtils.toJson(params));
        return dtoSupportInfo;
    }

    @Override
    public List<DtoOperatorTracker> getOperatorTrackers(String taskId) {
        List<GeeOperatorTracker> operatorTrackers = operatorTrackerRepository.findByTaskId(taskId);
        return DtoUtils.copyArray(DtoOperatorTracker.class, operatorTrackers);
    }

    @Override
    public List<DtoPortTracker> getPortTrackers(String opTrackerId) {
        List<GeePortTracker> operatorTrackers = portTrackerRepository.findByOpTrackerId(opTrackerId);
        return DtoUtils.copyArray(DtoPortTracker.class, operatorTrackers);
    }

    @Override
    public String getResultGraph(String taskId) {
        // Returns null when the task is missing or its graph type is ProcessType.PROGRAM.
        GeeProcessTask geeProcessTask = processTaskRepository.findById(taskId).orElse(null);
        if (geeProcessTask == null)
            return null;
        String graphType = geeProcessTask.getProcessJob().getProcessGraph().getGraphType();
        if (ProcessType.PROGRAM.name().equals(graphType))
            return null;
        // Prefers the task's new graph XML and falls back to the original when the new one is
        // null, empty or whitespace. buildBaseSupportInfo, by contrast, always uses the original
        // XML.
        String graph = geeProcessTask.getNewGraphXml();
        if (StringUtils.isBlank(graph))
            graph = geeProcessTask.getGraphXml();
        return ProcessGraphHelper.tranTaskGraph(graph, operatorWicket);
    }

    @Override
    public DtoOperatorTracker getOperatorTracker(String opTrackerId) {
        GeeOperatorTracker geeOperatorTracker = operatorTrackerRepository.findById(opTrackerId).orElse(null);
        return DtoUtils.copyObject(DtoOperatorTracker.class, geeOperatorTracker);
    }

    /**
     * Column statistics over every row of the merged result port, or null when the port has no
     * documents.
     */
    public List<ColumnStatFeature> getTaskResultPortDataStat(String taskId, String resPort) {
        PlRowSet plRowSet = getResPortPlRowSet(taskId, resPort);
        if (plRowSet == null)
            return null;
        List<ColumnStatFeature> columnStatFeatures = RowSetUtils.statColumnFeatures(plRowSet);
        return columnStatFeatures;
    }

    @Override
    public List<ColumnStatFeature> getTaskIOActionDataStat(String ioActionId, int size, int pageNo, int pageSize) {
        // Statistics cover only the requested page, because getFormatedIOActionData replaces its
        // result with the paged JSON before returning. The location is passed as null so the
        // stored IO action location is read.
        DtoResultData dtoIOActionData = getFormatedIOActionData(ioActionId, size, null, pageNo, pageSize);
        // Gives null when no result was set, as for a missing IO action or task.
        if(dtoIOActionData.getResult()!=null)
        {
            PlRowSet plRowSet = SengeeRowSetUtils.toPlRowSet(dtoIOActionData.getResult());
            List<ColumnStatFeature> columnStatFeatures = RowSetUtils.statColumnFeatures(plRowSet);
            return columnStatFeatures;
        }
        else
            return null;
    }

    @Override
    public GeneralDimSetMetadata getTaskResultPortDataDim(String taskId, String resPort) {
        PlRowSet plRowSet = getResPortPlRowSet(taskId, resPort);
        if (plRowSet == null)
            return null;
        // Dimension metadata is computed over the whole merged row set with the fixed arguments
        // 0.2 and 0.0, or is null when the port has no documents.
        return RowSetUtils.analyzeDimSetMetadata(plRowSet, 0.2,0.0);
    }

    /**
     * Merges every result document matching the owner, port name and type "result". Each byte
     * array is decoded as UTF-8 and parsed; the first parsed set becomes the returned one, and
     * later sets only append their rows to it. Three documents of 100, 100 and 50 rows give one
     * set of 250 rows, while no documents give null, which each public port method checks.
     */
    private PlRowSet getResPortPlRowSet(String taskId,String resPort){
        List<GeeDocument> geeDocuments = documentRepository.findMultiByOwnerIdAndNameAndType(
                taskId, resPort, "result");
        PlRowSet plRowSet = null;
        for(GeeDocument geeDocument:geeDocuments)
        {
            String data = new String(geeDocument.getData(), Charset.forName("UTF-8"));
            PlRowSet rs = SengeeRowSetUtils.toPlRowSet(data);
            if(plRowSet == null)
                plRowSet = rs;
            else
                plRowSet.addRows(rs.getRows());
        }
        return plRowSet;
    }

}
