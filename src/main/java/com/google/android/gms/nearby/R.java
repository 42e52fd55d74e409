package com.google.android.gms.nearby;

/**
 * Wrapper class for all Resources
 *
 */
public final class R
{
	public static final class attr
	{
		public static final int borderRadius = 0x7f010006;
		public static final int backgroundTrackDrawable = 0x7f010010;
		public static final int buttonSize = 0x7f010003;
		/**
		 * Set to true to force image loading to use circleCrop.
		 */
		public static final int circleCrop = 0x7f010002;
		public static final int colorScheme = 0x7f010004;
		public static final int currentTimeTrackDrawable = 0x7f010012;
		public static final int endPointButtonDrawable = 0x7f01000e;
		public static final int endPointButtonDrawablePressed = 0x7f01000f;
		public static final int endPointButtonWidth = 0x7f01000d;
		public static final int imageAspectRatio = 0x7f010001;
		public static final int imageAspectRatioAdjust = 0x7f010000;
		public static final int scopeUris = 0x7f010005;
		public static final int startPointButtonDrawable = 0x7f010008;
		public static final int startPointButtonDrawablePressed = 0x7f010009;
		public static final int startPointButtonWidth = 0x7f010007;
		public static final int streamProgressTrackDrawable = 0x7f010011;
		public static final int trackerButtonDrawable = 0x7f01000b;
		public static final int trackerButtonDrawablePressed = 0x7f01000c;
		public static final int trackerButtonWidth = 0x7f01000a;
	}

