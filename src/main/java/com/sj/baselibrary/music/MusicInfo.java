/*
 * Serializable holder for one background-music entry: title, icon resource, duration in
 * milliseconds and as text, file path and a selection flag.
 */
package com.sj.baselibrary.music;

import java.io.Serializable;

/**
 * 背景音乐
 */
public class MusicInfo implements Serializable {

    private String title;
    private int iconRes;
    private long durationMs;
    private String durationText;
    /**
     * Stays null for the "none" entry that SelectMusicView builds. MusicPlayView treats an empty
     * path as no selection.
     */
    private String path;

    /**
     * MusicListAdapter clears this flag on every entry before setting it on the tapped one.
     */
    private boolean isSelected = false;

    public int getIconRes() {
        return iconRes;
    }

    public String getDurationText() {
        return durationText;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
