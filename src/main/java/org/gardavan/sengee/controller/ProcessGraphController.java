/*
 * Serves process graphs over HTTP under the graph path. It covers creating, updating, deleting and
 * reading graphs, their versions (mementos), releasing and applying versions, variables, ports,
 * relations, reference operators, packing and unpacking nodes, paged search, and file export and
 * import. Most handlers bind request data, sometimes fill or validate the DTO, take the user name
 * from WebRequestContext where a principal is needed, and hand off to ProcessGraphService; the two
 * program package endpoints go to ProgramService instead. Export writes a UTF-8 JSON list of
 * DtoProcessGraph, and import reads that same shape back and rebuilds each element before one
 * batch call to the service. The only field read across requests is the configured framework array
 * behind the two listing endpoints.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.sengee.dto.DtoComputionFramework;
import org.gardavan.sengee.dto.DtoJobScheduleProfile;
import org.gardavan.sengee.dto.DtoPort;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.dto.DtoProcessGraphRelation;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.dto.DtoVersionType;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ProgramService;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.xml.XmlAccessException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every route below is relative to the graph prefix from the class-level mapping. Handlers keep
 * request data in locals and parameters only; the fields are the injected services and the
 * framework array, which this class reads but never assigns.
 */
@Api(value = "processGraph", tags = {"流程管理"}, consumes = "application/json", produces = "application/json")
@RequestMapping("graph")
@RestController
public class ProcessGraphController extends BaseController {

    // Nearly every endpoint delegates to this service, and the DTO or list it returns becomes the
    // response body unchanged.
    @Autowired
    private ProcessGraphService processGraphService;
    // Used only by createProgramPackage and updateProgramPackage, which hand it an open upload
    // stream.
    @Autowired
    protected ProgramService programService;
    @Autowired
    protected GroupService groupService;

    // Spring splits this property on commas and converts each item to a ComputionFramework by
    // constant name, so an unknown name stops the application context from starting. Without the
    // property the array holds only oyez. The order given here is the order both listing endpoints
    // return.
    @Value("${sengee.process.computionframework:oyez}")
    protected ComputionFramework[] computionFrameworks;

