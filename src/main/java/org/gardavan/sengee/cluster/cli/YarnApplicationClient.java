/*
 * Tracks one YARN application by its id string. The id is parsed into a YARN ApplicationId, the
 * ResourceManager is reached through a YarnClient, and the logs come from running the yarn logs
 * command. open must run before isAlive, getFailureCause or stopApplication, since those use the
 * client it creates; close stops that client and allows a later open. isAlive records the final
 * status it sees, and getStoppedState maps that recorded status to a RunningState, so it only
 * answers after isAlive has returned false. Log fetching starts a child process, reads its stdout
 * and stderr on two monitors and joins both outputs.
 */
package org.gardavan.sengee.cluster.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.lang3.Validate;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.yarn.api.records.ApplicationId;
import org.apache.hadoop.yarn.api.records.ApplicationReport;
import org.apache.hadoop.yarn.api.records.FinalApplicationStatus;
import org.apache.hadoop.yarn.client.api.YarnClient;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.exceptions.YarnException;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.util.io.OutputStreamMonitor;
import org.gardavan.wangee.job.RunningState;

public class YarnApplicationClient
{
    /**
     * The %s is filled with the full application id string as given to the constructor.
     */
    public static final String YARN_LOGS_COMMAND = "yarn logs -applicationId %s";

    protected String applicationId;

    protected ApplicationId appId;

    /**
     * Set only by isAlive once the application reports a final status; null until then.
     */
    protected FinalApplicationStatus stoppedState;

    /**
     * Null until open and again after close.
     */
    protected YarnClient yarnClient;

    public YarnApplicationClient(String applicationId)
    {
        Validate.notEmpty(applicationId, "applicationId is empty!");
        this.applicationId = applicationId;
        // The id must split on underscores into exactly three parts. The first part is not
        // checked, the second is parsed as the cluster timestamp and the third as the sequence
        // number. So application_123_7 gives timestamp 123 and id 7, and a non-numeric part throws
        // NumberFormatException.
        String[] segs = applicationId.split("_");
        if (segs.length != 3)
        {
            throw new IllegalArgumentException("Invalid segs!");
        }
        this.appId = ApplicationId.newInstance(Long.valueOf(segs[1]),
                Integer.valueOf(segs[2]));
    }

