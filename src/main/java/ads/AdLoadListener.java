package ads;

/**
 * Runs what comes after a full-screen ad (or at once when there is none).
 */
public interface AdLoadListener {
    void onComplete();
}
