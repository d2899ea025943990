/*
 * Progress report for one export step, holding the step number, the step's title and a percentage.
 * getStep returns the number passed to setId, and getStepName returns the title.
 */
package com.valdelix.videoeditor.model;

public class TaskProgress {
    private int id;
    private String title;
    private int progress;


    public int getStep() {
        return id;
    }

    public String getStepName() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setElapsed(long elapsed) {
    }
}
