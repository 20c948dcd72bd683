/*
 * Runs one action chosen by actionId against target. The run method switches on actionId, casts
 * target to the type that case expects and does the work inline; ids 8 and 9 hand off to the
 * private readLoop and flushPending helpers, which cast target the same way. A target whose type
 * does not match its id fails with ClassCastException. Any throwable escaping a case, checked or
 * not, is rethrown unchanged through sneakyThrow, so callers of run can see exceptions such as
 * IOException that run does not declare.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Trace;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.ExposedDropdownMenuEndIconDelegate;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

public final class ActionRunnable2 implements Runnable {
    /**
     * Selects the case in run; ids 0 to 17 have their own cases and any other value falls to the
     * Toolbar case.
     */
    public final int actionId;
    /**
     * Cast in run to the type the chosen case needs, so it must match actionId or run throws
     * ClassCastException.
     */
    public final Object target;

    public ActionRunnable2(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    // Copies data between the native handle and the stream until the controller is closed.
    private final void readLoop() throws IOException {
        // Only valid when target is a ReadController, as for id 8.
        ReadController readController = (ReadController) this.target;
        while (!readController.closed.get()) {
            boolean interrupted = false;
            // Waits on stateLock while the controller is open but not running; wait releases the
            // lock, so whichever thread sets running or closes must notify on stateLock or this
            // thread stays blocked. The inner loop re-tests both conditions after every wakeup.
            synchronized (readController.stateLock) {
                while (!readController.closed.get() && !readController.running) {
                    try {
                        readController.stateLock.wait();
                    } catch (InterruptedException e) {
                        // Restores the interrupt status that wait cleared; the flag then makes the
                        // code below close the controller and end the loop.
                        Thread.currentThread().interrupt();
                        interrupted = true;
                        break;
                    }
                }
            }
            if (interrupted) {
                readController.close();
                break;
            }
            // The controller may have been closed while this thread waited.
            if (readController.closed.get()) {
                break;
            }
            int addReturn;
            // operationLock is held for one whole read-and-forward step, and closed is checked
            // again inside it because close may have run since the check above.
            synchronized (readController.operationLock) {
                if (readController.closed.get()) {
                    // Any negative value ends the loop once the lock is released.
                    addReturn = -7;
                } else {
                    boolean running;
                    // running is re-read because it may have been cleared after the wait; this
                    // nests stateLock inside operationLock, so code taking them in the reverse
                    // order could deadlock with this thread.
                    synchronized (readController.stateLock) {
                        running = readController.running;
                    }
                    if (!running) {
                        // Zero makes the loop park below before trying again.
                        addReturn = 0;
                    } else if (readController.mode == 1) {
                        // Mode 1 calls NativeLib.v1 and passes a positive count to writeOut with
                        // the output; for example 512 from v1 gives writeOut a count of 512, and a
                        // negative result from either call closes the controller.
                        addReturn = NativeLib.v1(readController.timeout, readController.buffer, 0);
                        if (addReturn > 0) {
                            addReturn = readController.writeOut(addReturn, readController.output());
                            if (addReturn < 0) {
                                readController.close();
                            }
                        } else if (addReturn < 0) {
                            readController.close();
                        }
                    } else {
                        // Any other mode reads from stream into buffer and passes a positive count
                        // to NativeLib.s; a negative result from either step closes the
                        // controller.
                        addReturn = readController.stream.read(readController.buffer);
                        if (addReturn > 0) {
                            addReturn = NativeLib.s(readController.timeout,
                                    readController.buffer, addReturn, 250);
                            if (addReturn < 0) {
                                readController.close();
                            }
                        } else if (addReturn < 0) {
                            readController.close();
                        }
                    }
                }
            }
            if (addReturn < 0) {
                StringDecoder.decode(new byte[]{},
                        new byte[]{});
                StringDecoder.decode(new byte[]{},
                        new byte[]{});
                break;
            }
            // A positive count loops again at once without parking, so data keeps moving while it
            // is available.
            if (addReturn != 0) {
                continue;
            }
            // Parks for CHECK_NANOS between idle polls instead of spinning; parkNanos can also
            // return early on unpark or interrupt.
            LockSupport.parkNanos(ReadController.CHECK_NANOS);
            // parkNanos leaves the interrupt status set, so an interrupt during the park is seen
            // here and shuts the loop down.
            if (Thread.currentThread().isInterrupted()) {
                readController.close();
                break;
            }
        }
    }

    // Writes the snapshot once if a retry is pending.
    private final void flushPending() {
        // Only valid when target is a NetworkMonitor, as for id 9.
        NetworkMonitor tracker = (NetworkMonitor) this.target;
        synchronized (tracker.lock) {
            // retryPending is tested and cleared under tracker.lock, so concurrent runs write at
            // most once per pending flag.
            if (tracker.retryPending) {
                // Cleared before writing, so an inactive tracker, a null store or a failed write
                // all drop the pending retry rather than keep it.
                tracker.retryPending = false;
                if (tracker.isActive() && tracker.store != null) {
                    try {
                        tracker.writeSnapshot();
                    } catch (IOException | RuntimeException e) {
                        StringDecoder.decode(new byte[]{},
                                new byte[]{});
                        StringDecoder.decode(new byte[]{},
                                new byte[]{});
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        try {
            // Each case casts target to its own type and returns; nothing falls through to the
            // next case.
            switch (this.actionId) {
                case 0:
                    CarouselLayoutManager carousel = (CarouselLayoutManager) this.target;
                    // Passes the current alignment back to its setter, re-applying it unchanged.
                    carousel.setCarouselAlignment(carousel.getCarouselAlignment());
                    return;
                case 1:
                    ((TextInputLayout) this.target).setEndIconVisible(true);
                    return;
                case 2:
                    ContentCollector contentCollector =
                            (ContentCollector) this.target;
                    // The pending runnable is cleared only after it finishes, so if it throws,
                    // pending stays set and the throwable is rethrown by run.
                    Runnable currentContent = contentCollector.pending;
                    if (currentContent != null) {
                        currentContent.run();
                        contentCollector.pending = null;
                    }
                    return;
                case 3:
                    ExposedDropdownMenuEndIconDelegate delegate =
                            (ExposedDropdownMenuEndIconDelegate) this.target;
                    // Brings the delegate's shown state and dropDownTouched in line with whether
                    // the popup is actually showing.
                    boolean isShowing = delegate.dropdown.isPopupShowing();
                    delegate.setDropDownShown(isShowing);
                    delegate.dropDownTouched = isShowing;
                    return;
                case 4:
                    FontMetadataLoader emojiCompatInitializer =
                            (FontMetadataLoader) this.target;
                    // A null callback means nothing is waiting for the result, so no font is
                    // loaded.
                    synchronized (emojiCompatInitializer.lock) {
                        if (emojiCompatInitializer.callback == null) {
                            return;
                        }
                    }
                    try {
                        FontsContractCompat.FontInfo result =
                                emojiCompatInitializer.retrieveFontInfo();
                        int statusCode = result.getResultCode();
                        if (statusCode == 2) {
                            synchronized (emojiCompatInitializer.lock) {
                            }
                        }
                        // Any non-zero result code becomes an exception, which the catch below
                        // reports through onFailed.
                        if (statusCode != 0) {
                            throw new RuntimeException(
                                    "fetchFonts result is not OK. (" + statusCode + ")");
                        }
                        MetadataRepo repo;
                        try {
                            // Two nested trace sections are opened; on every path the inner one is
                            // ended by its own catch or the end call after it and the outer one by
                            // the next catch or the end call after that, keeping begin and end
                            // calls balanced on this thread.
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            Typeface typeFace = TypefaceCompat
                                    .createFromFontInfo(emojiCompatInitializer.context, null, new FontsContractCompat.FontInfo[]{result}, 0);
                            ByteBuffer buffer = TypefaceCompatUtil
                                    .mmap(emojiCompatInitializer.context, null, result.getUri());
                            // A null typeface or mapped buffer is treated as a failed load.
                            if (buffer == null || typeFace == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                repo = MetadataRepo.create(typeFace, buffer);
                            } catch (Throwable th) {
                                Trace.endSection();
                                throw th;
                            }
                            Trace.endSection();
                        } catch (Throwable th2) {
                            Trace.endSection();
                            throw th2;
                        }
                        Trace.endSection();
                        // The callback is read again under the lock since it may have been cleared
                        // while the font loaded, and it is invoked while the lock is held.
                        synchronized (emojiCompatInitializer.lock) {
                            EmojiCompat.MetadataRepoLoaderCallback metadataRepoLoaderCallback =
                                    emojiCompatInitializer.callback;
                            if (metadataRepoLoaderCallback != null) {
                                metadataRepoLoaderCallback.onLoaded(repo);
                            }
                        }
                        // cleanUp runs on both the success and the failure path, after the
                        // callback has been told.
                        emojiCompatInitializer.cleanUp();
                        return;
                    } catch (Throwable t) {
                        synchronized (emojiCompatInitializer.lock) {
                            EmojiCompat.MetadataRepoLoaderCallback metadataRepoLoaderCallback2 =
                                    emojiCompatInitializer.callback;
                            if (metadataRepoLoaderCallback2 != null) {
                                metadataRepoLoaderCallback2.onFailed(t);
                            }
                        }
                        emojiCompatInitializer.cleanUp();
                        return;
                    }
                case 5:
                    PairingService ps =
                            (PairingService) this.target;
                    // Cleared before the check, so paused is false even when no retry starts.
                    ps.paused = false;
                    if (ps.active && !ps.stopping) {
                        // Retries only for a pairing that is active and not stopping, passing its
                        // current generation.
                        ps.retryConnect(ps.generation);
                        return;
                    }
                    return;
                case 6:
                    SessionListener provider = (SessionListener) this.target;
                    String status = StringDecoder.decode(new byte[]{},
                            new byte[]{});
                    String channelId = PairingService.CHANNEL_ID;
                    PairingService ps2 = provider.pairing;
                    // resetState runs first, so connecting and waitingForInput end false whatever
                    // it leaves them as, before the status is updated.
                    ps2.resetState();
                    ps2.connecting = false;
                    ps2.waitingForInput = false;
                    ps2.updateStatus(status);
                    return;
                case 7:
                    ((Analytics) this.target).resetAll();
                    return;
                case 8:
                    readLoop();
                    return;
                case 9:
                    flushPending();
                    return;
                case 10:
                    RequestSession requestSession = (RequestSession) this.target;
                    // A closed session is left as it is.
                    if (requestSession.closed) {
                        return;
                    }
                    // Returns when name, endpoint and callback already equal the client's key,
                    // title and mode; Objects.equals treats two nulls as equal.
                    if (Objects.equals(requestSession.name, requestSession.client.key)
                            && Objects.equals(requestSession.endpoint, requestSession.client.title)
                            && requestSession.callback == requestSession.client.mode) {
                        return;
                    }
                    requestSession.name = requestSession.client.key;
                    requestSession.endpoint = requestSession.client.title;
                    requestSession.callback = requestSession.client.mode;
                    // Bumped on each change of the three values copied above, with inFlight
                    // cleared alongside it.
                    requestSession.sequence++;
                    requestSession.inFlight = false;
                    // The connection is detached before it is closed, so the field is null even
                    // when close throws; that throwable is then rethrown by run.
                    AutoCloseable autoCloseable = requestSession.connection;
                    requestSession.connection = null;
                    if (autoCloseable != null) {
                        autoCloseable.close();
                    }
                    // Chooses ObservableState.defaultStyle when endpoint equals the decoded string
                    // and otherwise the style for endpoint as a key, then applies it with an empty
                    // second argument.
                    requestSession.client.setStyle(StringDecoder.decode(new byte[]{},
                            new byte[]{}).equals(requestSession.endpoint)
                            ? ObservableState.defaultStyle()
                            : ObservableState.styleForKey(requestSession.endpoint), "");
                    return;
                case 11:
                    ConfigHolder configHolder = (ConfigHolder) this.target;
                    ConfigHolder.ConfigMode mode = ConfigHolder.ConfigMode.STANDARD;
                    // The flag passed to apply is true for every profile kind except INACTIVE.
                    boolean z = configHolder.profile.kind != Profile.Kind.INACTIVE;
                    configHolder.apply(mode, configHolder.settings, z, null);
                    return;
                case 12:
                    ((PlanPickerView) this.target).requestDetailsUpdate();
                    return;
                case 13:
                    int flags = SplashActivity.DEFAULT_FLAGS;
                    ((SplashActivity) this.target).launchNext();
                    return;
                case 14:
                    PagerView tabbedLayout = (PagerView) this.target;
                    // Acts only when the view is attached by its own flag and to a window, has
                    // tabs and the pager is idle, so nothing changes mid-scroll.
                    if (tabbedLayout.attached && tabbedLayout.isAttachedToWindow() && !tabbedLayout.tabs.isEmpty()
                            && tabbedLayout.pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) {
                        int position = tabbedLayout.pager.getCurrentItem();
                        // Guards against a pager position outside the tabs list.
                        if (position < 0 || position >= tabbedLayout.tabs.size()) {
                            return;
                        }
                        String parsedValue =
                                tabbedLayout.tabs.get(position).name;
                        // The host is notified only when the current tab's name differs from
                        // selectedId; for example tabs named a, b, c with current item 1 and
                        // selectedId a set selectedId to b and notify once, while a second run at
                        // item 1 does not notify again.
                        if (!parsedValue.equals(tabbedLayout.selectedId)) {
                            tabbedLayout.selectedId = parsedValue;
                            ScreenViewFactory.Callback host = tabbedLayout.tabFactory;
                            if (host != null) {
                                host.onItemSelected(
                                        StringDecoder.decode(new byte[]{},
                                                new byte[]{}).concat(parsedValue));
                            }
                        }
                        // The pending update is taken and cleared before the attachment check, so
                        // a view no longer attached drops it instead of running it later.
                        Runnable pendingTask = tabbedLayout.pendingUpdate;
                        tabbedLayout.pendingUpdate = null;
                        if (!tabbedLayout.isAttachedToWindow() || pendingTask == null) {
                            return;
                        }
                        pendingTask.run();
                        return;
                    }
                    return;
                case 15:
                    CacheController cache = (CacheController) this.target;
                    String searchTag = MainActivity.searchTag;
                    try {
                        // An IOException from flush is ignored, so this action does not fail on
                        // it.
                        cache.flush();
                    } catch (IOException e) {
                    }
                    return;
                case 16:
                    ((ScrollRefreshLayout) this.target).updateState();
                    return;
                case 17:
                    ((TextInputLayout) this.target).getEditText().requestLayout();
                    return;
                default:
                    ((Toolbar) this.target).collapseActionView();
                    return;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws by itself; the throw keyword only tells the compiler this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is rethrown unwrapped,
        // checked or not.
        throw (T) thrown;
    }

}
