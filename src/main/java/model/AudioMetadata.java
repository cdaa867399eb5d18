package model;

/**
 * The chosen music track: its file and its length in milliseconds.
 */
public class AudioMetadata {
    public String path;
    public long duration;
    public long durationMillis;
}
