package app.core;

import org.json.JSONObject;

// Analytics work on its scheduler: 0 a screen was entered (source, screen, detail), 1 an event (type, key, JSON).
public final class JsonDispatchTask implements Runnable {
    public final int kind;
    public final Analytics analytics;
    public final String first;
    public final String second;
    public final String third;

    public JsonDispatchTask(Analytics analytics, String first, String second, String third, int kind) {
        this.kind = kind;
        this.analytics = analytics;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                analytics.currentSource = first;
                analytics.startSession(second, third);
                return;
            default:
                try {
                    analytics.addEvent(first, second, new JSONObject(third));
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
