/*
 * Gives the library code one fixed set of names for the app's layouts, view ids, drawables,
 * colours, strings and styles, grouped by resource type in nested holders. Every field is only the
 * matching R value, so a library name can point at an app resource with a different name. Renaming
 * or removing an app resource breaks compilation here rather than failing at run time. Nothing is
 * computed and no state is kept.
 */
package com.galvalix;

import cn.gov.zalmetor.study.R;

/**
 * Library resource ids under the names the library code uses, mapped onto the app's R.
 */
public final class AppResources {

	/**
	 * Layout ids for inflation: whole screens (about, face, file open, photo, video, web and the
	 * tbs web screen), gallery and zoom rows, list header and footer, the composite title, video
	 * and web views, the spinner popup and the loading dialog bodies.
	 */
	public static final class Layout {
		public static final int aboutLayout = R.layout.myabout_activity;
		public static final int faceLayout = R.layout.myface_activity;
		public static final int fileOpenLayout = R.layout.myfileopen_activity;
		public static final int photoLayout = R.layout.myphoto_activity;
		public static final int videoLayout = R.layout.myvideo_activity;
		public static final int webLayout = R.layout.myweb_activity;
		public static final int tbsLayout = R.layout.mywebtbs_activity;
		public static final int galleryItem = R.layout.mygallery_item;
		public static final int zoomImageItem = R.layout.myzoomimage_item;
		public static final int listViewHeader = R.layout.mylistview_header;
		public static final int listViewFooter = R.layout.mylistview_footer;
		public static final int mediaController = R.layout.mymedia_controller_view;
		public static final int my_title_view = R.layout.mytitle_view;
		public static final int my_video_view = R.layout.myvideo_view;
		public static final int my_web_view = R.layout.myweb_view;
		public static final int SPINNER_POPUP = R.layout.myspiner_pop_window;
		public static final int SPINNER_ITEM = R.layout.myspiner_pop_item;
		/**
		 * The four loading dialog bodies, A to D in order, map to the plain, mask, background and
		 * background-with-mask progress layouts. Callers pick a body by its letter, so reordering
		 * these changes which dialog a caller gets.
		 */
		public static final int LOADING_DIALOG_A = R.layout.myprogress_dialog;
		public static final int LOADING_DIALOG_B = R.layout.myprogress_mask_dialog;
		public static final int LOADING_DIALOG_C = R.layout.myprogress_bg_dialog;
		public static final int LOADING_DIALOG_D = R.layout.myprogress_bg_mask_dialog;
	}

