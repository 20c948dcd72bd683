package app.core;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Lock-free queue of scheduler tasks (kotlinx.coroutines LockFreeTaskQueue). */
public class ResultAdapter<T> extends ConcurrentLinkedQueue<T> {
}
