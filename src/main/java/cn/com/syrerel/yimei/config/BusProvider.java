/*
 * Hands out the library's default EventBus, so every caller posts and subscribes on the same
 * instance.
 */
package cn.com.syrerel.yimei.config;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus.
 */
public class BusProvider {

    public static EventBus getEventBusInstance() {
        return EventBus.getDefault();
    }
}
