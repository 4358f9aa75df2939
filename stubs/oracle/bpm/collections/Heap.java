// Stand-in for the host application's type oracle.bpm.collections.Heap.
package oracle.bpm.collections;

/**
 * A {@link PriorityQueue} backed by {@link java.util.PriorityQueue}, ordered by the elements' natural order.
 */
public final class Heap<E extends Comparable<? super E>> implements PriorityQueue<E> {

    private final java.util.PriorityQueue<E> elements = new java.util.PriorityQueue<E>();

    private Heap() {
    }

    public static <E extends Comparable<? super E>> PriorityQueue<E> create() {
        return new Heap<E>();
    }

    public void offer(E element) {
        elements.offer(element);
    }

    public E poll() {
        return elements.poll();
    }

    public E peek() {
        return elements.peek();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }
}
