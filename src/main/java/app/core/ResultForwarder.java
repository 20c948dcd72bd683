/*
 * Connects two listener interfaces to one Analytics instance. A result is wrapped in a Task of
 * kind 4 and passed to executeLimited, and events go unchanged to addEvent.
 */
package app.core;

import org.json.JSONObject;

public final class ResultForwarder implements EventDispatcher.Listener, StateTracker.Host {

    public final Analytics navigator;

    public ResultForwarder(Analytics navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onResult(UpdateStatus status) {
        Analytics nav = this.navigator;
        nav.executeLimited(new Task(nav, 4, status));
    }

    @Override
    public void addEvent(String source, String key, JSONObject value) {
        navigator.addEvent(source, key, value);
    }
}
