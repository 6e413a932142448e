/*
 * Exposes create, read, update, move, delete, listing and invocation of API entries under /api,
 * with each endpoint delegating to the injected ApiService and wrapping the result in a 200 OK
 * response through BaseController.of. Create and update first pass the body through the local
 * validate hook and DtoResourceFiller before the service sees it. The call endpoint instead builds
 * a fresh DtoApiEntry carrying the id, the current user name from WebRequestContext and any JSON
 * parameters. Any exception thrown by the service reaches BaseController's handler and becomes a
 * 500 ResponseData instead of the 200 result.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.gardavan.dencho.aep.ApiEntry;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.service.ApiService;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.util.DtoResourceFiller;
import org.gardavan.sengee.web.WebRequestContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "API", tags = "API管理")
@RequestMapping(value = "api")
@RestController
public class ApiEntryPointController extends BaseController {

    /**
     * This is the single collaborator for every endpoint here; the controller keeps no state of
     * its own.
     */
    @Autowired
    protected ApiService apiService;

    @ApiOperation(value = "新增api", notes = "新建api", response = DtoApiEntry.class)
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus
    public ResponseEntity<DtoApiEntry> create(@ApiParam(value = "组实体") @RequestBody DtoApiEntry apiEntry,
                                              @ApiParam(value = "分组ID") @RequestParam String groupId) {
        validate(apiEntry);
        // The groupId query parameter overwrites any group the JSON body carried, so the query
        // string decides where the entry is created.
        apiEntry.setGroupId(groupId);
        /** 设置部分属性 **/
        DtoResourceFiller.fill(apiEntry, null);
        DtoApiEntry result = apiService.create(apiEntry);
        return of(result);
    }
    @ApiOperation(value = "获取某个api详情", notes = "新建api", response = DtoApiEntry.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoApiEntry> get(@ApiParam(value = "api的id") @PathVariable String id) {
        DtoApiEntry result = apiService.get(id);
        return of(result);
    }

    /**
     * In Spring MVC, literal paths take precedence over the /{id} pattern, so POST /api/ids
     * reaches this method rather than move.
     */
    @ApiOperation(value = "获取多个api的详情", notes = "获取多个api的详情", response = DtoApiEntry[].class)
    @RequestMapping(value = "/ids", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<List<DtoApiEntry>> list(@ApiParam(value = "api的id集合") @RequestBody String[] ids) {
        List<DtoApiEntry> result = apiService.list(ids);
        return of(result);
    }

    @ApiOperation(value = "更新api", notes = "更新api", response = DtoApiEntry.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus
    public ResponseEntity<DtoApiEntry> update(@ApiParam(value = "api实体") @RequestBody DtoApiEntry apiEntry ,
                                              @ApiParam(value = "api的id") @PathVariable String id) {
        validate(apiEntry);
        // The id comes from the path and is passed to the filler together with the body before the
        // service update.
        DtoResourceFiller.fill(apiEntry, id);
        DtoApiEntry result = apiService.update(apiEntry);
        return of(result);
    }

    @ApiOperation(value = "移动api到新分组", notes = "移动api到新分组", response = DtoApiEntry.class)
    @PostMapping(value = "/{id}", consumes = MediaType.APPLICATION_JSON_VALUE)
    @ResponseStatus
    public ResponseEntity<DtoApiEntry> move(@ApiParam(value = "api的id") @PathVariable String id,
                                            @ApiParam(value = "组id")  @RequestParam String groupId) {
        // Only the path id and the groupId query parameter are sent to the service; no request
        // body is read.
        DtoApiEntry result = apiService.move(id,groupId);
        return of(result);
    }

    @ApiOperation(value = "获取分组下的api", notes = "获取分组下的api", response = DtoApiEntry.class)
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<DtoApiEntry>> listApis(@ApiParam("组id") @RequestParam("groupId") String groupId,
                                                      @ApiParam(value = "apiType") @RequestParam(required = false) ApiType apiType,
                                                      @ApiParam(value = "applicationScope") @RequestParam(required = false)
                                                              String applicationScope) {
        // apiType and applicationScope are optional and arrive as null when omitted, and they are
        // passed through unchanged, so the service decides what a null filter means. An apiType
        // value that matches no ApiType constant fails binding before this method runs.
        return of(apiService.list(groupId, apiType, applicationScope));
    }

    @ApiOperation(value = "删除api", notes = "删除api", response = DtoApiEntry.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    @ResponseStatus
    public ResponseEntity<DtoApiEntry> delete(@ApiParam(value = "api的id") @PathVariable String id) {
        // Besides the id, the service receives the user name that WebRequestContext holds for the
        // current request.
        DtoApiEntry dtoApiEntry = apiService.delete(WebRequestContext.getUserName(), id);
        return of(dtoApiEntry);
    }

    @ApiOperation(value = "调用api", notes = "调用api", response = ApiEntry.class)
    @RequestMapping(value = "/{id}/call", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseStatus
    public ResponseEntity<String> call(@ApiParam(value = "api的id") @PathVariable String id,
                                           @ApiParam(value = "参数（map的json描述）")
                                           @RequestBody(required = false) Map<String, Object> mapParams) {
        DtoApiEntry dtoApiEntry = new DtoApiEntry();
        dtoApiEntry.setId(id);
        // The principal here is the caller's user name; the job and third-party routes put a job
        // instance id or a fixed literal in this same field.
        dtoApiEntry.setPrincipal(WebRequestContext.getUserName());
        // The body is optional, so without one setMapParams is skipped and the DTO keeps its
        // default parameter map.
        if (mapParams != null) {
            dtoApiEntry.setMapParams(mapParams);
        }
        // The service returns the call result as a string, which is sent back as text/plain.
        String result = apiService.call(id, dtoApiEntry);
        return of(result);
    }

    @ApiOperation(value = "获取api的列集", notes = "获取api的列集:界面管理使用", response = ApiEntry.class)
    @RequestMapping(value = "/{id}/resultDescriptor", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<String> resultDescriptor(@ApiParam(value = "api的id") @PathVariable String id) {
        // The result descriptor is returned as a raw string body rather than as a parsed object.
        String result = apiService.getResultDescriptor(id);
        return of(result);
    }

    @ApiOperation(value = "获取api的参数片段（变量生成）", notes = "获取api的参数片段（变量生成）", response = DtoParamsFragment.class)
    @RequestMapping(value = "/{id}/paramsFragment", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<DtoParamsFragment> paramsFragment(@ApiParam(value = "api的id") @PathVariable String id) {
        DtoParamsFragment result = apiService.getParamsFragment(id);
        return of(result);
    }

    @ApiOperation(value = "获取所有的AppScope", notes = "获取所有的AppScope", response = String[].class)
    @RequestMapping(value = "/appScope/list", method = RequestMethod.GET)
    @ResponseStatus
    public ResponseEntity<List<String>> getAppScope() {
        List<String> result = apiService.getAppScopes();
        return of(result);
    }

    private void validate(DtoApiEntry apiEntry) {

    }
}
