/*
 * Plain data holder for one video in the edit list: its file, its display name, and the selection
 * flag and tap order that VideoEditAdapter writes on tap and reads back when it binds a row.
 */
package com.valdelix.macrochip.videoEdit.model;

import java.io.File;

public class VideoItem {
    private File file;
    private String name;
    private boolean selected;
    private int selectedIndex; // 1表示第一个，依此类推

    public File getFile() {
        return file;
    }

    public void setNote(String note) {

    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Zero means no tap position; VideoEditAdapter.clearSelection writes 0 back.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