	/**
	 * View ids looked up after inflating the layouts above. The app id of each one starts with the
	 * name of the layout group it belongs to.
	 */
	public static final class Id {
		public static final int zoomImage = R.id.myzoomimage_item_img;
		/**
		 * About screen ids. versionText maps to myabout_title and descriptionText maps to
		 * myabout_prompt, so the library names and the app names do not match one to one.
		 */
		public static final int titleView = R.id.myabout_mytitle;
		public static final int iconView = R.id.myabout_icon;
		public static final int versionText = R.id.myabout_title;
		public static final int descriptionText = R.id.myabout_prompt;
		public static final int updateButton = R.id.myabout_upgrade;
		public static final int clearCacheButton = R.id.myabout_clear;
		/**
		 * Face screen ids: the avatar image and the pick, capture, submit and cancel buttons.
		 * confirmButton maps to the app's submit button.
		 */
		public static final int avatarView = R.id.myface_img_face;
		public static final int pickButton = R.id.myface_btn_pick;
		public static final int captureButton = R.id.myface_btn_capture;
		public static final int confirmButton = R.id.myface_btn_submit;
		public static final int cancelButton = R.id.myface_btn_cancel;
		/**
		 * File-open screen ids. statusText maps to the app's process text and openButton maps to
		 * its action button.
		 */
		public static final int fileTitleView = R.id.myfileopen_mytitle;
		public static final int fileIcon = R.id.myfileopen_icon;
		public static final int fileName = R.id.myfileopen_name;
		public static final int tipText = R.id.myfileopen_prompt;
		public static final int statusText = R.id.myfileopen_process;
		public static final int openButton = R.id.myfileopen_action;
		/**
		 * Ids for the photo, video, web and tbs screens. customViewContainer maps to the web
		 * screen's video id.
		 */
		public static final int galleryView = R.id.myphoto_gallery;
		public static final int photoTitle = R.id.myphoto_title;
		public static final int photoCounter = R.id.myphoto_pages;
		public static final int videoView = R.id.myvideo_view;
		public static final int webTitle = R.id.myweb_mytitle;
		public static final int webView = R.id.myweb_web;
		public static final int customViewContainer = R.id.myweb_video;
		public static final int tbsTitle = R.id.mywebtbs_mytitle;
		public static final int tbsContainer = R.id.mywebtbs_web;
		/**
		 * The upper-case names belong to the loading dialog and spinner groups; they hold ordinary
		 * ids like the rest of this holder.
		 */
		public static final int PROGRESS_BAR = R.id.myprogress_bar;
		public static final int MESSAGE = R.id.myprogress_txt;
		/**
		 * Parts of the pull header (content, arrow, hint, progress bar, last-update time) and of
		 * the load-more footer (content, progress bar, hint).
		 */
		public static final int headerContent = R.id.mylistview_header_content;
		public static final int headerArrow = R.id.mylistview_header_arrow;
		public static final int headerHintText = R.id.mylistview_header_hint_textview;
		public static final int headerProgressBar = R.id.mylistview_header_progressbar;
		public static final int headerTimeText = R.id.mylistview_header_last_date_txt;
		public static final int footerContent = R.id.mylistview_footer_content;
		public static final int footerProgress = R.id.mylistview_footer_progressbar;
		public static final int footerHintText = R.id.mylistview_footer_hint_textview;
		/**
		 * Media controller ids. currentTimeText maps to timeleft and durationText maps to
		 * timeright.
		 */
		public static final int playButton = R.id.mymedia_controller_view_play;
		public static final int fullscreenButton = R.id.mymedia_controller_view_zoom;
		public static final int currentTimeText = R.id.mymedia_controller_view_timeleft;
		public static final int durationText = R.id.mymedia_controller_view_timeright;
		public static final int seekBar = R.id.mymedia_controller_view_seekbar;
		/**
		 * Parts of the composite title, video and web views. The web_banner ids map to the app's
		 * qrcode ids.
		 */
		public static final int title_container = R.id.mytitle_view_bg;
		public static final int title_text = R.id.mytitle_view_txt_title;
		public static final int title_progress = R.id.mytitle_view_progressbar;
		public static final int title_left_image = R.id.mytitle_view_img_left;
		public static final int title_right_image = R.id.mytitle_view_img_right;
		public static final int title_left_text = R.id.mytitle_view_txt_left;
		public static final int title_right_text = R.id.mytitle_view_txt_right;
		public static final int video_view = R.id.myvideo_view_video;
		public static final int video_progress = R.id.myvideo_view_wait;
		public static final int video_controller = R.id.myvideo_view_mediacontroller;
		public static final int web_progress = R.id.myweb_view_progress;
		public static final int web_retry = R.id.myweb_view_error;
		public static final int web_banner = R.id.myweb_view_qrcode;
		public static final int web_banner_close = R.id.myweb_view_qrcode_close;
		public static final int web_banner_image = R.id.myweb_view_qrcode_img;
		public static final int web_view = R.id.myweb_view_web;
		public static final int LIST = R.id.myspiner_pop_window_list;
		public static final int ITEM_TEXT = R.id.myspiner_pop_item_name;
	}

	/**
	 * Drawable ids. defaultImage is the placeholder that MyImagePagerItem sets while its picture
	 * loads, and iconFile maps to the attach icon.
	 */
	public static final class DrawableIds {
		public static final int defaultImage = R.drawable.img_loading;
		public static final int defaultPhoto = R.drawable.img_photo;
		public static final int iconDoc = R.drawable.icon_office_doc;
		public static final int iconXls = R.drawable.icon_office_xls;
		public static final int iconPpt = R.drawable.icon_office_ppt;
		public static final int iconPdf = R.drawable.icon_office_pdf;
		public static final int iconFile = R.drawable.icon_office_attach;
		/**
		 * normal, pressed and active are three states of one rounded button background: plain,
		 * press and dark.
		 */
		public static final int normal = R.drawable.button_rounddp2_xml;
		public static final int pressed = R.drawable.button_rounddp2_press_xml;
		public static final int active = R.drawable.button_rounddp2_dark_xml;
		/**
		 * Spinner arrows and background, followed by the media controller background and its play,
		 * pause and zoom in/out icons.
		 */
		public static final int arrowDownIcon = R.drawable.myspiner_down;
		public static final int arrowUpIcon = R.drawable.myspiner_up;
		public static final int spinnerBackground = R.drawable.myspiner_bg;
		public static final int controllerBackground = R.drawable.mymedia_controller_bg;
		public static final int playIcon = R.drawable.mymedia_controller_play;
		public static final int pauseIcon = R.drawable.mymedia_controller_pause;
		public static final int fullscreenEnterIcon = R.drawable.mymedia_controller_zoom_in;
		public static final int fullscreenExitIcon = R.drawable.mymedia_controller_zoom_out;
	}

