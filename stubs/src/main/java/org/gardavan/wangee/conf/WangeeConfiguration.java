/* Stand-in for the org.gardavan.wangee library (absent, not served by any registry): the dispatcher's settings, bound from
   wangee.yaml by snakeyaml, plus the registry where gee sources of this server join. */
package org.gardavan.wangee.conf;

import java.io.Serializable;

import org.gardavan.wangee.gs.GeeSourceRegistry;

public class WangeeConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /** reporter name of the dispatcher's events */
    protected String name = "wangee";
    /** class name of the GeeSourceSelector; none accepts every source */
    protected String sourceSelector;
    /** threads that run scheduled, event and other asynchronous job runs */
    protected int threads = 4;

    protected final transient GeeSourceRegistry geeSourceRegistry = new GeeSourceRegistry();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourceSelector() {
        return sourceSelector;
    }

    public void setSourceSelector(String sourceSelector) {
        this.sourceSelector = sourceSelector;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    public GeeSourceRegistry getGeeSourceRegistry() {
        return geeSourceRegistry;
    }
}
