package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.Objects;
import java.util.concurrent.locks.LockSupport;

public final class ActionRunnable2 implements Runnable {
    public final int actionId;
    public final Object target;

    public ActionRunnable2(int actionId, Object target) {
        this.actionId = actionId;
        this.target = target;
    }

    // Copies data between the native handle and the stream until the controller is closed.
    private final void readLoop() throws IOException {
        ReadController readController = (ReadController) this.target;
        while (!readController.closed.get()) {
            boolean interrupted = false;
            synchronized (readController.stateLock) {
                while (!readController.closed.get() && !readController.running) {
                    try {
                        readController.stateLock.wait();
                    } catch (InterruptedException e) {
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
            if (readController.closed.get()) {
                break;
            }
            int addReturn;
            synchronized (readController.operationLock) {
                if (readController.closed.get()) {
                    addReturn = -7;
                } else {
                    boolean running;
                    synchronized (readController.stateLock) {
                        running = readController.running;
                    }
                    if (!running) {
                        addReturn = 0;
                    } else if (readController.mode == 1) {
                        addReturn = Resource.pollBytes(readController.timeout, readController.buffer, 0);
                        if (addReturn > 0) {
                            addReturn = readController.writeOut(addReturn, readController.output());
                            if (addReturn < 0) {
                                readController.close();
                            }
                        } else if (addReturn < 0) {
                            readController.close();
                        }
                    } else {
                        addReturn = readController.stream.read(readController.buffer);
                        if (addReturn > 0) {
                            addReturn = Resource.readBytes(readController.timeout,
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
            if (addReturn != 0) {
                continue;
            }
            LockSupport.parkNanos(ReadController.CHECK_NANOS);
            if (Thread.currentThread().isInterrupted()) {
                readController.close();
                break;
            }
        }
    }

    // Writes the snapshot once if a retry is pending.
    private final void flushPending() {
        NetworkMonitor tracker = (NetworkMonitor) this.target;
        synchronized (tracker.lock) {
            if (tracker.retryPending) {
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
            switch (this.actionId) {
                case 0:
                    ((CarouselLayoutManager) this.target).w0();
                    return;
                case 1:
                    ((ClearIconDelegate) this.target).animateEndIcon(true);
                    return;
                case 2:
                    ComponentActivity.e4 contentCollector =
                            (ComponentActivity.e4) this.target;
                    Runnable currentContent = contentCollector.i8;
                    if (currentContent != null) {
                        currentContent.run();
                        contentCollector.i8 = null;
                    }
                    return;
                case 3:
                    DropdownIconDelegate delegate =
                            (DropdownIconDelegate) this.target;
                    boolean isShowing = delegate.dropdown.isPopupShowing();
                    delegate.setDropDownShown(isShowing);
                    delegate.dropDownTouched = isShowing;
                    return;
                case 4:
                    androidx.emoji2.text.g6.b1 emojiCompatInitializer =
                            (androidx.emoji2.text.g6.b1) this.target;
                    synchronized (emojiCompatInitializer.d3) {
                        if (emojiCompatInitializer.h7 == null) {
                            return;
                        }
                    }
                    try {
                        UriRequest result =
                                emojiCompatInitializer.d3();
                        int statusCode = result.quality;
                        if (statusCode == 2) {
                            synchronized (emojiCompatInitializer.d3) {
                            }
                        }
                        if (statusCode != 0) {
                            throw new RuntimeException(
                                    "fetchFonts result is not OK. (" + statusCode + ")");
                        }
                        androidx.emoji2.text.h7 repo;
                        try {
                            int traceTag = TraceIds.traceTag;
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            Context fileRequest =
                                    emojiCompatInitializer.a0;
                            Typeface typeFace = FontLoader.platformImpl
                                    .createTypeface(fileRequest, new UriRequest[]{result}, 0);
                            MappedByteBuffer buffer = FontFiles
                                    .mapFontFile(emojiCompatInitializer.a0, result.uri);
                            if (buffer == null || typeFace == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                repo = new androidx.emoji2.text.h7(typeFace, DeviceUtils.parseMetadata(buffer));
                            } catch (Throwable th) {
                                int traceTagOnError = TraceIds.traceTag;
                                Trace.endSection();
                                throw th;
                            }
                            Trace.endSection();
                        } catch (Throwable th2) {
                            int traceTagOnError = TraceIds.traceTag;
                            Trace.endSection();
                            throw th2;
                        }
                        Trace.endSection();
                        synchronized (emojiCompatInitializer.d3) {
                            androidx.emoji2.text.d3.h7 metadataRepoLoaderCallback =
                                    emojiCompatInitializer.h7;
                            if (metadataRepoLoaderCallback != null) {
                                metadataRepoLoaderCallback.b1(repo);
                            }
                        }
                        emojiCompatInitializer.b1();
                        return;
                    } catch (Throwable t) {
                        synchronized (emojiCompatInitializer.d3) {
                            androidx.emoji2.text.d3.h7 metadataRepoLoaderCallback2 =
                                    emojiCompatInitializer.h7;
                            if (metadataRepoLoaderCallback2 != null) {
                                metadataRepoLoaderCallback2.a0(t);
                            }
                        }
                        emojiCompatInitializer.b1();
                        return;
                    }
                case 5:
                    PairingService ps =
                            (PairingService) this.target;
                    ps.paused = false;
                    if (ps.active && !ps.stopping) {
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
                    if (requestSession.closed) {
                        return;
                    }
                    if (Objects.equals(requestSession.name, requestSession.client.key)
                            && Objects.equals(requestSession.endpoint, requestSession.client.title)
                            && requestSession.callback == requestSession.client.mode) {
                        return;
                    }
                    requestSession.name = requestSession.client.key;
                    requestSession.endpoint = requestSession.client.title;
                    requestSession.callback = requestSession.client.mode;
                    requestSession.sequence++;
                    requestSession.inFlight = false;
                    AutoCloseable autoCloseable = requestSession.connection;
                    requestSession.connection = null;
                    if (autoCloseable != null) {
                        autoCloseable.close();
                    }
                    requestSession.client.setStyle(StringDecoder.decode(new byte[]{},
                            new byte[]{}).equals(requestSession.endpoint)
                            ? ObservableState.defaultStyle()
                            : ObservableState.styleForKey(requestSession.endpoint), "");
                    return;
                case 11:
                    ConfigHolder configHolder = (ConfigHolder) this.target;
                    ConfigHolder.ConfigMode mode = ConfigHolder.ConfigMode.STANDARD;
                    boolean z = configHolder.profile.kind != Profile.Kind.INACTIVE;
                    configHolder.apply(mode, configHolder.settings, z, null);
                    return;
                case 12:
                    ((RefreshTask) this.target).refresh();
                    return;
                case 13:
                    int flags = SplashActivity.DEFAULT_FLAGS;
                    ((SplashActivity) this.target).launchNext();
                    return;
                case 14:
                    TabbedPager tabbedLayout = (TabbedPager) this.target;
                    if (tabbedLayout.attached && tabbedLayout.isAttachedToWindow() && !tabbedLayout.tabs.isEmpty()
                            && tabbedLayout.pager.getScrollState() == 0) {
                        int position = tabbedLayout.pager.getCurrentItem();
                        if (position < 0 || position >= tabbedLayout.tabs.size()) {
                            return;
                        }
                        String parsedValue =
                                tabbedLayout.tabs.get(position).name;
                        if (!parsedValue.equals(tabbedLayout.selectedId)) {
                            tabbedLayout.selectedId = parsedValue;
                            ScreenViewFactory.Callback host = tabbedLayout.tabFactory;
                            if (host != null) {
                                host.onItemSelected(
                                        StringDecoder.decode(new byte[]{},
                                                new byte[]{}).concat(parsedValue));
                            }
                        }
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
                        cache.flush();
                    } catch (IOException e) {
                    }
                    return;
                case 16:
                    ((UpdateController) this.target).update(true);
                    return;
                case 17:
                    ((TextInputLayout) this.target).k0.requestLayout();
                    return;
                default:
                    androidx.appcompat.view.menu.f5 expandedItem = null;
                    Toolbar.f5 menuPresenter = ((Toolbar) this.target).m;
                    if (menuPresenter != null) {
                        expandedItem = menuPresenter.i8;
                    }
                    if (expandedItem != null) {
                        expandedItem.collapseActionView();
                    }
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
