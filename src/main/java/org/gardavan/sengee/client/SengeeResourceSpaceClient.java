/*
 * Feign client for the remote /space endpoints, which creates a space from a DtoSpace, optionally
 * under a parent, and deletes a space by id.
 */
package org.gardavan.sengee.client;

import java.util.List;

import org.gardavan.sengee.dto.DtoGroup;
import org.gardavan.sengee.dto.DtoSpace;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "sengee-space", url = "${sengee.service.url}", path = "/space")
public interface SengeeResourceSpaceClient {
    /**
     * POSTs the DtoSpace as the body to /space, and required = false lets callers pass null for
     * parentId.
     */
    @RequestMapping(method = RequestMethod.POST)
    List<DtoGroup> createSpace(@RequestBody DtoSpace dtoSpace,
            @RequestParam(name = "parentId", required = false) String parentId);

    /**
     * The id fills the path, giving DELETE /space/{id}.
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    List<String> deleteSpace(@PathVariable(name = "id") String id);
}
