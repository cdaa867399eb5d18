package ffmpeg;

/**
 * Told on the main thread how an ffmpeg run went.
 */
public interface FfmpegCallback {
    void onVideoReady();

    /** Milliseconds of output written so far. */
    void onProgress(float millis);

    void onFailure();
}
