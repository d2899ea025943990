/*
 * Serializable holder for an audio file, with a display name, a path, a duration and an enabled
 * flag, each set separately. The File constructor sets only the file, and there is no setter for
 * it, so the no-argument form leaves the file null for good.
 */
package com.valdelix.videoeditor.model;

import java.io.File;
import java.io.Serializable;

public class AudioItem implements Serializable {
    private boolean enabled;
    private File file;
    private String name;
    private String path;
    private int duration;


    public AudioItem() {
    }

    public AudioItem(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