	/**
	 * Colour ids. Each button state triple maps to the app's plain, _press and _dark colour in
	 * that order.
	 */
	public static final class ColorIds {
		public static final int button_bg_normal = R.color.mybutton_bg;
		public static final int button_bg_pressed = R.color.mybutton_bg_press;
		public static final int button_bg_active = R.color.mybutton_bg_dark;
		public static final int button_text_normal = R.color.mybutton_txt;
		public static final int button_text_pressed = R.color.mybutton_txt_press;
		public static final int button_text_active = R.color.mybutton_txt_dark;
		public static final int title_bar_background = R.color.mytitle_bg;
		public static final int title_button_background_normal = R.color.mytitle_btn_bg;
		public static final int title_button_background_selected = R.color.mytitle_btn_bg_dark;
		public static final int title_button_background_pressed = R.color.mytitle_btn_bg_press;
		public static final int title_button_text_normal = R.color.mytitle_btn_txt;
		public static final int title_button_text_selected = R.color.mytitle_btn_txt_dark;
		public static final int title_button_text_pressed = R.color.mytitle_btn_txt_press;
		/**
		 * titleButton and leftText point at the same app colour, so changing
		 * mywebactivity_title_btn_txt recolours both.
		 */
		public static final int titleBackground = R.color.mywebactivity_title_bg;
		public static final int titleText = R.color.mywebactivity_title_txt;
		public static final int titleButton = R.color.mywebactivity_title_btn_txt;
		public static final int leftText = R.color.mywebactivity_title_btn_txt;
		/**
		 * normal and pressed here are colour ids, unlike DrawableIds.normal and
		 * DrawableIds.pressed, which are drawable ids with the same names.
		 */
		public static final int normal = R.color.mybutton_aide_txt;
		public static final int pressed = R.color.mybutton_aide_txt_press;
	}

	/**
	 * Messages the library shows: list hints, network and request errors, about-screen texts and
	 * page tips.
	 */
	public static final class StringIds {
		// the app's adapters tag rows with R.string.tag_first / tag_second
		public static final int tagPosition = R.string.tag_first;
		public static final int tagData = R.string.tag_second;
		public static final int headerHintNormal = R.string.mylistview_header_hint_normal;
		public static final int headerHintReady = R.string.mylistview_header_hint_ready;
		public static final int headerHintLoading = R.string.mylistview_header_hint_loading;
		public static final int footerHintNormal = R.string.mylistview_footer_hint_normal;
		public static final int footerHintReady = R.string.mylistview_footer_hint_ready;
		/**
		 * networkUnavailable and networkError both map to netclose strings, one from the request
		 * group and one from the read group. loadFailed maps to read_neterror.
		 */
		public static final int networkUnavailable = R.string.request_netclose;
		public static final int loadFailed = R.string.read_neterror;
		public static final int networkError = R.string.read_netclose;
		/**
		 * NETWORK_ERROR maps to request_neterror, which is a different string from networkError
		 * despite the similar name.
		 */
		public static final int NETWORK_ERROR = R.string.request_neterror;
		public static final int PARSE_ERROR = R.string.request_datainvalid;
		public static final int requestFailed = R.string.request_datafail;
		public static final int responseError = R.string.request_dataerror;
		/**
		 * About-screen texts: the app title, the app description and the version label.
		 */
		public static final int title = R.string.app_title;
		public static final int description = R.string.app_prompt;
		public static final int versionLabel = R.string.about_version;
		public static final int noVideo = R.string.request_novideo;
		/**
		 * One tip string for each page: home, user, about, help and feedback.
		 */
		public static final int homePageTip = R.string.page_tip_home;
		public static final int userPageTip = R.string.page_tip_user;
		public static final int aboutPageTip = R.string.page_tip_about;
		public static final int helpPageTip = R.string.page_tip_help;
		public static final int feedbackPageTip = R.string.page_tip_feedback;
	}

	/**
	 * Dialog themes. DIALOG_LIGHT maps to the plain progress style and DIALOG_DARK maps to the
	 * mask style.
	 */
	public static final class Style {
		public static final int DIALOG_LIGHT = R.style.myprogress_dialog;
		public static final int DIALOG_DARK = R.style.myprogress_mask_dialog;
	}
}
