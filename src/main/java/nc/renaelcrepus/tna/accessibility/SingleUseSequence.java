/*
 * Wraps a sequence so it can be iterated only once. iterator() atomically swaps the stored
 * sequence for null, so even with racing threads exactly one caller gets an iterator and every
 * later call throws IllegalStateException.
 */
package nc.renaelcrepus.tna.accessibility;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.sequences.Sequence;

public final class SingleUseSequence<T> implements Sequence<T> {

    public final AtomicReference<Sequence<T>> sequenceRef;

    @Override
    public Iterator<T> iterator() {
        Sequence<T> sequence = this.sequenceRef.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        } else {
            return sequence.iterator();
        }
    }

    public SingleUseSequence(final Sequence<? extends T> sequence) {
        this.sequenceRef = new AtomicReference<Sequence<T>>((Sequence<T>) sequence);
    }
}
