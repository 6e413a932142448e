/* Stands in for an engine node (a separate program in reality, not here): it runs in the server's process, joins the
   in-process cluster and the job dispatcher, reports each task back through the server's cluster services, and offers
   its node file system (an FTP server on 127.0.0.1, Apache FtpServer). */
package org.gardavan.stubs.engine;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.NodePropsHelper;
import org.gardavan.morten.node.domain.MortenNode;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.SengeeConstants;
import org.gardavan.sengee.debuger.EnhanceDebuggable;
import org.gardavan.sengee.fs.NodzFileSystemManager;
import org.gardavan.sengee.fs.NodzFileSystemUserManager;
import org.gardavan.sengee.service.EngineModelService;
import org.gardavan.sengee.service.EngineModelServiceImpl;
import org.gardavan.sengee.service.EngineMooService;
import org.gardavan.sengee.service.JobAuthService;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.service.ServiceHelper;
import org.gardavan.wangee.conf.WangeeConfiguration;
import org.gardavan.wangee.gs.GeeSource;
import org.gardavan.wangee.job.GeeTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * An engine node that runs no operator. start() joins the cluster as node nodeId (with its tags,
 * kept in the node row), offers EngineModelService and EngineMooService and joins the dispatcher
 * as a gee source; stop() undoes it. Each task is leased through JobAuthService, then a
 * TaskEngine, offered as the named service "nodeId.taskId", reports it back on a thread of its
 * own, pausing operatorPause milliseconds before each operator. Its node file system is the
 * folder nodzFsPath served over FTP on 127.0.0.1:nodzFsPort (0: any free port), with the named
 * service "nodzfs.nodeId" that lets a user in; it is registered as file system nodeId once the
 * server is ready (the server offers NodzFileSystemManager from an ApplicationRunner).
 */
public class EngineNode implements GeeSource, ApplicationListener<ApplicationReadyEvent> {
    private static final Logger logger = LoggerFactory.getLogger(EngineNode.class);

    protected final MortenJpaNodeManager mortenJpaNodeManager;
    protected final WangeeConfiguration wangeeConfiguration;

    protected String nodeId = "engine";
    /** NodePropsHelper text; a stored node row keeps its own (edited) tags */
    protected String tags = "nodeTypes:oyez;cfTypes:oyez,oyez$Stream";
    /** base of the REST urls given to model services */
    protected String mooRestBaseUrl = "http://127.0.0.1:8080/moo";
    /** milliseconds a task waits before each operator, as if running it */
    protected long operatorPause = 500;
    /** the node file system: its folder and FTP port */
    protected String nodzFsPath = "./data/nodzfs";
    protected int nodzFsPort = 2121;
    protected FtpServer ftpServer;
    protected String nodzFsUrl;

    protected final EngineModelService engineModelService = new EngineModelServiceImpl();
    protected EngineMooService engineMooService;
    /** task engines offered as named services, by engine id */
    protected final Map<String, TaskEngine> taskEngines = new ConcurrentHashMap<>();

