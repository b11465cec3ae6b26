package rogo.iot.module.rogocore.basesdk.collection.sparse;

import java.util.Arrays;

/**
 * Maps int keys to objects without boxing the keys: keys are kept sorted and found by binary
 * search. Methods are synchronized because the ack timers and the DAO cache use it from several
 * threads.
 */
public class SparseArray<E> {
    /**
     * Only the first size entries are valid, and they are sorted in ascending order. Later slots
     * are never searched.
     */
    private int[] keys = new int[10];
    private Object[] values = new Object[10];
    private int size;

    @SuppressWarnings("unchecked")
    public synchronized E get(int key) {
        // Limiting the search to size keeps stale slots from matching.
        int i = Arrays.binarySearch(keys, 0, size, key);
        return i < 0 ? null : (E) values[i];
    }

    public synchronized void put(int key, E value) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        // ~i turns the negative search result into the insertion point. A key between 3 and 7
        // gives -2, so it goes in at 1.
        i = ~i;
        if (size == keys.length) {
            // Capacity doubles from 10: 10, 20, 40.
            int capacity = size * 2;
            keys = Arrays.copyOf(keys, capacity);
            values = Arrays.copyOf(values, capacity);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    public synchronized void remove(int key) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i < 0) return;
        System.arraycopy(keys, i + 1, keys, i, size - i - 1);
        System.arraycopy(values, i + 1, values, i, size - i - 1);
        size--;
        // Clearing the freed slot lets the removed value be garbage collected.
        values[size] = null;
    }

    public synchronized void clear() {
        // Keys are left in place, since only the first size entries count.
        Arrays.fill(values, 0, size, null);
        size = 0;
    }
}
