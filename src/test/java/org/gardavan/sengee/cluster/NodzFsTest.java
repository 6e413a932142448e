package org.gardavan.sengee.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.fs.NodzFileSystemManager;
import org.gardavan.sengee.fs.NodzFileSystemUserManager;
import org.gardavan.sengee.repository.NodzFsRepository;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.google.gson.JsonArray;

/**
 * Jobs 52 and 63 (issue 20): a work node registers its file system (an FTP server on 127.0.0.1
 * holding two folders) through the cluster; /nodzFs lists it, hands out its url after the node
 * registered the user, and lists its folders as the requesting user.
 */
public class NodzFsTest extends AbstractSengeeTest {
    private static FtpServer ftpServer;
    private static UserManager ftpUsers;
    private static File root;
    private static String url;

    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    @Autowired
    private NodzFsRepository nodzFsRepository;

    @BeforeClass
    public static void startFtpServer() throws Exception {
        root = Files.createTempDirectory("nodzfs").toFile();
        new File(root, "alpha/inner").mkdirs();
        new File(root, "beta").mkdirs();
        Files.write(new File(root, "readme.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        ftpUsers = new PropertiesUserManagerFactory().createUserManager();
        serverFactory.setUserManager(ftpUsers);
        ftpServer = serverFactory.createServer();
        ftpServer.start();
        url = "ftp://127.0.0.1:" + serverFactory.getListener("default").getPort() + "/";
    }

    @AfterClass
    public static void stopFtpServer() {
        ftpServer.stop();
    }

    /** What the work node does: registers its file system and offers its user manager. */
    private String registerNodeFileSystem(String fsUrl) throws Exception {
        String fsId = "nfs-" + UUID.randomUUID();
        ((NodzFileSystemManager) mortenJpaNodeManager.lookup(NodzFileSystemManager.class)).registFileSystem(fsId, fsUrl);
        NodzFileSystemUserManager users = (userName, password) -> {
            BaseUser user = new BaseUser();
            user.setName(userName);
            user.setPassword(password);
            user.setHomeDirectory(root.getAbsolutePath());
            try {
                ftpUsers.save(user);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        mortenJpaNodeManager.registNamedService(NodzFileSystemManager.buildServiceName(fsId),
                NodzFileSystemUserManager.class, users);
        return fsId;
    }

    private MockHttpServletRequestBuilder asUser(MockHttpServletRequestBuilder builder, String userName) {
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(("{\"user_name\":\"" + userName + "\"}").getBytes(StandardCharsets.UTF_8));
        return builder.header("Authorization", "Bearer e30." + payload + ".sig");
    }

    private JsonArray directories(String fsId, String path, String userName) throws Exception {
        return json(asUser(call(HttpMethod.GET, "/nodzFs/getDirectory").param("id", fsId).param("path", path), userName))
                .getAsJsonArray();
    }

    @Test
    public void listsAndBrowsesARegisteredNodeFileSystem() throws Exception {
        String fsId = registerNodeFileSystem(url);
        assertTrue(json(call(HttpMethod.GET, "/nodzFs/getNodzFs")).toString().contains("\"" + fsId + "\""));

        String user = "u" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(url, perform(call(HttpMethod.GET, "/nodzFs/get/{id}/{userName}", fsId, user)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString());
        assertEquals("[\"alpha\",\"beta\"]", directories(fsId, "/", user).toString());
        assertEquals("[\"inner\"]", directories(fsId, "/alpha", user).toString());
    }

    @Test
    public void keepsTheUrlEncryptedReplacesItAndRefusesUnregisteredUsers() throws Exception {
        String fsId = registerNodeFileSystem("ftp://127.0.0.1:1/");
        assertNotEquals("ftp://127.0.0.1:1/", nodzFsRepository.findById(fsId).get().getUrl());

        ((NodzFileSystemManager) mortenJpaNodeManager.lookup(NodzFileSystemManager.class)).registFileSystem(fsId, url);
        String user = "u" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(url, perform(call(HttpMethod.GET, "/nodzFs/get/{id}/{userName}", fsId, user))
                .andReturn().getResponse().getContentAsString());
        JsonArray all = json(call(HttpMethod.GET, "/nodzFs/getNodzFs")).getAsJsonArray();
        assertEquals(1, all.toString().split("\"" + fsId + "\"", -1).length - 1);

        perform(asUser(call(HttpMethod.GET, "/nodzFs/getDirectory").param("id", fsId).param("path", "/"), "stranger"))
                .andExpect(status().isInternalServerError());
    }
}
