package com.smart.webclient.util;

/**
 * EventBus events of the app.
 */
public class EventUtil {

    /**
     * Network state change; 0 means no network.
     */
    public static class NetWorkStatEvent {
        private int state;

        public NetWorkStatEvent(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
