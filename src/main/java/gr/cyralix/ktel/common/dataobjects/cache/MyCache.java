/*
 * Maps int keys to values in a Hashtable with no removal or eviction, so entries stay until the
 * cache itself is discarded. Null values are rejected by Hashtable.
 */
package gr.cyralix.ktel.common.dataobjects.cache;

import java.util.Hashtable;
import java.util.Map;

public class MyCache<E> {
    private Map<Integer, E> map;

    public MyCache(int initialCapacity) {
        map = new Hashtable<Integer, E>(initialCapacity);
    }

    public boolean isCacheEmpty() {
        return map.isEmpty();
    }

    public void putToCache(int key, E obj) {
        map.put(Integer.valueOf(key), obj);
    }

    public E getFromCache(int key) {
        return map.get(Integer.valueOf(key));
    }
}
