package app.core;

import android.content.Context;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * The account's credential source for one backend: the host settings and the per-host session
 * state. Only the members the network clients call are here.
 */
public final class Request {
    public final HostConfig hostConfig;
    public final Checker checker;

    public Request(HostConfig hostConfig, Checker checker) {
        this.hostConfig = hostConfig;
        this.checker = checker;
    }

    public static Request create(Context context, HostConfig hostConfig, Checker checker) {
        return new Request(hostConfig, checker);
    }

    public static Request build(Context context, HostConfig hostConfig, Checker checker) {
        return create(context, hostConfig, checker);
    }

    public static Request fromContext(Context context) {
        HostConfig hostConfig = HostConfig.fromContext(context);
        return create(context, hostConfig,
                new Checker(context, ((HttpUrl) hostConfig.origin).host(), (String) hostConfig.tenantId));
    }

    /** The version description served at {@code url}: nothing in the app asks for it (no caller of VersionLoader). */
    public final ConfigParser.Version fetchVersion(String url) throws IOException {
        throw new ServerException("version description: no route in the app");
    }

    /** Whether the session holds an access token (a signed-in user). */
    public final boolean isReady() {
        return checker.accessToken != null;
    }

    /** Makes the session current before a request: takes up the stored token again. */
    public final void prepare() throws IOException {
        checker.reload();
    }

    /** Called after a 401: takes up the access token the session holds now. */
    public final void refresh() {
        checker.reload();
    }

    /**
     * Asks the backend to start a run session for {@code target} (DeferredUploadTask, SendTask, TaskRunnable). The
     * instance service commands other machines and its route is hidden in the app: this is a plain stand-in that starts
     * no session and refuses, as stubs/server refuses the account and run leases a session needs.
     */
    public final ApiException.Response send(String target, ApiException.Credentials credentials) throws IOException {
        throw new ServerException("run sessions: instance service stand-in");
    }

    /**
     * The account's plan catalogue with its events of the plans (DeferredTask, TaskRunnable). No client of the first
     * commit names its route or fields, and stubs/server serves none: the jobs that need it stop here.
     */
    public final ConfigParser.Bundle2 getBundle() throws IOException {
        throw new ServerException("plan catalogue: no route in the app");
    }

    /** The account signed in on this backend (DiskCache's active key). */
    public final String accountId() throws IOException {
        return new DiskCache(checker.context).readActiveKey();
    }

    /** The backend refused the session's request. */
    public static final class ServerException extends IOException {
        public ServerException(String message) {
            super(message);
        }
    }
}
