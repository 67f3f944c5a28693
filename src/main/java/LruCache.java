/*
 * Caches values by key in a Hashtable whose nodes also form a doubly linked list from newest to
 * oldest, with prev pointing newer and next pointing older. findAndTouch unlinks a node and either
 * drops it from the table or relinks it at the newest end. Both put and get pass through
 * findAndTouch, so each access makes an entry newest. put keeps a running size total and evicts
 * from the oldest end while it exceeds maxSize, and get drops an entry whose expiry time has
 * passed.
 */
import java.util.Hashtable;

public class LruCache {
    private int maxSize;
    private int maxAge;
    private CacheNode newest;
    private CacheNode oldest;
    public Hashtable entries;
    /**
     * Sum of the size values of the entries currently held.
     */
    private int totalSize;

    public LruCache(int maxSize, int maxAge) {
        this.maxSize = maxSize;
        this.maxAge = maxAge;
        this.entries = new Hashtable();
    }

    public void clear() {
        newest = null;
        oldest = null;
        entries.clear();
        totalSize = 0;
    }

    public void put(Object key, Object value, int size, int maxAge) {
        CacheNode node = findAndTouch(key, false);
        if (node == null) {
            node = new CacheNode();
            entries.put(key, node);
            if (newest == null) {
                oldest = node;
                newest = node;
            } else {
                node.next = newest;
                newest.prev = node;
                newest = node;
            }
        } else {
            // Replacing a key subtracts the old size before adding the new one, so the total
            // counts each key once.
            totalSize -= node.size;
        }
        node.key = key;
        node.value = value;
        node.size = size;
        // A maxAge of zero or below means the entry never expires.
        node.expires = (maxAge > 0) ? GameCanvas.currentMillis() + maxAge : Long.MAX_VALUE;
        totalSize += size;
        // Evict least recently used entries until the total size fits
        while (totalSize > maxSize && oldest != null) {
            totalSize -= oldest.size;
            findAndTouch(oldest.key, true);
        }
    }

    public Object get(Object key) {
        CacheNode node = findAndTouch(key, false);
        // The comparison is strict, so an entry is still returned at its exact expiry millisecond.
        if (node != null && node.expires < GameCanvas.currentMillis()) {
            node = null;
            findAndTouch(key, true);
        }
        return node == null ? null : node.value;
    }

    private CacheNode findAndTouch(Object key, boolean remove) {
        CacheNode node = (CacheNode) entries.get(key);
        if (node != null) {
            // Unlinking comes first; for the only node, both ends become null.
            if (node == oldest) {
                oldest = node.prev;
            } else {
                node.next.prev = node.prev;
            }
            if (node == newest) {
                newest = node.next;
            } else {
                node.prev.next = node.next;
            }
            if (remove) {
                entries.remove(key);
            } else {
                if (newest != null) {
                    newest.prev = node;
                }
                node.prev = null;
                node.next = newest;
                newest = node;
                // If unlinking emptied the list, the relinked node is also the oldest.
                if (oldest == null) {
                    oldest = node;
                }
            }
        }
        return node;
    }
}
