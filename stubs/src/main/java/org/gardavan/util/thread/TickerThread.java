/* Stand-in for the org.gardavan.util library (absent, not served by any registry): a daemon thread that runs a task
   once per interval until it is shut down. */
package org.gardavan.util.thread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TickerThread extends Thread {
    private static final Logger logger = LoggerFactory.getLogger(TickerThread.class);

    protected final long interval;

    protected final Runnable task;

    protected volatile boolean running = true;

    public TickerThread(long interval, Runnable task) {
        this("TickerThread", interval, task);
    }

    public TickerThread(String name, long interval, Runnable task) {
        super(name);
        this.interval = interval;
        this.task = task;
        setDaemon(true);
    }

    /** Waits one interval, runs the task, and so on; a failing run is logged and the ticking goes on. */
    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                break;
            }
            if (!running) {
                break;
            }
            try {
                task.run();
            } catch (Throwable t) {
                logger.warn(String.format("Ticker '%s' failed: %s", getName(), t.getMessage()), t);
            }
        }
    }

    public void shutdown() {
        running = false;
        interrupt();
    }
}