    public EngineNode(MortenJpaNodeManager mortenJpaNodeManager, WangeeConfiguration wangeeConfiguration) {
        this.mortenJpaNodeManager = mortenJpaNodeManager;
        this.wangeeConfiguration = wangeeConfiguration;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setMooRestBaseUrl(String mooRestBaseUrl) {
        this.mooRestBaseUrl = mooRestBaseUrl;
    }

    public void setOperatorPause(long operatorPause) {
        this.operatorPause = operatorPause;
    }

    public void setNodzFsPath(String nodzFsPath) {
        this.nodzFsPath = nodzFsPath;
    }

    public void setNodzFsPort(int nodzFsPort) {
        this.nodzFsPort = nodzFsPort;
    }

    public String getNodeId() {
        return nodeId;
    }

    public long getOperatorPause() {
        return operatorPause;
    }

    public void start() throws MortenServiceException {
        MortenNode node = new MortenNode(nodeId);
        node.setName(nodeId);
        node.setIpAddress("127.0.0.1");
        node.setLocation("local");
        node.setTags(tags);
        mortenJpaNodeManager.joinNode(node);

        engineMooService = new EngineMooServices(this, mooRestBaseUrl);
        mortenJpaNodeManager.registService(nodeId, EngineModelService.class, engineModelService);
        mortenJpaNodeManager.registNamedService(ServiceHelper.makeServiceName(nodeId, EngineModelService.class),
                EngineModelService.class, engineModelService);
        mortenJpaNodeManager.registService(nodeId, EngineMooService.class, engineMooService);
        startNodzFs();
        wangeeConfiguration.getGeeSourceRegistry().registGeeSource(this);
        logger.info("Engine node '{}' started.", nodeId);
    }

    /**
     * Starts the FTP server over the node file system's folder; a user registered through the
     * named service logs in with the password given, at home in that folder.
     */
    protected void startNodzFs() throws MortenServiceException {
        File home = Paths.get(nodzFsPath).toAbsolutePath().normalize().toFile();
        home.mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(nodzFsPort);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
        Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        serverFactory.setUserManager(users);
        ftpServer = serverFactory.createServer();
        try {
            ftpServer.start();
        } catch (FtpException e) {
            throw new MortenServiceException(String.format("The node file system of '%s' can not start: %s", nodeId,
                    e.getMessage()), e);
        }
        nodzFsUrl = String.format("ftp://127.0.0.1:%d/", listener.getPort());
        NodzFileSystemUserManager userManager = (userName, password) -> {
            BaseUser user = new BaseUser();
            user.setName(userName);
            user.setPassword(password);
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            try {
                users.save(user);
            } catch (FtpException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        };
        mortenJpaNodeManager.registNamedService(NodzFileSystemManager.buildServiceName(nodeId),
                NodzFileSystemUserManager.class, userManager);
        logger.info("Node file system of '{}' at {} over {}.", nodeId, nodzFsUrl, home);
    }

    /**
     * Registers the node file system with the cluster.
     */
    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        lookup(NodzFileSystemManager.class).registFileSystem(nodeId, nodzFsUrl);
    }

    public void stop() throws MortenServiceException {
        wangeeConfiguration.getGeeSourceRegistry().unregistGeeSource(getSourceId());
        for (String engineId : taskEngines.keySet()) {
            release(engineId);
        }
        mortenJpaNodeManager.unregistNamedService(ServiceHelper.makeServiceName(nodeId, EngineModelService.class));
        mortenJpaNodeManager.unregistNamedService(NodzFileSystemManager.buildServiceName(nodeId));
        ftpServer.stop();
        mortenJpaNodeManager.leaveNode(nodeId);
    }

    @Override
    public String getSourceId() {
        return nodeId;
    }

    /**
     * The node's tags as the selector reads them: each tag of the node row as a String[], and
     * "workNode" holding the node id.
     */
    @Override
    public Map<String, Serializable> getTags() {
        MortenNode node = mortenJpaNodeManager.getOnlineNode(nodeId);
        Map<String, Serializable> result = new HashMap<>();
        result.putAll(NodePropsHelper.string2Tags(node != null ? node.getTags() : tags));
        result.put(SengeeConstants.TAG_WORK_NODE, nodeId);
        return result;
    }

    /**
     * Leases the task's job instance and reports it started on the caller's thread, then runs the
     * task engine on a thread of its own, started once the caller's transaction (the server's
     * dispatch) has ended, as a task sent to a node arrives after it. The engine is withdrawn
     * when the task ends or is stopped; then the returned stage completes.
     */
    @Override
    public CompletableFuture<Void> execute(GeeTask geeTask) {
        lookup(JobAuthService.class).lease(geeTask.getTaskId());
        ProcessRunningService processRunningService = lookup(ProcessRunningService.class);

        boolean debug = geeTask.getJobType() != null
                && geeTask.getJobType().endsWith(SengeeConstants.GS_DEBUGGER_SUFFIX);
        String engineId = String.format("%s.%s", nodeId, geeTask.getTaskId());
        TaskEngine taskEngine = new TaskEngine(this, engineId, geeTask, debug);
        try {
            mortenJpaNodeManager.registNamedService(engineId, EnhanceDebuggable.class, taskEngine);
        } catch (MortenServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        taskEngines.put(engineId, taskEngine);
        try {
            taskEngine.start(processRunningService);
        } catch (RuntimeException e) {
            release(engineId);
            throw e;
        }
        CompletableFuture<Void> end = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            try {
                taskEngine.run(processRunningService);
            } finally {
                release(engineId);
                end.complete(null);
            }
        }, engineId);
        thread.setDaemon(true);
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCompletion(int status) {
                    thread.start();
                }
            });
        } else {
            thread.start();
        }
        return end;
    }

    /**
     * Withdraws a task engine's named service.
     */
    protected void release(String engineId) {
        if (taskEngines.remove(engineId) != null) {
            try {
                mortenJpaNodeManager.unregistNamedService(engineId);
            } catch (MortenServiceException e) {
                logger.warn("Withdrawing task engine '{}' failed: {}", engineId, e.getMessage());
            }
        }
    }

    /**
     * A cluster service of the server, as an engine looks it up.
     */
    @SuppressWarnings("unchecked")
    protected <T> T lookup(Class<T> serviceInterface) {
        try {
            T service = (T) mortenJpaNodeManager.lookup(serviceInterface);
            if (service == null) {
                throw new IllegalStateException(String.format("No cluster service '%s' is registered!",
                        serviceInterface.getName()));
            }
            return service;
        } catch (MortenServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
