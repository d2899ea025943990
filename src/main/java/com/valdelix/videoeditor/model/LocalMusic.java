/*
 * A mutable holder filled one property at a time through setters; every field is null or 0 until
 * set. Being Serializable with no serialVersionUID, it gets one derived from the class's shape, so
 * changing its fields changes that value and copies stored in the old shape can no longer be read.
 */
package com.valdelix.videoeditor.model;

import java.io.Serializable;

/**
 * One song row read from MediaStore by MusicLoader; passed between screens as the "SONG_BEAN"
 * extra, so it is Serializable.
 */
public class LocalMusic implements Serializable {
    private long id;
    private String title;
    private String album;
    private String artist;
    private String path;
    /**
     * duration and durationText are set separately, and nothing here keeps them in step; setting
     * one leaves the other as it was.
     */
    private int duration;
    private String durationText;
    private long size;
    private long albumId;

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
