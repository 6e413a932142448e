/*
 * Lets third parties invoke a stored API through POST /thirdCallApi/{id} with an optional JSON
 * parameter map, and returns the service's string result as text/plain. It mirrors the call
 * endpoint of ApiEntryPointController but sets the principal to a fixed literal instead of the
 * request's user name. Its exceptions become 500 ResponseData bodies through BaseController.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.gardavan.dencho.aep.ApiEntry;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.service.ApiService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/****
 *
 * ApiThirdCallController
 *
 * 此类作用：三方使用的api调用
 **/
@Api(value = "job中的API调用(三方调用)", tags = "job中的API调用管理（三方调用）", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping(value = "thirdCallApi")
@RestController
public class ApiThirdCallController extends BaseController {

    @Autowired
    protected ApiService apiService;

    @ApiOperation(value = "调用api(三方)", notes = "调用api(三方)", response = ApiEntry.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseStatus
    public ResponseEntity<String> call(@ApiParam(value = "api的id") @PathVariable String id,
                                       @ApiParam(value = "参数（map的json描述）")
                                       @RequestBody(required = false) Map<String, Object> mapParams) {
        DtoApiEntry dtoApiEntry = new DtoApiEntry();
        dtoApiEntry.setId(id);
        // This route reads no user or job instance, so every call made here reaches the service
        // with the same constant principal.
        dtoApiEntry.setPrincipal("::");
        // Without a body, the parameter map is left at the DTO's default.
        if (mapParams != null) {
            dtoApiEntry.setMapParams(mapParams);
        }
        String result = apiService.call(id, dtoApiEntry);
        return of(result);
    }
}
