package callback;

/**
 * Hands back the result of an asynchronous load (records, VIP info, quotes, news, a reward video).
 */
public interface ResultCallback {
    void onResult(Object result);
}
