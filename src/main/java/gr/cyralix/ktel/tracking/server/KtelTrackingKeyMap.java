/*
 * Hands out keys under a lock: each new id gets the next counter value as its key, and a repeated
 * id gets its stored key back, so concurrent callers never share or duplicate a key.
 */
package gr.cyralix.ktel.tracking.server;

import gr.cyralix.ktel.common.KtelUtil;

import java.util.HashMap;
import java.util.Map;

public class KtelTrackingKeyMap {
  
  private Object lock = new Object();
  private Map<String, String> map;
  private volatile int count;
  
  public KtelTrackingKeyMap() {
    map = new HashMap<String, String>();
    count = 0;
  }
  
  public String getKeyForId(String id) {
    synchronized (lock) {
      String key = map.get(id);
      if (key == null) {
        count++;
        key = KtelUtil.increaseLength(String.valueOf(count), 8, '0', false);
        map.put(id, key);
      }
      return key;
    }
  }
}
