/*
 * Plain serializable holder for one album entry, passed between screens. Every field has a getter
 * and a setter and starts as null, 0 or false. The File constructor sets only the local file and
 * leaves the type at 0.
 */
package album.core.model;

import java.io.File;
import java.io.Serializable;

/**
 * One entry of the album lists: a date header or a photo/video file. Remote entries also carry the
 * name on the drone, the cached thumbnail and whether the file has been downloaded.
 */
public class MediaItem implements Serializable {

    /**
     * Set by callers to tell a date header from a file; it defaults to 0.
     */
    private int type;
    private String title;
    private String duration;
    private File localFile;
    /**
     * Thumbnail cached on the phone; MediaAdapter shows it in place of localFile whenever it is
     * non-null.
     */
    private File cacheFile;
    /**
     * The entry's path on the drone, set only for remote entries.
     */
    private String remotePath;
    /**
     * Stays false until a caller sets it, since neither constructor touches it.
     */
    private boolean downloaded;

    public MediaItem() {
    }

    public MediaItem(File file) {
        this.localFile = file;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
