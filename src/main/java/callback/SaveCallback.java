package callback;

/**
 * Reports whether a bitmap was saved and under which file name.
 */
public interface SaveCallback {
    void onSaved(boolean success, String fileName);
}
