/* Stand-in for the org.gardavan.footstone library (absent, not served by any registry): client of the authx server, used
   only in running.mode=server, which is not rebuilt here (no implementation, no Feign binding). */
package org.gardavan.footstone.auth.client;

import java.util.List;

import org.gardavan.footstone.auth.common.AuthxManagerResourceDto;
import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.util.tree.DefaultTreeNode;

public interface AuthxClientService {
    List<ResourcePermission> permission(String token, String resourceSpace, String client, String type);

    List<AuthxManagerResourceDto> filter(String token, String resourceSpace, String type, String client,
            List<? extends AuthxManagerResourceDto> data);

    void create(String token, String resourceSpace, String type, String client, AuthxManagerResourceDto entity);

    void delete(String token, String client, AuthxManagerResourceDto entity);

    List<DefaultTreeNode<AuthxManagerResourceDto>> rootNode(String token, String resourceSpace, String type,
            String client);

    List<AuthxManagerResourceDto> children(String token, String resourceSpace, String type, String client,
            String parentUri);
}
