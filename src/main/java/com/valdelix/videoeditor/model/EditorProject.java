/*
 * Serializable export settings that VideoEditTask reads: the ordered clip list, an optional
 * background track and whether the videos keep their own sound. Each Clip names a source file and
 * a start and end in milliseconds. Its path is left for the export to fill with the file each step
 * writes, so after an export it names that clip's TS file.
 */
package com.valdelix.videoeditor.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class EditorProject implements Serializable {

    /**
     * Null means the export adds no music step.
     */
    private LocalMusic music;
    private List<Clip> clips;
    /**
     * False by default, so a project that never sets it has its original sound removed during the
     * export.
     */
    private boolean keepOriginalAudio;


    public boolean isKeepOriginalAudio() {
        return keepOriginalAudio;
    }

    public void setKeepOriginalAudio(boolean keepOriginalAudio) {
        this.keepOriginalAudio = keepOriginalAudio;
    }

    public LocalMusic getMusic() {
        return music;
    }

    public List<Clip> getClips() {
        return clips;
    }


    public void setMusic(LocalMusic music) {
        this.music = music;
    }

    public void setClips(List<Clip> clips) {
        this.clips = clips;
    }


    public static class Clip implements Serializable {
        private int startTime;
        private int endTime;
        private File file;
        private String path;

        public int getEndTime() {
            return endTime;
        }

        public File getFile() {
            return file;
        }

        public int getStartTime() {
            return startTime;
        }

        public String getPath() {
            return path;
        }

        public void setLength(int length) {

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

        public void setPath(String path) {
            this.path = path;
        }
    }
}
