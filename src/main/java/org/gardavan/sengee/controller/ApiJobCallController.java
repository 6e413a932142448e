/*
 * Lets a running job invoke a stored API through POST /jobCallApi/call. The request names the API
 * and the job instance; the job instance id becomes the call's principal, and the optional JSON
 * body becomes its parameter map. JobAuthService must accept the job instance before
 * ApiService.call runs. A rejection surfaces as a 500 ResponseData through BaseController's
 * exception handler.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Map;

import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.service.ApiService;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.JobAuthService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/****
 *
 * ApiJobCallController
 *
 * 此类作用：job中使用的api调用
 **/
@Api(value = "job中的API调用", tags = "job中的API调用管理", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping(value = "jobCallApi")
@RestController
public class ApiJobCallController extends BaseController {

    @Autowired
    protected ApiService apiService;

    @Autowired
    protected JobAuthService jobAuthService;

    @ApiOperation(value = "调用api", notes = "调用api", response = String.class)
    @RequestMapping(value = "/call", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseStatus
    public ResponseEntity<String> call(@ApiParam(value = "api的id") @RequestParam("apiId") String apiId,
                                       @ApiParam(value = "jobInstanceId") @RequestParam("jobInstanceId") String jobInstanceId,
                                       @ApiParam(value = "参数（map的json描述）")
                                       @RequestBody(required = false) Map<String, Object> mapParams) {
        DtoApiEntry dtoApiEntry = new DtoApiEntry();
        dtoApiEntry.setId(apiId);
        // The principal here is the job instance id rather than a user name, so the service
        // receives the job instance as the caller.
        dtoApiEntry.setPrincipal(jobInstanceId);
        if (mapParams != null) {
            dtoApiEntry.setMapParams(mapParams);
        }
        // Validation happens after the DTO is built but before any service call, so a rejected job
        // instance never reaches apiService.call.
        boolean validate = jobAuthService.validate(jobInstanceId);
        if (!validate) {
            // The message embeds the rejected id; for example, jobInstanceId j-1 yields
            // "jobInstance j-1 无法调用api", which becomes the message field of the 500 ResponseData.
            throw new SengeeRuntimeException(String.format("jobInstance %s 无法调用api", jobInstanceId));
        } else {
            String result = apiService.call(apiId, dtoApiEntry);
            return of(result);
        }
    }
}
