// Stand-in for the host application's type oracle.bpm.collections.CollectionUtils.
package oracle.bpm.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * @return the first element, or null when there is none
     */
    public static <T> T first(Iterable<T> elements) {
        Iterator<T> iterator = elements.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * @return the last element, or null when the list is empty
     */
    public static <T> T last(List<T> elements) {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    public static int size(Iterable<?> elements) {
        int size = 0;
        for (Object ignored : elements) {
            size++;
        }
        return size;
    }

    public static <T> Collection<T> concat(Collection<? extends T> first, Collection<? extends T> second) {
        List<T> result = new ArrayList<T>(first);
        result.addAll(second);
        return result;
    }
}
