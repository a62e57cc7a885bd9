package callback;

/**
 * Called when an ad has been loaded and cached.
 */
public interface CacheCallback {
    void onCached();
}