	public static final class string
	{
		public static final int IDS_SAPPS_BODY_WAITING_ING = 0x7f040000;
		public static final int IDS_SAPPS_HEADER_ITEM_PURCHASED = 0x7f040001;
		public static final int IDS_SAPPS_POP_ALREADY_PURCHASED = 0x7f040002;
		public static final int IDS_SAPPS_POP_AN_ERROR_OCCURRED_WHILE_RESETTING_SAMSUNG_IN_APP_PURCHASE = 0x7f040003;
		public static final int IDS_SAPPS_POP_AN_INVALID_VALUE_HAS_BEEN_PROVIDED_FOR_SAMSUNG_IN_APP_PURCHASE = 0x7f040004;
		public static final int IDS_SAPPS_POP_AN_UNEXPECTED_ERROR_HAS_OCCURRED_SAMSUNG_ACCOUNT_AUTHENTICATION_HAS_BEEN_CANCELLED = 0x7f040005;
		public static final int IDS_SAPPS_POP_A_NEW_VERSION_OF_SAMSUNG_IN_APP_PURCHASE_IS_AVAILABLE_UPDATE_Q = 0x7f040006;
		public static final int IDS_SAPPS_POP_NETWORK_UNAVAILABLE = 0x7f040007;
		public static final int IDS_SAPPS_POP_PAYMENT_CANCELLED = 0x7f040008;
		public static final int IDS_SAPPS_POP_PRODUCT_DOES_NOT_EXIST_IN_THIS_STORE = 0x7f040009;
		public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE = 0x7f04000a;
		public static final int IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE_NEEDS_TO_BE_UPDATED = 0x7f04000b;
		public static final int IDS_SAPPS_POP_TO_PURCHASE_ITEMS_YOU_NEED_TO_INSTALL_SAMSUNG_IN_APP_PURCHASE_INSTALL_Q = 0x7f04000c;
		public static final int IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED = 0x7f04000d;
		public static final int IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG = 0x7f04000e;
		public static final int common_google_play_services_enable_button = 0x7f040011;
		public static final int common_google_play_services_enable_text = 0x7f040012;
		public static final int common_google_play_services_enable_title = 0x7f040013;
		public static final int common_google_play_services_install_button = 0x7f040014;
		public static final int common_google_play_services_install_text = 0x7f040015;
		public static final int common_google_play_services_install_title = 0x7f040016;
		public static final int common_google_play_services_notification_ticker = 0x7f040017;
		public static final int common_google_play_services_unknown_issue = 0x7f040010;
		public static final int common_google_play_services_unsupported_text = 0x7f040018;
		public static final int common_google_play_services_update_button = 0x7f040019;
		public static final int common_google_play_services_update_text = 0x7f04001a;
		public static final int common_google_play_services_update_title = 0x7f04001b;
		public static final int common_google_play_services_updating_text = 0x7f04001c;
		public static final int common_google_play_services_wear_update_text = 0x7f04001d;
		public static final int common_open_on_phone = 0x7f04001e;
		public static final int common_signin_button_text = 0x7f04001f;
		public static final int common_signin_button_text_long = 0x7f040020;
		public static final int dlg_msg_payment_success = 0x7f04000f;
		public static final int everyplay_app_name = 0x7f040021;
		public static final int everyplay_browse_text = 0x7f040029;
		public static final int everyplay_by_text = 0x7f040027;
		public static final int everyplay_by_username_text = 0x7f040036;
		public static final int everyplay_cancel_text = 0x7f04002b;
		public static final int everyplay_close = 0x7f040028;
		public static final int everyplay_close_confirmation_text = 0x7f04003c;
		public static final int everyplay_connection_failed = 0x7f040039;
		public static final int everyplay_connection_success = 0x7f04003b;
		public static final int everyplay_connection_timeout = 0x7f04003a;
		public static final int everyplay_default_button_label = 0x7f04002f;
		public static final int everyplay_default_title = 0x7f04002e;
		public static final int everyplay_done_text = 0x7f04002c;
		public static final int everyplay_editor_loading_facecam_failed = 0x7f040038;
		public static final int everyplay_editor_processing_text = 0x7f040037;
		public static final int everyplay_empty_string = 0x7f040033;
		public static final int everyplay_install_game_text = 0x7f040025;
		public static final int everyplay_launch_game_text = 0x7f040026;
		public static final int everyplay_loading_text = 0x7f04002d;
		public static final int everyplay_retry_text = 0x7f040030;
		public static final int everyplay_share_text = 0x7f04002a;
		public static final int everyplay_text = 0x7f040024;
		public static final int everyplay_unable_to_play_video_text = 0x7f040034;
		public static final int everyplay_upload_failed_text = 0x7f040023;
		public static final int everyplay_upload_text = 0x7f040022;
		public static final int everyplay_video_description_text = 0x7f040035;
		public static final int everyplay_zero_text = 0x7f040032;
		public static final int everyplay_zero_time_text = 0x7f040031;
		/**
		 * Application name string
		 */
		public static final int app_name = 0x7f04004a;
		public static final int carnival_accept_call = 0x7f04003d;
		public static final int carnival_call_error = 0x7f04003e;
		public static final int carnival_call_name_demo = 0x7f04003f;
		public static final int carnival_call_status_connected = 0x7f040040;
		public static final int carnival_call_status_connecting = 0x7f040041;
		public static final int carnival_call_status_disconnected = 0x7f040042;
		public static final int carnival_call_status_incoming = 0x7f040043;
		public static final int carnival_call_subtitle = 0x7f040044;
		public static final int carnival_decline_call = 0x7f040045;
		public static final int carnival_error_carnival_not_started = 0x7f040046;
		public static final int carnival_message = 0x7f040047;
		public static final int carnival_message_image = 0x7f040048;
		public static final int carnival_messages = 0x7f040049;

	}

	public static final class styleable
	{
		/**
		 * Attrs for EveryplayImageView
		 */
		public static final int EveryplayImageView_borderRadius = 0;

		public static final int[] EveryplayImageView =
		{
			0x7f010006
		};

