/*
 * Drives the /nodzFs endpoints through the MockMvc helpers of AbstractSengeeTest and checks the
 * results against NodzFsRepository and the node manager. Asking for the url with a fresh user name
 * registers that user, and only then are folders listed as that user; a name that never asked for
 * the url is refused. The second test swaps the registered url through NodzFileSystemManager and
 * puts the first url back in a finally block, so later tests still get a url that works.
 */
package org.gardavan.sengee.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.fs.NodzFileSystemManager;
import org.gardavan.sengee.repository.NodzFsRepository;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;

/**
 * Jobs 52 and 63: the engine node registers its file system (an FTP server on
 * 127.0.0.1 over its folder) through the cluster; /nodzFs lists it, hands out its url after the
 * node registered the user, and lists its folders as the requesting user.
 */
public class NodzFsTest extends AbstractSengeeTest {
    /** the engine node's id, which names its file system */
    private static final String FS_ID = "engine";

    /**
     * Folder the node's file system serves from; the first test creates folders here directly on
     * disk and then expects them in the /nodzFs listing.
     */
    @Value("${engine.nodzfs-path}")
    private String nodzFsPath;

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    @Autowired
    private NodzFsRepository nodzFsRepository;

    /**
     * Adds a bearer header of three dot-separated parts; only the middle part varies, holding the
     * URL-safe Base64 (no padding) of {"user_name":"<userName>"}. The name is pasted raw into that
     * JSON, so it must not contain quotes.
     */
    private MockHttpServletRequestBuilder asUser(MockHttpServletRequestBuilder builder, String userName) {
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"user_name\":\"" + userName + "\"}").getBytes(StandardCharsets.UTF_8));
        return builder.header("Authorization", "Bearer e30." + payload + ".sig");
    }

    /**
     * Lists the names of the folders under path in the file system FS_ID, asking as userName; the
     * answer is a JSON array of names such as ["inner"].
     */
    private JsonArray directories(String path, String userName) throws Exception {
        return json(asUser(call(HttpMethod.GET, "/nodzFs/getDirectory").param("id", FS_ID).param("path", path), userName))
                .getAsJsonArray();
    }

    /** the url of the node file system, as handed out to a (newly registered) user */
    private String url(String userName) throws Exception {
        // Expects 200 and returns the raw body, which is the url text itself and not JSON; this
        // same call is what registers userName.
        return perform(call(HttpMethod.GET, "/nodzFs/get/{id}/{userName}", FS_ID, userName)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
    }

    private static String newUser() {
        // "u" plus the first 8 hex characters of a random UUID, so each call gives a name that is
        // not yet registered.
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    public void listsAndBrowsesTheEngineNodesFileSystem() throws Exception {
        // Only checks that the quoted id appears somewhere in the serialized list.
        assertTrue(json(call(HttpMethod.GET, "/nodzFs/getNodzFs")).toString().contains("\"" + FS_ID + "\""));

        String user = newUser();
        assertTrue(url(user).matches("ftp://127\\.0\\.0\\.1:\\d+/"));
        String folder = "f" + UUID.randomUUID().toString().substring(0, 8);
        // mkdirs creates both levels and returns false if they already exist; the random folder
        // name keeps it fresh between runs.
        assertTrue(new File(nodzFsPath, folder + "/inner").mkdirs());
        assertTrue(directories("/", user).toString().contains("\"" + folder + "\""));
        // Exact match: the new folder holds only "inner".
        assertEquals("[\"inner\"]", directories("/" + folder, user).toString());
    }

    @Test
    public void keepsTheUrlEncryptedReplacesItAndRefusesUnregisteredUsers() throws Exception {
        String url = url(newUser());
        // The url kept in the repository is not the plain text handed out.
        assertNotEquals(url, nodzFsRepository.findById(FS_ID).get().getUrl());

        NodzFileSystemManager manager = (NodzFileSystemManager) mortenJpaNodeManager.lookup(NodzFileSystemManager.class);
        try {
            // Registering again replaces the url; port 1 is never contacted here, the url is only
            // handed back.
            manager.registFileSystem(FS_ID, "ftp://127.0.0.1:1/");
            assertEquals("ftp://127.0.0.1:1/", url(newUser()));
        } finally {
            // Restores the first url even when the assertion above fails.
            manager.registFileSystem(FS_ID, url);
        }
        JsonArray all = json(call(HttpMethod.GET, "/nodzFs/getNodzFs")).getAsJsonArray();
        // Counts occurrences: split with limit -1 keeps trailing empty pieces, so pieces minus one
        // is the number of quoted ids; 1 shows that re-registering added no second entry.
        assertEquals(1, all.toString().split("\"" + FS_ID + "\"", -1).length - 1);

        // "stranger" never asked for the url, so it was never registered and the listing fails
        // with 500.
        perform(asUser(call(HttpMethod.GET, "/nodzFs/getDirectory").param("id", FS_ID).param("path", "/"), "stranger"))
                .andExpect(status().isInternalServerError());
    }
}
