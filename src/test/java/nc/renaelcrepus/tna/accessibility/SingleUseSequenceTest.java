/*
 * Wraps a three-item Kotlin sequence in SingleUseSequence, checks that its first iterator yields
 * the items in order, then checks that a second request for an iterator throws
 * IllegalStateException.
 */
package nc.renaelcrepus.tna.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.junit.Test;

public class SingleUseSequenceTest {
    @Test
    public void handsOutItsIteratorOnceThenThrows() {
        SingleUseSequence<String> sequence =
                new SingleUseSequence<>(CollectionsKt.asSequence(Arrays.asList("a", "b", "c")));
        List<String> items = new ArrayList<>();
        for (Iterator<String> it = sequence.iterator(); it.hasNext(); ) {
            items.add(it.next());
        }
        assertEquals(Arrays.asList("a", "b", "c"), items);
        // The one iterator was already taken by the loop above, so this call must fail instead of
        // starting over.
        assertThrows(IllegalStateException.class, sequence::iterator);
    }
}
