/* Stand-in for the org.gardavan.util library (absent, not served by any registry): a thread that passes each line
   of a process stream to a listener. */
package org.gardavan.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OutputStreamMonitor extends Thread {
    public interface OutputListener {
        void onOutputLine(String line);
    }

    protected InputStream inputStream;

    protected volatile OutputListener outputListener;

    public OutputStreamMonitor(InputStream inputStream) {
        this.inputStream = inputStream;
        setDaemon(true);
    }

    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    /** Reads lines (platform charset) until the stream ends. */
    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                OutputListener listener = outputListener;
                if (listener != null) {
                    listener.onOutputLine(line);
                }
            }
        } catch (IOException e) {
            // the process closed its stream
        }
    }
}
