/*
 * Gives the view ids of the app's R under local names. An id is not tied to one layout:
 * findViewById searches only the hierarchy it is called on and returns null when the id is absent
 * there, so each name works only against a layout that holds that view. Some differing names share
 * an id, as noted below.
 */
package com.valdelix.videoeditor;

import com.valdelix.macrochip.ruko.drone.R;

/** View ids read by the code, as ids of the app's R. */
public final class ViewIds {
    public static final int ARTIST = R.id.artist;
    /**
     * DURATION_TEXT and durationText both hold R.id.duration_text, so they find the same view.
     */
    public static final int DURATION_TEXT = R.id.duration_text;
    public static final int PLAY_BUTTON = R.id.play_button;
    public static final int SEEK_BAR = R.id.seek_bar;
    public static final int TIME_TEXT = R.id.time_text;
    /**
     * R.id.title, a different id from titleText's R.id.title_text; using one for the other finds
     * another view or none.
     */
    public static final int TITLE = R.id.title;
    public static final int actionButton = R.id.action_button;
    public static final int backButton = R.id.back_button;
    public static final int back_btn = R.id.back_btn;
    public static final int checkBox = R.id.check_box;
    public static final int clear_music_btn = R.id.clear_music_btn;
    public static final int close_panel_btn = R.id.close_panel_btn;
    public static final int current_time_tv = R.id.current_time_tv;
    public static final int done_btn = R.id.done_btn;
    /**
     * Same id as DURATION_TEXT.
     */
    public static final int durationText = R.id.duration_text;
    public static final int edit_btn = R.id.edit_btn;
    public static final int edit_panel = R.id.edit_panel;
    public static final int editorItemView = R.id.editor_item_view;
    public static final int emptyImage = R.id.empty_image;
    public static final int emptyView = R.id.empty_view;
    public static final int export_tv = R.id.export_tv;
    public static final int frameThumbEnd = R.id.frame_thumb_end;
    public static final int frameThumbMiddle = R.id.frame_thumb_middle;
    public static final int frameThumbStart = R.id.frame_thumb_start;
    public static final int headerText = R.id.header_text;
    public static final int help_btn = R.id.help_btn;
    public static final int iconView = R.id.icon_view;
    public static final int indexText = R.id.index_text;
    public static final int leftHandle = R.id.left_handle;
    public static final int loading_iv = R.id.loading_iv;
    public static final int music_btn = R.id.music_btn;
    public static final int play_iv = R.id.play_iv;
    public static final int progress_bar = R.id.progress_bar;
    /**
     * recyclerView and recycler_view both hold R.id.recycler_view.
     */
    public static final int recyclerView = R.id.recycler_view;
    public static final int recycler_view = R.id.recycler_view;
    public static final int rightHandle = R.id.right_handle;
    public static final int share_btn = R.id.share_btn;
    public static final int sizeText = R.id.size_text;
    public static final int status_tv = R.id.status_tv;
    public static final int thumbnail = R.id.thumbnail;
    public static final int titleText = R.id.title_text;
    public static final int totalDurationText = R.id.total_duration_text;
    /**
     * A separate id from totalDurationText despite the similar meaning of the names.
     */
    public static final int total_time_tv = R.id.total_time_tv;
    public static final int video_view = R.id.video_view;
    public static final int volume_btn = R.id.volume_btn;
}