		/**
		 * Attrs for EveryplayRangeSlider
		 */
		public static final int EveryplayRangeSlider_backgroundTrackDrawable = 9;
		public static final int EveryplayRangeSlider_currentTimeTrackDrawable = 11;
		public static final int EveryplayRangeSlider_endPointButtonDrawable = 7;
		public static final int EveryplayRangeSlider_endPointButtonDrawablePressed = 8;
		public static final int EveryplayRangeSlider_endPointButtonWidth = 6;
		public static final int EveryplayRangeSlider_startPointButtonDrawable = 1;
		public static final int EveryplayRangeSlider_startPointButtonDrawablePressed = 2;
		public static final int EveryplayRangeSlider_startPointButtonWidth = 0;
		public static final int EveryplayRangeSlider_streamProgressTrackDrawable = 10;
		public static final int EveryplayRangeSlider_trackerButtonDrawable = 4;
		public static final int EveryplayRangeSlider_trackerButtonDrawablePressed = 5;
		public static final int EveryplayRangeSlider_trackerButtonWidth = 3;

		public static final int[] EveryplayRangeSlider =
		{
			0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011, 0x7f010012
		};

		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

		public static final int[] LoadingImageView =
		{
			0x7f010000, 0x7f010001, 0x7f010002
		};

		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;

		public static final int[] SignInButton =
		{
			0x7f010003, 0x7f010004, 0x7f010005
		};

	}

	public static final class style
	{
		public static final int ActionListButtonText = 0x7f050004;
		/**
		 * Base application theme.
		 */
		public static final int AppBaseTheme = 0x7f050000;
		/**
		 * Application theme.
		 */
		public static final int AppTheme = 0x7f050001;
		public static final int EveryplaySharingModal = 0x7f050005;
		public static final int IapProgressBar = 0x7f050002;
		public static final int Theme_Empty = 0x7f050003;
		public static final int UnityThemeSelector = 0x7f050006;

	}

	public static final class layout
	{
		public static final int carnival_activity_phone_call = 0x7f030000;
		public static final int carnival_activity_stream = 0x7f030001;
		public static final int carnival_view_message = 0x7f030002;
		public static final int everyplay_action_list = 0x7f030003;
		public static final int everyplay_action_list_button = 0x7f030004;
		public static final int everyplay_auth_layout = 0x7f030005;
		public static final int everyplay_browser_bottombar = 0x7f030006;
		public static final int everyplay_browser_layout = 0x7f030007;
		public static final int everyplay_editor_buttons = 0x7f030008;
		public static final int everyplay_editor_microphone = 0x7f030009;
		public static final int everyplay_editor_playback_control = 0x7f03000a;
		public static final int everyplay_editor_processing = 0x7f03000b;
		public static final int everyplay_editor_trimmer = 0x7f03000c;
		public static final int everyplay_editor_vumeters = 0x7f03000d;
		public static final int everyplay_facecam_countdown = 0x7f03000e;
		public static final int everyplay_facecam_timeline = 0x7f03000f;
		public static final int everyplay_sidemenu = 0x7f030010;
		public static final int everyplay_sidemenu_button = 0x7f030011;
		public static final int everyplay_sidemenu_grouplabel = 0x7f030012;
		public static final int everyplay_slimprogressbar = 0x7f030013;
		public static final int everyplay_social_layout = 0x7f030014;
		public static final int everyplay_social_topbar = 0x7f030015;
		public static final int everyplay_splashscreen = 0x7f030016;
		public static final int everyplay_text_input = 0x7f030017;
		public static final int everyplay_trashcan = 0x7f030018;
		public static final int everyplay_video_button_bar = 0x7f030019;
		public static final int everyplay_video_control_buttons = 0x7f03001a;
		public static final int everyplay_video_endscreen = 0x7f03001b;
		public static final int everyplay_video_endscreen_video = 0x7f03001c;
		public static final int everyplay_video_error = 0x7f03001d;
		public static final int everyplay_video_facecam = 0x7f03001e;
		public static final int everyplay_video_facecam_editor = 0x7f03001f;
		public static final int everyplay_video_facecam_player = 0x7f030020;
		public static final int everyplay_video_header = 0x7f030021;
		public static final int everyplay_video_microphone = 0x7f030022;
		public static final int everyplay_video_microphone_editor = 0x7f030023;
		public static final int everyplay_video_timeline = 0x7f030024;
		public static final int progress_dialog = 0x7f030025;

	}

	public static final class menu
	{
		public static final int message = 0x7f090000;

	}

