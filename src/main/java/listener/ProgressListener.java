package listener;

/**
 * Told by a render how far it got; the progress screens implement it.
 */
public interface ProgressListener {
    void onPrepareProgress(int progress);

    void onVideoProgress(int progress);

    void onVideoSaved(String path);
}
