/*
 * At startup, loads all enabled process jobs and hands each one to the dispatcher. Jobs triggered
 * IMMEDIATE or INTERACTION are skipped. Each dispatch runs in its own transaction, and a failed
 * job is only logged. Order 7 runs this after the service registrations at orders 5 and 6.
 */
package org.gardavan.sengee.runner;

import java.util.List;

import org.gardavan.sengee.dispatcher.WangeeJobDispatcher;
import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.domain.core.GeeProcessJob;
import org.gardavan.sengee.main.SengeeServer;
import org.gardavan.sengee.repository.ProcessJobRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

@Component
@Order(7)
public class ProcessJobRunner implements ApplicationRunner {

    @Autowired
    private WangeeJobDispatcher wangeeJobDispatcher;
    @Autowired
    private ProcessJobRepository processJobRepository;
    @Autowired
    private TransactionTemplate transactionTemplate;

    /**
     * Logs under SengeeServer's name, so these messages appear with the server's log category.
     */
    protected static Logger logger = LoggerFactory
            .getLogger(SengeeServer.class.getName());

    @Override
    public void run(ApplicationArguments args) throws Exception {
        JobLoaderThread jobLoaderThread = new JobLoaderThread();
        // Calling run instead of start runs the loader on the caller's thread, so startup waits
        // until every job has been dispatched.
        jobLoaderThread.run();
    }

    protected class JobLoaderThread extends Thread {
        @Override
        public void run() {
            // With no dispatcher present, no jobs are loaded, but the finish message is still
            // logged.
            if (wangeeJobDispatcher != null) {
                List<GeeProcessJob> processJobs = processJobRepository.getEnabledProcessJobs();
                for (GeeProcessJob processJob : processJobs) {
                    // IMMEDIATE and INTERACTION jobs are not scheduled here; only the remaining
                    // trigger types get dispatched at startup.
                    if (processJob.getTriggerType() == JobTriggerType.IMMEDIATE
                            || processJob.getTriggerType() == JobTriggerType.INTERACTION)
                        continue;
                    // Catching Throwable keeps one failing job from stopping dispatch of the rest. Each job
                    // is loaded again and dispatched in a transaction of its own, so the dispatcher can
                    // read its lazy graph and group, and a failure rolls back that job's dispatch only.
                    try {
                        transactionTemplate.executeWithoutResult(status -> wangeeJobDispatcher
                                .dispatchJob(processJobRepository.findById(processJob.getId()).get()));
                    } catch (Throwable t) {
                        logger.warn(String.format("Dispatch job id:%s; name:%s; jobType:%s; failed!", processJob.getId(), processJob.getName(), processJob.getGraphType()), t);
                    }
                }
            }
            // Logged after the whole list is processed, whether or not any dispatch failed.
            logger.info("Load and dispatch process jobs finished!");
        }
    }

}