	public static final class dimen
	{
		public static final int page_loading_textview_textsize = 0x7f060000;

	}

	public static final class id
	{
		public static final int Button01 = 0x7f0a001b;
		public static final int Button02 = 0x7f0a001a;
		public static final int LinearLayout1 = 0x7f0a0028;
		public static final int actionListTitle = 0x7f0a0018;
		public static final int actionlistButtonContainer = 0x7f0a0019;
		public static final int adjust_height = 0x7f0a0000;
		public static final int adjust_width = 0x7f0a0001;
		public static final int authLayoutProgressBar = 0x7f0a0049;
		public static final int auto = 0x7f0a0006;
		public static final int body = 0x7f0a0081;
		public static final int bodyTextView = 0x7f0a0016;
		public static final int callAcceptButton = 0x7f0a0011;
		public static final int callDeclineButton = 0x7f0a0012;
		public static final int callStatusTextView = 0x7f0a000f;
		public static final int callSubtitleTextView = 0x7f0a000e;
		public static final int call_header_container = 0x7f0a000c;
		public static final int callerNameTextView = 0x7f0a000d;
		public static final int commentButtonBarButton = 0x7f0a0066;
		public static final int countDown = 0x7f0a003a;
		public static final int countdownContainer = 0x7f0a0080;
		public static final int dark = 0x7f0a0007;
		public static final int editorBrowseButton = 0x7f0a0029;
		public static final int editorProcessingProgressBar = 0x7f0a0030;
		public static final int editorProcessingText = 0x7f0a002f;
		public static final int editorRangeSlider = 0x7f0a0033;
		public static final int editorShareButton = 0x7f0a002c;
		public static final int editorTimeElapsedTextView = 0x7f0a0032;
		public static final int editorTimeLeftTextView = 0x7f0a0034;
		public static final int editorTrimButton = 0x7f0a0035;
		public static final int editorTrimmerContainer = 0x7f0a0031;
		public static final int editorUndoTrimButton = 0x7f0a0036;
		public static final int endScreenScrollViewContent = 0x7f0a006d;
		public static final int endscreenInstallButton = 0x7f0a006e;
		public static final int endscreenInstallButtonImage = 0x7f0a006f;
		public static final int endscreenInstallButtonText = 0x7f0a0070;
		public static final int endscreenScrollView = 0x7f0a006c;
		public static final int endscreenThumb = 0x7f0a0072;
		public static final int endscreenVideoContainer = 0x7f0a0071;
		public static final int everyplayAuthProgressBar = 0x7f0a001f;
		public static final int everyplayAuthTopBar = 0x7f0a001d;
		public static final int everyplayAuthWebView = 0x7f0a001e;
		public static final int everyplayBrowserBottomBar = 0x7f0a0025;
		public static final int everyplayBrowserButtonBack = 0x7f0a0020;
		public static final int everyplayBrowserButtonForward = 0x7f0a0021;
		public static final int everyplayBrowserButtonRefresh = 0x7f0a0022;
		public static final int everyplayBrowserButtonShare = 0x7f0a0023;
		public static final int everyplayBrowserProgressBar = 0x7f0a0027;
		public static final int everyplayBrowserTopBar = 0x7f0a0024;
		public static final int everyplayBrowserWebView = 0x7f0a0026;
		public static final int everyplayButtonBarButton = 0x7f0a0065;
		public static final int everyplayControlPauseButton = 0x7f0a006a;
		public static final int everyplayControlPlayButton = 0x7f0a0069;
		public static final int everyplayControlReplayButton = 0x7f0a006b;
		public static final int everyplayFaceCamAudioPlayerError = 0x7f0a002e;
		public static final int everyplayFaceCamVideoEditor = 0x7f0a0077;
		public static final int everyplayFaceCamVideoPlayer = 0x7f0a0076;
		public static final int everyplayFaceCamVideoPlayerContainer = 0x7f0a0075;
		public static final int everyplayFaceCamVideoPlayerError = 0x7f0a0078;
		public static final int everyplayGroupLabelText = 0x7f0a0048;
		public static final int everyplayMicrophoneAvatar = 0x7f0a007e;
		public static final int everyplayMicrophoneContainer = 0x7f0a002d;
		public static final int everyplayMicrophoneEditorLayout = 0x7f0a007f;
		public static final int everyplayMicrophoneLayout = 0x7f0a007d;
		public static final int everyplayNativeOverlaySideMenu = 0x7f0a004b;
		public static final int everyplayNativeOverlayTopBar = 0x7f0a005a;
		public static final int everyplayShowFaceCamButton = 0x7f0a002a;
		public static final int everyplayShowMicrophoneAvatar = 0x7f0a002b;
		public static final int everyplaySocialLayoutSideMenu = 0x7f0a004a;
		public static final int everyplaySocialLayoutSplashScreen = 0x7f0a004f;
		public static final int everyplaySocialLayoutTopBar = 0x7f0a004d;
		public static final int everyplaySocialLayoutWebView = 0x7f0a004c;
		public static final int everyplaySocialLayoutWebViewCover = 0x7f0a004e;
		public static final int everyplayTextInputDone = 0x7f0a0062;
		public static final int everyplayTextInputInput = 0x7f0a0061;
		public static final int everyplayTrashcan = 0x7f0a0063;
		public static final int everyplay_topbar_notification = 0x7f0a0083;
		public static final int gradientImageView = 0x7f0a000b;
		public static final int iconAndTextButtonIcon = 0x7f0a0073;
		public static final int icon_only = 0x7f0a0003;
		public static final int imageView3 = 0x7f0a0038;
		public static final int installButton = 0x7f0a001c;
		public static final int interactionButton = 0x7f0a0017;
		public static final int light = 0x7f0a0008;
		public static final int likeButtonBarButton = 0x7f0a0067;
		public static final int linearLayout = 0x7f0a0010;
		public static final int menu_item_share = 0x7f0a0084;
		public static final int message = 0x7f0a0082;
		public static final int microphoneicon = 0x7f0a0037;
		public static final int none = 0x7f0a0002;
		public static final int optionsContainer = 0x7f0a000a;
		public static final int shareButtonBarButton = 0x7f0a0068;
		public static final int sideMenuButtonBadge = 0x7f0a0046;
		public static final int sideMenuButtonDescription = 0x7f0a0045;
		public static final int sideMenuButtonHeader = 0x7f0a0044;
		public static final int sideMenuButtonIcon = 0x7f0a0042;
		public static final int sideMenuButtonSecondaryBadge = 0x7f0a0047;
		public static final int sideMenuButtonTextContainer = 0x7f0a0043;
		public static final int sideMenuItemsContainer = 0x7f0a0041;
		public static final int sideMenuScrollView = 0x7f0a0040;
		public static final int socialTopBarActionButton = 0x7f0a0059;
		public static final int socialTopBarCenterLabel = 0x7f0a0054;
		public static final int socialTopBarCloseButton = 0x7f0a0053;
		public static final int socialTopBarEveryplayLogo = 0x7f0a0055;
		public static final int socialTopBarMenuButton = 0x7f0a0050;
		public static final int socialTopBarModalIcon = 0x7f0a0051;
		public static final int socialTopBarNotificationMarker = 0x7f0a0052;
		public static final int socialTopBarUploadLayout = 0x7f0a0056;
		public static final int socialTopBarUploadProgressBar = 0x7f0a0057;
		public static final int socialTopBarUploadText = 0x7f0a0058;
		public static final int splashScreenCloseButton = 0x7f0a0060;
		public static final int splashScreenLinearLayout = 0x7f0a005b;
		public static final int splashScreenLogo = 0x7f0a005c;
		public static final int splashScreenProgressBar = 0x7f0a005d;
		public static final int splashScreenRetryButton = 0x7f0a005f;
		public static final int splashScreenStatusText = 0x7f0a005e;
		public static final int standard = 0x7f0a0004;
		public static final int stopButton = 0x7f0a003f;
		public static final int textView1 = 0x7f0a0074;
		public static final int thumbnailImageView = 0x7f0a0015;
		public static final int titleTextView = 0x7f0a0014;
		public static final int userAvatarButton = 0x7f0a007a;
		public static final int videoDescription = 0x7f0a007b;
		public static final int videoPlayerHeader = 0x7f0a0079;
		public static final int videoQualityButtonBarButton = 0x7f0a0064;
		public static final int videoRangeSlider = 0x7f0a003d;
		public static final int videoTimeElapsedTextView = 0x7f0a003c;
		public static final int videoTimeLeftTextView = 0x7f0a003e;
		public static final int videoTimelineContainer = 0x7f0a003b;
		public static final int videoUploaderUsername = 0x7f0a007c;
		public static final int videoView = 0x7f0a0009;
		public static final int vuMeter = 0x7f0a0039;
		public static final int webView = 0x7f0a0013;
		public static final int wide = 0x7f0a0005;

	}

