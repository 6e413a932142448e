/*
 * Keeps at most one initialized SengeeEngine per session id and reclaims idle ones. When the graph
 * is null or identical, alloc hands back the cached engine and renews its lease. Otherwise it
 * destroys that engine and builds, initializes and leases a new one through the factory. A ticker
 * started in init destroys holders whose lease has run out, and kickOut drops one on demand. Every
 * compound update of the map happens while synchronized on the map, so allocation, sweeping and
 * kick-out never interleave.
 */
package org.gardavan.sengee.engine;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.gardavan.morten.node.mgmt.MortenJpaNodeManager;
import org.gardavan.sengee.SengeeFlowScope;
import org.gardavan.sengee.service.impl.SengeeCompilationContext;
import org.gardavan.util.thread.TickerThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps one sengee engine per session and destroys expired ones
 *
 */
@Component
public class SengeeEngineManager {

    protected static Logger logger = LoggerFactory.getLogger(SengeeEngineManager.class);

    @Autowired
    protected SengeeEngineFactory sengeeEngineFactory;

    @Autowired
    protected MortenJpaNodeManager mortenJpaNodeManager;

    /**
     * Keyed by session id; the map is also the lock object for every compound update in this
     * class.
     */
    protected Map<String, SengeeEngineHolder> sengeeEngines = new ConcurrentHashMap<String, SengeeEngineHolder>();

    /**
     * Lease length in milliseconds: 1000 * 60 * 5 = 300000, five minutes, renewed on each cache
     * hit.
     */
    protected long time = 1000 * 60 * 5;

    protected TickerThread tickerThread;

    @PostConstruct
    public void init() {//清理超时的引擎
        // The ticker is given 1000 * 60 milliseconds, one minute, for this sweep.
        tickerThread = new TickerThread(1000 * 60, new Runnable() {
            public void run() {
                synchronized (sengeeEngines) {
                    Set<Map.Entry<String, SengeeEngineHolder>> entries = sengeeEngines.entrySet();
                    for (Map.Entry<String, SengeeEngineHolder> entry : entries) {
                        if (entry.getValue().getExpiredTime() < System.currentTimeMillis()) {
                            logger.info("Remove sengee engine,session id is '{}'", entry.getKey());
                            try {
                                // A failing destroy is only logged, so one broken engine does not
                                // stop the sweep. The entry is removed either way, and
                                // ConcurrentHashMap iterators allow removal during the loop.
                                entry.getValue().destroy();
                            }catch (Exception e){
                                logger.warn(e.getMessage(),e);
                            }
                            sengeeEngines.remove(entry.getKey());
                        }
                    }
                }
            }
        });
        tickerThread.start();
    }

    @PreDestroy
    public void destroy() {
        // Only stops the sweeper; holders still in the map are not destroyed here. init must have
        // run first, since tickerThread is set there.
        tickerThread.shutdown();
    }

    public SengeeEngine alloc(String spaceId, String sessionId, String graph, boolean replaceClazz) {
        SengeeEngineHolder sengeeEngineHolder = null;
        SengeeCompilationContext sengeeCompilationContext = null;
        try {
            synchronized (sengeeEngines) {
                // Lookup, teardown and rebuild all happen under the map lock, so a slow build also
                // holds up other sessions and the sweep.
                sengeeEngineHolder = sengeeEngines.get(sessionId);
                if (sengeeEngineHolder != null) {
                    // A null graph reuses whatever engine the session has. Otherwise the graph
                    // text must match exactly, or the old engine is destroyed and rebuilt.
                    if (graph != null && !sengeeEngineHolder.getGraph().equals(graph)) {
                        logger.info("Remove  sengee engine for session id '{}'", sessionId);
                        sengeeEngines.remove(sessionId);
                        sengeeEngineHolder.destroy();
                        sengeeEngineHolder = null;
                    } else {
                        sengeeEngineHolder.lease(time);
                        return sengeeEngineHolder.getSengeeEngine();
                    }
                }

                logger.info("Alloc new sengee engine for session id '{}'", sessionId);

                // No compilation context is supplied from here, so buildSengeeEngineHolder creates
                // one for spaceId.
                sengeeEngineHolder = buildSengeeEngineHolder(spaceId, graph, replaceClazz, sengeeCompilationContext);

                sengeeEngines.put(sessionId, sengeeEngineHolder);
                return sengeeEngineHolder.getSengeeEngine();
            }
        } catch (RuntimeException e) {
            logger.warn(e.getMessage(), e);
            // If a holder was in hand when a runtime failure occurred, the session's entry is
            // dropped and the holder destroyed so it is not served again. The exception is then
            // rethrown to the caller.
            if (sengeeEngineHolder != null) {
                synchronized (sengeeEngines) {
                    sengeeEngines.remove(sessionId);
                }
                sengeeEngineHolder.destroy();
            }
            throw e;
        }
    }

    protected SengeeEngineHolder buildSengeeEngineHolder(String spaceId, String graph, boolean replaceClazz, SengeeCompilationContext sengeeCompilationContext) {
        // A missing context is created from the node manager and space id.
        if (sengeeCompilationContext == null) {
            sengeeCompilationContext = new SengeeCompilationContext(mortenJpaNodeManager, spaceId);
        }
        // Engines built here always use the DEFINITION flow scope.
        SengeeEngine sengeeEngine = sengeeEngineFactory.buildSengeeEngine(graph, sengeeCompilationContext, replaceClazz, SengeeFlowScope.DEFINITION);
        // The engine is initialized before it is leased, so a failing initialize never puts
        // it in the map. SengeeEngine.destroy skips an engine that never finished initialize,
        // so the closeables its descriptors opened are released here.
        try {
            sengeeEngine.initialize();
        } catch (RuntimeException e) {
            sengeeCompilationContext.destroyCloseables();
            throw e;
        }
        // The holder keeps the exact graph text so a later alloc can compare against it.
        SengeeEngineHolder sengeeEngineHolder = new SengeeEngineHolder(sengeeEngine, graph);
        sengeeEngineHolder.lease(time);
        return sengeeEngineHolder;
    }


    public void kickOut(String sessionId) {
        synchronized (sengeeEngines) {
            // An unknown session id is a no-op. Unlike the sweep, an exception from destroy
            // propagates here, though the entry has already been removed.
            SengeeEngineHolder sengeeEngineHolder = sengeeEngines.remove(sessionId);
            if (sengeeEngineHolder != null) {
                sengeeEngineHolder.destroy();
            }
        }
    }
}
