/*
 * Collects event generators and listeners and passes every event to all registered listeners. Each
 * added generator is wrapped in a reference-counted EventGeneratorHandler whose listener is the
 * shared InnerEventListener. Events from generators and from publishEvent therefore take the same
 * route: InnerEventListener loops over the listener set and logs and swallows any listener
 * failure. start and stop run every handler with the SengeeEventGeneratorContext, and generators
 * added while the center is running are started at once. The handler list is guarded by the
 * center's own lock and the listener set by a lock on the set itself.
 */
package org.gardavan.sengee.ec;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventCenter {
    private static Logger logger = LoggerFactory
            .getLogger(EventCenter.class.getName());
    /**
     * Searched one by one with equals, so whether two generators count as duplicates depends on
     * each generator's own equals.
     */
    protected List<EventGeneratorHandler> eventGenerators = new LinkedList<>();
    protected Set<EventListener> eventListeners = new HashSet<>();
    protected boolean started = false;
    /**
     * The one bridge instance handed to every generator and used by publishEvent, so both kinds of
     * event reach listeners the same way.
     */
    protected InnerEventListener innerEventListener = new InnerEventListener();
    protected SengeeEventGeneratorContext eventGeneratorContext;
    protected Gson gson = new GsonBuilder().create();

    public EventCenter(SengeeEventGeneratorContext eventGeneratorContext) {
        Validate.notNull(eventGeneratorContext,
                "eventGeneratorContext is null!");
        this.eventGeneratorContext = eventGeneratorContext;
    }

    /**
     * Calling start again while running does nothing. A generator that fails to start is logged
     * and stays in the list, and the center is still marked as started.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        for (EventGeneratorHandler egh : eventGenerators) {
            try {
                egh.start(eventGeneratorContext);
            } catch (Throwable t) {
                logger.warn(String.format(
                        "Start event generator '%s' failed!", egh.toString()),t);
            }
        }
        started = true;
    }

    /**
     * Mirrors start: each failure is logged, the remaining generators are still stopped, and
     * started is cleared at the end.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        for (EventGeneratorHandler egh : eventGenerators) {
            try {
                egh.stop();
            } catch (Throwable t) {
                logger.warn(String.format(
                        "Stop event generator '%s' failed!", egh.toString()),t);
            }
        }
        started = false;
    }

    /**
     * Returns true only when a new handler was created. Instances of NativeEventGenerator are
     * refused with false. If an equal generator is already registered, only its count goes up and
     * the object passed in is dropped. For example, adding two generators on the same channel URL
     * returns true with count 1, then false with count 2.
     */
    public boolean addEventGenerator(EventGenerator eventGenerator) {
        if (eventGenerator instanceof NativeEventGenerator) {
            return false;
        }
        synchronized (this) {
            EventGeneratorHandler egh = findEventGeneratorHandler(eventGenerator);
            if (egh == null) {
                egh = new EventGeneratorHandler(eventGenerator);
                egh.setEventListener(innerEventListener);
                eventGenerators.add(egh);
                // If the center is already running, the new handler is started here, because
                // start() will not run again until stop() is called.
                if (started) {
                    try {
                        egh.start(eventGeneratorContext);
                    } catch (Throwable t) {
                        logger.warn(String.format(
                                "Start event generator '%s' failed!", egh.toString()),t);
                    }
                }
                return true;
            } else {
                egh.addRef();
                return false;
            }
        }
    }

    /**
     * Calls handler.equals(generator), which hands the comparison to the wrapped generator, so a
     * match is by the generator's equality, not by handler identity.
     */
    protected EventGeneratorHandler findEventGeneratorHandler(
            EventGenerator eventGenerator) {
        for (EventGeneratorHandler egh : eventGenerators) {
            if (egh.equals(eventGenerator)) {
                return egh;
            }
        }
        return null;
    }

    /**
     * A NativeEventGenerator is returned unchanged, and a generator that is not registered gives
     * null. At count 1 the handler is removed, stopped and returned; the handler is returned, not
     * the wrapped generator. Above 1 only the count drops and null is returned. After two equal
     * adds, the first remove returns null and the second removes and stops the handler.
     */
    public EventGenerator removeEventGenerator(EventGenerator eventGenerator) {
        if (eventGenerator instanceof NativeEventGenerator) {
            return eventGenerator;
        }
        synchronized (this) {
            EventGeneratorHandler egh = findEventGeneratorHandler(eventGenerator);
            if (egh == null) {
                return null;
            }
            if (egh.getRef() == 1) {
                eventGenerators.remove(egh);
                try {
                    egh.stop();
                } catch (Throwable t) {
                    logger.warn(String.format(
                            "Stop event generator '%s' failed!", egh.toString()),t);
                }
                return egh;
            } else {
                // This branch runs only when the count is above 1, so removeRef leaves it at 1 or
                // more and never throws here.
                egh.removeRef();
                return null;
            }
        }
    }

    /**
     * A Set, so registering the same listener (by equals) twice keeps one copy and it receives
     * each event once.
     */
    public void addEventListener(EventListener eventListener) {
        synchronized (eventListeners) {
            eventListeners.add(eventListener);
        }
    }

    /**
     * Returns the listener if it was registered and has been removed, otherwise null.
     */
    public EventListener removeEventListener(EventListener eventListener) {
        synchronized (eventListeners) {
            if (eventListeners.remove(eventListener)) {
                return eventListener;
            } else {
                return null;
            }
        }
    }

    /**
     * A null event is dropped. Any other event reaches the listeners on the caller's thread before
     * this method returns.
     */
    public void publishEvent(Map<String, Object> event) {
        if (event == null) {
            return;
        }
        innerEventListener.onEvent(event);
    }

    public void publishEvent(String json) {
        // Gson turns JSON numbers into Double values in the map. The text "null" gives a null map,
        // which the overload below drops. Malformed JSON throws JsonSyntaxException to the caller.
        Map<String, Object> event = gson.fromJson(json, Map.class);
        publishEvent(event);
    }

    /**
     * Wraps a generator with a usage count that starts at 1. hashCode, equals and toString are
     * taken from the wrapped generator, so the list search above finds a handler by its generator.
     */
    protected class EventGeneratorHandler implements EventGenerator {
        protected EventGenerator eventGenerator;
        protected int ref = 0;

        public EventGeneratorHandler(EventGenerator eventGenerator) {
            this.eventGenerator = eventGenerator;
            ref = 1;
        }

        public synchronized void addRef() {
            ref++;
        }

        /**
         * The count reaching zero here means removes and adds are out of balance. The count is
         * lowered first and then an IllegalStateException is thrown.
         */
        public synchronized void removeRef() {
            ref--;
            if (ref == 0) {
                throw new IllegalStateException(String.format(
                        "The reference of generator '%s' is invalid!",
                        eventGenerator.toString()));
            }
        }

        public synchronized int getRef() {
            return ref;
        }

        @Override
        public EventListener setEventListener(EventListener eventListener) {
            return eventGenerator.setEventListener(eventListener);
        }

        @Override
        public void start(EventGeneratorContext eventGeneratorContext) {
            eventGenerator.start(eventGeneratorContext);
        }

        @Override
        public void stop() {
            eventGenerator.stop();
        }

        public EventGenerator getEventGenerator() {
            return eventGenerator;
        }

        @Override
        public int hashCode() {
            return eventGenerator.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return eventGenerator.equals(obj);
        }

        @Override
        public String toString() {
            return eventGenerator.toString();
        }
    }

    /**
     * Holds the listener set's lock for the whole delivery. addEventListener and
     * removeEventListener wait until it ends, and listeners run while the lock is held.
     */
    protected class InnerEventListener implements EventListener {

        @Override
        public void onEvent(Map<String, Object> event) {
            synchronized (eventListeners) {
                for (EventListener eventListener : eventListeners) {
                    try {
                        eventListener.onEvent(event);
                    } catch (Throwable t) {
                        logger.warn(String.format(
                                "Event listener onEvent failed!!",
                                eventListener.toString()), t);
                    }
                }
            }
        }
    }
}
