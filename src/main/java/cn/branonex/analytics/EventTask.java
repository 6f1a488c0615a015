/*
 * Runs on the StatAgent worker thread and records one named event, with or without parameters,
 * into the shared event store. It flushes once ten or more events are stored.
 */
package cn.branonex.analytics;

import java.util.HashMap;

class EventTask implements Runnable {

    StatConfig config;
    String eventName;
    HashMap<String, ?> params;

    public EventTask(StatConfig config, String eventName, HashMap<String, ?> params) {
        this.config = config;
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public void run() {
        if (params == null) {
            config.eventStore.recordEvent(config, eventName);
        } else {
            config.eventStore.recordEventWithParams(config, eventName, params);
        }
        // The count is read after recording, so the event that brings the store to ten triggers
        // the flush itself.
        if (config.eventStore.getEventCount() >= 10) {
            StatAgent.flushEvents();
        }
    }
}
