package model;

/**
 * One photo of the media store: its file, the album it belongs to and how many times it is picked.
 */
public class ImageItem {
    public String path;
    public String bucketName;
    public String title;
    public int count;
}
