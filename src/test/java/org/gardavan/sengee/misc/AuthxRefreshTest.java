/*
 * Builds a jar holding one Refresher class and uploads it to the JarGate. It then posts a
 * RefreshDto to /authx/refresh twice: once naming that class and once a class the jar lacks. The
 * refresher sets accessToken to "new-" + refreshToken + "-" + tenant and expiresAt to 99, so the
 * sent r1 and t1 come back as new-r1-t1.
 */
package org.gardavan.sengee.misc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.gardavan.footstone.auth.AuthSettings;
import org.gardavan.footstone.auth.common.RefreshDto;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.operator.AbstractOperatorTest;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** Job 55: POST /authx/refresh runs the account's refresher class from a jar stored in the JarGate. */
public class AuthxRefreshTest extends AbstractOperatorTest {
    @Autowired
    private JarGate jarGate;

    @Test
    public void refreshesWithTheAccountsRefresherAndFailsOnAMissingClass() throws Exception {
        // A name unique to each run keeps the jar and class names apart from any uploaded earlier.
        String name = "rf" + System.nanoTime();
        File jar = compileJar(temp.newFolder(), name, Map.of("Refresher", DECLARES + "{ public "
                + "org.gardavan.footstone.auth.AuthSettings refresh(org.gardavan.footstone.auth.AuthSettings s,"
                + " java.util.Map<String, Object> c) { s.setAccessToken(\"new-\" + s.getRefreshToken() + \"-\""
                + " + c.get(\"tenant\")); s.setExpiresAt(99L); return s; } }"));
        try (InputStream in = new FileInputStream(jar)) {
            jarGate.uploadJar(jar.getName(), in, true);
        }

        // The dependency names the uploaded jar with the suffix ":1.0".
        JsonObject settings = refresh("tst." + name + ".Refresher", jar.getName() + ":1.0");
        assertEquals("new-r1-t1", settings.get("accessToken").getAsString());
        // The refresh token is kept as sent, while only the access token and expiry change.
        assertEquals("r1", settings.get("refreshToken").getAsString());
        assertEquals(99L, settings.get("expiresAt").getAsLong());

        // A class the jar lacks is answered with code 500 in the response body, not with settings.
        assertEquals(500, refresh("tst." + name + ".Missing", jar.getName() + ":1.0").get("code").getAsInt());
    }

    /**
     * Every call sends access token old, refresh token r1 and tenant t1, so the expected values
     * above follow from these inputs.
     */
    private JsonObject refresh(String refreshClass, String dependency) throws Exception {
        AuthSettings settings = new AuthSettings();
        settings.setAccessToken("old");
        settings.setRefreshToken("r1");
        RefreshDto dto = new RefreshDto();
        dto.setAuthSettings(settings);
        dto.setRefreshClass(refreshClass);
        dto.setDependencies(List.of(dependency));
        dto.setAccountContext(Map.of("tenant", "t1"));
        return json(call(HttpMethod.POST, "/authx/refresh").contentType(MediaType.APPLICATION_JSON)
                .content(new Gson().toJson(dto))).getAsJsonObject();
    }
}
