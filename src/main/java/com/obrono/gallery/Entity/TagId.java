/*
 * Gathers six string resource ids as int constants; distinct resource names give distinct ids, so
 * they serve as non-colliding keys.
 */
package com.obrono.gallery.Entity;

import com.obrono.cloud.gallery.R;

public interface TagId {
    int VIDEO_PATH = R.string.videoPath;
    int FILE_INFO = R.string.fileInfo;
    int ALBUMS_ITEM = R.string.album_item;
    int TAGS_ITEM = R.string.tag_item;
    int ITEM_POSITION = R.string.position;
    int DEVICE_INFO = R.string.device_info;
}
