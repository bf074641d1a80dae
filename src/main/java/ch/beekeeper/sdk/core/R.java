package ch.beekeeper.sdk.core;

public final class R {
	public static final class anim {
		public static final int com_mixpanel_android_fade_in = 0x7f04000c;
		public static final int com_mixpanel_android_fade_out = 0x7f04000d;
	}
	public static final class animator {
		public static final int com_mixpanel_android_slide_down = 0x7f050000;
	}
	public static final class attr {
		public static final int buttonSize=0x7f01011f;
		public static final int circleCrop=0x7f0100f7;
		public static final int colorScheme=0x7f010120;
		public static final int imageAspectRatio=0x7f0100f6;
		public static final int imageAspectRatioAdjust=0x7f0100f5;
		public static final int scopeUris=0x7f010121;
	}
	public static final class color {
		public static final int com_mixpanel_android_selected=0x7f0e0027;
		public static final int common_google_signin_btn_text_dark=0x7f0e00b5;
		public static final int common_google_signin_btn_text_dark_default=0x7f0e0029;
		public static final int common_google_signin_btn_text_dark_disabled=0x7f0e002a;
		public static final int common_google_signin_btn_text_dark_focused=0x7f0e002b;
		public static final int common_google_signin_btn_text_dark_pressed=0x7f0e002c;
		public static final int common_google_signin_btn_text_light=0x7f0e00b6;
		public static final int common_google_signin_btn_text_light_default=0x7f0e002d;
		public static final int common_google_signin_btn_text_light_disabled=0x7f0e002e;
		public static final int common_google_signin_btn_text_light_focused=0x7f0e002f;
		public static final int common_google_signin_btn_text_light_pressed=0x7f0e0030;
		public static final int common_google_signin_btn_tint=0x7f0e00b7;
	}
	public static final class drawable {
		public static final int com_mixpanel_android_arrowleft=0x7f020071;
		public static final int com_mixpanel_android_arrowleft_faded=0x7f020072;
		public static final int com_mixpanel_android_arrowleft_insets=0x7f020073;
		public static final int com_mixpanel_android_arrowleft_states=0x7f020074;
		public static final int com_mixpanel_android_arrowright=0x7f020075;
		public static final int com_mixpanel_android_arrowright_faded=0x7f020076;
		public static final int com_mixpanel_android_arrowright_insets=0x7f020077;
		public static final int com_mixpanel_android_arrowright_states=0x7f020078;
		public static final int com_mixpanel_android_checkmark=0x7f020079;
		public static final int com_mixpanel_android_checkmark_states=0x7f02007a;
		public static final int com_mixpanel_android_choice_first_states=0x7f02007b;
		public static final int com_mixpanel_android_choice_last_states=0x7f02007c;
		public static final int com_mixpanel_android_choice_middle_states=0x7f02007d;
		public static final int com_mixpanel_android_close=0x7f02007e;
		public static final int com_mixpanel_android_close_new=0x7f02007f;
		public static final int com_mixpanel_android_ic_bell=0x7f020080;
		public static final int com_mixpanel_android_ic_clipboard_checkmark=0x7f020081;
		public static final int com_mixpanel_android_ic_coin=0x7f020082;
		public static final int com_mixpanel_android_ic_flag=0x7f020083;
		public static final int com_mixpanel_android_ic_gear=0x7f020084;
		public static final int com_mixpanel_android_ic_inbox=0x7f020085;
		public static final int com_mixpanel_android_ic_megaphone=0x7f020086;
		public static final int com_mixpanel_android_ic_phone=0x7f020087;
		public static final int com_mixpanel_android_ic_rocket=0x7f020088;
		public static final int com_mixpanel_android_ic_sale_tag=0x7f020089;
		public static final int com_mixpanel_android_ic_sync=0x7f02008a;
		public static final int com_mixpanel_android_ic_trophy=0x7f02008b;
		public static final int com_mixpanel_android_ic_vip=0x7f02008c;
		public static final int com_mixpanel_android_ic_warning=0x7f02008d;
		public static final int com_mixpanel_android_logo=0x7f02008e;
		public static final int com_mixpanel_android_mini_inapp_rounded=0x7f02008f;
		public static final int com_mixpanel_android_nocolor_list=0x7f020090;
		public static final int com_mixpanel_android_rounded_bottom=0x7f020091;
		public static final int com_mixpanel_android_rounded_bottom_selected=0x7f020092;
		public static final int com_mixpanel_android_rounded_top=0x7f020093;
		public static final int com_mixpanel_android_rounded_top_selected=0x7f020094;
		public static final int com_mixpanel_android_square=0x7f020095;
		public static final int com_mixpanel_android_square_dropshadow=0x7f020096;
		public static final int com_mixpanel_android_square_nodropshadow=0x7f020097;
		public static final int com_mixpanel_android_square_selected=0x7f020098;
		public static final int com_mixpanel_android_text_answer_border=0x7f020099;
		public static final int common_full_open_on_phone=0x7f02009a;
		public static final int common_google_signin_btn_icon_dark=0x7f02009b;
		public static final int common_google_signin_btn_icon_dark_focused=0x7f02009c;
		public static final int common_google_signin_btn_icon_dark_normal=0x7f02009d;
		public static final int common_google_signin_btn_icon_dark_normal_background=0x7f02009e;
		public static final int common_google_signin_btn_icon_disabled=0x7f02009f;
		public static final int common_google_signin_btn_icon_light=0x7f0200a0;
		public static final int common_google_signin_btn_icon_light_focused=0x7f0200a1;
		public static final int common_google_signin_btn_icon_light_normal=0x7f0200a2;
		public static final int common_google_signin_btn_icon_light_normal_background=0x7f0200a3;
		public static final int common_google_signin_btn_text_dark=0x7f0200a4;
		public static final int common_google_signin_btn_text_dark_focused=0x7f0200a5;
		public static final int common_google_signin_btn_text_dark_normal=0x7f0200a6;
		public static final int common_google_signin_btn_text_dark_normal_background=0x7f0200a7;
		public static final int common_google_signin_btn_text_disabled=0x7f0200a8;
		public static final int common_google_signin_btn_text_light=0x7f0200a9;
		public static final int common_google_signin_btn_text_light_focused=0x7f0200aa;
		public static final int common_google_signin_btn_text_light_normal=0x7f0200ab;
		public static final int common_google_signin_btn_text_light_normal_background=0x7f0200ac;
		public static final int googleg_disabled_color_18=0x7f0207dd;
		public static final int googleg_standard_color_18=0x7f0207de;
	}
	public static final class id {
		public static final int adjust_height=0x7f0f003f;
		public static final int adjust_width=0x7f0f0040;
		public static final int auto=0x7f0f0029;
		public static final int com_mixpanel_android_button_exit_wrapper=0x7f0f009e;
		public static final int com_mixpanel_android_image_close=0x7f0f009f;
		public static final int com_mixpanel_android_notification_bottom_wrapper=0x7f0f00a0;
		public static final int com_mixpanel_android_notification_button=0x7f0f00a3;
		public static final int com_mixpanel_android_notification_gradient=0x7f0f009d;
		public static final int com_mixpanel_android_notification_image=0x7f0f00a5;
		public static final int com_mixpanel_android_notification_second_button=0x7f0f00a4;
		public static final int com_mixpanel_android_notification_subtext=0x7f0f00a2;
		public static final int com_mixpanel_android_notification_title=0x7f0f00a1;
		public static final int dark=0x7f0f0049;
		public static final int icon_only=0x7f0f0046;
		public static final int light=0x7f0f004a;
		public static final int none=0x7f0f0018;
		public static final int standard=0x7f0f0047;
		public static final int wide=0x7f0f0048;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f0b000d;
	}
	public static final class layout {
		public static final int com_mixpanel_android_activity_notification_full=0x7f03002b;
		public static final int com_mixpanel_android_activity_notification_mini=0x7f03002c;
	}
	public static final class string {
		public static final int app_name=0x7f080164;
		public static final int beekeeper_account_name=0x7f080166;
		public static final int beekeeper_account_type=0x7f080167;
		public static final int com_mixpanel_android_close=0x7f080153;
		public static final int com_mixpanel_android_done=0x7f080154;
		public static final int com_mixpanel_android_exit=0x7f080155;
		public static final int com_mixpanel_android_logo=0x7f080156;
		public static final int com_mixpanel_android_notification_image=0x7f080157;
		public static final int common_google_play_services_enable_button=0x7f080013;
		public static final int common_google_play_services_enable_text=0x7f080014;
		public static final int common_google_play_services_enable_title=0x7f080015;
		public static final int common_google_play_services_install_button=0x7f080016;
		public static final int common_google_play_services_install_text=0x7f080017;
		public static final int common_google_play_services_install_title=0x7f080018;
		public static final int common_google_play_services_notification_ticker=0x7f080019;
		public static final int common_google_play_services_unknown_issue=0x7f08001a;
		public static final int common_google_play_services_unsupported_text=0x7f08001b;
		public static final int common_google_play_services_update_button=0x7f08001c;
		public static final int common_google_play_services_update_text=0x7f08001d;
		public static final int common_google_play_services_update_title=0x7f08001e;
		public static final int common_google_play_services_updating_text=0x7f08001f;
		public static final int common_google_play_services_wear_update_text=0x7f080020;
		public static final int common_open_on_phone=0x7f080021;
		public static final int common_signin_button_text=0x7f080022;
		public static final int common_signin_button_text_long=0x7f080023;
		public static final int jdeferred=0x7f08017c;
	}
	public static final class style {
		public static final int com_mixpanel_android_TakeoverInAppActivityAnimation=0x7f0c0258;
		public static final int com_mixpanel_android_TakeoverInAppActivityTheme=0x7f0c0025;
	}
	public static final class styleable {
		public static final int[] LoadingImageView = {
			0x7f0100f5, 0x7f0100f6, 0x7f0100f7
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = {
			0x7f01011f, 0x7f010120, 0x7f010121
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	};
}
