/*
 * Stamps a resource DTO with the given id and with the current request's user name as its
 * principal.
 */
package org.gardavan.sengee.util;

import org.gardavan.sengee.dto.DtoGeeResource;
import org.gardavan.sengee.web.WebRequestContext;

public class DtoResourceFiller {
	public static void fill(DtoGeeResource dtoGeeResource, String id) {
		String principal = WebRequestContext.getUserName();
		dtoGeeResource.setId(id);
		dtoGeeResource.setPrincipal(principal);
	}
}
