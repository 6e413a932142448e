/*
 * Starts and stops the server's core runtime inside the Spring lifecycle and contributes two beans
 * built from injected collaborators. On construction it initializes the function environment and
 * the node manager, then registers eleven services with the node manager at cluster scope. It then
 * starts the event center, the job dispatcher and the job auth manager. If any step fails, it
 * stops the event center and dispatcher, destroys the node manager and rethrows. On destruction it
 * stops the event center, dispatcher and auth manager and destroys the node manager, with the
 * started flag deciding whether start or stop does anything.
 */
package org.gardavan.sengee.main;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.gardavan.base.exceptions.DydkException;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.moo.service.LLMAgentTemplateService;
import org.gardavan.moo.service.PromptTemplateService;
import org.gardavan.morten.exception.MortenServiceException;
import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.pluginx.jg.JarGate;
import org.gardavan.sengee.SengeeEnvInitializer;
import org.gardavan.sengee.conf.SengeeConfiguration;
import org.gardavan.sengee.dispatcher.WangeeJobDispatcher;
import org.gardavan.sengee.ec.EventCenter;
import org.gardavan.sengee.engine.SengeeEngineFactory;
import org.gardavan.sengee.helper.OperatorWicket;
import org.gardavan.sengee.jg.JarDependencyService;
import org.gardavan.sengee.repository.ProcessGraphMementoRepository;
import org.gardavan.sengee.service.DocumentService;
import org.gardavan.sengee.service.JobAuthService;
import org.gardavan.sengee.service.JobDispatchService;
import org.gardavan.sengee.service.ModelService;
import org.gardavan.sengee.service.MooRestService;
import org.gardavan.sengee.service.ProcessRunningService;
import org.gardavan.sengee.service.SengeeJobAuthManager;
import org.gardavan.sengee.service.SettingsService;
import org.gardavan.sengee.service.impl.SengeeCompilationContext;
import org.gardavan.yee.rpc.ServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SengeeServer {
    protected static Logger logger = LoggerFactory
            .getLogger(SengeeServer.class.getName());
    /**
     * Set only after every start step succeeds, so a failed start leaves it false and a later stop
     * returns without doing anything.
     */
    protected boolean started = false;

    @Autowired
    protected SengeeConfiguration sengeeConfiguration;

    @Autowired
    protected ProcessGraphMementoRepository processGraphMementoRepository;

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    @Autowired
    protected WangeeJobDispatcher wangeeJobDispatcher;

    @Autowired
    protected OperatorWicket operatorWicket;

    @Autowired
    protected JarDependencyService jarDependencyService;

    @Autowired
    protected SettingsService settingsService;

    @Autowired
    protected AuthSettingsService authSettingsService;

    @Autowired
    protected ModelService modelService;

    @Autowired
    protected JobDispatchService jobDispatchService;

    @Autowired
    protected DocumentService documentService;

    @Autowired
    protected EventCenter eventCenter;

    @Autowired
    protected PromptTemplateService promptTemplateService;

    @Autowired
    protected MooRestService mooRestService;

    @Autowired
    protected JarGate jarGate;

    @Autowired
    protected LLMAgentTemplateService llmAgentTemplateService;

    @Autowired
    protected SengeeJobAuthManager sengeeJobAuthManager;

    @PostConstruct
    public void start() throws DydkException {
        if (started) {
            return;
        }
        // The node manager is initialized before registServices calls it, and all services are
        // registered before the event center and dispatcher start.
        try {
            SengeeEnvInitializer.initializeFunctionEnv();
            mortenJpaNodeManager.initialize();
            registServices();

            startEventCenter();
            startJobDispatcher();
            sengeeJobAuthManager.start();

            started = true;
        } catch (Throwable t) {
            logger.error("start sengee server failed.", t);
            stopEventCenter();
            stopJobDispatcher();
            closeMortenJpaNodeManager();
            // A DydkException is rethrown with its own type; anything else, checked or unchecked,
            // is wrapped in an IllegalStateException with the original as its cause.
            if (t instanceof DydkException) {
                throw (DydkException) t;
            }
            throw new IllegalStateException("start sengee server failed.", t);
        }
    }

    protected void startEventCenter() {
        eventCenter.start();
    }

    /**
     * Runs at context shutdown and does nothing unless start has completed.
     */
    @PreDestroy
    public void stop() throws DydkException {
        if (!started) {
            return;
        }
        stopEventCenter();
        stopJobDispatcher();
        sengeeJobAuthManager.stop();
        if (mortenJpaNodeManager != null) {
            closeMortenJpaNodeManager();
        }
        started = false;
    }

    protected void stopEventCenter() {
        eventCenter.stop();
    }

    /**
     * Shared by the failure path of start and by stop; it destroys the node manager only when one
     * was injected.
     */
    private void closeMortenJpaNodeManager() {
        if (mortenJpaNodeManager != null) {
            mortenJpaNodeManager.destroy();
        }
    }

    @Bean
    public SengeeCompilationContext sengeeCompilationContext() {
        // The compilation context receives the node manager and a null second argument.
        return new SengeeCompilationContext(mortenJpaNodeManager,
                null);
    }

    /**
     * Combines the engine settings from SengeeConfiguration with the injected jar gate, operator
     * wicket and graph memento repository; the jar gate here is the SengeeJarGate wrapper produced
     * by JarGateConfigure.
     */
    @Bean
    public SengeeEngineFactory sengeeEngineFactory() {
        return new SengeeEngineFactory(
                sengeeConfiguration.getSengeeEngineConfiguration(), jarGate,
                operatorWicket, processGraphMementoRepository);
    }

    /**
     * Registers each local bean under its interface type with ServiceType.CLUSTER;
     * wangeeJobDispatcher is registered as ProcessRunningService and sengeeJobAuthManager as
     * JobAuthService. A MortenServiceException from any registration aborts start and triggers its
     * cleanup.
     */
    protected void registServices() throws MortenServiceException {
        mortenJpaNodeManager.registService(ProcessRunningService.class,
                wangeeJobDispatcher, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(SettingsService.class,
                settingsService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(AuthSettingsService.class,
                authSettingsService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(ModelService.class, modelService,
                ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(JobDispatchService.class,
                jobDispatchService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(DocumentService.class,
                documentService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(JarDependencyService.class,
                jarDependencyService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(PromptTemplateService.class,
                promptTemplateService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(MooRestService.class, mooRestService,
                ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(LLMAgentTemplateService.class,
                llmAgentTemplateService, ServiceType.CLUSTER);
        mortenJpaNodeManager.registService(JobAuthService.class,
                sengeeJobAuthManager, ServiceType.CLUSTER);
    }

    /**
     * Both dispatcher calls may throw DydkException, which start and stop pass on to their
     * callers.
     */
    protected void startJobDispatcher() throws DydkException {
        wangeeJobDispatcher.start();
    }

    protected void stopJobDispatcher() throws DydkException {
        wangeeJobDispatcher.stop();
    }

}
