package app.core;

import java.util.UUID;

/*
 * One status event of a keyed operation (keys are package names), as EventDispatcher hands it to
 * its listeners: Analytics (through ResultForwarder) and the progress dialog. Only the members
 * their code reads are here; nothing in the app publishes one.
 */
public final class UpdateStatus {
    public String key;
    public UUID id;
    public UpdateEventType eventType;
    public UpdateStage stage;
    public ProgressTemplate template;

    public enum UpdateEventType {
        STARTED,
        RUNNING,
        PAUSED,
        COMPLETED,
        DONE,
        CANCELLED,
        FAILED
    }

    public enum UpdateStage {
        VERIFY
    }

    public enum UpdateResult {
        FAILED
    }

    // The progress steps an operation reports; the app names none of them.
    public enum ProgressTemplate {
        ;

        public final String message;
        public final UpdateResult result;
        public final int progress;

        ProgressTemplate(String message, UpdateResult result, int progress) {
            this.message = message;
            this.result = result;
            this.progress = progress;
        }
    }
}
