/**
 * Plain record holding a key, value, size, expiry and prev/next node links.
 */
public class CacheNode {
	public Object key;
	public Object value;
	public int size;
	public long expires;
	public CacheNode prev;
	public CacheNode next;
}
