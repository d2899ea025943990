/*
 * Copies layout resource ids from the app's generated R into fields, so callers refer to layouts
 * through this class rather than R directly. Each field holds exactly the same int as its R.layout
 * counterpart, so the two are interchangeable wherever a layout id is expected, such as an inflate
 * call. A class of the same simple name in app.resources lists other layouts, so an import must
 * pick the right package.
 */
package app.res;

import com.valdelix.macrochip.ruko.drone.R;

/** Layouts read by the code, as ids of the app's R. */
public final class LayoutRes {
    public static final int droneAngleLayout = R.layout.drone_angle_layout;
    public static final int flightDetailLayout = R.layout.flight_detail_layout;
    public static final int flightLimitFragment = R.layout.flight_limit_fragment;
    public static final int flyMapControls = R.layout.fly_map_controls;
    /**
     * Four fields keep the resource's underscore name instead of a camelCase one, and callers must
     * use these exact spellings.
     */
    public static final int fragment_aircraft_settings = R.layout.fragment_aircraft_settings;
    public static final int fragment_flight_actions = R.layout.fragment_flight_actions;
    public static final int fragment_flight_stats = R.layout.fragment_flight_stats;
    public static final int fragment_return = R.layout.fragment_return;
    public static final int itemMode = R.layout.item_mode;
    public static final int itemMusic = R.layout.item_music;
    public static final int layoutAlphaPopup = R.layout.layout_alpha_popup;
    public static final int layoutCountdown = R.layout.layout_countdown;
    public static final int layoutDistanceTip = R.layout.layout_distance_tip;
    public static final int layoutDropDownPopup = R.layout.layout_drop_down_popup;
    public static final int layoutFilterPopup = R.layout.layout_filter_popup;
    public static final int layoutImageAdjust = R.layout.layout_image_adjust;
    public static final int layoutLoading = R.layout.layout_loading;
    public static final int layoutLoadingDialog2 = R.layout.layout_loading_dialog2;
    public static final int layoutOffsetPopup = R.layout.layout_offset_popup;
    public static final int layoutProgressPopup = R.layout.layout_progress_popup;
    public static final int layoutScalePopup = R.layout.layout_scale_popup;
    public static final int layoutSlideUnlock = R.layout.layout_slide_unlock;
    public static final int layoutStatusImage = R.layout.layout_status_image;
    public static final int layoutTabs = R.layout.layout_tabs;
    public static final int layoutTextPopup = R.layout.layout_text_popup;
    public static final int seekPlaneLayout = R.layout.seek_plane_layout;
    public static final int viewMusicPlay = R.layout.view_music_play;
    public static final int viewSelectMusic = R.layout.view_select_music;
    public static final int zoneSettingFragment = R.layout.zone_setting_fragment;
}
