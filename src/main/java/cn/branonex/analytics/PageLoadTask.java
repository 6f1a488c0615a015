/*
 * Records a page event under the fixed name sys_pageload, carrying the class, method and optional
 * duration built by StatAgent. It flushes once the event store holds ten or more events.
 */
package cn.branonex.analytics;

import java.util.HashMap;

class PageLoadTask implements Runnable {

    StatConfig config;
    HashMap<String, ?> params;

    public PageLoadTask(StatConfig config, HashMap<String, ?> params) {
        this.config = config;
        this.params = params;
    }

    @Override
    public void run() {
        if (params == null) {
            config.eventStore.recordEvent(config, "sys_pageload");
        } else {
            config.eventStore.recordEventWithParams(config, "sys_pageload", params);
        }
        if (config.eventStore.getEventCount() >= 10) {
            StatAgent.flushEvents();
        }
    }
}
