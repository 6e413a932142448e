/*
 * Grants time-limited leases to task ids and answers whether an id still holds one. Each lease is
 * a deadline in a shared map guarded by the map's own monitor. validate compares that deadline
 * with the clock, so an expired id is rejected even before it is removed. A background checker
 * thread, begun with start and ended with stop, calls clearExpired every 30 seconds to drop
 * expired entries.
 */
package org.gardavan.sengee.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;

@Component
public class SengeeJobAuthManager implements JobAuthService {

    protected long keepAliveTime = 0;

    protected CheckerThread checkerThread;

    protected Map<String, Long> taskIdMap = new HashMap<>();

    public SengeeJobAuthManager() {
        // The default lease lasts 30 seconds (30,000 ms).
        this.keepAliveTime = 30 * 1000;
    }

    public SengeeJobAuthManager(int keepAliveSeconds) {
        Validate.isTrue(keepAliveSeconds > 0, "keepAlive seconds is invalid!");
        // For example, 10 seconds gives a lease of 10,000 ms.
        this.keepAliveTime = keepAliveSeconds * 1000;
    }

    public void start() {
        if (checkerThread != null) {
            // Calling start again keeps the running thread instead of launching a second one.
            return;
        }

        checkerThread = new CheckerThread("JobAuthenticationChecker");
        checkerThread.start();
    }

    public void stop() {
        if (checkerThread == null) {
            return;
        }

        // The thread sees the flag only after its current sleep ends, so it may keep running for
        // up to 30 more seconds.
        checkerThread.terminate();
        checkerThread = null;
    }

    @Override
    public void lease(String taskId) {
        synchronized (taskIdMap) {
            // Leasing an id that is already present replaces its deadline, so repeated calls
            // extend the lease.
            taskIdMap.put(taskId, System.currentTimeMillis() + keepAliveTime);
        }
    }

    @Override
    public boolean validate(String taskId) {
        synchronized (taskIdMap) {
            // An id is valid only while present and not past its deadline.
            Long e = taskIdMap.get(taskId);
            if (e != null && System.currentTimeMillis() <= e) {
                return true;
            }
            return false;
        }
    }

    public void clearExpired() {
        synchronized (taskIdMap) {
            Iterator<Map.Entry<String, Long>> it = taskIdMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                if (System.currentTimeMillis() > entry.getValue()) {
                    it.remove();
                }
            }
        }
    }

    protected class CheckerThread extends Thread {

        protected volatile boolean stoped = false;

        public CheckerThread() {
        }

        public CheckerThread(@NotNull String name) {
            super(name);
        }

        public void terminate() {
            stoped = true;
        }

        @Override
        public void run() {
            while (!stoped) {
                clearExpired();
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
