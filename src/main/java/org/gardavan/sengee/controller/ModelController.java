/*
 * Exposes model management as a Spring REST controller under the "model" path. Most endpoints pass
 * their request parameters straight to the injected ModelMgmtService, and every endpoint wraps its
 * result with the inherited of helper. The endpoints fall into groups: queries, releasing
 * unverified models, converting versions, deletion, template-based import, script edits and the
 * lifecycle of model services. Only the list endpoint turns its comma-separated filters into typed
 * lists before delegating. The deploy and update endpoints also pass the space id taken from
 * WebRequestContext.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.sengee.dto.DtoModel;
import org.gardavan.sengee.dto.DtoModelMemento;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.model.ModelCategory;
import org.gardavan.sengee.model.ModelSourceType;
import org.gardavan.sengee.model.MooServiceTemplate;
import org.gardavan.sengee.service.ModelMgmtService;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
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

/**
 * Swagger groups these endpoints under the "GeeModel" tag and documents JSON in and out. Spring
 * binds every handler below to paths relative to "model".
 */
@Api(value = "GeeModel", tags = "模型管理", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping("model")
@RestController
public class ModelController extends BaseController {

    /**
     * Spring injects this single service, and all delegating handlers share it; it is protected,
     * so subclasses can reach the same instance.
     */
    @Autowired
    protected ModelMgmtService modelMgmtService;

    //////////////////////////查询类接口

    @ApiOperation(value = "获取某个模型的信息", notes = "获取某个模型的信息", response = DtoModel.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoModel> getModel(@ApiParam(value = "模型ID") @PathVariable("id") String id) {
        // Whatever the service returns for the id, including a possible null, is passed unchanged
        // to of.
        DtoModel model = modelMgmtService.get(id);
        return of(model);
    }

    @ApiOperation(value = "获取所有模型分类", notes = "获取所有模型分类", response = ModelCategory[].class)
    @RequestMapping(value = "/categories", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<ModelCategory[]> getCategories(
            @ApiParam(value = "模型来源类型") @RequestParam(required = false) ModelSourceType modelSourceType) {

        // No service call is made here; the response is every constant declared in ModelCategory,
        // in declaration order.
        return of(ModelCategory.values());
    }

    @ApiOperation(value = "获取某个job某个operator对应的发布模型信息", notes = "获取某个job某个operator对应的发布模型信息", response = DtoModel.class)
    @RequestMapping(value = "/trackerModel", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoModel> getTrackerModel(
            @ApiParam(value = "作业id") @RequestParam String jobId,
            @ApiParam(value = "算子id") @RequestParam String operatorId) {

        // Looks up the released model by both the job id and the operator id, so both query
        // parameters are required.
        return of(modelMgmtService.getReleaseTrackerModel(jobId, operatorId));
    }

    @ApiOperation(value = "发布未确认模型到某个分组", notes = "发布未确认模型到某个分组", response = DtoModel.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "发布成功"),
            @ApiResponse(code = 404, message = "其他错误。")})
    @RequestMapping(value = "/release2Group", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoModel> release(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "未确认模型ID") @RequestParam
                    String unverifiedModelId,
            @ApiParam(value = "分组id") @RequestParam String groupId) {

        // Releasing to a group yields a whole DtoModel, while releaseToModel below returns only a
        // DtoModelMemento, a version added to an existing model.
        return of(modelMgmtService.releaseUnverifiedModel2Group(unverifiedModelId, groupId));

    }

    @ApiOperation(value = "发布未确认模型到某个模型", notes = "发布未确认模型到某个模型", response = DtoModelMemento.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "发布成功"),
            @ApiResponse(code = 404, message = "其他错误。")})
    @RequestMapping(value = "/release2Model", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoModelMemento> releaseToModel(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "未确认模型ID") @RequestParam(value = "unverifiedModelId")
                    String unverifiedModelId,
            @ApiParam(value = "模型id") @RequestParam(value = "modelId") String modelId) {

        // Both request parameters are required, so Spring rejects the request before this call if
        // either is missing. The target modelId names an existing model, and the service result is
        // typed as a single version.
        return of(modelMgmtService.releaseUnverifiedModel(unverifiedModelId, modelId));

    }

    @ApiOperation(value = "获取分组下的模型", notes = "获取分组下的模型", response = DtoModel[].class)
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoModel>> listProcess(
            @ApiParam(value = "组id") @RequestParam(value = "groupId") String groupId,
            @ApiParam(value = "模型分类逗号分割") @RequestParam(value = "modelCategories", required = false) String modelCategories,
            @ApiParam(value = "模型来源类型") @RequestParam(value = "modelSourceTypes", required = false) String modelSourceTypes,
            @ApiParam(value = "模型格式") @RequestParam(value = "modelFormat", required = false) String modelFormat,
            @ApiParam(value = "是否只展示部署过服务的模型") @RequestParam(value = "deployService",
                    required = false, defaultValue = "false") boolean deployService) {

        // A blank or absent value gives an empty list, not null. Only the whole string is trimmed
        // before splitting, so each token must match a constant name exactly. For example, " X,Y "
        // becomes "X,Y" and then the tokens "X" and "Y". An unknown token makes valueOf throw
        // IllegalArgumentException, and the service is not called.
        List<ModelCategory> modelCategoryList = StringUtils.isNotBlank(modelCategories) ? Arrays
                .stream(modelCategories.trim().split(",")).map(value -> ModelCategory.valueOf(value))
                .collect(Collectors.toList()) : new LinkedList<>();

        // Parsed the same way as the categories above, but against ModelSourceType; the same
        // exact-name rule holds for each token.
        List<ModelSourceType> modelSourceTypeList = StringUtils.isNotBlank(modelSourceTypes) ? Arrays
                .stream(modelSourceTypes.trim().split(",")).map(value -> ModelSourceType.valueOf(value))
                .collect(Collectors.toList()) : new LinkedList<>();

        // Formats stay plain strings with no validation against any enum. Arrays.asList returns a
        // fixed-size list backed by the split array, whereas the blank case gives a growable
        // LinkedList.
        List<String> modelFormats =
                StringUtils.isNotBlank(modelFormat) ? Arrays.asList(modelFormat.trim().split(","))
                        : new LinkedList<>();

        // The argument order differs from the request parameter order: formats come before source
        // types. deployService defaults to false when the parameter is absent.
        return of(modelMgmtService.list(groupId, modelCategoryList, modelFormats, modelSourceTypeList,
                deployService));
    }

    @ApiOperation(value = "获取模型的版本列表", notes = "获取模型的版本列表", response = DtoModelMemento[].class)
    @RequestMapping(value = "/{id}/memento/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoModelMemento>> getProcessMementoList(
            @ApiParam(value = "模型ID") @PathVariable("id") String id) {
        // Lists the versions of the model named in the path, as DtoModelMemento entries.
        List<DtoModelMemento> mementos = modelMgmtService.listMementos(id);
        return of(mementos);
    }

    @ApiOperation(value = "获取模型某个版本的模型详情", notes = "获取模型某个版本的模型详情", response = String.class)
    @RequestMapping(value = "/{id}/memento/detail", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> getModelMementoVersionDetail(
            @ApiParam(value = "模型ID") @PathVariable("id") String id,
            @ApiParam(value = "版本号") @RequestParam(value = "version") String version) {
        // The version is passed to the service as a raw string, and the detail is returned as a
        // plain string rather than a DTO.
        String detail = modelMgmtService.getModelMementoDetail(id, version);
        return of(detail);
    }

    @ApiOperation(value = "获取某个未发布模型的详情", notes = "获取某个未发布模型的详情", response = String.class)
    @RequestMapping(value = "/unverifiedMode/detail", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> getUnVerifiedModeVersionDetail(
            @ApiParam(value = "未确认模型ID") @RequestParam(value = "unverifiedModelId") String unverifiedModelId) {
        // Reads the unverified model by its own id alone, with no model or version path segment.
        String detail = modelMgmtService.getUnverifiedModelDetail(unverifiedModelId);
        return of(detail);
    }

    //////////////////////////几种操作接口

    @ApiOperation(value = "转换模型版本到某个分组", notes = "返回目标分组下的新模型", response = DtoModel.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "成功"),
            @ApiResponse(code = 404, message = "其他错误。")})
    @RequestMapping(value = "/trans2Group", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoModel> transToGroup(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "模型版本") @RequestParam String modelMementoId,
            @ApiParam(value = "分组id") @RequestParam String groupId) {

        // Converts a version into a new model in the target group, which is returned. transToModel
        // below instead adds the version to an existing standard model.
        return of(modelMgmtService.trans2NewStandardModel(modelMementoId, groupId));

    }

    @ApiOperation(value = "转换模型版本到某个模型", notes = "返回目标模型的新模型版本", response = DtoModelMemento.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "发布成功"),
            @ApiResponse(code = 404, message = "其他错误。")})
    @RequestMapping(value = "/trans2Model", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoModelMemento> transToModel(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "模型版本") @RequestParam(value = "modelMementoId") String modelMementoId,
            @ApiParam(value = "标准模型id") @RequestParam(value = "standardModelId") String standardModelId) {

        // The result is typed as the new version created under the given standard model.
        return of(modelMgmtService.trans2StandardModel(modelMementoId, standardModelId));

    }

    /**
     * Shares the "/{id}" path with getModel; Spring picks between them by the HTTP method, DELETE
     * here and GET there.
     */
    @ApiOperation(value = "删除单个模型", notes = "删除单个模型", response = DtoModel.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "成功"),
            @ApiResponse(code = 500, message = "其他错误。")})
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoModel> delete(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "模型ID") @PathVariable("id") String id) {

        // The single id is wrapped in a one-element list so that the batch delete can be reused.
        // If the service returns an empty list, the response body is null; otherwise it is the
        // first returned entry.
        List<DtoModel> result = modelMgmtService.delete(Arrays.asList(id));
        return of(result.isEmpty() ? null : result.get(0));
    }

    /**
     * Shares "/list" with listProcess, told apart by DELETE versus GET. The ids come as a JSON
     * array in the request body, not as query parameters.
     */
    @ApiOperation(value = "删除模型(可批量)", notes = "删除模型(可批量)", response = DtoModel[].class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "成功"),
            @ApiResponse(code = 500, message = "其他错误。")})
    @RequestMapping(value = "/list", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<List<DtoModel>> deleteList(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "模型ID集合") @RequestBody List<String> ids) {

        // The service's list is returned unchanged, so its size and order are whatever the service
        // produces for the given ids.
        return of(modelMgmtService.delete(ids));
    }

    @ApiOperation(value = "删除模型版本", notes = "删除模型版本", response = DtoModelMemento.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "成功"),
            @ApiResponse(code = 500, message = "失败。")})
    @RequestMapping(value = "/memento", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoModelMemento> deleteMemento(
            @ApiParam(value = "userName") @RequestHeader(required = false)
                    String principal,
            @ApiParam(value = "版本ID") @RequestParam(value = "mementoId") String mementoId) {

        // Removes a single version by its own id; the owning model's id is not part of the
        // request.
        return of(modelMgmtService.deleteMemento(mementoId));
    }


    //////////////////////////导入操作接口

    @ApiOperation(value = "获取模型模板列表", notes = "获取模型模板列表", response = MooServiceTemplate[].class)
    @RequestMapping(value = "/template/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<MooServiceTemplate>> getMooTemplateList() {
        // Lists the templates that importToGroup accepts through its templateId parameter.
        List<MooServiceTemplate> templates = modelMgmtService.listTemplate();
        return of(templates);
    }

    @ApiOperation(value = "根据模型模板导入外部模型", notes = "根据模型模板导入外部模型", response = DtoModel.class)
    @RequestMapping(value = "/external/import", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoModel> importToGroup(@ApiParam(value = "模型name") @RequestParam String name,
                                                  @ApiParam(value = "模型路径（从默认文件系统获取）") @RequestParam String path,
                                                  @ApiParam(value = "模型模板id") @RequestParam String templateId,
                                                  @ApiParam(value = "分组id") @RequestParam String groupId) {
        // Per the parameter description, the path is resolved on the default file system. The
        // name, path, template id and group id are all required request parameters.
        return of(modelMgmtService.importExternalModel(name, path, templateId, groupId));
    }

    //////////////////////////修改接口

    @ApiOperation(value = "修改模型的scriptFragment信息", notes = "修改模型的scriptFragment信息", response = DtoModel.class)
    @RequestMapping(value = "/scripts", method = RequestMethod.PUT)
    @ResponseStatus
    public ResponseEntity<DtoModel> updateScripts(@ApiParam(value = "模型id") @RequestParam String id,
                                                  @ApiParam(value = "脚本") @RequestBody String scripts) {
        // The request body is bound as one raw String, so the scripts reach the service exactly as
        // sent and are not parsed as JSON.
        return of(modelMgmtService.updateScripts(id, scripts));
    }

    //////////////////////////模型服务接口

    @ApiOperation(value = "获取支持大语言模型的节点", notes = "获取支持大语言模型的节点", response = String[].class)
    @RequestMapping(value = "/nodes", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<String>> nodes() {
        // Takes no parameters and returns node ids as strings; a value from this list is what
        // deploy expects as its nodeId.
        return of(modelMgmtService.getNodes());
    }

    @ApiOperation(value = "部署模型服务", notes = "部署大语言模型服务", response = DtoModel.class)
    @RequestMapping(value = "/{id}/service/deploy", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoModel> deploy(@ApiParam(value = "模型id") @PathVariable("id") String id,
                                           @ApiParam(value = "节点id") @RequestParam String nodeId) {
        // Besides the model id and node id, the service receives the space id that
        // WebRequestContext reports for the current request.
        return of(modelMgmtService.deployModelService(id, nodeId, WebRequestContext.getSpaceId()));
    }

    @ApiOperation(value = "查看某个模型服务详情", notes = "查看某个模型服务详情", response = DtoMooService.class)
    @RequestMapping(value = "/service/detail", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoMooService> serviceDetail(@ApiParam(value = "模型服务id") @RequestParam("serviceId") String serviceId) {
        // Looks up one service by its own id, independent of the model it belongs to.
        return of(modelMgmtService.getModelService(serviceId));
    }
    @ApiOperation(value = "查看模型所有服务", notes = "查看模型所有服务", response = DtoMooService[].class)
    @RequestMapping(value = "/{id}/service/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoMooService>> serviceDetails(@ApiParam(value = "模型id") @PathVariable("id") String id) {
        // Lists the services attached to the model in the path; each result carries a service id
        // that the start, stop, update and delete endpoints take.
        return of(modelMgmtService.getModelServices(id));
    }

    @ApiOperation(value = "启动模型某个服务", notes = "启动模型某个服务", response = DtoMooService.class)
    @RequestMapping(value = "/service/start", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoMooService> start(@ApiParam(value = "模型服务id") @RequestParam("serviceId") String serviceId) {
        // Start and stop are both POST endpoints that take only the service id.
        return of(modelMgmtService.startModelService(serviceId));
    }

    @ApiOperation(value = "停止模型某个服务", notes = "停止模型某个服务", response = DtoMooService.class)
    @RequestMapping(value = "/service/stop", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoMooService> stop(@ApiParam(value = "模型服务id") @RequestParam("serviceId") String serviceId) {
        // Passes the service id alone; unlike deploy and update, no space id is sent.
        return of(modelMgmtService.stopModelService(serviceId));
    }

    @ApiOperation(value = "更新模型服务", notes = "更新模型服务", response = DtoMooService.class)
    @RequestMapping(value = "/service/update", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<DtoMooService> update(@ApiParam(value = "模型服务id") @RequestParam("serviceId") String serviceId) {
        // Like deploy, this adds the current request's space id from WebRequestContext alongside
        // the service id.
        return of(modelMgmtService.updateModelService(serviceId,  WebRequestContext.getSpaceId()));
    }

    @ApiOperation(value = "删除模型服务", notes = "删除模型服务", response = DtoMooService.class)
    @RequestMapping(value = "/service/delete", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoMooService> deleteMooService(@ApiParam(value = "模型服务id") @RequestParam("serviceId") String serviceId) {
        // Removes the model service by id through DELETE with a query parameter, and returns the
        // service's result for it.
        return of(modelMgmtService.deleteModelService(serviceId));
    }


}
