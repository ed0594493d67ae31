/*
 * Lists the gallery views a user can pick, each carrying a folder query type (a FolderQueryType
 * ordinal), a listing path string and a tab icon resource. Constructors chain so constants given
 * fewer arguments default to type 0, path "" and icon 0. getValue maps a position back to a
 * constant by ordinal, getName gives the display string resource, and getAnalyticsScreen joins
 * tab, viewer and filter string resources into a screen name.
 */
package com.obrono.gallery.Entity;

import com.obrono.cloud.gallery.R;
import com.obrono.gallery.UI.Activity.BaseActivity;
import com.obrono.gallery.UI.Activity.MediaViewerFragActivity;
import com.obrono.gallery.UI.Adapter.MainPagerAdapter;
import com.obrono.gallery.UI.Fragment.GcloudNotExistFragment;
import com.obrono.gallery.Utility.Enumeration;

public enum GalleryFilter {

	ALBUMS(0, "Gallery_GetFolders", R.drawable.ic_photo_album_white_18dp),
	PHOTOS_VIDEOS(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing", R.drawable.ic_movie_creation_white_18dp),
	PHOTOS(Enumeration.FolderQueryType.Photos.ordinal(), "Gallery_Listing", R.drawable.ic_photo_white_18dp),
	VIDEOS(Enumeration.FolderQueryType.Video.ordinal(), "Gallery_Listing", R.drawable.ic_videocam_white_18dp),
	HIGHLIGHT(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing", R.drawable.ic_favorite_white_18dp),
	PLACES(Enumeration.FolderQueryType.NotSet.ordinal(), "Location_Listing", R.drawable.ic_place_white_18dp),

	/**
	 * TAGS, SUB_TAGS and SINGLE_FILE get type 0 and path ""; all constants from here on without an
	 * icon argument keep resIcon 0.
	 */
	TAGS(R.drawable.ic_local_offer_white_18dp),
	SUB_TAGS(),
	FOLDER_PREFIX(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing"),
	SUB_PLACES(Enumeration.FolderQueryType.NotSet.ordinal(), "Gallery_Listing"),
	SINGLE_FILE();

	private int fileType;
	private String uriPath;
	private int resIcon;


	/**
	 * Delegates to the two-argument constructor so uriPath is "" rather than null.
	 */
	GalleryFilter() {
		this(0, "");
	}

	GalleryFilter(int resIcon) {
		this();
		this.resIcon = resIcon;
	}

	GalleryFilter(int fileType, String uriPath) {
		this.fileType = fileType;
		this.uriPath = uriPath;
	}

	GalleryFilter(int fileType, String uriPath, int resIcon) {
		this(fileType,uriPath);
		this.resIcon = resIcon;
	}

	/**
	 * Matches pos against ordinals, so reordering constants changes the mapping: getValue(2) gives
	 * PHOTOS, while a negative or too large position such as 99 gives PHOTOS_VIDEOS.
	 */
	public static GalleryFilter getValue(int pos){
		GalleryFilter selectedGalleryFilter = GalleryFilter.PHOTOS_VIDEOS;
		for (GalleryFilter item: GalleryFilter.values()) {
			if (pos == item.ordinal())
			{
				selectedGalleryFilter = item;
				break;
			}
		}
		return selectedGalleryFilter;
	}


	public int getResIcon() {
		return resIcon;
	}

	public int getFileType() {
		return fileType;
	}

	public String getUriPath() {
		return uriPath;
	}

	/**
	 * Returns 0 for SUB_TAGS, FOLDER_PREFIX and SINGLE_FILE, which have no display name;
	 * SUB_PLACES shares the PLACES name.
	 */
	public int getName() {
		switch (this) {
			case ALBUMS:
				return R.string.gallery_filter_albums;
			case PHOTOS_VIDEOS:
				return R.string.gallery_filter_videos_photos;
			case PHOTOS:
				return R.string.gallery_filter_photos;
			case VIDEOS:
				return R.string.gallery_filter_videos;
			case HIGHLIGHT:
				return R.string.gallery_filter_highlight;
			case SUB_PLACES:
			case PLACES:
				return R.string.gallery_filter_places;
			case TAGS:
				return R.string.gallery_filter_tags;
			default:
				return 0;
		}
	}

	/**
	 * Builds "tab :: filter", inserting the large-thumb name between them when context is a
	 * MediaViewerFragActivity; for example the local tab, PHOTOS, in that viewer gives local ::
	 * large thumb :: photos.
	 */
	public String getAnalyticsScreen(BaseActivity context) {
		int tabNameRes = 0,  filterNameRes = 0;

		switch (context.mApplication.getCurrentTabName()) {
			case LOCAL:
				tabNameRes = R.string.screen_name_local;
				break;
			case CLOUD:
				tabNameRes = R.string.screen_name_cloud;
				break;
			case TAGS:
				tabNameRes = R.string.screen_name_tag;
				break;
		}

		GcloudNotExistFragment.LoginAction mLoginAction = GcloudNotExistFragment.mLoginAction;
		// On the cloud tab, a pending login action other than USER_LOGIN replaces the whole name
		// with the cloud name plus that action's screen.
		if(context.mApplication.getCurrentTabName() == MainPagerAdapter.TabName.CLOUD
				&& mLoginAction != null
				&& mLoginAction != GcloudNotExistFragment.LoginAction.USER_LOGIN ){
			return context.getString(R.string.screen_name_cloud) + " :: " + context.getString(mLoginAction.getAnalyticsScreen());
		}


		switch (this) {
			case ALBUMS:
				filterNameRes = R.string.screen_name_albums;
				break;
			case PHOTOS_VIDEOS:
				filterNameRes = R.string.screen_name_All;
				break;
			case PHOTOS:
				filterNameRes = R.string.screen_name_photos;
				break;
			case VIDEOS:
				filterNameRes = R.string.screen_name_videos;
				break;
			case HIGHLIGHT:
				filterNameRes = R.string.screen_name_highlight;
				break;
			case SUB_PLACES:
				filterNameRes = R.string.screen_name_details_places;
				break;
			case PLACES:
				filterNameRes = R.string.screen_name_places;
				break;
			case SUB_TAGS:
				filterNameRes = R.string.screen_name_details_tags;
				break;
			case FOLDER_PREFIX:
				filterNameRes = R.string.screen_name_details_albums;
				break;
		}

		String screenName = context.getString(tabNameRes);
		if(context instanceof MediaViewerFragActivity)
			screenName += " :: " + context.getString(R.string.screen_name_large_thumb);

		// TAGS and SINGLE_FILE leave filterNameRes at 0, so their name ends with the tab or viewer
		// segment.
		if(filterNameRes != 0)
			screenName += " :: " + context.getString(filterNameRes);

		return screenName;
	}
}