    // groupId is a required query parameter, since required is left at its default of true, so
    // Spring rejects a request without it before this method runs. The body is bound as JSON
    // because the mapping consumes application/json.
    @ApiOperation(value = "新增过程", notes = "新增过程说明,body示例：{\"alias\": \"123\",\"graphXml\": \"xml\",\"graphType\":\"ETL\",\"computionFramework\":\"oyez\"}", response = DtoProcessGraph.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json")
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> create(
            @ApiParam(value = "模型实体", required = true) @RequestBody DtoProcessGraph dtoProcessGraph,
            @ApiParam("分组ID") @RequestParam String groupId) {
        // create passes null where update passes the path id. groupId is set after filling and
        // validation, so the query parameter replaces any groupId in the body.
        DtoResourceFiller.fill(dtoProcessGraph, null);
        validate(dtoProcessGraph);
        dtoProcessGraph.setGroupId(groupId);
        // The local reference is replaced by the service's result, so the response reflects what
        // the service stored rather than the request body as sent.
        dtoProcessGraph = processGraphService.create(dtoProcessGraph);
        return of(dtoProcessGraph);
    }

    // The body goes to the service with the path id as given; nothing is filled or validated here.
    // GET on the same path reads back what this PUT stores through the service.
    @ApiOperation(value = "配置过程的JobSchedulerProfile", notes = "", response = DtoJobScheduleProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/schedulerProfile", method = RequestMethod.PUT)
    public ResponseEntity<DtoJobScheduleProfile> createSchedulerProfile(
            @ApiParam("过程ID") @PathVariable("id") String id,
            @ApiParam(value = "计算资源参数配置", required = true) @RequestBody DtoJobScheduleProfile dtoJobScheduleProfile) {
        dtoJobScheduleProfile = this.processGraphService.updateSchedulerProfile(id, dtoJobScheduleProfile);
        return of(dtoJobScheduleProfile);
    }

    // Shares its path with createSchedulerProfile and differs only by HTTP method, so the same URL
    // reads or replaces the profile.
    @ApiOperation(value = "获取过程的JobSchedulerProfile", notes = "", response = DtoJobScheduleProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/schedulerProfile", method = RequestMethod.GET)
    public ResponseEntity<DtoJobScheduleProfile> getSchedulerProfile(
            @ApiParam("过程ID") @PathVariable("id") String id) {
        DtoJobScheduleProfile dtoJobScheduleProfile = this.processGraphService.getSchedulerProfile(id);
        return of(dtoJobScheduleProfile);
    }

    // The path id, not any id in the body, is what fill receives. create passes null at this point
    // instead.
    @ApiOperation(value = "更新过程", notes = "更新模型,body实例：{\"alias\": \"123\",\"graphXml\": \"xml\"}", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> update(
            @ApiParam("过程ID") @PathVariable("id") String id,
            @ApiParam("过程实体") @RequestBody DtoProcessGraph dtoProcessGraph) {
        // Here validation runs before filling, the reverse of create. Validation reads only the
        // alias.
        validate(dtoProcessGraph);
        DtoResourceFiller.fill(dtoProcessGraph, id);
        dtoProcessGraph = processGraphService.update(dtoProcessGraph);
        return of(dtoProcessGraph);
    }

    // The service's result for the deleted id is what the caller receives.
    @ApiOperation(value = "删除过程", notes = "删除过程", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> delete(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("过程ID") @PathVariable String id) {
        DtoProcessGraph dtoProcessGraph = processGraphService.delete(id);
        return of(dtoProcessGraph);
    }

    // The id comes only from the path; the result of the service lookup is returned as is.
    @ApiOperation(value = "查看过程详细信息", notes = "查看模型信息", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> get(
            @PathVariable("id") String id) {
        DtoProcessGraph dtoProcessGraph = processGraphService.get(id);
        return of(dtoProcessGraph);
    }

    // Spring prefers a literal path segment over a variable one, so GET /graph/byMemento reaches
    // this handler and is never treated as a graph id by get.
    @ApiOperation(value = "根据版本id查看流程详细信息", notes = "根据版本id查看流程详细信息", response = DtoProcessGraph.class)
    @RequestMapping(value = "/byMemento", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> getByMementoId(@ApiParam("版本id") @RequestParam("mementoId") String mementoId) {
        DtoProcessGraph dtoProcessGraph = processGraphService.getByMementoId(mementoId);
        // graphXml is cleared on the returned DTO, so this response carries the graph without its
        // XML. The service result must not be null here.
        dtoProcessGraph.setGraphXml(null);
        return of(dtoProcessGraph);
    }

    // graphType is optional and reaches the service as null when absent, while groupId is
    // required.
    @ApiOperation(value = "获取分组下的流程", notes = "获取分组下的流程", response = DtoProcessGraph.class)
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoProcessGraph>> listProcess(
            @ApiParam("过程组id") @RequestParam("groupId") String groupId,
            @ApiParam("graphType") @RequestParam(required = false) String graphType,
            @ApiParam(value = "过滤不具备发布版本的流程", defaultValue = "false") @RequestParam(required = false) boolean hasRelease) {
        // hasRelease is a primitive, so when the parameter is absent Spring binds false. The
        // defaultValue in ApiParam only documents that.
        return of(processGraphService.list(groupId, graphType, hasRelease));
    }

    // Unlike searchPage, computionFramework is passed to the service as the raw string, with no
    // conversion to the enum in this class. All three text parameters are required.
    @ApiOperation(value = "通过计算框架和流程类型获取左侧可拉取的子流程", notes = "通过计算框架和流程类型获取左侧可拉取的子流程", response = DtoProcessGraph.class)
    @RequestMapping(value = "/listChildProcess", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoProcessGraph>> listChildProcess(
            @ApiParam("过程组id") @RequestParam("groupId") String groupId,
            @ApiParam("流程类型") @RequestParam String graphType,
            @ApiParam("计算框架") @RequestParam String computionFramework,
            @ApiParam(value = "过滤不具备发布版本的流程", defaultValue = "false") @RequestParam(required = false) boolean hasRelease) {
        return of(processGraphService.listChildProcess(groupId, graphType, computionFramework, hasRelease));
    }

    // The service decides which memento counts as current; this handler only forwards the path id.
    @ApiOperation(value = "查看过程的当前编辑版本", notes = "查看过程的当前编辑版本(草稿版或者发布版)", response = DtoProcessGraphMemento.class)
    @RequestMapping(value = "/{id}/currentMemento", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraphMemento> getCurrentMemento(
            @ApiParam("模型ID") @PathVariable("id") String id) {
        DtoProcessGraphMemento dto = processGraphService.getCurrentMemento(id);
        return of(dto);
    }

    // The memento is looked up by the mementoId query parameter and returned as the service gives
    // it.
    @ApiOperation(value = "查看过程的某个编辑版本", notes = "查看过程的某个编辑版本(草稿版或者发布版)", response = DtoProcessGraphMemento.class)
    @RequestMapping(value = "/{id}/memento", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraphMemento> getMemento(
            @ApiParam("模型ID") @PathVariable("id") String id,
            @ApiParam("版本ID") @RequestParam("mementoId") String mementoId) {
        DtoProcessGraphMemento dto = processGraphService.getMemento(mementoId);
        return of(dto);
    }

    // The service receives the user from the request context and the memento id; the result is a
    // graph DTO, not a memento.
    @ApiOperation(value = "应用流程的某个版本成为当前版本", notes = "应用某个版本成为当前版本", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/apply", method = RequestMethod.PUT)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> apply(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("模型ID") @PathVariable("id") String id,
            @ApiParam("版本ID") @RequestParam("mementoId") String mementoId) {
        // The principal header is overwritten with the user name from WebRequestContext, so the
        // header value never reaches the service. The other handlers that take this header do the
        // same.
        principal = WebRequestContext.getUserName();
        DtoProcessGraph dto = processGraphService.apply(principal, mementoId);
        return of(dto);
    }

    // Spring converts the type parameter to VersionType by constant name. When it is absent the
    // service gets null, and a value that names no constant fails conversion, so the request is
    // rejected before this method runs.
    @ApiOperation(value = "根据版本类型查看模型的版本列表", notes = "根据版本类型查看模型的版本列表(包括草稿版和发布版)", response = List.class)
    @RequestMapping(value = "/{id}/memento/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoProcessGraphMemento>> getProcessMementoList(
            @ApiParam("模型ID") @PathVariable("id") String id,
            @ApiParam("模型类型(release或者draft)") @RequestParam(value = "type", required = false) VersionType versionType) {
        List<DtoProcessGraphMemento> mementos = processGraphService.listMementos(id, versionType);
        return of(mementos);
    }

    // The variables come back as a Set, so the response holds no two elements that DtoVariable's
    // equals treats as the same.
    @ApiOperation(value = "查看某个版本的变量", notes = "查看某个版本的变量", response = Set.class)
    @RequestMapping(value = "/variables", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<Set<DtoVariable>> getProcessMementoVariables(
            @ApiParam("发布版或草稿版ID") @RequestParam("mementoId") String mementoId) {
        Set<DtoVariable> variants = processGraphService.listVariables(mementoId);
        return of(variants);
    }

    // The whole request body arrives as one String holding the graph XML, and an
    // XmlAccessException from the service propagates out of the handler.
    @ApiOperation(value = "提取过程的变量", notes = "提取过程的变量", response = DtoVariable[].class)
    @RequestMapping(value = "/variables/extract", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<Set<DtoVariable>> extractProcessVariables(
            @ApiParam("过程xml") @RequestBody String processGraph) throws XmlAccessException {
        Set<DtoVariable> variants = processGraphService.extractVariables(processGraph);
        return of(variants);
    }

    // The new name is a required query parameter and goes to the service together with the user
    // name from the request context.
    @ApiOperation(value = "过程重命名", notes = "过程重命名(名称不可重复)", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/rename", method = RequestMethod.PUT)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> renameProcess(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("新名称") @RequestParam("name") String name) {
        principal = WebRequestContext.getUserName();
        DtoProcessGraph dpd = processGraphService.rename(principal, id, name);
        return of(dpd);
    }

    // note is optional and reaches the service as null when absent. The release is made for the
    // graph named in the path.
    @ApiOperation(value = "发布版本", notes = "发布版本", response = Void.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "发布成功"),
            @ApiResponse(code = 404, message = "其他错误。")}
    )
    @RequestMapping(value = "/{id}/release", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> release(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("模型ID") @PathVariable("id") String id,
            @ApiParam("版本说明信息") @RequestParam(required = false) String note) {
        principal = WebRequestContext.getUserName();
        DtoProcessGraph dto = processGraphService.release(principal, id, note);
        return of(dto);
    }

    // Each configured framework becomes one DTO holding its constant name and alias, in
    // configuration order. With the default property the result has a single entry built from
    // oyez.
    @ApiOperation(value = "返回计算框架类型", notes = "返回计算框架类型", response = DtoComputionFramework[].class)
    @RequestMapping(value = "/computionFramework", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoComputionFramework>> getComputeFrameworkType() {
        List<DtoComputionFramework> result = new ArrayList<>();
        for (ComputionFramework computionFramework : showUiAvailableCFW()) {
            result.add(new DtoComputionFramework(computionFramework.name(), computionFramework.getAlias()));
        }
        return of(result);
    }

    @ApiOperation(value = "返回流程类型", notes = "返回流程类型", response = DtoComputionFramework[].class)
    @RequestMapping(value = "/flowType", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoComputionFramework>> getFLowTypes() {
        List<DtoComputionFramework> result = new ArrayList<>();
        // This reads the same source as getComputeFrameworkType, so both endpoints always return
        // the same list.
        for (ComputionFramework computionFramework : showUiAvailableCFW()) {
            result.add(new DtoComputionFramework(computionFramework.name(), computionFramework.getAlias()));
        }
        return of(result);
    }

    // This returns the injected array itself. Callers only iterate it.
    private ComputionFramework[] showUiAvailableCFW() {
        return computionFrameworks;
    }

    // The memento is chosen only by the mementoId query parameter; the caller's user name comes
    // from the request context.
    @ApiOperation(value = "删除版本", notes = "通过版本ID删除版本", response = DtoProcessGraphMemento.class)
    @RequestMapping(value = "/memento", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraphMemento> deleteMemento(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("版本ID") @RequestParam("mementoId") String mementoId) {
        principal = WebRequestContext.getUserName();
        DtoProcessGraphMemento dto = processGraphService.deleteMemento(principal, mementoId);
        return of(dto);
    }

    // Unlike the framework list, this ignores configuration and returns every VersionType constant
    // in declaration order, each as its name and alias.
    @ApiOperation(value = "返回版本类型", notes = "返回版本类型", response = DtoVersionType[].class)
    @RequestMapping(value = "/versionType", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoVersionType>> getVersionType() {
        List<DtoVersionType> result = new ArrayList<>();
        for (VersionType versionType : VersionType.values()) {
            result.add(new DtoVersionType(versionType.name(), versionType.getAlias()));
        }
        return of(result);
    }

    // Still mapped and served while marked @Deprecated. Each list item is an array of DtoPort, as
    // produced by the service for the given memento.
    @Deprecated
    @ApiResponses({
            @ApiResponse(code = 200, message = "返回数据"),
            @ApiResponse(code = 404, message = "其他错误。")})
    @ApiOperation(value = "获取过程某个版本的输入和输出端口", notes = "获取过程某个的输入和输出端口", response = List.class)
    @RequestMapping(value = "/ports", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoPort[]>> getProcessPorts(
            @ApiParam("过程版本id") @RequestParam("mementoId") String mementoId) throws XmlAccessException {
        return of(processGraphService.getProcessPorts(mementoId));
    }

    // relationType is optional and reaches the service as null when absent. forward defaults to
    // true, so leaving it out asks for the forward direction.
    @ApiResponses({
            @ApiResponse(code = 200, message = "返回数据"),
            @ApiResponse(code = 404, message = "其他错误。")})
    @ApiOperation(value = "根据关系类型获取过程的相关过程", notes = "根据关系类型获取模型的相关模型", response = DtoProcessGraphRelation[].class)
    @RequestMapping(value = "/{id}/relations", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoProcessGraphRelation>> getRelationProcesses(
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("关系类型") @RequestParam(required = false) String relationType,
            @ApiParam("是否正向") @RequestParam(required = false, defaultValue = "true") boolean forward) {
        return of(processGraphService.getRelationProcesses(id, relationType, forward));
    }

    // The body carries the graph to check; its id is taken from the path before the check runs.
    @ApiOperation(value = "实时检查模型版本配置正确性", notes = "实时检查模型版本配置正确性,包括相关参数和变量输入情况", response = Void.class)
    @ApiResponses({
            @ApiResponse(code = 201, message = "检查成功"),
            @ApiResponse(code = 404, message = "检查失败")})
    @RequestMapping(value = "/{id}/onCheck", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<Void> onCheck(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("模型实体") @RequestBody DtoProcessGraph dtoProcessGraph,
            @ApiParam("模型Id") @PathVariable("id") String id) {
        // Overwriting the body's id means the check always targets the graph named in the path,
        // whatever id the request body held.
        dtoProcessGraph.setId(id);
        processGraphService.check(dtoProcessGraph);
        return v();
    }

    // graphIds is required and holds comma-separated graph ids; the service receives them as a
    // list in the order given.
    @ApiOperation(value = "导出流程", notes = "导出多个流程")
    @ResponseStatus
    @RequestMapping(value = "/export", method = RequestMethod.GET)
    public ResponseEntity<InputStreamResource> exportGraphs(@ApiParam("流程id集合") @RequestParam String graphIds) {
        // The name is the server's current local time to the second, 14 digits plus ".flow", so
        // two exports in the same second get the same file name.
        String fileName = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss") + ".flow";
        // split(",") keeps empty and space-padded items: "a,,b" gives "a", "" and "b", and "a, b"
        // passes " b". String.split drops trailing empty items, so "a,b," gives two ids.
        List<DtoProcessGraph> dtoProcessGraphs = processGraphService.exportGraphs(Arrays.stream(graphIds.split(",")).collect(Collectors.toList()));
        String result = GsonUtils.toJson(dtoProcessGraphs);
        // Export encodes as UTF-8 and importGraphs decodes as UTF-8, so a file produced here reads
        // back unchanged. The whole JSON is built in memory before it is streamed.
        byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
        // The file name holds only digits and ".flow", so it is written unquoted in the
        // Content-disposition header. The octet-stream type makes clients save the body as a file
        // rather than render it.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-disposition", String.format("attachment;filename=%s", fileName))
                .body(new InputStreamResource(new ByteArrayInputStream(bytes)));
    }

    // Takes one memento id instead of graph ids; the service still returns a list, which keeps the
    // file importable.
    @ApiOperation(value = "根据版本id导出流程", notes = "根据版本id导出流程")
    @ResponseStatus
    @RequestMapping(value = "/export/memento", method = RequestMethod.GET)
    public ResponseEntity<InputStreamResource> exportGraphMemento(@ApiParam("流程版本id") @RequestParam String mementoId) {
        String fileName = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss") + ".flow";
        // This export is also written as a JSON list, so its file has the same shape as
        // exportGraphs and importGraphs reads it the same way.
        List<DtoProcessGraph> graphs = processGraphService.exportGraphMemento(mementoId);
        String result = GsonUtils.toJson(graphs);
        byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-disposition", String.format("attachment;filename=%s", fileName))
                .body(new InputStreamResource(new ByteArrayInputStream(bytes)));
    }

    // The upload is bound as a MultipartFile, and groupId is required. The target group comes only
    // from this parameter, never from the file.
    @ApiOperation(value = "导入流程", notes = "导入多个流程")
    @ResponseStatus
    @RequestMapping(value = "/import", method = RequestMethod.POST)
    public ResponseEntity<Void> importGraphs(
            @ApiParam("文件") @RequestBody MultipartFile file,
            @ApiParam("组id") @RequestParam("groupId") String groupId,
            @ApiParam("是否更新同名流程") @RequestParam(required = false, defaultValue = "true") boolean overwrite,
            @ApiParam("是否校验流程的graph") @RequestParam(required = false, defaultValue = "true") boolean checkGraph) throws IOException {
        // The upload must be a UTF-8 JSON array of DtoProcessGraph. The whole file is read into
        // memory at once.
        String contentJson = new String(file.getBytes(), StandardCharsets.UTF_8);
        List<DtoProcessGraph> dtoProcessGraphs = GsonUtils.toList(DtoProcessGraph[].class, contentJson);
        // A LinkedList keeps the elements in file order, so the service receives them in the same
        // order as they were exported.
        List<DtoProcessGraph> result = new LinkedList<>();
        // Each element is copied field by field into a fresh DTO, so any other field in the file,
        // such as an id or a group, is dropped. groupId and principal always come from this
        // request, and resourceType is always "/PrcGraph" whatever the file says.
        for (DtoProcessGraph element : dtoProcessGraphs) {
            DtoProcessGraph dtoProcessGraph = new DtoProcessGraph();
            dtoProcessGraph.setResourceType("/PrcGraph");
            dtoProcessGraph.setAlias(element.getAlias());
            dtoProcessGraph.setGraphType(element.getGraphType());
            dtoProcessGraph.setGraphXml(element.getGraphXml());
            dtoProcessGraph.setDtoVariables(element.getDtoVariables());
            dtoProcessGraph.setDtoIOStyles(element.getDtoIOStyles());
            dtoProcessGraph.setDtoColumnSetMetadatas(element.getDtoColumnSetMetadatas());
            dtoProcessGraph.setComputionFramework(element.getComputionFramework());
            dtoProcessGraph.setDevLang(element.getDevLang());
            dtoProcessGraph.setCfVersion(element.getCfVersion());
            // The user name is read again for each element, but from the same request, so every
            // element carries the same principal.
            String principal = WebRequestContext.getUserName();
            dtoProcessGraph.setGroupId(groupId);
            dtoProcessGraph.setPrincipal(principal);
            // Validation runs inside the loop but the service is called only after the loop ends,
            // so one element with a blank alias rejects the whole file before anything is
            // imported.
            validate(dtoProcessGraph);
            result.add(dtoProcessGraph);
        }
        // The whole batch goes to the service in one call. overwrite and checkGraph are true
        // unless the request sets them.
        processGraphService.importGraphs(groupId, result, overwrite, checkGraph);
        return v();
    }

    // The graph named in the path is copied into the group given by groupId; the user comes from
    // the request context. The result is the new graph's DTO from the service.
    @ApiOperation(value = "复制过程", notes = "复制过程到新的分组", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/copy", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> copyProcess(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("过程组id") @RequestParam("groupId") String groupId) {
        principal = WebRequestContext.getUserName();
        DtoProcessGraph dtoProcessDescriptor = processGraphService.copy(principal, id, groupId, false);
        return of(dtoProcessDescriptor);
    }

    // This handler takes no principal header at all and reads the user straight from the request
    // context. groupId names the destination group.
    @ApiOperation(value = "移动过程到其他分组", notes = "移动过程到新的分组", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/move", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoProcessGraph> moveProcess(
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("过程组id") @RequestParam("groupId") String groupId) {
        String principal = WebRequestContext.getUserName();
        DtoProcessGraph dpd = processGraphService.move(principal, id, groupId);
        return of(dpd);
    }

    // The service builds the reference operator text from both the graph id and the memento id,
    // and that string is the response body.
    @ApiOperation(value = "获取过程某个版本的引用算子", notes = "根据过程id和版本id获取引用算子", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/reference", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> getReferenceOperator(
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("版本id") @RequestParam("mementoId") String mementoId) {
        String referenceOperator = processGraphService.getReferenceOperator(id, mementoId);
        return of(referenceOperator);
    }

    // Same inputs as getReferenceOperator, but the service builds the reference execution form
    // instead.
    @ApiOperation(value = "获取过程某个版本的引用执行算子(ReferenceExecution)", notes = "获取过程某个版本的引用执行算子", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/reference/execution", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> getReferenceExecutionOperator(
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("版本id") @RequestParam("mementoId") String mementoId) {
        String referenceOperator = processGraphService.getReferenceExecutionOperator(id, mementoId);
        return of(referenceOperator);
    }

    // This and four other handlers (packNode, unPackNode and the two program package uploads) are
    // synchronized on the controller instance. Under Spring's default singleton scope there is one
    // instance, so while any of the five runs, a call to any other of them waits, across all
    // users.
    @ApiOperation(value = "获取过程头像", notes = "获取过程头像", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/portrait", method = RequestMethod.POST)
    public synchronized ResponseEntity<String> getPortrait(
            @ApiParam("过程id") @PathVariable("id") String id) {
        String portrait = processGraphService.getPortrait(id);
        return of(portrait);
    }

    // nodeIds stays a single comma-separated string here; splitting it is left to the service. The
    // body is the graph text, and the service's result string is returned.
    @ApiOperation(value = "park算子节点为容器算子", notes = "park算子节点为容器算子", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/packNode", method = RequestMethod.POST)
    public synchronized ResponseEntity<String> packNode(
            @ApiParam("算子id逗号分割") @RequestParam("nodeIds") String nodeIds,
            @ApiParam("过程图") @RequestBody String graph) throws XmlAccessException {
        return of(processGraphService.packNode(nodeIds, graph));
    }

    // Takes a single container node id and the graph text in the body, and returns the string the
    // service produces.
    @ApiOperation(value = "unPark容器算子", notes = "unPark容器算子", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/unPackNode", method = RequestMethod.POST)
    public synchronized ResponseEntity<String> unPackNode(
            @ApiParam("容器算子id") @RequestParam("nodeId") String nodeId,
            @ApiParam("过程图") @RequestBody String graph) throws XmlAccessException {
        return of(processGraphService.unPackNode(nodeId, graph));
    }

    // name is required; graphTypes and computionFrameworks are optional. pageSize defaults to 20
    // and pageNumber to 1.
    @ApiOperation(value = "搜索过程", notes = "搜索过程", response = DtoProcessGraph.class)
    @RequestMapping(value = "/search/page", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<Page<DtoProcessGraph>> searchPage(
            @RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize,
            @RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
            @ApiParam("名称") @RequestParam String name,
            @ApiParam("graphTypes逗号分割") @RequestParam(required = false) String graphTypes,
            @ApiParam("计算框架逗号分割") @RequestParam(required = false) String computionFrameworks) {
        // valueOf matches the exact, case-sensitive constant name, and only the whole string is
        // trimmed, so "oyez, oyez" fails on the second item with IllegalArgumentException. An
        // unknown name fails the request rather than being skipped. A blank value gives an empty
        // list.
        List<ComputionFramework> frameworkList = StringUtils.isNotBlank(computionFrameworks) ?
                Arrays.stream(computionFrameworks.trim().split(",")).map(value -> ComputionFramework.valueOf(value)).collect(Collectors.toList()) : new LinkedList<>();
        // This splits the same way as the frameworks but does no conversion, so an item keeps any
        // space after its comma. A blank value gives an empty list.
        List<String> graphTypeList = StringUtils.isNotBlank(graphTypes) ?
                Arrays.stream(graphTypes.trim().split(",")).collect(Collectors.toList()) : new LinkedList<>();
        // The API counts pages from 1 and PageRequest counts from 0. With pageNumber=1 it asks for
        // page 0, and with pageNumber=3 and pageSize=20 it skips the first 40 rows. A pageNumber
        // below 1 or a pageSize below 1 makes PageRequest.of throw. Results come newest first by
        // createdTime.
        PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, "createdTime");
        // A fresh DTO is handed to UriQueryBuilder.build with the "/PrcGrp" type and the
        // sengeeAuthxService declared outside this class, and that same object then goes to
        // search.
        DtoRequestObjectUri dtoRequestObjectUri = new DtoRequestObjectUri();
        UriQueryBuilder.build("/PrcGrp", sengeeAuthxService, dtoRequestObjectUri);
        // The space id comes from the request context rather than a parameter, so callers cannot
        // pick another space through this endpoint.
        return of(processGraphService.search(pageRequest, WebRequestContext.getSpaceId(), name, graphTypeList, frameworkList, dtoRequestObjectUri));
    }

    // Only the alias is checked here. Every other field reaches the service as given.
    private void validate(DtoProcessGraph dtoProcessGraph) {
        ResourceValidateHelper.validEmptyString(dtoProcessGraph.getAlias(), "alias");
    }

    // The user name from the request context, the required groupId and the uploaded stream go to
    // ProgramService, which builds the graph from the package.
    @ApiOperation(value = "程序过程上传程序创建过程", notes = "上传过程报后读取描述内容创建过程", response = Void.class)
    @ResponseStatus
    @RequestMapping(value = "/program/package", method = RequestMethod.POST)
    public synchronized ResponseEntity<DtoProcessGraph> createProgramPackage(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("分组ID") @RequestParam String groupId,
            @ApiParam("文件") @RequestBody MultipartFile file
    ) throws IOException {
        principal = WebRequestContext.getUserName();
        // closeQuietly in finally closes the upload stream even when the service throws. Errors on
        // close are ignored, so they cannot replace the service's exception. The service must
        // finish reading the stream before it returns.
        InputStream inputStream = new BufferedInputStream(file.getInputStream());
        try {
            // The return sits inside try, so finally closes the stream only after the service call
            // has completed.
            return of(programService.createProgramProcess(principal, groupId, inputStream));
        } finally {
            IOUtils.closeQuietly(inputStream, null);
        }
    }

    // Unlike most handlers here, the graph id is a query parameter, not a path segment. The PUT
    // shares its path with the POST that creates.
    @ApiOperation(value = "更新过程程序包", notes = "更新过程程序包", response = Void.class)
    @ResponseStatus
    @RequestMapping(value = "/program/package", method = RequestMethod.PUT)
    public synchronized ResponseEntity<DtoProcessGraph> updateProgramPackage(
            @ApiParam("userName") @RequestHeader(required = false) String principal,
            @ApiParam("过程id") @RequestParam("id") String id,
            @ApiParam("文件") @RequestBody MultipartFile file
    ) throws IOException {
        principal = WebRequestContext.getUserName();
        // The stream is closed here as in createProgramPackage, so the service must finish reading
        // before it returns.
        InputStream inputStream = new BufferedInputStream(file.getInputStream());
        try {
            return of(programService.updateProgramProcess(principal, id, inputStream));
        } finally {
            IOUtils.closeQuietly(inputStream, null);
        }
    }

    @ApiOperation(value = "获取作业控制流程过程某个版本的引用算子", notes = "获取作业控制流程过程某个版本的引用算子", response = DtoProcessGraph.class)
    @RequestMapping(value = "/{id}/reference/jobctrl", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> getJobCtrlReferenceOperator(
            @ApiParam("过程id") @PathVariable("id") String id,
            @ApiParam("版本id") @RequestParam("mementoId") String mementoId) {
        // A third variant of the reference lookup, for job control graphs, taking the same graph
        // id and memento id.
        String referenceOperator = processGraphService.getJobCtrlReferenceOperator(id, mementoId);
        return of(referenceOperator);
    }

    // Only the memento id is needed; the service returns the compox as a string, which becomes the
    // body.
    @ApiOperation(value = "查看过程版本上变量的compox", notes = "查看过程版本上变量的compox(主要是程序流程的参数变量才具备自定义compox)", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/variables/compox", method = RequestMethod.GET)
    public ResponseEntity<String> getMementoVariableCompox(
            @ApiParam("发布版或草稿版ID") @RequestParam("mementoId") String mementoId) {
        return of(processGraphService.getMementoVariableCompox(mementoId));
    }

    // The service computes the result port columns for the memento and returns them as a string.
    @ApiOperation(value = "获取流程某个版本的result结果端口列集（使用默认变量值）", notes = "获取流程某个版本的result结果端口列集（使用默认变量值）", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/result/columns", method = RequestMethod.GET)
    public ResponseEntity<String> getColumns(@ApiParam("流程版本ID") @RequestParam("mementoId") String mementoId) {
        return of(processGraphService.getColumnMetadataSet(mementoId));
    }

}
