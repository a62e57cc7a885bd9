package callback;

/**
 * Called when a request fails.
 */
public interface FailListener {
    void onFail();
}
