package callback;

/**
 * Button callback of the app's dialogs: the positive button confirms with the dialog's data,
 * the negative one cancels.
 */
public interface DialogCallback {
    void onConfirm(Object data);

    void onCancel();
}
