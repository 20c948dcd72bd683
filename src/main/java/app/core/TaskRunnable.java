/*
 * Runs one of several small jobs chosen by the integer kind, taking its inputs from three untyped
 * fields that the constructor stores and run() casts to the types that kind expects. Kind 3 runs
 * the longest job, runSync, which checks a pending request against access rules, syncs files,
 * settles an event id and posts the outcome back to the activity. The other kinds prune a finished
 * future, extract a picked file, refresh a cached lease, log an attempt, apply a summary or toggle
 * two text fields. A caller must pass objects of the types its kind casts to, or run() throws
 * ClassCastException.
 */
package app.core;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 to 5 each have their own case, and any other value, negative
     * ones included, falls to the default case.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * The argument order differs from the field order: value1 becomes target, value2 payload,
     * value3 extra, and the trailing id becomes kind.
     */
    public TaskRunnable(Object value1, Object value2, Object value3, int id) {
        this.kind = id;
        this.target = value1;
        this.payload = value2;
        this.extra = value3;
    }

    /**
     * Does the sync for one pending request, returning silently whenever the activity no longer
     * treats that request as active. Both success and failure reach the activity through postToUi
     * keyed by pending.createdAt.
     */
    private void runSync() {
        Request request = (Request)extra;
        Object object = target;
        String tag = MainActivity.TAG;
        MainActivity activity = (MainActivity)object;
        MainActivity.PendingRequest pending = (MainActivity.PendingRequest)payload;
        if (!activity.isActive(pending)) {
            return;
        }
        try {
            ConfigParser.Bundle2 bundle = request.getBundle();
            // The check is repeated after getBundle, so a request that stopped being active
            // meanwhile is dropped before any rule lookup.
            if (!activity.isActive(pending)) {
                return;
            }
            // A null rule and a rule whose title differs from pending.action both raise
            // MissingItemException, which the catch below posts as a failure.
            ConfigParser.Item item = AccessRules.findRule(bundle, new DiskCache(activity).getEntry(pending.action));
            if (item == null || !pending.action.equals(item.title)) {
                throw new AccessRules.MissingItemException();
            }
            long itemId = item.id;
            // syncFiles reports failure through the message field instead of throwing, so a
            // non-null message is turned into an IOException here.
            MainActivity.Target2 target2 = activity.syncFiles(request, bundle);
            String errorMessage = target2.message;
            if (errorMessage != null) {
                throw new IOException(errorMessage);
            }
            // The synced file must belong to the request's account; otherwise the job fails with a
            // fixed decoded message.
            if (!MainActivity.sameAccount(target2.file, request.accountId())) {
                throw new IOException(StringDecoder.decode(new byte[]{(byte)-120, (byte)-70, (byte)-34, (byte)-90, (byte)-44, (byte)-51, (byte)65, (byte)-109, (byte)-97, (byte)112, (byte)8, (byte)2, (byte)20, (byte)78, (byte)-91, (byte)59, (byte)-24, (byte)-29, (byte)-115, (byte)-27, (byte)82, (byte)-13, (byte)-19, (byte)-110, (byte)-56, (byte)-18, (byte)109, (byte)-110, (byte)33, (byte)-82, (byte)-2, (byte)-115, (byte)-48, (byte)-23, (byte)-31, (byte)-8, (byte)-66, (byte)-57, (byte)48}, new byte[0]));
            }
            String source = item.subtitle;
            // The item's subtitle picks the path: two values mark the result primary, one sends a
            // new request for an event id, one searches existing events, and any other non-primary
            // value fails below.
            boolean primary = false;
            if (StringDecoder.decode(new byte[]{(byte)-115, (byte)39, (byte)119, (byte)68, (byte)109, (byte)-101, (byte)107}, new byte[0]).equals(source)) {
                primary = true;
            } else if (StringDecoder.decode(new byte[]{(byte)-58, (byte)89, (byte)-17, (byte)4, (byte)43, (byte)-16, (byte)-122}, new byte[0]).equals(source)) {
                primary = true;
            }
            // Stays 0 when no event is involved; later steps treat only a positive value as an
            // event.
            long eventId = 0;
            if (StringDecoder.decode(new byte[]{(byte)62, (byte)15, (byte)42, (byte)125, (byte)48, (byte)61, (byte)-41}, new byte[0]).equals(source)) {
                if (!activity.isActive(pending)) {
                    return;
                }
                // Each call builds a fresh random UUID, with one decoded substring removed, so
                // every request carries a distinct key.
                String requestKey = UUID.randomUUID().toString().replace(StringDecoder.decode(new byte[0], new byte[0]), "");
                // The credentials carry the item id with TOKEN info, and the id of the response
                // becomes eventId.
                eventId = request.send(requestKey, new ApiException.Credentials(ApiException.RequestInfo.TOKEN, itemId, null)).id;
            } else if (StringDecoder.decode(new byte[]{(byte)56, (byte)-50, (byte)-12, (byte)-126, (byte)-53, (byte)-83, (byte)44, (byte)107, (byte)113, (byte)-63, (byte)71, (byte)34}, new byte[0]).equals(source)) {
                // Exactly one matching event of the item must exist
                for (ConfigParser.Event itemEvent : bundle.events) {
                    Long time = itemEvent.time;
                    String category = itemEvent.category;
                    // An event counts only if its time is present and equals the item id and its
                    // name matches a decoded value; the null check must come first because
                    // comparing time unboxes it.
                    if (time == null || time != itemId || !StringDecoder.decode(new byte[]{(byte)47, (byte)-76, (byte)44, (byte)-74, (byte)-37, (byte)1, (byte)-18, (byte)-93, (byte)-4, (byte)-19, (byte)23, (byte)30, (byte)12}, new byte[0]).equals(itemEvent.name)) {
                        continue;
                    }
                    if (!StringDecoder.decode(new byte[]{(byte)80, (byte)82, (byte)-69, (byte)-55, (byte)97, (byte)93, (byte)-107}, new byte[0]).equals(category) && !StringDecoder.decode(new byte[]{(byte)-71, (byte)103, (byte)16, (byte)-116, (byte)-86, (byte)110, (byte)-46, (byte)-36, (byte)118, (byte)-53}, new byte[0]).equals(category)) {
                        continue;
                    }
                    // With matching events of ids 5 and 8, the first sets eventId to 5 and the
                    // second sees 5 > 0 and throws.
                    if (eventId > 0) {
                        throw new IOException(StringDecoder.decode(new byte[]{(byte)33, (byte)28, (byte)70, (byte)-111, (byte)-73, (byte)-116, (byte)112, (byte)-53, (byte)82, (byte)71, (byte)-64, (byte)117, (byte)-124, (byte)-10, (byte)20, (byte)31, (byte)-30, (byte)-85, (byte)84, (byte)-35, (byte)-32, (byte)73, (byte)56, (byte)32, (byte)-122, (byte)-88, (byte)9, (byte)-16, (byte)-53, (byte)-101, (byte)-31, (byte)65, (byte)115, (byte)123, (byte)76, (byte)-57, (byte)-1, (byte)-128, (byte)6, (byte)-127, (byte)92, (byte)41, (byte)-102, (byte)106, (byte)-41, (byte)-96, (byte)14, (byte)120, (byte)-101, (byte)-111, (byte)61, (byte)-107, (byte)-55, (byte)44, (byte)126, (byte)43, (byte)-4}, new byte[0]));
                    }
                    eventId = itemEvent.id;
                }
                // No match leaves eventId at 0, which fails here.
                if (eventId <= 0) {
                    throw new IOException(StringDecoder.decode(new byte[]{(byte)-89, (byte)67, (byte)26, (byte)74, (byte)-47, (byte)15, (byte)-9, (byte)39, (byte)-99, (byte)127, (byte)17, (byte)3, (byte)59, (byte)-21, (byte)31, (byte)65, (byte)82, (byte)-87, (byte)51, (byte)-23, (byte)-83, (byte)38, (byte)-29, (byte)72, (byte)-36, (byte)-21, (byte)-74, (byte)-36, (byte)-65, (byte)42, (byte)52, (byte)-53, (byte)-12, (byte)28, (byte)56, (byte)33, (byte)-104, (byte)62, (byte)-100, (byte)67, (byte)-119, (byte)46, (byte)90, (byte)55, (byte)111, (byte)-75, (byte)60, (byte)58, (byte)42, (byte)-65, (byte)93, (byte)-86, (byte)-93, (byte)119, (byte)-107, (byte)78, (byte)-71, (byte)-70, (byte)-100, (byte)-66, (byte)-21, (byte)9, (byte)73}, new byte[0]));
                }
            } else if (!primary) {
                String message;
                // One source value gets its own failure message; every other unhandled value gets
                // a shared one.
                if (StringDecoder.decode(new byte[]{(byte)-93, (byte)109, (byte)118, (byte)28, (byte)-114, (byte)9, (byte)110, (byte)-76, (byte)59, (byte)-111, (byte)-4, (byte)-67, (byte)0}, new byte[0]).equals(source)) {
                    message = StringDecoder.decode(new byte[]{(byte)51, (byte)-5, (byte)126, (byte)-43, (byte)-105, (byte)22, (byte)1, (byte)-26, (byte)127, (byte)42, (byte)33, (byte)115, (byte)-49, (byte)-66, (byte)-63, (byte)85, (byte)82, (byte)-70, (byte)111, (byte)82, (byte)-42, (byte)-108, (byte)-28, (byte)-99, (byte)115, (byte)-35, (byte)29, (byte)9, (byte)110, (byte)108, (byte)-124, (byte)94, (byte)94, (byte)-90, (byte)74, (byte)-74, (byte)-34, (byte)39, (byte)75, (byte)-109, (byte)90, (byte)103, (byte)76, (byte)96, (byte)-71, (byte)-24, (byte)-59, (byte)47, (byte)43, (byte)-128, (byte)4, (byte)25, (byte)-36, (byte)-1, (byte)-123, (byte)-118, (byte)17, (byte)-124, (byte)1, (byte)78}, new byte[0]);
                } else {
                    message = StringDecoder.decode(new byte[]{(byte)-22, (byte)-20, (byte)58, (byte)-61, (byte)-2, (byte)97, (byte)20, (byte)-78, (byte)-21, (byte)104, (byte)-73, (byte)-85, (byte)22, (byte)26, (byte)-32, (byte)105, (byte)-35, (byte)81, (byte)56, (byte)43, (byte)98, (byte)-118, (byte)-99, (byte)-50, (byte)-111, (byte)-46, (byte)110, (byte)9, (byte)78, (byte)-14, (byte)-14, (byte)-47, (byte)-126, (byte)-90, (byte)25, (byte)-69, (byte)-81, (byte)86, (byte)125, (byte)-25, (byte)-41, (byte)58, (byte)-39, (byte)-117, (byte)121, (byte)82, (byte)-3, (byte)9, (byte)-92, (byte)87, (byte)81, (byte)105, (byte)110, (byte)-3, (byte)-24, (byte)-40, (byte)-6, (byte)-78, (byte)94, (byte)96, (byte)28, (byte)-29, (byte)-103, (byte)-89, (byte)-97, (byte)-19}, new byte[0]);
                }
                throw new IOException(message);
            }
            // Last activity check before the side effects of requesting a link and posting the
            // result.
            if (!activity.isActive(pending)) {
                return;
            }
            // Only a positive event id asks for a link, named with the same decoded value the
            // event filter matched and labelled by a decoded prefix followed by the id.
            if (eventId > 0) {
                BlobClient blobClient = BlobClient.create(activity);
                blobClient.requestLink(eventId, StringDecoder.decode(new byte[]{(byte)47, (byte)-76, (byte)44, (byte)-74, (byte)-37, (byte)1, (byte)-18, (byte)-93, (byte)-4, (byte)-19, (byte)23, (byte)30, (byte)12}, new byte[0]), StringDecoder.decode(new byte[]{(byte)24, (byte)-84, (byte)-70, (byte)-34, (byte)60, (byte)-66, (byte)-6, (byte)93, (byte)105, (byte)-28, (byte)-16, (byte)-39, (byte)53, (byte)87, (byte)31, (byte)-58, (byte)18, (byte)51, (byte)-39}, new byte[0]) + eventId);
            }
            // Every value gathered above is handed to the success task so the activity can finish
            // on its own thread.
            activity.postToUi(pending.createdAt, new BackgroundTask4(activity, pending, request, bundle, target2, eventId, primary));
        }
        catch (Exception exception) {
            // Any exception from the steps above, MissingItemException and each IOException alike,
            // is posted as a failure with kind 9.
            activity.postToUi(pending.createdAt, new TaskRunnable4(activity, pending, exception, 9));
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Drops the finished future and removes the request once none are left
                AsyncCheck tracker = (AsyncCheck)this.target;
                ActivityDispatcher.PendingRequest pendingRequest = (ActivityDispatcher.PendingRequest)this.payload;
                pendingRequest.futures.remove((CompletableFuture)this.extra);
                // The request stays registered while other futures are still pending on it.
                if (!pendingRequest.futures.isEmpty()) return;
                ActivityDispatcher.removeRequest(tracker.handler, pendingRequest);
                return;
            }
            case 1: {
                // Extracts the file behind uri into the no-backup files directory and reports the
                // formatted key info, or the error, on the UI thread.
                SignatureSection signatureSection = (SignatureSection)this.target;
                Activity activity = (Activity)this.payload;
                Uri uri = (Uri)this.extra;
                InputStream inputStream = null;
                try {
                    Exception error;
                    try {
                        inputStream = activity.getContentResolver().openInputStream(uri);
                        if (inputStream == null) {
                            // openInputStream may return null; that case is turned into a
                            // MISSING_STREAM signing error so it takes the same error path.
                            throw new SigningException(SigningException.ErrorKind.MISSING_STREAM, StringDecoder.decode(new byte[0], new byte[0]));
                        }
                        // The account status is updated before extraction starts, so it changes
                        // even if extraction fails.
                        AccountSession.getInstance(activity).updateStatus(signatureSection.currentStatus());
                        String keyInfo = SignatureSection.formatKeyInfo(new ArchiveExtractor(activity.getNoBackupFilesDir()).extract(inputStream, new ExtractListener(signatureSection, activity, 0)));
                        activity.runOnUiThread(new BackgroundTask6(signatureSection, 9, keyInfo));
                        return;
                    }
                    catch (IOException exception) {
                        error = exception;
                    }
                    catch (SigningException exception) {
                        error = exception;
                    }
                    catch (RuntimeException exception) {
                        error = exception;
                    }
                    // Reached only after one of the three catches, since success returns early; an
                    // Error is not caught and skips this report.
                    activity.runOnUiThread(new TaskRunner(signatureSection, 5, error));
                }
                finally {
                    // The stream is closed on both the success and failure paths; a failing close
                    // is ignored so it cannot hide the outcome already reported.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        }
                        catch (IOException ignored) {
                        }
                    }
                }
                return;
            }
            case 2: {
                // Refreshes the lease of one cache entry, rechecking under each lock that the
                // entry is still current, because the entry may be replaced between the two locked
                // steps.
                CacheStore cacheStore = (CacheStore)this.target;
                CacheStore.Entry entry = (CacheStore.Entry)this.payload;
                Lease.Authenticator authenticator = (Lease.Authenticator)this.extra;
                boolean current;
                try {
                    TokenVerifier.Snapshot snapshot;
                    // fetch runs under the shared Locator.LOCK rather than the store's own
                    // monitor, so the store lock is not held while fetching.
                    synchronized (Locator.LOCK) {
                        if (!cacheStore.isCurrent(entry)) return;
                        snapshot = ((CacheStore.Session)entry.session).fetch(authenticator);
                    }
                    synchronized (cacheStore) {
                        if (!cacheStore.isCurrent(entry)) return;
                        long currentTimeMillis = System.currentTimeMillis();
                        // refresh receives both the wall clock and elapsedRealtime; when it
                        // declines, the lease is only touched and no cleanup runs.
                        if (!entry.lease.refresh(authenticator, snapshot, currentTimeMillis, SystemClock.elapsedRealtime())) {
                            entry.lease.touch(authenticator, SystemClock.elapsedRealtime());
                            return;
                        }
                    }
                    // Read after the store lock is released, so it decides whether cleanup runs.
                    current = cacheStore.isCurrent(entry);
                }
                catch (IOException | RuntimeException exception) {
                    synchronized (cacheStore) {
                        // On failure the lease is touched only if this entry is still mapped under
                        // its lease id and the store is not closed; the job ends either way.
                        if (cacheStore.entries.get(entry.lease.id) == entry && !cacheStore.closed) {
                            entry.lease.touch(authenticator, SystemClock.elapsedRealtime());
                        }
                        return;
                    }
                }
                // Cleanup errors are ignored, since the lease was already refreshed.
                if (current) {
                    try {
                        ((CacheStore.Session)entry.session).cleanup(entry.lease.id);
                    }
                    catch (IOException | RuntimeException ignored) {
                    }
                }
                return;
            }
            case 3: {
                // Kind 3 runs the sync flow defined in runSync.
                runSync();
                return;
            }
            case 4: {
                String tag = MainActivity.TAG;
                MainActivity mainActivity = (MainActivity)this.target;
                MainActivity.Attempt attempt = (MainActivity.Attempt)this.payload;
                ApiException.Response requestInfo = (ApiException.Response)this.extra;
                // Logs the attempt's creation time and the response id, with two decoded fixed
                // strings as the remaining arguments.
                mainActivity.logEvent(attempt.createdAt, requestInfo.id, StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]));
                return;
            }
            case 5: {
                String tag = MainActivity.TAG;
                MainActivity mainActivity = (MainActivity)this.target;
                String activeId = mainActivity.readCurrentId();
                String requestedId = (String)this.payload;
                // A summary for an id that is no longer the activity's current one is discarded.
                if (!requestedId.equals(activeId)) return;
                mainActivity.config2 = mainActivity.config2.withSummary(new ViewState.Summary(requestedId, (ConfigParser.Ticket)this.extra, false, true));
                // The summary is always stored, but the page is only rendered again while the
                // state is READY.
                if (mainActivity.state != PageState.READY) return;
                mainActivity.renderPage();
                return;
            }
            // Any kind outside 0 to 5 treats target as a Spinner and payload and extra as
            // EditTexts.
            default: {
                // Both fields are only editable while the active status is selected
                boolean enabled = ((Spinner)this.target).getSelectedItemPosition() == SessionState.SessionStatus.ACTIVE.ordinal();
                ((EditText)this.payload).setEnabled(enabled);
                ((EditText)this.extra).setEnabled(enabled);
                return;
            }
        }
    }
}
