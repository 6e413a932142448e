/*
 * Declares a Spring Cloud OpenFeign client that calls the remote authx service to refresh
 * authentication, sending a RefreshDto and getting back AuthSettings.
 */
package org.gardavan.sengee.client;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.RefreshDto;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@FeignClient(name = "sengee-authx", url = "${sengee.service.url}", path = "/authx")
public interface SengeeAuthxClient {
    /**
     * Combined with the client path, this posts the JSON body to /authx/refresh.
     */
    @RequestMapping(value = "/refresh", method = RequestMethod.POST)
    AuthSettings refresh(@RequestBody RefreshDto refreshDto);
}
