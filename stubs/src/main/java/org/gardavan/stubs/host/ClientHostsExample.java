/* Stand-in for the hosts of the client library (the brackets data-source server, the authx gateway and a caller of
   the credentials refresh; not here): starts a small Spring context with its Feign clients against a running
   server and, as those hosts do, calls SengeeBracketListenerAdapter (a data source added, then removed),
   SengeeAuthMgrSyncAction (a resource space created, then deleted) and SengeeAuthxClient (one refresh); prints what
   comes back. The server's URL: --sengee.service.url=... or -Dsengee.service.url=..., else http://127.0.0.1:8080. */
package org.gardavan.stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.RefreshDto;
import org.gardavan.footstone.auth.gateway.common.EntityObject;
import org.gardavan.sengee.authx.SengeeAuthMgrSyncAction;
import org.gardavan.sengee.brackets.SengeeBracketListenerAdapter;
import org.gardavan.sengee.client.SengeeAuthxClient;
import org.gardavan.sengee.client.SengeeClientService;
import org.gardavan.sengee.client.SengeeResourceSpaceClient;
import org.springframework.boot.Banner;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

public class ClientHostsExample {
    public static final String DATA_SOURCE = "example-files";

    public static final String SPACE = "example-space";

    /** The hosts' beans. No @Configuration, so that the server's component scan never takes it. */
    @EnableFeignClients(clients = { SengeeClientService.class, SengeeResourceSpaceClient.class,
            SengeeAuthxClient.class })
    @ImportAutoConfiguration({ JacksonAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class,
            FeignAutoConfiguration.class })
    public static class Hosts {
        /** loaded by the brackets data-source server */
        @Bean
        public SengeeBracketListenerAdapter sengeeBracketListenerAdapter() {
            return new SengeeBracketListenerAdapter();
        }

        /** loaded by the authx gateway */
        @Bean
        public SengeeAuthMgrSyncAction sengeeAuthMgrSyncAction() {
            return new SengeeAuthMgrSyncAction();
        }
    }

    public static void main(String[] args) throws Exception {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Hosts.class)
                .web(WebApplicationType.NONE).bannerMode(Banner.Mode.OFF).logStartupInfo(false)
                .properties("sengee.service.url=http://127.0.0.1:8080", "logging.level.root=warn").run(args)) {
            String url = context.getEnvironment().getProperty("sengee.service.url");
            SengeeBracketListenerAdapter brackets = context.getBean(SengeeBracketListenerAdapter.class);
            SengeeAuthMgrSyncAction authx = context.getBean(SengeeAuthMgrSyncAction.class);

            brackets.addDataSource(DATA_SOURCE, "lfs", "FS", null);
            System.out.println("brackets: added data source " + DATA_SOURCE + "; see it with GET " + url
                    + "/svcSets/list?groupId=101004_201&byExternal=true");
            for (EntityObject entity : authx.onCreateResourceSpace(SPACE, SPACE, new HashMap<String, Object>())) {
                System.out.println("authx: created " + entity.getResourceType() + " " + entity.getType() + " "
                        + entity.getId() + " (" + entity.getName() + ")");
            }
            System.out.println("authx: see its root groups with GET " + url
                    + "/group/root?groupType=/PrcGrp and header Resource-Space: " + SPACE);
            System.out.println("Press Enter to remove them.");
            new BufferedReader(new InputStreamReader(System.in)).readLine();

            brackets.deleteDataSource(DATA_SOURCE);
            System.out.println("brackets: deleted data source " + DATA_SOURCE);
            System.out.println("authx: deleted " + authx.onDeleteResourceSpace(SPACE, SPACE, new HashMap<String, Object>()));

            AuthSettings settings = new AuthSettings();
            settings.setAccessToken("a1");
            settings.setRefreshToken("r1");
            RefreshDto refreshDto = new RefreshDto();
            refreshDto.setAuthSettings(settings);
            AuthSettings refreshed = context.getBean(SengeeAuthxClient.class).refresh(refreshDto);
            System.out.println("refresh: accessToken " + refreshed.getAccessToken() + ", refreshToken "
                    + refreshed.getRefreshToken() + ", expiresAt " + refreshed.getExpiresAt());
        }
    }
}
