/*
 * Checks start-up wiring and library entry points of the engine server. The tests cover three
 * things: which implementations the cluster node manager returns for the graph services, the
 * SockJS info endpoint, and App.main's console output. They also test the remote service manager
 * that RemoteServiceManagerFactory builds from properties: the in-process fallback, and failure
 * when a named server cannot be reached. Last, they run a Hadoop FileSystem view over local and
 * HDFS brokers against a folder under target that holds one known file, and check that the view
 * refuses every write operation tried.
 */
package org.gardavan.sengee.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.gardavan.base.io.DuplicatedResourceException;
import org.gardavan.brackets.ufl.hdfs.HdfsUFLBroker;
import org.gardavan.brackets.ufl.local.LocalUFLBroker;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.AbstractSengeeTest;
import org.gardavan.sengee.App;
import org.gardavan.sengee.cluster.srv.RemoteServiceManagerFactory;
import org.gardavan.sengee.debug.RemoteServiceManagerMockup;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.service.GraphInfoService;
import org.gardavan.sengee.service.ReferenceExecutionService;
import org.gardavan.sengee.service.RemoteServiceManager;
import org.gardavan.sengee.service.RuntimeDependencyService;
import org.gardavan.sengee.service.impl.ProcessGraphManager;
import org.gardavan.sengee.service.impl.ReferenceExecutionManager;
import org.gardavan.sengee.service.impl.SupportInfoManager;
import org.gardavan.sengee.util.hadoop.EngineContextHadoopFileSystem;
import org.gardavan.yee.exception.ConnectionException;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Jobs 5, 10, 64, 65 and 77: the cluster registrations made at start, the STOMP/SockJS endpoint,
 * and the library entry points that no program path reaches.
 */
public class EntryPointsTest extends AbstractSengeeTest {

    /**
     * Node manager through which the cluster-registered services are looked up.
     */
    @Autowired
    private MortenJpaNodeManager mortenJpaNodeManager;

    @Test
    public void registersGraphServicesInTheCluster() throws Exception {
        // getTargetClass unwraps Spring proxies, so the assertion compares the implementation
        // class, not the proxy.
        assertEquals(ProcessGraphManager.class, AopUtils.getTargetClass(mortenJpaNodeManager.lookup(GraphInfoService.class)));
        assertEquals(SupportInfoManager.class, AopUtils.getTargetClass(mortenJpaNodeManager.lookup(RuntimeDependencyService.class)));
        assertEquals(ReferenceExecutionManager.class, AopUtils.getTargetClass(mortenJpaNodeManager.lookup(ReferenceExecutionService.class)));
    }

    @Test
    public void servesSockJsInfoOnWs() throws Exception {
        // SockJS serves an info document under the endpoint path; its websocket flag must be true.
        mockMvc.perform(get("/ws/info")).andExpect(status().isOk()).andExpect(jsonPath("$.websocket").value(true));
    }

    @Test
    public void appMainPrintsGreeting() throws Exception {
        // System.out is swapped for a buffer and restored in finally, so later tests keep the
        // console even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            App.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops the line separator that println adds.
        assertEquals("Hello World!", buf.toString().trim());
    }

    @Test
    public void remoteServiceManagerFallsBackToMockup() throws Exception {
        // Empty properties select the in-process mockup manager.
        RemoteServiceManager manager = RemoteServiceManagerFactory.createRemoteServiceManager(new Properties());
        assertTrue(manager instanceof RemoteServiceManagerMockup);
        Object service = new Object();
        // The service is registered under both a name and a type, so both lookups below must
        // return the same object.
        manager.registNamedService("misc.entry", Runnable.class, service);
        assertSame(service, manager.lookupNamedService("misc.entry"));
        assertSame(service, manager.lookupService(Runnable.class));
    }

