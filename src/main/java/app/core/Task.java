/*
 * Runs one deferred action, picked by the integer kind, using the target and payload it was built
 * with; each case casts both to the types that kind expects, so a mismatched pair throws
 * ClassCastException. The cases cover analytics bookkeeping, pairing and panel state, a
 * download-and-verify flow, listener fan-out and main-screen updates. Kind 8 does the download and
 * verification on the thread that runs it, then posts its results to the UI thread, including a
 * new Task of kind 7 that carries the staged APK. Kind 4 hands off to applyEvent, which changes
 * the per-key and per-id maps held by Analytics.
 */
package app.core;

import android.os.SystemClock;
import android.widget.EditText;

import java.io.File;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.json.JSONObject;

public final class Task implements Runnable {
	public final Object target;
	public final Object payload;
	public final int kind;

	public Task(Object target, int kind, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// kind selects which deferred action runs on target with payload
		switch (kind) {
			// The ready check runs when the task executes, not when it is created, so a gate that
			// closes in between suppresses the log.
			case 0:
				TrackingGate tg = (TrackingGate) target;
				if (tg.ready.getAsBoolean())
					tg.logger.accept((String) payload);
				return;
			case 1: {
				PairingService lo = (PairingService) target;
				lo.stopWithStatus((String) payload, false);
				return;
			}
			case 2: {
				Endpoint s = (Endpoint) payload;
				PairingService ps = ((SessionListener) target).pairing;
				// Clears pairingState only if it still equals the endpoint captured in the
				// payload, so a newer state set in the meantime is kept.
				if (s.equals(ps.pairingState)) ps.pairingState = null;
				return;
			}
			case 3: {
				Analytics a = (Analytics) target;
				String k = (String) payload;
				if (a.canTrack()) {
					// A null key, or one equal to the current key, does nothing. Only a real
					// change starts a new tracking period.
					if (k != null && !Objects.equals(a.currentKey, k)) {
						long now = SystemClock.elapsedRealtime();
						// Runs before currentKey is replaced. The same now value is then used for
						// the sampler reset, so the closed period and the new one share a
						// boundary.
						a.trackPeriod(now, k, StringDecoder.decode(new byte[]{}, new byte[]{}));
						a.currentKey = k;
						a.sampler.resetTo(now);
						a.fileSince = System.currentTimeMillis();
						a.stateFile = new File(AppPaths.getVersionNativeDir(a.appContext, k), StringDecoder.decode(new byte[]{}, new byte[]{}));
						a.addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), k, Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), a.keyFor(k)));
					}
				}
				return;
			}
			case 4:
				applyEvent();
				return;
			case 5: {
				PairingPanel par = (PairingPanel) target;
				PairingClient.ProbeResult res = (PairingClient.ProbeResult) payload;
				// busy is cleared on both outcomes, and refreshViews below runs for both branches.
				par.busy = false;
				if (!res.success) {
					par.errorMessage = res.error;
					par.infoText = StringDecoder.decode(new byte[]{}, new byte[]{});
				} else {
					par.errorMessage = "";
					EditText codeInput = par.codeInput;
					// codeInput can be null, so clearing the text is guarded.
					if (codeInput != null) codeInput.setText("");
					par.infoText = StringDecoder.decode(new byte[]{}, new byte[]{});
					par.startPairing();
				}

				par.refreshViews();
				return;
			}

			case 6: {
				PairingPanel outer = ((PairingPanel.Callback) target).outer;
				final AddressMatcher discovery = outer.session;
				// The session is detached from the panel before it is closed, so the field never
				// keeps a reference to a closed matcher.
				outer.session = null;

				if (discovery != null) {
					discovery.close();
				}

				outer.clearPending();
				String detail = (String) payload;
				// A null payload falls back to the default error text.
				if (detail == null) {
					detail = StringDecoder.decode(new byte[]{}, new byte[]{});
				}

				outer.errorText = detail;
				outer.refreshViews();
				return;
			}

			case 7: {
				DownloadActivity dl = (DownloadActivity) target;
				String apkPath = DownloadActivity.emptyText;

				// Results that arrive after the activity is finishing or destroyed are dropped, so
				// no UI work runs on a torn-down activity.
				if (!dl.isFinishing() && !dl.isDestroyed()) {
					dl.apkSource = (ApkInstaller.StagedApk) payload;
					dl.loading = false;
					dl.statusText = StringDecoder.decode(new byte[]{}, new byte[]{});
					dl.buildLayout();
					// If the activity is not resumed, the install is deferred by setting
					// pendingInstall instead of being started now.
					if (dl.resumed) {
						dl.installUpdate();
					} else {
						dl.pendingInstall = true;
					}
				}

				return;
			}

			case 8: {
				RemoteParser.Config meta = (RemoteParser.Config) payload;
				String apkPath = DownloadActivity.emptyText;
				DownloadActivity dl = (DownloadActivity) target;
				// Download and verification run one after the other on the calling thread; every
				// UI change goes through runOnUiThread. An Exception from either step posts a
				// BackgroundTask6 of kind 7 carrying the exception instead of the result.
				try {
					long[] progress = new long[]{0};
					File dest = new FileDownloader(dl).download(meta, new ErrorInfo(dl, progress));
					// Posted after the download finishes but before verification starts.
					dl.runOnUiThread(new ActivityTask(dl, 0));
					ApkInstaller installer2 = new ApkInstaller(dl);
					ApkInstaller.StagedApk result = installer2.verifyUpdateApk(dest, meta);
					dl.runOnUiThread(new Task(dl, 7, result));
				} catch (Exception ex) {
					dl.runOnUiThread(new BackgroundTask6(dl, 7, ex));
				}

				return;
			}

			case 9: {
				UriFileLoader.Pending req = (UriFileLoader.Pending) target;
				RecordEntry res = (RecordEntry) payload;
				req.cb.onResult(res);
				return;
			}

			case 10: {
				// Each listener is read under the EventDispatcher class lock but called outside
				// it, so listener code never runs while holding the lock. Subscriptions whose
				// listener is null are skipped.
				EventDispatcher.Subscription[] list = (EventDispatcher.Subscription[]) target;
				UpdateStatus ev = (UpdateStatus) payload;
				int i = 0;
				for (int n = list.length; i < n; ++i) {
					EventDispatcher.Subscription runnable = list[i];
					EventDispatcher.Listener listener;
					synchronized (EventDispatcher.class) {
						listener = runnable.listener;
					}

					if (listener != null) {
						listener.onResult(ev);
					}
				}

				return;
			}

			case 11: {
				MainActivity main = (MainActivity) target;
				MainActivity.Session request = (MainActivity.Session) payload;
				// A stale request posts nothing. The check is made again inside the try, and any
				// failure there is posted as a TaskRunnable4 with code 10.
				if (main.isRequestCurrent(request)) {
					try {
						if (main.isRequestCurrent(request)) {
							Metrics metrics = Metrics.getInstance(main);
							long duration = request.elapsedMs;
							String method = StringDecoder.decode(new byte[]{}, new byte[]{});
							// Records a count of 1 with elapsedMs as the duration. The partitioned
							// flag picks which label is sent.
							metrics.trackCount(duration, 1L, method, request.partitioned ? StringDecoder.decode(new byte[]{}, new byte[]{}) : MainActivity.FALLBACK);
							main.postToUi(request.total, new BackgroundTask6(main, 20, request));
						}
					} catch (Exception ex) {
						main.postToUi(request.total, new TaskRunnable4(main, request, ex, 10));
					}
				}

				return;
			}

			case 12: {
				MainActivity main = (MainActivity) target;
				RemoteParser.Config info = (RemoteParser.Config) payload;

				if (main.isFinishing() || main.isDestroyed()) {
					return;
				}

				// A stored forced update takes priority over state updates; the update screen
				// opens only while in the foreground. Either way, no state update is applied.
				if (ActivityGuard.isForcedUpdateStored(main)) {
					if (main.foreground) {
						ActivityGuard.openUpdateScreen(main);
					}

					return;
				}

				main.updateState(new StateUpdater(2, info));
				return;
			}

			// Any other kind, including negative values and values above 12, treats the payload as
			// a layout transform. It builds a new ViewState from the transformed layout and then
			// re-renders.
			default: {
				MainActivity main = (MainActivity) target;
				if (!main.isFinishing() && !main.isDestroyed()) {
					ViewState current = main.config2;
					ConfigRecord layout = current.layout;
					UnaryOperator<ConfigRecord> transform = (UnaryOperator<ConfigRecord>) payload;
					ConfigRecord updated = transform.apply(layout);
					main.config2 = current.withLayout(updated);
					main.renderPage();
				}
			}
		}
	}

	/**
	 * Behaves differently depending on whether tracking is allowed. With tracking off, it only
	 * clears state for finished keys. With tracking on, it times each id from RUNNING to its next
	 * event and emits deduplicated start, pause and finish events.
	 */
	private final void applyEvent() {
		Analytics a = (Analytics) target;
		UpdateStatus e = (UpdateStatus) payload;
		AbstractCollection<UUID> seenIds = a.seenIds;
		HashMap<UUID, Long> pendingStates = a.pendingStates;
		HashMap<String, Long> pendingKeys = a.pendingKeys;
		HashMap<String, String> extraMap = a.extraMap;
		HashMap<String, Long> lastSentTimes = a.lastSentTimes;
		HashMap<String, String> keyCache = a.keyCache;
		long now = SystemClock.elapsedRealtime();
		if (!a.canTrack()) {
			UpdateStatus.UpdateEventType et = e.eventType;
			// With tracking off, only DONE, CANCELLED and FAILED matter: they end the session for
			// the current key and drop every per-key entry.
			if (et == UpdateStatus.UpdateEventType.DONE || (et == UpdateStatus.UpdateEventType.CANCELLED || et == UpdateStatus.UpdateEventType.FAILED)) {
				String ek = e.key;
				if (Objects.equals(a.currentKey, ek)) {
					a.endSession(now);
				}

				a.retiredKeys.remove(ek);
				keyCache.remove(ek);
				pendingKeys.remove(ek);
				lastSentTimes.remove(ek);
			}
		} else {
			UpdateStatus.UpdateEventType et = e.eventType;
			if (et == UpdateStatus.UpdateEventType.RUNNING) {
				// The map of pending start times is capped at 100 entries. putIfAbsent keeps the
				// first RUNNING time, so repeated RUNNING events do not reset it.
				if (pendingStates.size() < 100) {
					pendingStates.putIfAbsent(e.id, now);
				}
			} else {
				UpdateStatus.UpdateStage stage = e.stage;
				String stageName = stage.name();
				String tmplName = e.template.name();
				String marker = stageName + StringDecoder.decode(new byte[]{}, new byte[]{}) + tmplName;
				UpdateStatus.UpdateEventType STARTED = UpdateStatus.UpdateEventType.STARTED;
				String evKey = e.key;
				if (et == STARTED) {
					UUID evId = e.id;
					// A STARTED event is reported once per id. In the VERIFY stage it is also
					// skipped when the key's stored marker already matches the same stage and
					// template.
					if (!seenIds.contains(evId) && (stage != UpdateStatus.UpdateStage.VERIFY || !marker.equals(extraMap.get(evKey)))) {
						extraMap.put(evKey, marker);
						seenIds.add(evId);
						// Bounds seenIds to 100 by removing whichever element its iterator yields
						// first.
						if (seenIds.size() > 100) {
							seenIds.remove(seenIds.iterator().next());
						}

						String eventName = StringDecoder.decode(new byte[]{}, new byte[]{});
						String fieldKey = StringDecoder.decode(new byte[]{}, new byte[]{});
						String idStr = evId.toString();
						String fieldAttempt = StringDecoder.decode(new byte[]{}, new byte[]{});
						String fieldStage = StringDecoder.decode(new byte[]{}, new byte[]{});
						String fieldTemplate = StringDecoder.decode(new byte[]{}, new byte[]{});
						String fieldTotal = StringDecoder.decode(new byte[]{}, new byte[]{});
						String fieldStatus = StringDecoder.decode(new byte[]{}, new byte[]{});
						String fieldDetail = StringDecoder.decode(new byte[]{}, new byte[]{});
						// JSONObject.NULL keeps the field present as a JSON null when no cached
						// value exists for the key.
						Object cachedValue = keyCache.containsKey(evKey) ? keyCache.get(evKey) : JSONObject.NULL;
						String fieldSpeed = StringDecoder.decode(new byte[]{}, new byte[]{});
						Object[] vals = new Object[]{fieldKey, idStr, fieldAttempt, fieldStage, fieldTemplate, fieldTotal, fieldStatus, a.sessionId, fieldDetail, cachedValue, fieldSpeed, stage.name(), StringDecoder.decode(new byte[]{}, new byte[]{}), a.sessionActive, StringDecoder.decode(new byte[]{}, new byte[]{}), false, StringDecoder.decode(new byte[]{}, new byte[]{}), tmplName};
						a.addEvent(eventName, evKey, Analytics.jsonOf(vals));
					}
				}

				// Any non-RUNNING event for an id ends its timing. For example, RUNNING at 1000 ms
				// followed by STARTED at 1750 ms gives now - startTime = 750.
				Long startTime = pendingStates.remove(e.id);
				if (startTime != null) {
					String statName = StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldKey = StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldName = StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldVal = StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldStage = StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldStatus = StringDecoder.decode(new byte[]{}, new byte[]{});
					String statStr = et == STARTED ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldDuration = StringDecoder.decode(new byte[]{}, new byte[]{});
					String fieldTemplate = StringDecoder.decode(new byte[]{}, new byte[]{});
					Object[] vals = new Object[]{fieldKey, fieldName, fieldVal, 1, fieldStage, stage.name(), fieldStatus, statStr, fieldDuration, now - startTime, fieldTemplate, e.template.name()};
					a.addEvent(statName, evKey, Analytics.jsonOf(vals));
				}

				// Only the first PAUSED event per key is recorded. The pause start reuses the
				// RUNNING time when one was just removed, otherwise now.
				if (et == UpdateStatus.UpdateEventType.PAUSED && !pendingKeys.containsKey(evKey)) {
					extraMap.remove(evKey);
					pendingKeys.put(evKey, startTime != null ? startTime : now);
					lastSentTimes.put(evKey, now);
					a.addEvent(StringDecoder.decode(new byte[]{}, new byte[]{}), evKey, Analytics.jsonOf(StringDecoder.decode(new byte[]{}, new byte[]{}), a.keyFor(evKey), StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
				}

				// With tracking on, only DONE and CANCELLED reach this cleanup; FAILED does not.
				// Both end the session if the key is current, close its period and drop the
				// per-key entries.
				if (et == UpdateStatus.UpdateEventType.DONE || et == UpdateStatus.UpdateEventType.CANCELLED) {
					if (Objects.equals(a.currentKey, evKey)) {
						a.endSession(now);
					}

					a.trackPeriod(now, evKey, StringDecoder.decode(new byte[]{}, new byte[]{}));
					keyCache.remove(evKey);
					pendingKeys.remove(evKey);
					lastSentTimes.remove(evKey);
				}
			}
		}
	}

}
