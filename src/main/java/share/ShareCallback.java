package share;

/**
 * Reports a finished share: the title, the text and the shared file's path.
 */
public interface ShareCallback {
    void onShareResult(String title, String text, String filePath);
}