	public static final class color
	{
		public static final int carnival_call_accept = 0x7f080023;
		public static final int carnival_call_decline = 0x7f080024;
		public static final int carnival_call_header_bg = 0x7f080025;
		public static final int carnival_call_status_bg = 0x7f080026;

		public static final int common_google_signin_btn_text_dark = 0x7f080027;
		public static final int common_google_signin_btn_text_dark_default = 0x7f080000;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f080001;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f080002;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f080003;
		public static final int common_google_signin_btn_text_light = 0x7f080028;
		public static final int common_google_signin_btn_text_light_default = 0x7f080004;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f080005;
		public static final int common_google_signin_btn_text_light_focused = 0x7f080006;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f080007;
		public static final int everyplay_blue = 0x7f08000a;
		public static final int everyplay_editor_button_background = 0x7f080008;
		public static final int everyplay_editor_button_text = 0x7f080009;
		public static final int everyplay_native_overlay_background = 0x7f08000b;
		public static final int everyplay_theme_button_background = 0x7f08001a;
		public static final int everyplay_theme_button_background_active = 0x7f08001b;
		public static final int everyplay_theme_button_text_color = 0x7f08001c;
		public static final int everyplay_theme_distinct_button_background = 0x7f08001d;
		public static final int everyplay_theme_distinct_button_background_active = 0x7f08001e;
		public static final int everyplay_theme_distinct_button_text_color = 0x7f08001f;
		public static final int everyplay_theme_sidemenu_background = 0x7f080011;
		public static final int everyplay_theme_sidemenu_item_background = 0x7f080012;
		public static final int everyplay_theme_sidemenu_item_background_active = 0x7f080013;
		public static final int everyplay_theme_sidemenu_item_badge_background = 0x7f080014;
		public static final int everyplay_theme_sidemenu_item_badge_text_color = 0x7f080015;
		public static final int everyplay_theme_sidemenu_item_description_text_color = 0x7f080019;
		public static final int everyplay_theme_sidemenu_item_header_text_color = 0x7f080018;
		public static final int everyplay_theme_sidemenu_item_secondary_badge_background = 0x7f080016;
		public static final int everyplay_theme_sidemenu_item_secondary_badge_text_color = 0x7f080017;
		public static final int everyplay_theme_splashscreen_background = 0x7f080020;
		public static final int everyplay_theme_splashscreen_retrybutton_text_color = 0x7f080022;
		public static final int everyplay_theme_splashscreen_statustext_color = 0x7f080021;
		public static final int everyplay_theme_topbar_actionbutton_text_color = 0x7f08000d;
		public static final int everyplay_theme_topbar_background = 0x7f08000c;
		public static final int everyplay_theme_topbar_icon_active_color = 0x7f080010;
		public static final int everyplay_theme_topbar_icon_color = 0x7f08000f;
		public static final int everyplay_theme_topbar_title_text_color = 0x7f08000e;

	}

