/*
 * Pairs an engine with the graph text it was built from and an absolute expiry time in
 * milliseconds; lease sets that time to now plus the given span.
 */
package org.gardavan.sengee.engine;

public class SengeeEngineHolder {
    private SengeeEngine sengeeEngine;

    /**
     * Zero until lease is first called, so an unleased holder reads as already expired.
     */
    private long expiredTime;

    private String graph;

    public SengeeEngineHolder(SengeeEngine sengeeEngine, String graph) {
        this.sengeeEngine = sengeeEngine;
        this.graph = graph;
    }

    public SengeeEngine getSengeeEngine() {
        return sengeeEngine;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void destroy() {
        if (sengeeEngine != null) {
            sengeeEngine.destroy();
        }
    }

    public String getGraph() {
        return graph;
    }

    public void setGraph(String graph) {
        this.graph = graph;
    }

    public void lease(long increaseTime) {
        this.expiredTime = System.currentTimeMillis() + increaseTime;
    }
}
