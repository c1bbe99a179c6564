package unnamed;

/**
 * Progress callback that also reports enabled-state changes and cancellation.
 */
public interface CancelableProgressListener {

    void onEnabledChanged(boolean isEnabled);
    void onProgress(int position);
    void onCancel();

}