    @Test
    public void remoteServiceManagerRefusesDuplicatesAndUnreachableServers() throws Exception {
        RemoteServiceManager manager = RemoteServiceManagerFactory.createRemoteServiceManager(new Properties());
        // A second registration under the same name must throw DuplicatedResourceException and
        // leave the first value in place.
        manager.registNamedService("misc.dup", Runnable.class, "first");
        try {
            manager.registNamedService("misc.dup", Runnable.class, "second");
            fail("a name is registered once");
        } catch (DuplicatedResourceException e) {
            assertEquals("first", manager.lookupNamedService("misc.dup"));
        }
        Properties props = new Properties();
        // Naming a server in yc.cli.servers makes the factory connect to it; the test expects this
        // address to refuse, and the factory to wrap the ConnectionException in a
        // SengeeRuntimeException.
        props.setProperty("yc.cli.servers", "127.0.0.1:1");
        try {
            RemoteServiceManagerFactory.createRemoteServiceManager(props);
            fail("a named Yee server that cannot be reached fails");
        } catch (SengeeRuntimeException e) {
            assertTrue(e.getCause() instanceof ConnectionException);
        }
    }

    /**
     * Known content; its length (12) is also checked as the reported file size.
     */
    private static final String TEXT = "hello hadoop";

    /** A folder under target/ holding a.txt. */
    private static java.nio.file.Path dataDir(String name) throws Exception {
        // Each name gets its own folder; a rerun overwrites a.txt, so the folder keeps exactly one
        // file.
        java.nio.file.Path dir = Files.createDirectories(java.nio.file.Path.of("target", "misc-hadoop", name)).toAbsolutePath();
        Files.writeString(dir.resolve("a.txt"), TEXT);
        return dir;
    }

    /**
     * Reads a whole file through the Hadoop API as UTF-8; try-with-resources closes the stream
     * even when the read fails.
     */
    private static String read(FileSystem fs, String path) throws Exception {
        try (InputStream in = fs.open(new Path(path))) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void hadoopViewReadsLocalFiles() throws Exception {
        java.nio.file.Path dir = dataDir("lfs");
        LocalUFLBroker broker = new LocalUFLBroker("lfs://sengee", dir.toString(), null);
        // The broker is initialized before the view is built on it.
        broker.initialize(null);
        EngineContextHadoopFileSystem fs = new EngineContextHadoopFileSystem(broker, null);
        // The view gets its Hadoop configuration before any file call.
        fs.setConf(new Configuration());
        assertEquals(TEXT, read(fs, "lfs://sengee/a.txt"));
        FileStatus[] statuses = fs.listStatus(new Path("lfs://sengee/"));
        // One status, because the folder holds only a.txt.
        assertEquals(1, statuses.length);
        assertEquals(TEXT.length(), fs.getFileStatus(new Path("lfs://sengee/a.txt")).getLen());
    }

    @Test
    public void hadoopViewReusesHdfsBrokerAndIsReadOnly() throws Exception {
        java.nio.file.Path dir = dataDir("hdfs");
        // The HDFS broker is given a file URI, so it works on the local disk without a cluster.
        HdfsUFLBroker broker = new HdfsUFLBroker("hdfs://cluster", dir.toUri().toString(), null);
        broker.initialize(null);
        EngineContextHadoopFileSystem fs = new EngineContextHadoopFileSystem(broker, null);
        fs.setConf(new Configuration());
        // The view must hand out the broker's own FileSystem instance rather than open another.
        assertSame(broker.getFileSystem(), fs.getFileSystem());
        assertEquals(TEXT, read(fs, "hdfs://cluster/a.txt"));
        // Delete, rename, mkdirs and create are each tried and must throw
        // UnsupportedOperationException.
        for (IoCall write : new IoCall[] { () -> fs.delete(new Path("hdfs://cluster/a.txt"), false),
                () -> fs.rename(new Path("hdfs://cluster/a.txt"), new Path("hdfs://cluster/b.txt")),
                () -> fs.mkdirs(new Path("hdfs://cluster/d")), () -> fs.create(new Path("hdfs://cluster/c.txt")) }) {
            try {
                write.run();
                fail("the view is read-only");
            } catch (UnsupportedOperationException e) {
                // refused
            }
        }
        // The folder still holds only a.txt, so none of the refused calls changed the disk.
        assertEquals(1, dir.toFile().list().length);
        try {
            // A broker with any scheme other than lfs or hdfs is refused when the view is built,
            // and the message names the scheme.
            new EngineContextHadoopFileSystem(new LocalUFLBroker("ftp://sengee", dir.toString(), null), null);
            fail("only lfs and hdfs are served");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("ftp"));
        }
    }

    /**
     * Lets lambdas that return values and throw checked exceptions share one array; Runnable
     * allows neither.
     */
    private interface IoCall {
        Object run() throws Exception;
    }
}
