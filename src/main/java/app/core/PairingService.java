/*
 * Runs a host pairing attempt as a foreground service driven entirely through one notification.
 * tryStart decides from the notification settings whether to start it, and onStartCommand handles
 * the start, reply and cancel actions. A valid reply starts discovery through AddressMatcher,
 * while retryConnect hands connection work to a single worker thread. Each resetState call bumps
 * generation, and listeners and tasks receive the value current when they were made as their
 * session. Every state change ends in buildNotification, which picks style and actions from
 * active, connecting, pendingInput, waitingForInput and hideLaunch.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renvivel.android.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Foreground service that runs host pairing from a single notification. A reply action
// takes the user's input, and a cancel action ends the attempt.
public final class PairingService extends Service {
    public static final String CHANNEL_ID = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    public static final String GROUP_KEY = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    public static final String ACTION_START = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    public static final String ACTION_REPLY = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    public static final String ACTION_CANCEL = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    public static final String REPLY_KEY = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    public static final String DEFAULT_TEXT = StringDecoder.decode(
        new byte[] {},
        new byte[] {});
    /**
     * One ID shared by startForeground and every notify call, so each status update replaces the
     * same notification.
     */
    private static final int NOTIFICATION_ID = 4735312;

    /**
     * Process-wide flags read without an instance; volatile so a write on one thread is seen by
     * callers on others.
     */
    public static volatile boolean serviceRunning;
    public static volatile boolean hideLaunch;
    public static volatile String statusText = "";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TimeoutTask timeoutTask = new TimeoutTask(2, this);
    public final ActionRunnable2 cancelTask = new ActionRunnable2(5, this);
    public ExecutorService executor;
    public volatile boolean active;
    public volatile boolean stopping;
    public boolean connecting;
    public boolean waitingForInput;
    public AddressMatcher pairingSession;
    public String pendingInput;
    public Endpoint pairingState;
    public NetworkProbe connectionHelper;
    public int attempts;
    public boolean paused;
    /**
     * Bumped by resetState, so a session value handed out earlier no longer equals it after a
     * reset.
     */
    public volatile long generation;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        createChannel(manager);
        // The single worker thread runs connection and shutdown tasks one at a time, in the order
        // they were submitted.
        executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(1));
        connectionHelper = new NetworkProbe(this);
    }

    // Starts the service only when notifications and the pairing channel are enabled.
    // Returns true when the service is already running or was started.
    public static synchronized boolean tryStart(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || !manager.areNotificationsEnabled()) {
            return false;
        }

        // Creating an existing channel again only updates its name and description, so calling
        // this on every start keeps the user's importance setting.
        createChannel(manager);

        // A disabled channel must behave like disabled notifications: the user can grant
        // notification permission yet still switch the channel off underneath it.
        NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
        if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            return false;
        }

        if (serviceRunning) {
            return true;
        }

        // The flag is set before the platform call and the method is synchronized, so a second
        // caller during the start returns true instead of starting twice.
        serviceRunning = true;
        hideLaunch = false;
        statusText = DEFAULT_TEXT;
        Intent intent = new Intent(context, PairingService.class).setAction(ACTION_START);

        try {
            // startForegroundService can throw, for example when the platform does not allow a
            // start from the background.
            context.startForegroundService(intent);
            return true;
        } catch (RuntimeException ignored) {
            // The platform refused the start; roll the running flag back.
            serviceRunning = false;
            statusText = StringDecoder.decode(
                new byte[] {},
                new byte[] {});
            return false;
        }
    }

    // Registers the pairing notification channel.
    public static void createChannel(NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            StringDecoder.decode(
                new byte[] {},
                new byte[] {}),
            NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(StringDecoder.decode(
            new byte[] {},
            new byte[] {}));
        manager.createNotificationChannel(channel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // active guards the one-time setup, so later reply and cancel intents do not post a second
        // timeout; the timeout runs 120000 ms, two minutes, after the first command.
        if (!active) {
            active = true;
            serviceRunning = true;
            hideLaunch = false;
            statusText = DEFAULT_TEXT;
            mainHandler.postDelayed(timeoutTask, 120000L);
        }

        // Runs on every command because reply and cancel also arrive through foreground-service
        // PendingIntents, and each such start must be followed by startForeground.
        Notification notification = buildNotification();
        // The connected-device type is passed only on Android 14 and later; older versions use the
        // two-argument call.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            : 0;
        if (type != 0) {
            startForeground(NOTIFICATION_ID, notification, type);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        String action = intent == null ? "" : intent.getAction();
        // equals is called on the constants, so a null action from getAction compares safely and
        // reaches the final branch.
        if (ACTION_CANCEL.equals(action)) {
            endWithMessage(StringDecoder.decode(
                new byte[] {},
                new byte[] {}));
        } else if (ACTION_REPLY.equals(action)) {
            Bundle remote = RemoteInput.getResultsFromIntent(intent);
            CharSequence rawReply = remote == null ? null : remote.getCharSequence(REPLY_KEY);
            String reply = rawReply == null ? "" : rawReply.toString().trim();
            // RemoteInput keeps its results in the intent's clip data; clearing it after the read
            // drops the text from the intent.
            intent.setClipData(null);

            // Replies are ignored while a connection runs, input is pending or input is awaited,
            // the same states in which buildNotification hides the reply action.
            if (!connecting && pendingInput == null && !waitingForInput) {
                if (reply.matches(StringDecoder.decode(
                    new byte[] {},
                    new byte[] {})) ) {
                    // resetState clears pendingInput, so it must run before the reply is stored;
                    // it also bumps generation, so the session captured below is the new value.
                    resetState();
                    pendingInput = reply;
                    waitingForInput = false;
                    attempts = 0;
                    updateStatus(StringDecoder.decode(
                        new byte[] {},
                        new byte[] {}));
                    long session = generation;
                    try {
                        pairingSession = new AddressMatcher(
                            this,
                            new SessionListener(this, session));
                        pairingSession.startDiscovery();
                    } catch (RuntimeException ignored) {
                        // Discovery could not start; leave the notification in a state
                        // where the user can try again.
                        String message = StringDecoder.decode(
                            new byte[] {},
                            new byte[] {});
                        // Closes any partly created AddressMatcher and bumps generation, so its
                        // listener's session no longer matches.
                        resetState();
                        connecting = false;
                        waitingForInput = false;
                        updateStatus(message);
                    }
                } else {
                    // A reply that fails the pattern leaves the service idle and active, so the
                    // reply action is offered again with the new text.
                    updateStatus(StringDecoder.decode(
                        new byte[] {},
                        new byte[] {}));
                }
            }
        } else if (!ACTION_START.equals(action)) {
            // Any other action, including a restart without an intent, ends the attempt.
            endWithMessage(StringDecoder.decode(
                new byte[] {},
                new byte[] {}));
        }
        // The system does not recreate the service after killing it; only a new start brings it
        // back.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops pending work and clears the process-wide running flag.
        active = false;
        serviceRunning = false;
        mainHandler.removeCallbacksAndMessages(null);
        resetState();
        connecting = false;
        ExecutorService service = executor;
        if (service != null) {
            // shutdownNow interrupts a running task and drops queued ones, including a shutdown
            // task queued by endWithMessage.
            service.shutdownNow();
        }
        super.onDestroy();
    }

    public Notification buildNotification() {
        String appName = getString(R.string.app_name);
        String title = getString(R.string.host_pairing_notification_title, appName);
        // While active, MessagingStyle shows the status as one message under the title; once
        // stopped, BigTextStyle shows the whole final text.
        Notification.Style style = active
            ? new Notification.MessagingStyle(StringDecoder.decode(
                new byte[] {},
                new byte[] {}))
                .addMessage(statusText, System.currentTimeMillis(), title)
            : new Notification.BigTextStyle().bigText(statusText);

        // Ongoing while active so it cannot be swiped away mid-attempt; auto-cancel after a stop
        // so a tap dismisses it.
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(statusText)
            .setStyle(style)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setOnlyAlertOnce(true)
            .setOngoing(active)
            .setAutoCancel(!active)
            .setGroup(GROUP_KEY)
            .setCategory(StringDecoder.decode(
                new byte[] {},
                new byte[] {}));

        // The reply action is offered only while active and idle: no connection, no pending input,
        // not awaiting input and hideLaunch clear.
        if (active && !connecting && pendingInput == null && !hideLaunch && !waitingForInput) {
            Intent replyIntent = new Intent(this, PairingService.class).setAction(ACTION_REPLY);
            // RemoteInput needs the system to add results to the intent, so this PendingIntent
            // must be mutable on Android 12 and later; the other three are immutable.
            PendingIntent pendingReply = PendingIntent.getForegroundService(
                this,
                0,
                replyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
            Notification.Action reply = new Notification.Action.Builder(
                android.R.drawable.ic_menu_edit,
                StringDecoder.decode(
                    new byte[] {},
                    new byte[] {}),
                pendingReply)
                .addRemoteInput(new RemoteInput.Builder(REPLY_KEY)
                    .setLabel(StringDecoder.decode(
                        new byte[] {},
                        new byte[] {}))
                    .build())
                .setAllowGeneratedReplies(false)
                .build();
            builder.addAction(reply);
        }

        if (active) {
            Intent cancelIntent = new Intent(this, PairingService.class).setAction(ACTION_CANCEL);
            // Request codes 0 to 3 give each of the four PendingIntents its own slot.
            PendingIntent pendingCancel = PendingIntent.getForegroundService(
                this,
                1,
                cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new Notification.Action.Builder(
                android.R.drawable.ic_menu_close_clear_cancel,
                StringDecoder.decode(
                    new byte[] {},
                    new byte[] {}),
                pendingCancel).build());
        } else if (!hideLaunch) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // the restart action is still added.
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(StringDecoder.decode(
                        new byte[] {},
                        new byte[] {}), true);
                PendingIntent pendingLaunch = PendingIntent.getActivity(
                    this,
                    2,
                    launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingLaunch);
            }

            // Sends ACTION_START straight to the service, without going through tryStart.
            Intent restart = new Intent(this, PairingService.class).setAction(ACTION_START);
            PendingIntent pendingRestart = PendingIntent.getForegroundService(
                this,
                3,
                restart,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new Notification.Action.Builder(
                android.R.drawable.ic_popup_sync,
                StringDecoder.decode(
                    new byte[] {},
                    new byte[] {}),
                pendingRestart).build());
        }

        return builder.build();
    }

    /**
     * Stores the text in the static statusText and reposts the notification built from the current
     * fields.
     */
    public void updateStatus(String text) {
        statusText = text;
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.notify(NOTIFICATION_ID, buildNotification());
    }

    public void endWithMessage(String message) {
        // stopping makes the deferred shutdown run once even if an end is requested again while it
        // is pending.
        if (stopping) {
            return;
        }
        if (!connecting) {
            stopWithStatus(message, false);
            return;
        }

        // A connection attempt is still running; finish the shutdown on the worker thread.
        stopping = true;
        mainHandler.removeCallbacks(timeoutTask);
        resetState();
        updateStatus(StringDecoder.decode(
            new byte[] {},
            new byte[] {}));
        // On the single worker thread this task queues behind the running connection task, so it
        // starts only after that task returns.
        executor.execute(new BackgroundTask6(this, 4, message));
    }

    /**
     * retry sets hideLaunch, which keeps the final notification free of launch and restart
     * actions.
     */
    public void stopWithStatus(String message, boolean retry) {
        active = false;
        serviceRunning = false;
        hideLaunch = retry;
        statusText = message;
        mainHandler.removeCallbacksAndMessages(null);
        resetState();
        connecting = false;
        ExecutorService service = executor;
        if (service != null) {
            service.shutdownNow();
        }
        // STOP_FOREGROUND_DETACH leaves the notification in place after the service stops; the
        // notify below replaces it with the final inactive version.
        stopForeground(STOP_FOREGROUND_DETACH);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.notify(NOTIFICATION_ID, buildNotification());
        stopSelf();
    }

    public void resetState() {
        generation++;
        // A cancelTask scheduled for the old session is dropped with it.
        mainHandler.removeCallbacks(cancelTask);
        paused = false;
        pendingInput = null;
        pairingState = null;
        // The field is cleared before close, so code reached during close sees no session.
        AddressMatcher findings = pairingSession;
        pairingSession = null;
        if (findings != null) {
            findings.close();
        }
    }

    public void retryConnect(long session) {
        Endpoint endpoint = pairingState;
        // Runs only while input is awaited, no connection is running, not paused and an endpoint
        // is known; otherwise the call does nothing.
        if (!waitingForInput || connecting || paused || endpoint == null) {
            return;
        }
        // connecting is set before the hand-off, so a second call returns early and
        // buildNotification hides the reply action.
        connecting = true;
        attempts++;
        updateStatus(StringDecoder.decode(
            new byte[] {},
            new byte[] {}));

        executor.execute(new DispatchTask2(this, session, endpoint, 0));
    }

    // Runs the wrapped task on the main thread, directly when already on it.
    public void runOnMain(long session, Runnable task) {
        Runnable fenced = new DispatchTask(this, session, task, 0);
        // Running in place on the main thread keeps the task ahead of messages already queued,
        // instead of after them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fenced.run();
        } else {
            mainHandler.post(fenced);
        }
    }
}
