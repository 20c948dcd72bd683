package app.core;

/** Node of the lock-free handler lists in the coroutine-job copies (kotlinx.coroutines LockFreeLinkedListNode). */
public class ViewUtils {

    public ViewUtils next = this;

    public ViewUtils prev = this;

    /** Whether the node was removed from its list. */
    public boolean isEnabled() {
        return false;
    }

    /** A list change that applies only while its condition holds (LockFreeLinkedListNode.CondAddOp). */
    public abstract static class Operation {

        public final ViewUtils node;

        public Operation(ViewUtils node) {
            this.node = node;
        }

        /** Null to go on, or a failure marker. */
        public abstract TaskState check(Object affected);
    }
}
