/*
 * Serves the authorization interface in server mode by passing every call, with its arguments
 * unchanged, to the injected AuthxClientService. No results are built or changed here;
 * permissions, filtering, creation, deletion and the resource tree all come from that client.
 */
package org.gardavan.sengee.service.impl;

import java.util.List;

import org.gardavan.footstone.auth.client.AuthxClientService;
import org.gardavan.footstone.auth.client.GatewaySynchronizeService;
import org.gardavan.footstone.auth.common.AuthxManagerResourceDto;
import org.gardavan.footstone.auth.gateway.common.ResourcePermission;
import org.gardavan.sengee.service.SengeeAuthxService;
import org.gardavan.util.tree.DefaultTreeNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/**
 * Registered only when running.mode is exactly "server"; with the property unset it defaults to
 * "local", so the local-mode bean is used instead.
 */
@Component
@ConditionalOnExpression("'${running.mode:local}'.equals('server')")
public class ServerSengeeAuthxManager implements SengeeAuthxService {

    @Autowired
    GatewaySynchronizeService gatewaySynchronizeService;

    @Autowired
    protected AuthxClientService authxClientService;

    /**
     * Arguments arrive in the order resourceSpace, client, type, and the client is called in that
     * same order.
     */
    @Override
    public List<ResourcePermission> permission(String token, String resourceSpace, String client, String type) {
        return authxClientService.permission(token, resourceSpace, client, type);
    }

    public List<AuthxManagerResourceDto> filter(String token, String resourceSpace, String type, String client,
                                                List<? extends AuthxManagerResourceDto> data) {
        return authxClientService.filter(token, resourceSpace, type, client, data);
    }

    @Override
    public void create(String token, String resourceSpace, String type, String client, AuthxManagerResourceDto entity) {
        authxClientService.create(token, resourceSpace, type, client, entity);
    }

    @Override
    public void delete(String token, String client, AuthxManagerResourceDto entity) {
        authxClientService.delete(token, client, entity);
    }

    /**
     * The root nodes are returned exactly as the client builds them.
     */
    public List<DefaultTreeNode<AuthxManagerResourceDto>> rootNode(String token, String resourceSpace, String type, String client) {
        return authxClientService.rootNode(token, resourceSpace, type, client);
    }

    public List<AuthxManagerResourceDto> children(String token, String resourceSpace, String type, String client, String parentUri) {
        return authxClientService.children(token, resourceSpace, type, client, parentUri);
    }
}
