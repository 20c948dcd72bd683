/*
 * Fixed-capacity last-in, first-out store of up to 256 objects. pop returns the most recently
 * pushed item, or null when empty.
 */
package app.core;

public final class ObjectPool<T> {
    public final Object[] items = new Object[256];
    public int size = 0;

    public final T pop() {
        int count = this.size;
        if (count > 0) {
            int last = count - 1;
            Object[] array = this.items;
            Object obj = array[last];
            // The slot is cleared so the pool keeps no reference to an item it has handed out.
            array[last] = null;
            this.size = count - 1;
            return (T) obj;
        }
        return null;
    }

    // Items pushed once the pool is full are dropped.
    public final void push(PooledObject item) {
        int count = this.size;
        Object[] array = this.items;
        if (count < array.length) {
            array[count] = item;
            this.size = count + 1;
        }
    }
}
