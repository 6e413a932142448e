/*
 * Builds a second Spring context from ClientHostsExample.Hosts, with sengee.service.url set to
 * this server's random port. Its beans then reach the running server through the client library's
 * Feign clients. The context is created before the test and closed after it. The test drives three
 * of its beans in turn: the bracket listener adds and deletes a data source, the authx sync action
 * creates and deletes a resource space, and the authx client posts a refresh. Each effect is
 * checked by reading the server with TestRestTemplate through get and find.
 */
package org.gardavan.sengee.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.RefreshDto;
import org.gardavan.footstone.auth.gateway.common.EntityObject;
import org.gardavan.footstone.auth.gateway.em.ResourceType;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.authx.SengeeAuthMgrSyncAction;
import org.gardavan.sengee.brackets.SengeeBracketListenerAdapter;
import org.gardavan.sengee.client.SengeeAuthxClient;
import org.gardavan.stubs.host.ClientHostsExample;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Jobs 38, 55, 68 and 69: the client library's Feign clients, created as the brackets server, the authx
 * gateway and a caller of the refresh create them, against the server on its port.
 */
public class ClientLibraryTest extends AbstractSengeeTest {
    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate rest;

    private AnnotationConfigApplicationContext hosts;

    @Before
    public void startHosts() {
        hosts = new AnnotationConfigApplicationContext();
        // The property source is put first so that its service url wins over any other value in
        // the environment. It must be in place before the refresh below creates the client beans.
        hosts.getEnvironment().getPropertySources().addFirst(
                new MapPropertySource("hosts", Map.of("sengee.service.url", "http://127.0.0.1:" + port)));
        hosts.register(ClientHostsExample.Hosts.class);
        hosts.refresh();
    }

    @After
    public void stopHosts() {
        hosts.close();
    }

    /**
     * Sends the Resource-Space header the server reads the space from, and expects a JSON array
     * body.
     */
    private JsonArray get(String space, String uri) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("Resource-Space", space);
        String body = rest.exchange(uri, HttpMethod.GET, new HttpEntity<Void>(headers), String.class).getBody();
        return JsonParser.parseString(body).getAsJsonArray();
    }

    /**
     * Returns the first element whose key holds the given value, skipping elements where the key
     * is absent or JSON null. It answers null when nothing matches, which the deletion checks rely
     * on.
     */
    private static JsonElement find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void syncsDataSourcesAndSpacesAndRefreshesThroughTheClients() {
        String name = "ext" + UUID.randomUUID().toString().substring(0, 8);
        SengeeBracketListenerAdapter brackets = hosts.getBean(SengeeBracketListenerAdapter.class);
        brackets.addDataSource(name, "lfs", "FS", null);
        String settings = "/svcSets/list?groupId=101004_201&byExternal=true";
        // The data source must appear in the settings listed by external id in space 201, marked
        // unmodifiable and owned by module brackets.
        JsonElement synced = find(get("201", settings), "externalId", name);
        assertFalse(synced.getAsJsonObject().get("modifiable").getAsBoolean());
        assertEquals("brackets", synced.getAsJsonObject().get("module").getAsString());
        brackets.deleteDataSource(name);
        // After deletion, find answers null, so the entry is gone from the listing.
        assertNull(find(get("201", settings), "externalId", name));

        String space = "sp" + UUID.randomUUID().toString().substring(0, 8);
        SengeeAuthMgrSyncAction authx = hosts.getBean(SengeeAuthMgrSyncAction.class);
        // The first entity answered must be the new space's root process group, matched against
        // the id the server lists for that space.
        List<EntityObject> entities = authx.onCreateResourceSpace(space, space, new HashMap<String, Object>());
        assertEquals(get(space, "/group/root?groupType=/PrcGrp").get(0).getAsJsonObject().get("id").getAsString(),
                entities.get(0).getId());
        // the new space's operator groups are its entities, those of space 201 permissions
        assertEquals(ResourceType.ENTITY, entities.get(2).getResourceType());
        // get() throws if no entity has this id, which fails the test just as a wrong value would.
        EntityObject opGroup201 = entities.stream().filter(e -> "101003_201".equals(e.getId())).findFirst().get();
        assertEquals(ResourceType.PERMISSION, opGroup201.getResourceType());
        assertEquals(SengeeAuthMgrSyncAction.CLIENT, opGroup201.getClient());
        List<String> deleted = authx.onDeleteResourceSpace(space, space, new HashMap<String, Object>());
        // The deleted ids must include the space itself and its root group, and the space must
        // then list no root group.
        assertTrue(deleted.toString(), deleted.contains(space) && deleted.contains(entities.get(0).getId()));
        assertEquals(0, get(space, "/group/root?groupType=/PrcGrp").size());

        AuthSettings settingsSent = new AuthSettings();
        settingsSent.setAccessToken("a1");
        settingsSent.setRefreshToken("r1");
        RefreshDto refreshDto = new RefreshDto();
        refreshDto.setAuthSettings(settingsSent);
        // without a refresher class the server answers the settings as they are
        AuthSettings refreshed = hosts.getBean(SengeeAuthxClient.class).refresh(refreshDto);
        assertEquals("a1", refreshed.getAccessToken());
        assertEquals("r1", refreshed.getRefreshToken());
    }
}
