// Stand-in for the host application's type oracle.bpm.collections.PriorityQueue.
package oracle.bpm.collections;

/**
 * A queue that hands out its smallest element first.
 */
public interface PriorityQueue<E> {

    void offer(E element);

    E poll();

    E peek();

    boolean isEmpty();
}
