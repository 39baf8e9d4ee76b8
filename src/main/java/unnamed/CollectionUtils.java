package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public interface KeyGetter<T, K> {
        K getKey(T t);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    public static <T, K> T find(List<T> list, K key, KeyGetter<T, K> getter) {
        if (list != null) {
            for (T t : list) {
                K k = getter.getKey(t);
                if (k == null ? key == null : k.equals(key)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Puts each value of map into reverse as a key leading back to its key. */
    public static <K, V> void addReverseEntries(Map<K, V> map, Map<V, K> reverse) {
        for (Map.Entry<K, V> e : map.entrySet()) {
            reverse.put(e.getValue(), e.getKey());
        }
    }
}
