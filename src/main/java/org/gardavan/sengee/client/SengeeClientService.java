/*
 * Feign client for the remote /svcSets endpoints: it pushes an external setting by name, deletes
 * one by name, and fetches a service set by id as plain text.
 */
package org.gardavan.sengee.client;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "sengee", url = "${sengee.service.url}", path = "/svcSets")
public interface SengeeClientService {
    /**
     * All five values are sent as query parameters of POST /svcSets/sync, with settingXml included
     * in the URL rather than the body.
     */
    @RequestMapping(value = "/sync", method = RequestMethod.POST)
    public void syncExternal(@RequestParam("name") String name,
            @RequestParam("sourceType") String sourceType,
            @RequestParam("moduleName") String moduleName,
            @RequestParam("descriptorType") String descriptorType,
            @RequestParam("settingXml") String settingXml);

    /**
     * Maps to DELETE on the bare /svcSets path, and the Java parameter className is sent as the
     * query parameter name.
     */
    @RequestMapping(method = RequestMethod.DELETE)
    public void deleteExternal(@RequestParam("name") String className);

    /**
     * Returns the response body of GET /svcSets/{id}/string as a String.
     */
    @RequestMapping(value = "/{id}/string", method = RequestMethod.GET)
    public String getString(@PathVariable(name = "id") String serviceSetId);
}
