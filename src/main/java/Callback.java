/**
 * Declares one action with no arguments and no result, run through invoke.
 */
public interface Callback {
    void invoke();
}
