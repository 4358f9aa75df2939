// Stand-in for the host application's type oracle.bpm.collections.Sequence.
package oracle.bpm.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A read-only sequence of elements, here a snapshot of a list.
 */
public final class Sequence<T> implements Iterable<T> {

    private final List<T> elements;

    public Sequence(List<? extends T> elements) {
        this.elements = new ArrayList<T>(elements);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public Iterator<T> iterator() {
        return elements.iterator();
    }
}
