/*
 * Names analytics screens as string resource ids from R.string, so the text must be read from
 * resources before use. The last five entries name states of the login flow rather than gallery
 * views.
 */
package com.obrono.gallery.Entity;

import com.obrono.cloud.gallery.R;

public interface AnalyticsScreens {
    int CLOUD = R.string.screen_name_cloud;
    int LOCAL = R.string.screen_name_local;
    int PHOTOS = R.string.screen_name_photos;
    int VIDEOS = R.string.screen_name_videos;
    int PLACES = R.string.screen_name_places;
    int ALBUMS = R.string.screen_name_albums;
    int TAG = R.string.screen_name_tag;

    /**
     * The "All" screen, showing every media type together.
     */
    int ALL_MEDIA =R.string.screen_name_All;

    int LARGE_THUMB = R.string.screen_name_large_thumb;
    int DETAILS_PLACES = R.string.screen_name_details_places;
    int DETAILS_ALBUMS = R.string.screen_name_details_albums;
    int DETAILS_TAGS = R.string.screen_name_details_tags;
    int HIGHLIGHT      = R.string.screen_name_highlight;
    int INSTALL_APP = R.string.screen_name_login_action_install_app;
    int UPDATE_APP = R.string.screen_name_login_action_update_app;
    int USER_NOT_LOGIN = R.string.screen_name_login_action_user_not_login;
    int DATABASE_NOT_RESTORED = R.string.screen_name_login_action_user_database_not_restored;
    int DATA_SELECTION_NOT_SET = R.string.screen_name_login_action_user_data_selection_not_set;
}
