/*
 * Turns messages from a stream-service channel into events. On start it looks up SettingsService
 * and AuthSettingsService through the context and reads the connection settings stored under
 * streamServiceId. It then creates a StreamDataObject for channelUrl and registers
 * InnerDataListener under this class's name. Each incoming JSON string becomes a Map tagged with
 * triggerId = channelUrl and goes to the current listener. Equality and hash use only channelUrl,
 * so EventCenter counts generators on the same channel as one shared, reference-counted generator.
 */
package org.gardavan.sengee.ec;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.gardavan.brackets.ds.StreamDataObject;
import org.gardavan.brackets.ss.BracketStreamObjectFactory;
import org.gardavan.brackets.ss.StreamServiceConnectionSettings;
import org.gardavan.brackets.util.SSConfigurationUtils;
import org.gardavan.configx.parameter.GroupParameter;
import org.gardavan.datax.listener.DataListener;
import org.gardavan.footstone.auth.AuthSettingsService;
import org.gardavan.sengee.service.SettingsService;

/**
 * 流服务数据事件生成器
 * 
 *
 */
public class StreamServiceEventGenerator extends AbstractEventGenerator {
    protected String streamServiceId;
    protected String channelUrl;
    protected StreamDataObject streamDataObject;
    /**
     * One listener object for the generator's whole life. It reads eventListener on every message,
     * so a listener swap applies to the next message.
     */
    protected DataListener<String> dataListener = new InnerDataListener();
    protected Gson gson = new Gson();

    public StreamServiceEventGenerator(String streamServiceId, String channelUrl) {
        Validate.notEmpty(streamServiceId, "streamServiceId is empty!");
        Validate.notEmpty(channelUrl, "channelUrl is empty!");
        this.streamServiceId = streamServiceId;
        this.channelUrl = channelUrl;
    }

    /**
     * A non-null streamDataObject means the generator is running, so a second start does nothing.
     * The method is synchronized with stop.
     */
    @Override
    public synchronized void start(EventGeneratorContext eventGeneratorContext) {
        if (streamDataObject != null) {
            return;
        }
        streamDataObject = createDataObject(eventGeneratorContext);
        // Registered under this class's name, the same key stop uses to remove it.
        streamDataObject.addDataListener(
                StreamServiceEventGenerator.class.getName(), null,
                dataListener);
    }

    /**
     * If the context returns null, as EventGeneratorContextMockup does, the call to
     * settingsService.getSettings throws NullPointerException. With SengeeEventGeneratorContext, a
     * failed lookup throws SengeeRuntimeException instead.
     */
    protected StreamDataObject createDataObject(
            EventGeneratorContext eventGeneratorContext) {
        SettingsService settingsService = (SettingsService) eventGeneratorContext
                .lookupService(SettingsService.class);
        AuthSettingsService authSettingsService = (AuthSettingsService) eventGeneratorContext
                .lookupService(AuthSettingsService.class);
        GroupParameter groupParameter = settingsService
                .getSettings(streamServiceId);
        StreamServiceConnectionSettings streamServiceConnectionSettings = SSConfigurationUtils
                .readConnectionSettingsFromSourceConfiguration(groupParameter,
                        authSettingsService);
        return BracketStreamObjectFactory.createStreamObject(channelUrl,
                streamServiceConnectionSettings);
    }

    @Override
    public synchronized void stop() {
        if (streamDataObject == null) {
            return;
        }
        // The finally block clears the field even if removal throws, so the generator counts as
        // stopped and a later start builds a new data object.
        try {
            streamDataObject
                    .removeDataListener(StreamServiceEventGenerator.class
                            .getName());
        } finally {
            streamDataObject = null;
        }
    }

    /**
     * When the object is garbage-collected, a generator that is still running removes its data
     * listener; any error from stop is ignored.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        } catch (Throwable t) {
        }
        super.finalize();
    }

    /**
     * Only channelUrl counts, so two generators with different streamServiceId values but the same
     * URL are equal and share one handler in EventCenter.
     */
    @Override
    public int hashCode() {
        return channelUrl.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StreamServiceEventGenerator) {
            StreamServiceEventGenerator sse = (StreamServiceEventGenerator) obj;
            return this.channelUrl.equals(sse.channelUrl);
        } else {
            return false;
        }
    }

    protected class InnerDataListener implements DataListener<String> {

        @Override
        public void onData(String o) {
            // Messages that arrive while no listener is set are dropped.
            if (eventListener != null) {
                Map<String, Object> map = gson.fromJson(o, Map.class);
                // Any triggerId key already in the message is overwritten with the channel URL.
                map.put(EventCenterConstants.EF_TRIGGER_ID, channelUrl);
                eventListener.onEvent(map);
            }

        }

        /**
         * Passes each list element through the single-message onData in list order.
         */
        public void onData(List<String> list) {
            for (String o : list) {
                onData(o);
            }
        }
    }
}
