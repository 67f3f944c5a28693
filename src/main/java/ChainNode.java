/**
 * Singly linked node holding a name and value, with a method that cuts the chain after a given
 * number of nodes.
 */
public class ChainNode {
    private final WapBrowser owner;
    public ChainNode next;
    public String name;
    public String value;

    public ChainNode(WapBrowser owner, String name, String value) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    /**
     * Keeps this node plus the next remaining-1 nodes, so trim(3) on five nodes leaves three;
     * recursion walks to the chain's end before cutting.
     */
    public void trim(int remaining) {
        if (next != null) {
            next.trim(remaining - 1);
            if (remaining <= 1) {
                next = null;
            }
        }
    }
}
