/*
 * Holds shared string keys, intent action names, image sizes and request codes used across the
 * app. The action names built with AppUtil.getPackageName() are computed once, when Constants is
 * first loaded. They depend on that call working at that moment. ACTION_LEANCLOUD_PUSH is a fixed
 * literal instead.
 */
package com.garsalix.edu.kindergartenv2.comm;

import com.garsalix.edu.kindergartenv2.util.AppUtil;

public class Constants {

	/**
	 * Name of the SharedPreferences file that holds every key LocalCookie writes through setCookie
	 * and setCookieB.
	 */
	public static final String COOKIE_FILE = "cookie_file";
	/**
	 * The trailing space is part of the key, so lookups must use this constant rather than a
	 * retyped literal.
	 */
	public static final String COOKIE_TAG_SENDBBS_TEXT = "cookie_tag_sendbbs_text ";
	public static final String COOKIE_TAG_SENDBBS_IMGS = "cookie_tag_sendbbs_imgs ";

	public static final String IMAGE_BROWSER_INDEX = "image_browser_index";
	public static final String IMAGE_BROWSE_FROM_BBS = "image_browse_from_bbs";
	public static final String IMAGE_BROWSE_EXTRAS = "image_browse_extras";
	/**
	 * These names are not compile-time constants because they call a method, so callers read them
	 * at run time and each first read triggers Constants initialization.
	 */
	public static final String ACTION_USER_LOGIN = AppUtil.getPackageName() + ".ACTION_USER_LOGIN";
	public static final String ACTION_MSG_ARRIVED = AppUtil.getPackageName() + ".ACTION_MSG_ARRIVED";
	public static final String ACTION_PUSH_ARRIVED = AppUtil.getPackageName() + ".ACTION_PUSH_ARRIVED";
	public static final String ACTION_MSG_POSTBACK = AppUtil.getPackageName() + ".ACTION_MSG_POSTBACK";
	
	public static final String ACTION_EXIT = AppUtil.getPackageName() + ".exit_action";
	public static final String ACTION_LEANCLOUD_PUSH= "cn.dorneza.push";

	public static final String TITLE = "_title";
	public static final String URL = "_url";
	public static final String ID = "_id";
	public static final String CLASSID = "_classid";
	public static final String USERID = "_userid";
	/**
	 * Intent extra keys for passing a map location; the x and y values travel under separate keys.
	 */
	public static final String MAP_NAME = "_map_name";// 地图名称
	public static final String MAP_XPOINT = "_x_point";// 坐标x
	public static final String MAP_YPOINT = "_y_point";// 坐标y
    public static final String OBJECT = "_object";


	/**
	 * 教师端app中登录用户身份的标识，这里是老师
	 */
	public static final int USER_TEACHER = 1;

	public static final String PREF_SELECTED_MEDIA_BUCKET_ID = "selected_media_store_bucket";

	/**
	 * Used as a fraction of the heap, not a 0 to 100 percentage.
	 */
	public static final float IMAGE_CACHE_HEAP_PERCENTAGE = 0.166666665f;
	public static final int DICM_THUMBNAIL_SIZE = 72;
	public static final int DISPLAY_PHOTO_SIZE = 640;
	public static final String CACHE_DISK_DIR = "thumbs";
	  public static final int FACE_DETECTOR_MAX_FACES = 8;

	public static final int ACTIVITY_RET_FROM_IMAGE_VIEW = 1004;
    public static final String NEW_TOPIC_ADD_IMAGE = "new_topic_add_image";
    public static final String NEW_TOPIC_IMAGE_VIEW = "new_topic_image_view";
    /**
     * A long duration value, kept in the same units wherever it is passed to an animation.
     */
    public static final long SCALE_ANIMATION_DURATION_FULL_DISTANCE = 800;

    public static final String NEED_BACK = "need_back";
}
