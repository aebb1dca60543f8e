/*
 * Holds app-wide settings as static fields: the Facebook app id, log tags, analytics page paths,
 * event and category names, the free-version flag, storage paths under a dot-named folder on
 * external storage, and cover and thumbnail sizes. The paths are computed once when the class
 * loads, and a static initializer sets isFree from the private free flag. Many fields are not
 * final, so other code can change them at run time.
 */
package com.cydenex.d33p.coverart.data;

import android.os.Environment;

import java.io.File;

public class Constants {

	/**
	 * FacebookUtils.getFacebook reads this each time it builds a client, so a change here affects
	 * only clients built afterwards.
	 */
	public static String fb_appid = "YOUR_FACEBOOK_APP_ID";

	/**
	 * FacebookUtils passes this tag to Log.d for its token and query messages.
	 */
	public final static String LOG_TAG = "Facebook Photos";
	public final static String PHOTO_TAG = "photo";

	/* Google analytics: */
	public static String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";

	public static String PAGE_TAP_TO_CHOOSE = "/TapToChoose";
	public static String PAGE_TUTOR = "/Tutorial";
	public static String PAGE_TUTOR_ACTIVATE_FB_TIMELINE = "/Tutorial/Activate_Facebook_Timeline";
	public static String PAGE_TUTOR_SWITCH_COVER_PHOTO = "/Tutorial/Switch_Your_Cover_Photo";
	public static String PAGE_TUTOR_SWITCH_PROFILE_PIC = "/Tutorial/Switch_Your_Profile_Picture";
	public static String PAGE_SETTING = "/Setting";
	public static String PAGE_NEWS_FEED = "/NewsFeed";
	public static String PAGE_ME_AND_FRIENDS = "/MeAndFriends";
	public static String PAGE_ME_AND_FRIENDS_FRIEND = "/MeAndFriends/Friend";
	public static String PAGE_ME_AND_FRIENDS_FRIEND_ALBUM = "/MeAndFriends/Friend/Album";
	public static String PAGE_MY_PHOTO = "/MyPhotos";
	public static String PAGE_MY_PHOTO_LOCAL_ALBUMS = "/MyPhotos/LocalAlbums";
	public static String PAGE_MY_PHOTO_TAKE_PHOTO = "/MyPhotos/TakePhoto";
	public static String PAGE_COVER_ART = "/CoverArt";
	public static String PAGE_PHOTO = "/Photo";
	public static String PAGE_PHOTO_EDIT = "/Photo/EditPhoto";
	public static String PAGE_SETTING_HELP_ACTIVATE_FB_TIMELINE = "/Setting/Help/Activate_Facebook_Timeline";
	public static String PAGE_SETTING_HELP_SWITCH_COVER_PHOTO = "/Setting/Help/Switch_Your_Cover_Photo";
	public static String PAGE_SETTING_HELP_SWITCH_PROFILE_PIC = "/Setting/Help/Switch_Your_Profile_Picture";

	public static String EVENT_FB_DISCONNECT = "Disconnect";
	public static String EVENT_FB_CONNECT = "Connect";
	public static String EVENT_FB_UPLOAD = "Upload";
	public static String EVENT_AD_DOWNLOAD_D33P = "DownloadD33p";
	public static String EVENT_EDIT_PHOTO_CHOOSE_AS_COVER = "ChooseAsCover";
	public static String EVENT_EDIT_PHOTO_CHOOSE_AS_PROFILE = "ChooseAsProfile";
	public static String EVENT_EDIT_PHOTO_SEAMLESS_MODE = "SeamlessMode";

	public static String EDIT_PHOTO_CATAGORY = "EditPhoto";
	public static String FB_CATAGORY = "FB";
	public static String AD_CATAGORY = "Ad";

	/* Google analytics */

	/* Free version = true; Pay version = false */
	public static boolean isFree;

	/**
	 * The static initializer below copies free into isFree when the class loads.
	 */
	private static boolean free = true;
	private static boolean pay = false;

	/* Free version and Pay version */

	/* APP Folder */
	public static final String APP_FOLDER_NAME = ".D33P_Timeline";
	/**
	 * Resolved once at class load; constructing the File does not create the folder on disk.
	 */
	public static final File APP_FOLDER = new File(Environment.getExternalStorageDirectory() + "/" + APP_FOLDER_NAME + "/");
	/* APP Folder */

	/* Global Variant */
	public static boolean isSeamlessMode = false;
	/* Global Variant */

	/* File Cache */
	public static String TEMP_COVER_PHOTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_FOLDER_NAME + "/" + "edit_cover" + ".jpg";
	/**
	 * Lies in the same folder as APP_FOLDER, for example <external
	 * storage>/.D33P_Timeline/edit_profile.jpg.
	 */
	public static String TEMP_PROFILE_PICTURE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_FOLDER_NAME + "/" + "edit_profile" + ".jpg";
	/**
	 * 2 * 1048576 = 2,097,152 bytes, which is 2 MiB; the L suffix keeps the product a long.
	 */
	public static final long MAX_DECODED_FILE_SIZE = 2 * 1048576L;
	/* Facebook Cover photo size */
	public static final int COVER_WIDTH = 840;
	/**
	 * Allowed cover heights at the 840-pixel width: 310 gives about 2.71:1 and 340 about 2.47:1.
	 */
	public static final int COVER_MIN_HEIGHT = 310;
	public static final int COVER_MAX_HEIGHT = 340;
	/* Facebook Cover photo size */

	// thumbnail setting
	public static final int THUMBNAIL_WIDTH = 200;

	/* Init static auto variant */
	static {
		isFree = free;
	}

	/* Init static auto variant */

}
