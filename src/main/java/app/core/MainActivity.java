package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivel.android.R;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's main screen and the controller the background tasks post to. The screen is what the files build:
 * the account pages (LayoutFactory by page state) or the main page (title/status from ObservableState, the plan
 * picker), wrapped for pull-to-refresh (ScrollRefreshLayout) and laid out edge-to-edge (SystemBarUtils).
 * Work runs on {@link #executor}; results come back through postToUi/postIfCurrent/postErrorToUi/finishTask and
 * are dropped once the request they belong to is no longer current.
 */
public final class MainActivity extends Activity implements Callbacks.Listener {
    public static final String TAG = "MainActivity";
    public static final String tag = TAG;
    public static final String LOG_TAG = TAG;
    public static final String TASK_TAG = TAG;
    public static final String archiveName = TAG;
    public static final String searchTag = TAG;
    public static final String FALLBACK = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String errorCategory = StringDecoder.decode(new byte[]{}, new byte[]{});

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ObservableState eventBus = new ObservableState();
    public final ArrayList<Object> pendingQueue = new ArrayList<>();
    public final LoadFlags callbacks2 = new LoadFlags();
    public final CredentialFlags credentials = new CredentialFlags();
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public AuthController auth;
    public final AccountPanel.State accountState = new AccountPanel.State();
    public final StatusPanel.RenderState statusState = new StatusPanel.RenderState();
    public final CodeInputView.CodeState codeState = new CodeInputView.CodeState();
    public PageState state = PageState.INITIAL;
    public SearchState store = SearchState.empty();
    public MediaSessionState prefs = MediaSessionState.empty();
    public ViewState config2 = new ViewState(null, null);
    public final TransferController storage = new TransferController();
    public PendingRequest pendingRequest;
    public Session activeSession;
    public Dialog dialog2;
    public final PairingPanel pairingPanel = new PairingPanel(this);
    public TextView titleView;
    public TextView statusView;
    public Object loader;
    public Long startedAt;
    public String mode;
    public String statusMessage;
    public String lastMessage2;
    public String currentPath;
    public String currentUrl;
    public String hashKey;
    public String baseUrl;
    public String lastQuery;
    public long requestId;
    public long lastUpdate;
    public long deadline;
    public long lastStateId;
    public int retryCount;
    public boolean isCurrent;
    public boolean busy;
    public boolean busy2;
    public boolean submitting;
    public boolean loading;
    public boolean paused;
    public boolean restoring;
    public boolean hasError;
    public boolean destroyed;
    public boolean dialogPending;
    public boolean foreground;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SetupPrefs.redirectIfNotSetup(this)) {
            return;
        }
        auth = new AuthController(this, this::runInBackground, next -> transitionTo(next, null));
        if (!AuthController.isSignedIn(this)) {
            state = PageState.WELCOME;
        }
        eventBus.setTitle(getString(R.string.app_name));
        eventBus.addListener(this::showTitleAndStatus);
        renderPage();
        loadPlans();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        renderPage();
    }

    @Override
    public final void onResume() {
        super.onResume();
        foreground = true;
        ActivityGuard.checkAccess(this);
        pairingPanel.onResume();
    }

    @Override
    public final void onPause() {
        foreground = false;
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        requestId++;
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    /** Builds the screen for the current page state and shows it. */
    public final void renderPage() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        ViewGroup page;
        if (state.ordinal() >= PageState.WELCOME.ordinal() && state.ordinal() <= PageState.SUCCESS.ordinal()
                || state.ordinal() >= PageState.STATUS.ordinal()) {
            titleView = null;
            page = LayoutFactory.createScreen(this, state, auth.callback, accountState, statusState, codeState);
        } else {
            page = buildMainPage();
        }
        // While busy the refresh header shows; load-more loads the item list's next page while more are held.
        View content = ScrollRefreshLayout.wrapScrollView(page, () -> requestPage(true, false), this::fetchMore,
                new ConditionSupplier(this, 5), new ConditionSupplier3(this, 0), () -> true);
        setContentView(content);
        SystemBarUtils.applyEdgeToEdge(this, content);
    }

    /** Runs work on the screen's executor. */
    public final void runInBackground(Runnable work) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(work);
    }

    /** Shows the sign-in page (phone and SMS code) of the screen. */
    public static void launchSignIn(MainActivity activity, String account, String snapshotId) {
        activity.transitionTo(PageState.SIGN_IN, account);
    }

    /**
     * The main page: title and status of the observable state, the last message, the membership section (the plan
     * catalogue's targets), the plan picker.
     */
    public final LinearLayout buildMainPage() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout column = LayoutFactory.createPageColumn(this);
        LinearLayout card = LayoutFactory.createCard(this, 20);
        titleView = LayoutFactory.createTitleText(this, eventBus.title, 20f);
        card.addView(titleView);
        statusView = LayoutFactory.createBodyText(this, eventBus.subtitle);
        card.addView(statusView, LayoutFactory.createTopMarginParams(this, 4));
        if (statusMessage != null && !statusMessage.isEmpty()) {
            card.addView(LayoutFactory.createBodyText(this, statusMessage), LayoutFactory.createTopMarginParams(this, 8));
        }
        column.addView(card);
        column.addView(PlanSectionViews.buildSectionView(this, config2), LayoutFactory.createTopMarginParams(this, 16));
        column.addView(PlanSectionViews.buildEntryList(this, plans, false, this), LayoutFactory.createTopMarginParams(this, 16));
        column.addView(pairingPanel.createView(), LayoutFactory.createTopMarginParams(this, 16));
        column.addView(createPageLink(R.string.device_page, DeviceInfo.class), LayoutFactory.createTopMarginParams(this, 16));
        column.addView(createPageLink(R.string.calibration_page, SettingsPage.class), LayoutFactory.createTopMarginParams(this, 8));
        LayoutFactory.addScrollableContent(root, this, column);
        return root;
    }

    /** A link on the main page that opens a settings page (device and profile forms, sensor calibration). */
    public final TextView createPageLink(int text, Class<? extends BasePage> page) {
        TextView link = LayoutFactory.createLinkText(this, getString(text));
        link.setOnClickListener(v -> startActivity(new Intent(this, page)));
        return link;
    }

    /** Keeps the main page's title and status in step with the observable state. */
    public final void showTitleAndStatus() {
        if (titleView != null) {
            titleView.setText(eventBus.title);
            statusView.setText(eventBus.subtitle);
        }
    }

    public final boolean isCurrent(long id) {
        return id == requestId && !isFinishing() && !isDestroyed();
    }

    public final boolean isCurrent(long id, String key) {
        return isCurrent(id) && Objects.equals(key, eventBus.key);
    }

    /** Whether request {@code id} is current and {@code pending} still the pending request (null: none to check). */
    public final boolean isCurrent(long id, PendingRequest pending) {
        return isCurrent(id) && (pending == null || isActive(pending));
    }

    public final boolean matchesAccount(long id, String account) {
        return isCurrent(id, account);
    }

    public final boolean isActive(PendingRequest pending) {
        return pending != null && pending == pendingRequest && !isFinishing() && !isDestroyed();
    }

    public final void cancelPending() {
        pendingRequest = null;
    }

    public final void resetPending() {
        pendingRequest = null;
        pendingQueue.clear();
    }

    public final String readCurrentId() {
        return eventBus.key;
    }

    /** Runs a task's result on the UI thread while this screen is alive. */
    public final void postToUi(long id, Runnable action) {
        handler.post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                action.run();
            }
        });
    }

    /** Runs the result of a list load only if no newer load started since. */
    public final void postIfCurrent(long id, Runnable action) {
        handler.post(() -> {
            if (id == lastUpdate && !isFinishing() && !isDestroyed()) {
                action.run();
            }
        });
    }

    /** Runs a result (or the error handler, logging the error) only while the same request and account are shown. */
    public final void postErrorToUi(long id, String account, Exception error, Runnable action) {
        if (error != null) {
            Log.w(TAG, describeError(error), error);
        }
        handler.post(() -> {
            if (matchesAccount(id, account)) {
                action.run();
            }
        });
    }

    /** Ends a background task for the given key: runs its continuation if the request and key are still current. */
    public final void finishTask(long id, String key, Exception error, Runnable action) {
        postErrorToUi(id, key, error, action);
    }

    public final boolean isRequestCurrent(Session session) {
        return session != null && session == activeSession && !isFinishing() && !isDestroyed();
    }

    public final void transitionTo(PageState next, Object detail) {
        state = next;
        renderPage();
    }

    /** Back to the first page state: drops the pending work and messages and shows the page again. */
    public final void resetState() {
        requestId++;
        resetPending();
        state = PageState.INITIAL;
        busy = false;
        loading = false;
        hasError = false;
        statusMessage = null;
        renderPage();
    }

    public final void showMessage(String message, boolean longDuration) {
        Toast.makeText(this, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public final void showError(String message) {
        hasError = true;
        statusMessage = message;
        showMessage(message, true);
        renderPage();
    }

    public final void showFailure(Exception error, String prefix) {
        busy = false;
        loading = false;
        showError(prefix + describeError(error));
    }

    public final void setStatus(String message, boolean error, boolean notify) {
        statusMessage = message;
        hasError = error;
        if (notify) {
            showMessage(message, true);
        }
        renderPage();
    }

    /**
     * Starts a new page request (a refresh always, otherwise only when nothing is loading): results of older requests
     * are dropped from now on. It loads the page's sections in the background: the account's plan catalogue
     * (DeferredTask) and the item list (PagedLoadTask: its first page on a refresh, else the pages shown and the next
     * one); they clear {@link #busy} when they end.
     */
    public final void requestPage(boolean refresh, boolean showProgress) {
        if (busy && !refresh) {
            return;
        }
        lastUpdate = ++requestId;
        deadline = requestId;
        busy = true;
        if (showProgress) {
            state = PageState.PENDING;
        }
        renderPage();
        runInBackground(new DeferredTask(this, requestId, 1));
        runInBackground(new PagedLoadTask(this, requestId, eventBus.key, 1, null, refresh ? 1 : prefs.currentIndex + 1,
                requestId, true));
    }

    /** Loads the page's data again (after a download, a confirmation or a failure the user was told of). */
    public final void beginDownload() {
        requestPage(true, false);
    }

    /** Shows {@code message} as the page's status line, as an error or not. */
    public final void setSearch(String message, boolean error) {
        setStatus(message, error, false);
    }

    public final TransferController getStorage() {
        return storage;
    }

    /** Whether a session of the screen is running (a transfer's failure details are shown only then). */
    public final boolean isSessionValid() {
        return activeSession != null && !isFinishing() && !isDestroyed();
    }

    /** The plan section's plans: the backend's product list, loaded in the background when the screen starts. */
    public java.util.List<ConfigParser.Asset> plans = new ArrayList<>();

    public final void loadPlans() {
        long id = requestId;
        runInBackground(() -> {
            try {
                ArrayList<ConfigParser.Asset> loaded = new ArrayList<>();
                for (RemoteParser.Item item : ServiceLocator.create(this).getProductPage().items) {
                    loaded.add(new ConfigParser.Asset(String.valueOf(item.id), null, item.name, null, null, item.price,
                            java.util.Collections.emptyList(), java.util.Collections.emptyMap(),
                            java.util.Collections.emptyList()));
                }
                postToUi(id, () -> {
                    plans = loaded;
                    renderPage();
                });
            } catch (Exception e) {
                Log.w(TAG, describeError(e), e);
            }
        });
    }

    /** The purchase controller of an account: its purchases at the backend and its journal of payment requests. */
    public final CacheController createManager(CacheResult.Info info) {
        return new CacheController(info, PurchaseClient.create(this), new JsonCacheStore(this));
    }

    /** Shows the transfer state just handled: the status line follows whether it is done. */
    public final void updateStatus(TransferController.State state) {
        showTitleAndStatus();
    }

    /** Applies a change to the main state record on the UI thread and shows the page again (Task's default kind). */
    public final void updateState(java.util.function.UnaryOperator<ConfigRecord> change) {
        runOnUiThread(new Task(this, -1, change));
    }

    /** Loads the page again for a new request (after the search criteria were reset under {@code stamp}). */
    public final void restartWith(long stamp) {
        requestPage(true, false);
    }

    /** Loads the page again, with {@code reason} as the status shown meanwhile. */
    public final void restartWith(String reason) {
        statusMessage = reason;
        requestPage(true, false);
    }

    // --- What the UI continuations and dialogs call (TaskRunnable5, DeferredAction2, Listener2, DeferredRefresh,
    // DialogClickListener, DialogButtonListener, ConfirmClickListener3, StateUpdateTask, ErrorTask, UiUpdateTask2).
    // Loads go through requestPage, which posts the page's section loads.

    /** Loads the page again with {@code reason} as the status shown meanwhile. */
    public final void startLoad(String reason) {
        startLoad(reason, false);
    }

    public final void startLoad(String reason, boolean showProgress) {
        statusMessage = reason;
        requestPage(true, showProgress);
    }

    public final void requestLoad(boolean showProgress) {
        requestPage(true, showProgress);
    }

    /** Loads the next part of the page unless a load is running. */
    public final void requestMore(boolean showProgress) {
        requestPage(false, showProgress);
    }

    public final void fetchMore() {
        requestMore(false);
    }

    public final void loadPageData() {
        requestPage(true, false);
    }

    public final void refreshView() {
        renderPage();
    }

    /** Asks for a sync of the app's state (the sync job runs when it has pending work), then loads the page. */
    public final void requestSync(boolean refresh) {
        startSyncService(requestId, null, null, null, null, null);
        requestPage(refresh, false);
    }

    /** Starts the request {@code id} stood for again, with {@code reason} as the status shown meanwhile. */
    public final void startRequest(long id, String reason, Object detail) {
        restartWith(reason);
    }

    /** Whether work the user asked for may go on: the screen is in the foreground. */
    public final boolean canResume() {
        return foreground && !isFinishing() && !isDestroyed();
    }

    /** Shows {@code message} as the state of the task the page runs (its status line). */
    public final void updateTaskState(String message) {
        eventBus.setSubtitle(message);
    }

    /** Starts the transfer of {@code path} (the page's current path); a restart drops the results of the one before. */
    public final void startTransfer(String path, boolean restart) {
        currentPath = path;
        requestPage(restart, false);
    }

    /** Starts the transfer for {@code key} (the current item) unless one runs. */
    public final void startTransfer3(String key) {
        if (key != null && currentPath == null) {
            startTransfer(key, false);
        }
    }

    /** Queues {@code action} for the current item; {@link #resetPending} drops it. */
    public final void sendAction(String action) {
        pendingQueue.add(action);
    }

    public final void handleCommand(String command) {
        sendAction(command);
    }

    /** Asks for the notification permission the app's foreground work shows its state with. */
    public final void showPermissionDialog() {
        requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    /** Shows the sync-entries dialog (DialogTask mode 1) for the current selection. */
    public final void showDialog2() {
        dialogPending = true;
        new DialogTask(this, readSelection(), new ArrayList(), requestId, eventBus.key).run();
    }

    /** Whether the account's plan grants {@code feature} (AccountSession's entitlement). */
    public final boolean isAllowed(String feature) {
        return AccountSession.getInstance(this).getState().modeFor(feature) == SessionConfig.ConfigMode.GRANTED;
    }

    /** Whether the plan grants {@code feature}; if not, tells the user {@code message}. */
    public final boolean checkFeature(String feature, String message) {
        if (isAllowed(feature)) {
            return true;
        }
        showMessage(message, true);
        return false;
    }

    /** Whether the page can take a new job now; if not, tells the user {@code message}. */
    public final boolean ensureReady(String message) {
        if (busy || submitting) {
            showMessage(message, false);
            return false;
        }
        return true;
    }

    /** The user chose to restore from a backup: the page asks to confirm it (DialogClickListener). */
    public final void restoreBackup() {
        restoring = true;
        state = PageState.READY;
        renderPage();
        dialog2 = UiFactory.createConfirmDialog(this, StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}), getString(android.R.string.cancel), null,
                getString(android.R.string.ok), new DialogClickListener(this, requestId), true);
    }

    /** Runs the confirmed backup job (a restore while {@code restore}) and loads the page again. */
    public final void performBackup(boolean restore, boolean showProgress) {
        restoring = false;
        startLoad(null, showProgress);
    }

    /** Shows the entitlement's refusals (ConsentException) as the page's error; other errors are the caller's. */
    public final boolean handleException(Exception error) {
        if (!(error instanceof ConsentException)) {
            return false;
        }
        showError(describeError(error));
        return true;
    }

    // --- The membership page's listener: the account screens' callback and the plan picker's Buy answer.

    @Override
    public final void onItemSelected(String selection) {
        auth.callback.onItemSelected(selection);
    }

    @Override
    public final void onItemSelectedWithExtra(String name, String value) {
        auth.callback.onItemSelectedWithExtra(name, value);
    }

    @Override
    public final void onAction(int action, TextView errorView) {
        auth.callback.onAction(action, errorView);
    }

    /** A Buy ended: the status line shows the order as unpaid, or the error that stopped it. */
    @Override
    public final void onPurchaseResult(PlanPickerView.PlanItem item, SessionInfo order, Exception error) {
        setSearch(error == null ? getString(R.string.plan_purchase_unpaid, item.name) : describeError(error), error != null);
    }

    public static String describeError(Exception error) {
        if (error == null) {
            return "";
        }
        String message = error.getMessage();
        return message != null && !message.isEmpty() ? message : error.getClass().getSimpleName();
    }

    public static String resolveErrorMessage(Exception error, String fallback) {
        String message = error == null ? null : error.getMessage();
        return message != null && !message.isEmpty() ? message : fallback;
    }

    /** A request in flight whose result is wanted only while it stays the pending one. */
    public static final class PendingRequest {
        public final long createdAt;
        public final String action;

        public PendingRequest(long createdAt, String action) {
            this.createdAt = createdAt;
            this.action = action;
        }
    }

    /** One attempt of a timed request (its start time for the event log). */
    public static final class Attempt {
        public final long createdAt;

        public Attempt(long createdAt) {
            this.createdAt = createdAt;
        }
    }

    /** A timed session of the screen: its duration, whether it was partitioned, and the id its results post under. */
    public static final class Session {
        public final long elapsedMs;
        public final boolean partitioned;
        public final long total;

        public Session(long elapsedMs, boolean partitioned, long total) {
            this.elapsedMs = elapsedMs;
            this.partitioned = partitioned;
            this.total = total;
        }
    }

    /** The signed-in values applied to the observable state (ObservableState.applyIfCurrent). */
    public static final class Credentials {
        public final Snapshot2 account;
        public final String key;
        public final String data;

        public Credentials(Snapshot2 account, String key, String data) {
            this.account = account;
            this.key = key;
            this.data = data;
        }
    }

    /** Whether the entered credentials hold and whether they are being refreshed (cleared when a submit fails). */
    public static final class CredentialFlags {
        public boolean valid;
        public boolean refreshing;
    }

    /** Flags of the load callbacks. */
    public static final class LoadFlags {
        public boolean enabled;
        public boolean syncing;
    }

    /**
     * Asks for a sync of the app's state after a failed or restarted request ({@code token}, a reason, its target and a
     * key/value, each may be null): the sync job runs when it has pending work.
     */
    public final void startSyncService(long token, String reason, String target, String key, String value, Object detail) {
        SyncJobService.scheduleIfNeeded(this);
    }

    /** The names selected for sync; DialogTask re-reads them in the background before it applies an entry change. */
    public final java.util.TreeSet<String> selection = new java.util.TreeSet<>();

    public final java.util.TreeSet<String> readSelection() {
        synchronized (selection) {
            return new java.util.TreeSet<>(selection);
        }
    }

    /** Whether a backend error is shown as an expected one: only where the caller allows it (DeferredUiTask). */
    public static boolean isIgnoredError(int code, boolean allowed) {
        return allowed;
    }

    /** Runs {@code action} on the account's snapshot in the foreground: shows the active page for it. */
    public static void startForegroundAction(MainActivity activity, String account, String action, String argument,
            String snapshotId) {
        activity.transitionTo(PageState.ACTIVE, snapshotId);
    }

    // ---- Members the posted session and storage tasks call (ReadTask, VerifyTask, DeferredUploadTask, SendTask,
    // ErrorReportTask, ConfirmTask, DispatchRunnable, DeferredTask, TaskRunnable, ResultTask).

    /** The support ticket thread last read (ReadTask): the version of the read that may show it, the ticket, its messages. */
    public long ticketVersion;
    public ApiJson.Record ticket;
    public java.util.List<ApiJson.Record> ticketMessages;

    /** Whether a result for account cache {@code info} under request {@code id} is still wanted (the shown account). */
    public final boolean isSameAccount(CacheResult.Info info, long id) {
        return info != null && matchesAccount(id, info.path);
    }

    /** Deletes the stored files of app {@code name} (its version folder and run files). */
    public final void deleteBackup(String name) throws java.io.IOException {
        for (java.io.File root : AppPaths.getVersionRoot(this, name)) {
            if (root.exists()) {
                FileUtils.deleteRecursively(root.toPath());
            }
        }
    }

    /** Whether no files of app {@code name} are stored. */
    public final boolean isNameFree(String name) {
        for (java.io.File root : AppPaths.getVersionRoot(this, name)) {
            if (root.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the outcome ({@code owner}, {@code extra}) of stored item {@code id} of account {@code info} while request
     * {@code requestId} is current; false when it is not or the store can't be written.
     */
    public final boolean saveDownloaded(CacheResult.Info info, long requestId, long id, String name, String owner,
            String extra) {
        if (!isSameAccount(info, requestId)) {
            return false;
        }
        try {
            new JsonCacheStore(this).updateItem(info, id, owner, extra);
            return true;
        } catch (java.io.IOException e) {
            Log.w(TAG, describeError(e), e);
            return false;
        }
    }

    /** Records event {@code name} ({@code category}) of run session {@code sessionId} in the app's analytics. */
    public final void logEvent(long requestId, long sessionId, String name, String category) {
        Analytics.getInstance(this).trackEvent(sessionId, 1L, name, category);
    }

    /** The name of a session request's step, as BlobClient.requestLink sends it. */
    public static String describeStatus(ApiException.RequestInfo step) {
        return step.name();
    }

    /** Ends {@code request} with {@code message} shown as an error, if it is still the pending one. */
    public final void finishWithMessage(PendingRequest request, String message) {
        if (!isActive(request)) {
            return;
        }
        cancelPending();
        showError(message);
    }

    /** Gets a session request's answer (SuccessTask). */
    public interface Callback2 {
        void onResponse(ApiException.RequestInfo step, ApiException.Response response);
    }

    /** Whether a run session of {@code spec} for {@code event} under request {@code id} is still the shown one. */
    public final boolean isSessionValid(ArtifactSpec spec, ConfigParser.Event event, long id) {
        return isCurrent(id) && spec != null && event != null && Objects.equals(spec.name, eventBus.key);
    }

    /** What syncing the account's plans gave: the account they belong to, or why they could not be taken ({@code message}). */
    public static final class Target2 {
        public final String file;
        public final String message;

        public Target2(String file, String message) {
            this.file = file;
            this.message = message;
        }
    }

    /** Takes the account's plan catalogue for the page: the signed-in account it belongs to (Request.accountId). */
    public final Target2 syncFiles(Request request, ConfigParser.Bundle2 bundle) {
        try {
            String account = request.accountId();
            return account == null ? new Target2(null, getString(R.string.plans_signed_out)) : new Target2(account, null);
        } catch (java.io.IOException e) {
            return new Target2(null, describeError(e));
        }
    }

    public static boolean sameAccount(String account, String other) {
        return account != null && account.equals(other);
    }

    /** Shows the account's plans in the membership section unless syncing them failed; whether they were shown. */
    public final boolean applyPlan(Request request, ConfigParser.Bundle2 bundle, Target2 target) {
        if (target == null || target.message != null) {
            return false;
        }
        config2 = new ViewState(config2.status, bundle, config2.layout, config2.priority);
        return true;
    }

    /** Whether files of app {@code name} are stored. */
    public final boolean hasData(String name) {
        return !isNameFree(name);
    }

    /** Shows the page of app {@code name} running. */
    public final void startDetailActivity(String name) {
        transitionTo(PageState.ACTIVE, name);
    }

    /** Starts getting an app whose files are not stored: the page's download (beginDownload). */
    public final void startDownload(Object source) {
        beginDownload();
    }
}
