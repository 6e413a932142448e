/*
 * Starts a background TickerThread that repeatedly removes stored process tasks whose retention
 * has run out. IMMEDIATE tasks are always removed once they are older than a fixed 30-day cycle.
 * All other trigger types are judged either by the same creation cutoff or by their stored expiry
 * time, depending on deleteByMaxCreatedTime. Each pass pulls task ids from ProcessTaskRepository
 * in pages of 100 and deletes each one through JobService. The thread is shut down when the bean
 * is destroyed.
 */
package org.gardavan.sengee.runner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.PreDestroy;

import org.gardavan.sengee.domain.JobTriggerType;
import org.gardavan.sengee.repository.ProcessTaskRepository;
import org.gardavan.sengee.service.JobService;
import org.gardavan.sengee.service.impl.JobManager;
import org.gardavan.util.thread.TickerThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
@Order(8)
public class TaskDeleteRunner implements ApplicationRunner {
    /**
     * The logger is named after JobManager, so these messages share that class's log category.
     */
    protected static Logger logger = LoggerFactory
            .getLogger(JobManager.class);
    @Autowired
    protected JobService jobService;

    @Autowired
    protected ProcessTaskRepository processTaskRepository;

    /**
     * 即时任务的存储周期
     */
    protected long immediateTaskStorageCycle = (long) 1000 * 60 * 60 * 24 * 30;

    /**
     * Stays null until run starts the thread; destroy checks for that.
     */
    protected TickerThread tickerThread;

    /**
     * The injected value replaces the 10000 initializer, and without the property it is 3600000
     * ms, one hour, which is passed to TickerThread.
     */
    @Value("${sengee.job.deleteTicker:3600000}")
    protected long ticker = 10000;

    /**
     * When false, the default, non-IMMEDIATE tasks are selected by their storage expiry time
     * rather than by creation time.
     */
    @Value("${sengee.job.deleteByMaxCreatedTime:false}")
    protected boolean deleteByMaxCreatedTime;

    @PreDestroy
    public void destroy() {
        // Guards against the bean being destroyed before run ever created the thread.
        if (tickerThread != null) {
            tickerThread.shutdown();
        }
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {

        tickerThread = new TickerThread("TaskDeleteRunner", ticker,
                new Runnable() {
                    @Override
                    public void run() {
                        logger.info("Begin to delete storage expired task...");
                        PageRequest pageRequest = PageRequest.of(0, 100);
                        // Cutoff is now minus 2,592,000,000 ms, which is 30 days; tasks created
                        // before it count as expired.
                        long maxCreatedTime = new Date().getTime() - immediateTaskStorageCycle;
                        // IMMEDIATE tasks always use the creation cutoff, whatever
                        // deleteByMaxCreatedTime says.
                        List<JobTriggerType> jobTriggerTypes = Arrays.asList(JobTriggerType.IMMEDIATE);
                        deleteTaskByMaxCreatedTime(pageRequest, new Date(maxCreatedTime), jobTriggerTypes);

                        // Copied into an ArrayList because the fixed-size list from Arrays.asList
                        // would throw on remove.
                        List<JobTriggerType> list = new ArrayList<>(Arrays.asList(JobTriggerType.values()));
                        list.remove(JobTriggerType.IMMEDIATE);
                        if (deleteByMaxCreatedTime) {
                            //用最大创建时间判断
                            deleteTaskByMaxCreatedTime(pageRequest, new Date(maxCreatedTime), list);
                        } else {
                            //用过期时间判断
                            deleteTaskByStorageExpTime(pageRequest, list);
                        }
                        logger.info("End to delete storage expired task...");
                    }

                    private void deleteTaskByMaxCreatedTime(PageRequest pageRequest, Date maxCreatedTime, List<JobTriggerType> jobTriggerTypes) {
                        int deletedNum = 0;
                        // Always re-reads page 0, because deleting a batch shifts the next
                        // matching ids into the first page; the loop ends when no match is left.
                        while (true) {
                            Page<String> page = processTaskRepository.findByMaxCreatedTime(maxCreatedTime, jobTriggerTypes, pageRequest);
                            if (page.isEmpty()) {
                                break;
                            }
                            // Counts batches, not tasks: 250 matching tasks give 3 pages of up to
                            // 100, so 3 is logged.
                            ++deletedNum;
                            for (String taskId : page) {
                                jobService.deleteTask(taskId);
                            }
                        }
                        logger.info("Delete storage expired  task : '{}',num : {}", jobTriggerTypes, deletedNum);
                    }

                    private void deleteTaskByStorageExpTime(PageRequest pageRequest, List<JobTriggerType> list) {
                        int deletedNum = 0;
                        while (true) {
                            // Takes the current time on each query, so tasks that expire during
                            // the loop are picked up too.
                            Page<String> page = processTaskRepository.findByStorageExpiredTime(new Date(), list, pageRequest);
                            if (page.isEmpty()) {
                                break;
                            }
                            ++deletedNum;
                            for (String taskId : page) {
                                jobService.deleteTask(taskId);
                            }
                        }
                        logger.info("Delete storage expired  task : '{}',num : {}", list, deletedNum);
                    }
                });
        // Nothing is deleted until the thread is started here, after the runners with lower order
        // have run.
        tickerThread.start();
    }
}
