/*
 * Refreshes an account's AuthSettings on POST /authx/refresh. The RefreshDto body supplies the
 * current settings, the refresh class, its dependencies and an account context. These values and
 * the injected JarGate are handed to a new AccessTokenRefresherUtil, and the settings it returns
 * are sent back with 200 OK.
 */
package org.gardavan.sengee.controller;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.RefreshDto;
import org.gardavan.footstone.auth.utils.AccessTokenRefresherUtil;
import org.gardavan.pluginx.jg.JarGate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/****
 *
 * AuthxController
 *
 * 此类作用：刷新authx账号凭据
 **/
@Api(value = "Authx", tags = "Authx", consumes = MediaType.APPLICATION_JSON_VALUE,
        produces = MediaType.APPLICATION_JSON_VALUE)
@RequestMapping(value = { "/authx" })
@RestController
public class AuthxController extends BaseController {

    @Autowired
    protected JarGate jarGate;

    @ApiOperation(value = "刷新authx账号凭据", response = AuthSettings.class)
    @RequestMapping(value = "/refresh", method = RequestMethod.POST)
    @ResponseStatus
    public ResponseEntity<AuthSettings> refreshAuthSettings(
            @ApiParam("账号凭据信息") @RequestBody RefreshDto refreshDto) {
        // A new refresher is created for each request, so nothing is shared between refreshes at
        // this level.
        AccessTokenRefresherUtil refresherUtil = new AccessTokenRefresherUtil();
        // Any failure inside refresh propagates to BaseController's handler and returns a 500
        // ResponseData instead of settings.
        AuthSettings authSettings = refresherUtil.refresh(refreshDto.getAuthSettings(), refreshDto.getRefreshClass(),
                refreshDto.getDependencies(), refreshDto.getAccountContext(), jarGate);

        return of(authSettings);
    }
}
