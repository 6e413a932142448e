/*
 * Exposes one GET endpoint under toox that forwards a function name and a JSON-formatted parameter
 * string to a TooxGate and returns its string result. The gate is built by TooxFactory when the
 * controller is created rather than injected by Spring.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.gardavan.toox.TooxGate;
import org.gardavan.toox.factory.TooxFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "Toox", tags = "工具服务调用", consumes = "application/json", produces = "application/json")
@RequestMapping(value = "toox", produces = "application/json")
@RestController
public class TooxController extends BaseController {
    /**
     * Created once per controller instance at field initialization, so every request to this
     * controller shares the same gate.
     */
    protected TooxGate tooxGate = TooxFactory.createTooxGate();

    @ApiOperation(value = "调用工具方法", notes = "", response = String.class)
    @RequestMapping(value = "/invoke", method = RequestMethod.GET)
    public ResponseEntity<String> invokeFunction(
            @ApiParam("方法名") @RequestParam("function") String function,
            @ApiParam("json格式参数") @RequestParam("jsonParam") String jsonParam) {
        // Both values are passed through verbatim; this method does not parse or check jsonParam.
        return of(tooxGate.invoke(function, jsonParam));
    }
}
