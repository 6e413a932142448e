/*
 * Exposes REST endpoints under "operator" for importing, viewing, listing, searching, deleting and
 * template-deriving operators, each delegating to OperatorService. The controller mostly converts
 * request input: framework enums become a name, the main framework's name or stay as enums
 * depending on the endpoint, 1-based page numbers become 0-based PageRequest indexes, and
 * comma-separated strings become lists. Listing by tag, both searches and template listing also
 * pass a DtoRequestObjectUri built by prepareRequestObjectUri. User name, space id and locale come
 * from WebRequestContext rather than from parameters.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.sengee.ResponseData;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.PortIOType;
import org.gardavan.sengee.dto.DtoOperatorProfile;
import org.gardavan.sengee.dto.DtoOperatorProfileResult;
import org.gardavan.sengee.dto.DtoOperatorType;
import org.gardavan.sengee.dto.DtoRequestObjectUri;
import org.gardavan.sengee.service.OperatorService;
import org.gardavan.sengee.web.WebRequestContext;
import org.gardavan.util.xml.XmlAccessException;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(value = "operator", tags = "算子管理", consumes = "application/json", produces = "application/json")
@RequestMapping("operator")
@RestController
public class OperatorController extends BaseController {

    @ApiOperation(value = "使用plugin导入算子和实现(支持同时导入多个)",
            notes = "必须指定某个分组，否则认为是根组",
            response = DtoOperatorProfileResult.class
    )
    @ResponseStatus
    @RequestMapping(value = "/importOperators", method = RequestMethod.POST)
    public synchronized ResponseEntity<DtoOperatorProfileResult> importOperators(
            @RequestParam(value = "groupId", required = false) String groupId,
            @ApiParam("文件") @RequestBody MultipartFile file) throws IOException {
        // The stream opened here is owned by this method and is closed in the finally block after
        // the service has read it.
        InputStream inputStream = new BufferedInputStream(file.getInputStream());
        String spaceId = WebRequestContext.getSpaceId();
        try {
            // The caller's user name and space id from the request context are passed along with
            // the optional group id, which may be null.
            return of(operatorService.importOperators(WebRequestContext.getUserName(), groupId, spaceId, inputStream));
        } finally {
            // Errors while closing are dropped, so they neither replace the import result nor hide
            // an exception thrown by the import.
            IOUtils.closeQuietly(inputStream, null);
        }
    }

    @ApiOperation(value = "查看单个算子", notes = "查看单个算子", response = DtoOperatorProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public ResponseEntity<DtoOperatorProfile> findOperator(
            @PathVariable("id") String id,
            @RequestParam(value = "computionFramework", required = false) ComputionFramework computionFramework
    ) throws XmlAccessException {
        // An omitted framework is passed as null and a given one as its enum name, leaving any
        // default choice to the service.
        return of(operatorService.getOperator(id, computionFramework == null ? null : computionFramework.name()));
    }

    @ApiOperation(value = "查看单个算子的图标", notes = "查看单个算子的图标", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/portrait", method = RequestMethod.GET)
    public ResponseEntity<String> getOperatorPortrait(
            @PathVariable("id") String id
    ) {
        return of(operatorService.getOperatorPortrait(id));
    }

    @ApiOperation(value = "查看单个算子的可视化描述", notes = "查看单个算子的可视化描述", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/compox", method = RequestMethod.GET)
    public ResponseEntity<String> getOperatorCompox(
            @PathVariable("id") String id,
            @RequestParam(value = "computionFramework", required = false) ComputionFramework computionFramework
    ) {
        // Unlike findOperator, the enum itself, possibly null, is passed rather than its name.
        return of(operatorService.getOperatorCompox(id, computionFramework));
    }

    @ApiOperation(value = "查看单个算子的帮助文档", notes = "查看单个算子的帮助文档", response = String.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/help", method = RequestMethod.GET)
    public ResponseEntity<String> getOperatorHelpDoc(
            @PathVariable("id") String id,
            @RequestParam(value = "computionFramework", required = false) ComputionFramework computionFramework
    ) {
        return of(operatorService.getOperatorHelpDoc(id, computionFramework));
    }

    @ApiOperation(value = "获取端口的可连接算子", notes = "获取端口的可连接算子", response = DtoOperatorProfile[].class)
    @ResponseStatus
    @RequestMapping(value = "/port/operators", method = RequestMethod.GET)
    public ResponseEntity<Page<DtoOperatorProfile>> getPortOperators
            (@RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
             @RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
             @ApiParam("本端口数据类型") @RequestParam("flowDataType") String flowDataType,
             @ApiParam("本端口的io类型") @RequestParam("ioType") PortIOType portIOType,
             @ApiParam("当前过程的计算框架") @RequestParam("computionFramework") ComputionFramework computionFramework) {
        // Page numbers arrive 1-based, so pageNumber 1 with pageSize 10 becomes page index 0 of 10
        // items, oldest first by createdTime. There is no range check here: pageNumber 0 gives
        // index -1, which PageRequest.of rejects with IllegalArgumentException.
        PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.ASC, new String[]{"createdTime"});
        return of(operatorService.getPortOperators(pageRequest, flowDataType, portIOType, computionFramework));
    }

    @ApiOperation(value = "获取分组下对应计算框架的算子列表", notes = "默认获取sengee的", response = DtoOperatorProfile[].class)
    @ResponseStatus
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    public ResponseEntity<List<DtoOperatorProfile>> listOperators(
            @RequestParam("groupId") String groupId,
            @RequestParam(value = "computionFramework", required = false) ComputionFramework computionFramework
    ) throws XmlAccessException {
        // The framework is narrowed to its main framework's name before the lookup, unlike
        // findOperator, which uses the given framework's own name.
        List<DtoOperatorProfile> list = operatorService.listOperatorProfiles(groupId,
                computionFramework == null ? null : computionFramework.getMainComputionFramework().name());
        return of(list);
    }

    @ApiOperation(value = "根据tag和计算框架获取算子", notes = "根据tag和计算框架获取算子", response = DtoOperatorProfile[].class)
    @ResponseStatus
    @RequestMapping(value = "/listByTag", method = RequestMethod.GET)
    public ResponseEntity<List<DtoOperatorProfile>> listByTags(
            @RequestParam("tagKey") String tagKey,
            @RequestParam("tagValue") String tagValue,
            @RequestParam(value = "computionFramework", required = false) ComputionFramework computionFramework
    ) {
        DtoRequestObjectUri dtoRequestObjectUri = prepareRequestObjectUri();
        List<DtoOperatorProfile> list = operatorService.listByTags(tagKey, tagValue, computionFramework == null ? null : computionFramework.getMainComputionFramework().name(), dtoRequestObjectUri);
        return of(list);
    }

    @NotNull
    private DtoRequestObjectUri prepareRequestObjectUri() {
        DtoRequestObjectUri dtoRequestObjectUri = new DtoRequestObjectUri();
        UriQueryBuilder.build("/OpGrp",sengeeAuthxService,dtoRequestObjectUri);
        return dtoRequestObjectUri;
    }

    @ApiOperation(value = "删除算子", notes = "删除算子", response = DtoOperatorProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public ResponseEntity<DtoOperatorProfile> deleteOperator(@PathVariable("id") String id) {
        return of(operatorService.deleteOperator(id));
    }

    @ApiOperation(value = "删除算子的某个计算框架实现", notes = "sengee计算框架不可单独删除", response = ResponseData.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/implementer", method = RequestMethod.DELETE)
    public ResponseEntity<ResponseData> deleteOperatorImplementer(@PathVariable("id") String id,
                                                          ComputionFramework computionFramework) {
        operatorService.deleteImplementer(id, computionFramework);
        // A successful delete returns a success wrapper with no data; failures surface as
        // exceptions from the service.
        return of(ResponseData.success(null));
    }

    @ApiOperation(value = "获取计算框架的容器算子", notes = "不同的计算框架，计算类型，外层容器算子可能会有差别", response = DtoOperatorProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/container", method = RequestMethod.GET)
    public ResponseEntity<DtoOperatorProfile> getOperatorProfile(
            @RequestParam(value = "processType", required = false) String processTypeId,
            @RequestParam(value = "computionFramework", required = false) ComputionFramework computionFramework) {
        return of(operatorService.getContainerOperatorProfile(processTypeId, computionFramework));
    }

    @ApiOperation(value = "检索算子", notes = "返回算子列表", response = DtoOperatorProfile[].class)
    @RequestMapping(value = "/search", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoOperatorProfile>> search(
            @ApiParam(value = "名称") @RequestParam String name,
            @RequestParam("computionFramework") ComputionFramework computionFramework) {
        DtoRequestObjectUri dtoRequestObjectUri = prepareRequestObjectUri();
        // An empty list is passed as the first argument, and the locale comes from the request
        // context.
        List<DtoOperatorProfile> operators = operatorService.searchOperators(new LinkedList<>(), computionFramework, name, WebRequestContext.getI18N(), dtoRequestObjectUri);
        return of(operators);
    }

    @ApiOperation(value = "分页检索算子", notes = "分页检索算子", response = DtoOperatorProfile.class)
    @RequestMapping(value = "/search/page", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<Page<DtoOperatorProfile>> search(
            @RequestParam(value = "pageSize", required = false, defaultValue = "10") int pageSize,
            @RequestParam(value = "pageNumber", required = false, defaultValue = "1") int pageNumber,
            @ApiParam(value = "名称") @RequestParam String name,
            @ApiParam(value = "类型逗号分割") @RequestParam String types,
            @ApiParam(value = "计算框架逗号分割") @RequestParam String computionFrameworks) {
        // Both checks throw IllegalArgumentException before any work, so pageNumber 0 or pageSize
        // 0 is rejected rather than turned into a negative index or empty page.
        Validate.isTrue(pageSize >= 1);
        Validate.isTrue(pageNumber >= 1);
        // Only the whole string is trimmed, and each part must match an enum constant name
        // exactly: valueOf throws IllegalArgumentException for an unknown name or for a part with
        // a space after the comma, as in "A, B", whose second part is " B".
        List<ComputionFramework> frameworkList = StringUtils.isNotBlank(computionFrameworks) ? Arrays.stream(computionFrameworks.trim().split(",")).map(value -> ComputionFramework.valueOf(value)).collect(Collectors.toList()) : new LinkedList();
        // Types are split the same way but stay as strings, so surrounding spaces in a part are
        // kept.
        List<String> typeList = StringUtils.isNotBlank(types) ? Arrays.stream(types.trim().split(",")).collect(Collectors.toList()) : new LinkedList();
        // Results are newest first by createdTime, the reverse of the port operator listing.
        PageRequest pageRequest = PageRequest.of(pageNumber - 1, pageSize, Sort.Direction.DESC, new String[]{"createdTime"});
        // If either list ends up empty, for example types given as a blank string, an empty page
        // is returned without calling the service, whatever the name.
        if (frameworkList.isEmpty() || typeList.isEmpty()) {
            return of(new PageImpl(new LinkedList()));
        }
        DtoRequestObjectUri dtoRequestObjectUri = prepareRequestObjectUri();
        Page<DtoOperatorProfile> operators = operatorService.searchOperatorPage(pageRequest, typeList, frameworkList, name, WebRequestContext.getI18N(), dtoRequestObjectUri);
        return of(operators);
    }

    @ApiOperation(value = "获取所有模板算子", notes = "获取所有模板算子", response = DtoOperatorProfile[].class)
    @ResponseStatus
    @RequestMapping(value = "/list/template", method = RequestMethod.GET)
    public ResponseEntity<List<DtoOperatorProfile>> listTemplateOperators() {
        DtoRequestObjectUri dtoRequestObjectUri = prepareRequestObjectUri();
        List<DtoOperatorProfile> list = operatorService.listTemplateOperators(dtoRequestObjectUri);
        return of(list);
    }

    @ApiOperation(value = "获取算子type", notes = "获取算子type", response = DtoOperatorType.class)
    @ResponseStatus
    @RequestMapping(value = "/type/list", method = RequestMethod.GET)
    public ResponseEntity<List<DtoOperatorType>> listOperatorTypes() {
        List<DtoOperatorType> list = operatorService.listOperatorTypes(WebRequestContext.getI18N());
        return of(list);
    }

    @ApiOperation(value = "获取某个模板算子生成的算子列表", notes = "获取某个模板算子生成的算子列表", response = DtoOperatorProfile[].class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/extend", method = RequestMethod.GET)
    public ResponseEntity<List<DtoOperatorProfile>> listCopyOperators(@PathVariable("id") String id) {
        List<DtoOperatorProfile> list = operatorService.listCopyOperators(id);
        return of(list);
    }

    @ApiOperation(value = "使用模板算子创建新算子", notes = "使用模板算子创建新算子:{\"alias\":\"xx\",\"parameters\":\"<xml></xml>\",\"compoxDescriptors\":\"<xml></xml>\"}", response = DtoOperatorProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/{id}/extend", method = RequestMethod.POST)
    public ResponseEntity<DtoOperatorProfile> createFromTemplateOperator
            (@ApiParam("模板算子id") @PathVariable("id") String id, @RequestBody DtoOperatorProfile dtoOperatorProfile) throws XmlAccessException {
        return of(operatorService.createFromTemplateOperator(id, dtoOperatorProfile));
    }

    @ApiOperation(value = "修改模板算子生成的某个算子", notes = "修改模板算子生成的某个算子：{\"alias\":\"xx\",\"parameters\":\"<xml></xml>\",\"compoxDescriptors\":\"<xml></xml>\"}", response = DtoOperatorProfile.class)
    @ResponseStatus
    @RequestMapping(value = "/extend/{id}", method = RequestMethod.PUT)
    public ResponseEntity<DtoOperatorProfile> updateOperator
            (@ApiParam("新算子id") @PathVariable("id") String id, @RequestBody DtoOperatorProfile dtoOperatorProfile) throws XmlAccessException {
        return of(operatorService.updateOperator(id, dtoOperatorProfile));
    }

    /**
     * Injected into a field declared at the end of the class, and used by every handler above.
     */
    @Autowired
    private OperatorService operatorService;
}
