/*
 * Each constant is the matching R.layout id under a local name, in mixed naming styles. If a
 * layout file is renamed, its R id changes name and the line here stops compiling until it is
 * updated.
 */
package com.valdelix.videoeditor;

import com.valdelix.macrochip.ruko.drone.R;

/** Layouts read by the code, as ids of the app's R. */
public final class LayoutIds {
    public static final int AUDIO_PREVIEW = R.layout.dialog_audio_preview;
    public static final int activitySelect = R.layout.activity_select;
    public static final int activitySelectMusic = R.layout.activity_select_music;
    public static final int activity_editor = R.layout.activity_editor;
    public static final int activity_save = R.layout.activity_save;
    public static final int editorItem = R.layout.editor_item;
    public static final int editorItemView = R.layout.editor_item_view;
    public static final int musicItem = R.layout.music_item;
    public static final int videoHeader = R.layout.video_header;
    public static final int videoItem = R.layout.video_item;
}
