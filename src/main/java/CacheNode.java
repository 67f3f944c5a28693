public class CacheNode {
	public Object key;
	public Object value;
	public int hits;
	public long lastUsed;
	public CacheNode prev;
	public CacheNode next;
}
