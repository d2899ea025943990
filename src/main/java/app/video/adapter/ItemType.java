/*
 * Int codes that MediaItem.getType returns; VideoAdapter uses them directly as its view types.
 */
package app.video.adapter;

/**
 * Types of the album list entries: a date header or a media file.
 */
public class ItemType {
    public static final int HEADER = 0;
    public static final int ITEM = 1;
}
