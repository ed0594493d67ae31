/*
 * Names analytics events as string resource ids, so each value is an int from R.string and its
 * text has to be looked up from resources. Implementing classes inherit the constants directly.
 */
package com.obrono.gallery.Entity;

import com.obrono.cloud.gallery.R;

public interface AnalyticsEvents {
    int PLAY_VIDEO = R.string.event_name_play_video;
    int DOWNLOAD_ORIGINAL = R.string.event_name_download_original;
    int DOWNLOAD_VIDEO = R.string.event_name_download_video;
    int VIEW_IMAGE = R.string.event_name_view_image;
    int DELETE = R.string.event_name_delete;
    int TAG = R.string.event_name_tag;
    int PRINT = R.string.event_name_print;
    int EDIT_TAG = R.string.event_name_edit_tag;
    int DELETE_TAG = R.string.event_name_delete_tag;

    /**
     * The names below cover browsing actions (albums, tags, selection, sharing, details, calendar,
     * rotation, refresh, highlights).
     */
    int OPEN_ALBUM = R.string.event_name_open_album;
    int OPEN_TAG_ALBUM = R.string.event_name_open_tag_album;
    int ENABLE_SELECTION_MODE = R.string.event_name_enable_selection_mode;
    int SHARE = R.string.event_name_share;
    int DETAILS_PLACES = R.string.event_name_open_details_places;
    int MEDIA_DETAILS = R.string.event_name_general_details;
    int CALENDAR = R.string.event_name_calendar;
    int ROTATE_LEFT = R.string.event_name_rotate_left;
    int ROTATE_RIGHT = R.string.event_name_rotate_right;
    int PULL_REFRESH = R.string.event_name_pull_refresh;
    int HIGHLIGHT    = R.string.event_name_highlight;
}
