package app.core;

public final class ResultForwarder implements EventDispatcher.Listener, EventReporter.Host {

    public final Analytics navigator;

    public ResultForwarder(Analytics navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onResult(UpdateStatus status) {
        Analytics nav = this.navigator;
        nav.executeLimited(new ActivityJob(nav, 4, status));
    }
}