    /**
     * With HADOOP_CONF_DIR set, builds a configuration without Hadoop's default resources and adds
     * core-site.xml and yarn-site.xml from that directory; otherwise it uses YarnConfiguration's
     * usual loading.
     */
    protected YarnConfiguration buildYarnConfiguration()
    {
        String path = System.getenv("HADOOP_CONF_DIR");
        if (path != null)
        {
            if (path.charAt(path.length() - 1) == '/')
            {
                path.substring(0, path.length() - 1);
            }
            Configuration configuration = new Configuration(false);
            try
            {
                configuration.addResource(new File(
                        String.format("%s/core-site.xml", path)).toURI().toURL());
                configuration.addResource(new File(
                        String.format("%s/yarn-site.xml", path)).toURI().toURL());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            return new YarnConfiguration(configuration);
        }
        else
        {
            return new YarnConfiguration();
        }
    }

    /**
     * A second call keeps the existing client; init with the configuration must come before start
     * in the YarnClient service lifecycle.
     */
    public void open()
    {
        if (yarnClient != null)
        {
            return;
        }

        yarnClient = YarnClient.createYarnClient();
        yarnClient.init(buildYarnConfiguration());
        yarnClient.start();
    }

    public void close()
    {
        if (yarnClient != null)
        {
            yarnClient.stop();
            // Clearing the field lets a later open build a new client instead of returning early.
            yarnClient = null;
        }
    }

    /**
     * Fetches a fresh report on every call. Any status other than the four listed, such as
     * UNDEFINED while the application still runs, counts as alive.
     */
    public boolean isAlive() throws IOException, YarnException
    {
        ApplicationReport applicationReport = yarnClient
                .getApplicationReport(appId);
        FinalApplicationStatus finalApplicationStatus = applicationReport.getFinalApplicationStatus();
        if (finalApplicationStatus == FinalApplicationStatus.SUCCEEDED
                || finalApplicationStatus == FinalApplicationStatus.FAILED
                || finalApplicationStatus == FinalApplicationStatus.KILLED
                || finalApplicationStatus == FinalApplicationStatus.ENDED)
        {
            this.stoppedState = finalApplicationStatus;
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns the failure recorded by the YarnClient service itself, not by the application.
     */
    public Throwable getFailureCause()
    {
        return yarnClient.getFailureCause();
    }

    /**
     * ENDED counts as stopped in isAlive but has no mapping here, so it ends in the exception. So
     * does a null state from before isAlive returned false.
     */
    public RunningState getStoppedState()
    {
        if (stoppedState == FinalApplicationStatus.SUCCEEDED)
        {
            return RunningState.FINISHED;
        }
        else if (stoppedState == FinalApplicationStatus.FAILED)
        {
            return RunningState.FAILURE;
        }
        else if (stoppedState == FinalApplicationStatus.KILLED)
        {
            return RunningState.TERMINATED;
        }
        throw new SengeeRuntimeException("Invalid yarn state!");
    }

    public void stopApplication() throws IOException, YarnException
    {
        yarnClient.killApplication(appId);
    }

    public byte[] getYarnLogs() throws IOException
    {
        // The command is a single string, so Runtime.exec splits it on whitespace into program and
        // arguments.
        String execCommand = String.format(YARN_LOGS_COMMAND, applicationId);
        Process process = Runtime.getRuntime().exec(execCommand);
        try
        {
            // Both pipes are read from here on, so the child does not stall on a full stdout or
            // stderr buffer while it is being waited on.
            ProcessStream2Log stream2Log = new ProcessStream2Log(process);
            waitingLogTransformation(process);
            // Once the process has exited, the readers still drain what its pipes hold.
            if (!process.isAlive())
            {
                // If the wait ended with the child still running, the joins are skipped and only
                // the output read so far is returned.
                try
                {
                    stream2Log.inMonitor.join();
                    stream2Log.errMonitor.join();
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag and returns whatever both buffers hold so far.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] in = stream2Log.inLogListener.baos.toByteArray();
            byte[] err = stream2Log.errLogListener.baos.toByteArray();
            // Standard output comes first, then standard error: with 10 and 4 bytes the result has
            // 14, and the error bytes start at offset 10.
            byte[] log = new byte[in.length + err.length];
            System.arraycopy(in,0,log,0,in.length);
            System.arraycopy(err,0,log,in.length,err.length);
            return log;
        }
        finally
        {
            // Ends the child on every path, including a timeout or an exception while reading.
            process.destroy();
        }
    }

    protected void waitingLogTransformation(Process process)
    {
        // Polls once a second for at most 1200 rounds, which caps the wait near 20 minutes. It
        // returns early when the child exits or the thread is interrupted.
        int cycle = 20 * 60;
        while (cycle-- > 0)
        {
            if (!process.isAlive())
            {
                break;
            }
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    /**
     * Pairs a monitor with a byte-collecting listener for each of the child's two output streams;
     * each listener is set before its monitor is started.
     */
    protected class ProcessStream2Log
    {
        protected OutputStreamMonitor inMonitor;

        protected OutputStreamMonitor errMonitor;

        protected OutputLogListener inLogListener;

        protected OutputLogListener errLogListener;

        public ProcessStream2Log(Process process)
        {
            inMonitor = new OutputStreamMonitor(process.getInputStream());
            inLogListener = new OutputLogListener();
            inMonitor.setOutputListener(inLogListener);
            errMonitor = new OutputStreamMonitor(process.getErrorStream());
            errLogListener = new OutputLogListener();
            errMonitor.setOutputListener(errLogListener);
            inMonitor.start();
            errMonitor.start();
        }
    }

    protected class OutputLogListener implements OutputStreamMonitor.OutputListener
    {
        /**
         * Starts at 8 KiB and grows as lines arrive.
         */
        protected ByteArrayOutputStream baos = new ByteArrayOutputStream(
                8 * 1024);

        @Override public void onOutputLine(String line)
        {
            // Encodes with the platform default charset and adds a newline after each line.
            byte[] data = line.getBytes();
            baos.write(data,0,data.length);
            baos.write('\n');
        }
    }
}
