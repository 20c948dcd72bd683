package app.core;

// Kind-switch Runnable.
// Kind 0 (pairing worker): one probe of the found endpoint with the typed code (MultiTask kind 0).
// Kind 1 (pairing, main thread): the probe's result: paired ends the service; a refusal retries after a pause
// (PairingService.cancelTask) up to MAX_ATTEMPTS, then waits for a new code.
// Kind 2 (pairing, main thread): a service found by the session's discovery becomes the endpoint to probe.
// Kind 3: runs an analytics task queued by Analytics.executeLimited unless the generation moved
// on since (the config was dropped), and gives its permit back.
public final class DispatchTask2 implements Runnable {
    public static final int MAX_ATTEMPTS = 3;
    public static final long RETRY_DELAY_MS = 3000L;

    public final int kind;
    public final Object owner;
    public final long generation;
    public final Object task;

    public DispatchTask2(Object owner, long generation, Object task, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.task = task;
    }

    public DispatchTask2(Object owner, Object task, long generation, int kind) {
        this(owner, generation, task, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PairingService service = (PairingService) owner;
                new MultiTask(service, generation, task, service.pendingInput, 0).run();
                return;
            }
            case 1: {
                PairingService service = (PairingService) owner;
                PairingClient.ProbeResult result = (PairingClient.ProbeResult) task;
                service.connecting = false;
                if (!service.active || service.stopping) {
                    return;
                }
                if (result.success) {
                    service.stopWithStatus(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
                } else if (service.attempts < MAX_ATTEMPTS) {
                    service.paused = true;
                    service.updateStatus(result.error);
                    service.mainHandler.postDelayed(service.cancelTask, RETRY_DELAY_MS);
                } else {
                    service.resetState();
                    service.waitingForInput = false;
                    service.updateStatus(result.error);
                }
                return;
            }
            case 2: {
                SessionListener listener = (SessionListener) owner;
                PairingService service = listener.pairing;
                if (service.pendingInput == null || service.connecting) {
                    return;
                }
                service.pairingState = (Endpoint) task;
                service.waitingForInput = true;
                service.retryConnect(generation);
                return;
            }
            default: {
                Analytics analytics = (Analytics) owner;
                try {
                    if (generation == analytics.generation.get()) {
                        ((Runnable) task).run();
                    }
                } finally {
                    analytics.permits.release();
                }
            }
        }
    }
}
