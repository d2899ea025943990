/*
 * Serializable record of one source video in the editor: its file, its full length, the chosen
 * start and end times, a selected flag and room for three thumbnails. setDuration also moves the
 * end to the full length, so a new item covers the whole video until setStartTime or setEndTime
 * narrows it. getPlayDuration returns the end minus the start.
 */
package com.valdelix.videoeditor.model;

import android.graphics.Bitmap;

import java.io.File;
import java.io.Serializable;

public class EditorItemBean implements Serializable {
    private int duration;//总时长
    private int startTime;
    private int endTime;
    private File file;
    private boolean selected;
    private Bitmap[] thumbnails;

    public EditorItemBean() {
        // Three slots, all null until the caller fills them.
        thumbnails = new Bitmap[3];
    }



    public int getDuration() {
        return duration;
    }

    public int getEndTime() {
        return endTime;
    }

    public File getFile() {
        return file;
    }

    /**
     * Start 5000 and end 20000 give 15000. There is no check that the end comes after the start.
     */
    public int getPlayDuration() {
        return endTime - startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public Bitmap[] getThumbnails() {
        return thumbnails;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Call this before setEndTime: setting the duration afterwards resets the end to the full
     * length, so a duration of 60000 turns an end of 20000 back to 60000.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        this.endTime = duration;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "EditorItemBean{" +
                "file=" + file +
                ", duration=" + duration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