	public static final class integer
	{
		/**
		 * The version of google-play-services required to run this library.
		 */
		public static final int google_play_services_version = 0x7f070000;
	}

	public static final class drawable
	{
		public static final int carnival_bg_gadient = 0x7f020002;
		public static final int carnival_bg_notification = 0x7f020003;
		public static final int carnival_bg_pinstripe = 0x7f020004;
		public static final int carnival_bg_pinstripe_tile = 0x7f020005;
		public static final int carnival_ic_action_add_person = 0x7f020006;
		public static final int carnival_ic_action_call = 0x7f020007;
		public static final int carnival_ic_action_dial_pad = 0x7f020008;
		public static final int carnival_ic_action_end_call = 0x7f020009;
		public static final int carnival_ic_action_mic_muted = 0x7f02000a;
		public static final int carnival_ic_action_pause = 0x7f02000b;
		public static final int carnival_ic_action_volume_on = 0x7f02000c;
		public static final int carnival_shadow = 0x7f02000d;
		public static final int common_full_open_on_phone = 0x7f02000e;
		public static final int common_google_signin_btn_icon_dark = 0x7f02000f;
		public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020010;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f020011;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f020012;
		public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020013;
		public static final int common_google_signin_btn_icon_light = 0x7f020014;
		public static final int common_google_signin_btn_icon_light_disabled = 0x7f020015;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020016;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020017;
		public static final int common_google_signin_btn_icon_light_pressed = 0x7f020018;
		public static final int common_google_signin_btn_text_dark = 0x7f020019;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f02001a;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f02001b;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f02001c;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f02001d;
		public static final int common_google_signin_btn_text_light = 0x7f02001e;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f02001f;
		public static final int common_google_signin_btn_text_light_focused = 0x7f020020;
		public static final int common_google_signin_btn_text_light_normal = 0x7f020021;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f020022;
		public static final int app_banner = 0x7f020000;
		public static final int app_icon = 0x7f020001;
		public static final int dialog_full_holo_light = 0x7f020023;
		public static final int everyplay_action_list_cancel = 0x7f020024;
		public static final int everyplay_action_list_destructive = 0x7f020025;
		public static final int everyplay_action_list_option = 0x7f020026;
		public static final int everyplay_audio_levels = 0x7f020027;
		public static final int everyplay_audio_levels_blank = 0x7f020028;
		public static final int everyplay_browser_bottombar_bg = 0x7f020029;
		public static final int everyplay_browser_bottombar_icon_back = 0x7f02002a;
		public static final int everyplay_browser_bottombar_icon_forward = 0x7f02002b;
		public static final int everyplay_browser_bottombar_icon_refresh = 0x7f02002c;
		public static final int everyplay_browser_bottombar_icon_share = 0x7f02002d;
		public static final int everyplay_browser_button_back = 0x7f02002e;
		public static final int everyplay_browser_button_forward = 0x7f02002f;
		public static final int everyplay_browser_button_refresh = 0x7f020030;
		public static final int everyplay_browser_button_share = 0x7f020031;
		public static final int everyplay_button_blue = 0x7f020032;
		public static final int everyplay_button_green = 0x7f020033;
		public static final int everyplay_button_shape = 0x7f020034;
		public static final int everyplay_editor_button_background = 0x7f020035;
		public static final int everyplay_editor_everyplay = 0x7f020036;
		public static final int everyplay_editor_icon_stop = 0x7f020037;
		public static final int everyplay_editor_icon_trim = 0x7f020038;
		public static final int everyplay_editor_icon_undo_trim = 0x7f020039;
		public static final int everyplay_editor_processing_bg = 0x7f02003a;
		public static final int everyplay_editor_share = 0x7f02003b;
		public static final int everyplay_editor_trimmer_background_track = 0x7f02003c;
		public static final int everyplay_editor_trimmer_current_time_track = 0x7f02003d;
		public static final int everyplay_editor_trimmer_handle = 0x7f02003e;
		public static final int everyplay_editor_trimmer_handle_pressed = 0x7f02003f;
		public static final int everyplay_editor_trimmer_tracker_button = 0x7f020040;
		public static final int everyplay_editor_trimmer_tracker_button_pressed = 0x7f020041;
		public static final int everyplay_levels = 0x7f020042;
		public static final int everyplay_logo = 0x7f020043;
		public static final int everyplay_progressbar_horizontal = 0x7f020044;
		public static final int everyplay_sidemenu_button = 0x7f020045;
		public static final int everyplay_splashscreen_logo = 0x7f020046;
		public static final int everyplay_text_input_background = 0x7f020047;
		public static final int everyplay_theme_button_background = 0x7f020048;
		public static final int everyplay_theme_distinct_button_background = 0x7f020049;
		public static final int everyplay_theme_sidemenu_background = 0x7f02004a;
		public static final int everyplay_theme_sidemenu_button = 0x7f02004b;
		public static final int everyplay_topbar_background = 0x7f02004c;
		public static final int everyplay_topbar_closebutton = 0x7f02004d;
		public static final int everyplay_topbar_icon_close = 0x7f02004e;
		public static final int everyplay_topbar_icon_close_press = 0x7f02004f;
		public static final int everyplay_topbar_icon_menu = 0x7f020050;
		public static final int everyplay_topbar_icon_menu_press = 0x7f020051;
		public static final int everyplay_topbar_menubutton = 0x7f020052;
		public static final int everyplay_topbar_notification = 0x7f020053;
		public static final int everyplay_trashcan_background = 0x7f020054;
		public static final int everyplay_trashcan_background_active = 0x7f020055;
		public static final int everyplay_video_audio_icon = 0x7f020056;
		public static final int everyplay_video_bg_bottombar = 0x7f020057;
		public static final int everyplay_video_bg_seekbar = 0x7f020058;
		public static final int everyplay_video_buttonbar_button = 0x7f020059;
		public static final int everyplay_video_control_button = 0x7f02005a;
		public static final int everyplay_video_endscreen_install_button = 0x7f02005b;
		public static final int everyplay_video_endscreen_thumb_play = 0x7f02005c;
		public static final int everyplay_video_facecam_bg = 0x7f02005d;
		public static final int everyplay_video_header_bg = 0x7f02005e;
		public static final int everyplay_video_header_install_button = 0x7f02005f;
		public static final int everyplay_video_icon_audio_commentary = 0x7f020060;
		public static final int everyplay_video_icon_comment = 0x7f020061;
		public static final int everyplay_video_icon_everyplay = 0x7f020062;
		public static final int everyplay_video_icon_facecam = 0x7f020063;
		public static final int everyplay_video_icon_hd_off = 0x7f020064;
		public static final int everyplay_video_icon_hd_on = 0x7f020065;
		public static final int everyplay_video_icon_like = 0x7f020066;
		public static final int everyplay_video_icon_like_active = 0x7f020067;
		public static final int everyplay_video_icon_pause = 0x7f020068;
		public static final int everyplay_video_icon_pause_press = 0x7f020069;
		public static final int everyplay_video_icon_play = 0x7f02006a;
		public static final int everyplay_video_icon_play_press = 0x7f02006b;
		public static final int everyplay_video_icon_replay = 0x7f02006c;
		public static final int everyplay_video_icon_replay_press = 0x7f02006d;
		public static final int everyplay_video_icon_settings = 0x7f02006e;
		public static final int everyplay_video_icon_share_small = 0x7f02006f;
		public static final int everyplay_video_microphone_bg = 0x7f020070;
		public static final int everyplay_video_oval_button = 0x7f020071;
		public static final int everyplay_video_round_button = 0x7f020072;
		public static final int everyplay_video_timeline_current_time_track = 0x7f020073;
		public static final int everyplay_video_timeline_stream_progress_track = 0x7f020074;
		public static final int everyplay_video_timeline_tracker_button = 0x7f020075;
		public static final int everyplay_video_timeline_tracker_button_pressed = 0x7f020076;
		public static final int everyplay_video_trashcan = 0x7f020077;
		public static final int progressbar_middle = 0x7f020078;
		public static final int tw_widget_progressbar_effect_holo_light = 0x7f020079;
		public static final int tw_widget_progressbar_holo_light = 0x7f02007a;

	}
}
