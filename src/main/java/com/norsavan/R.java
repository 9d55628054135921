package com.norsavan;

public final class R {

	public static final class id {
		public static final int tv_size_clear = 0x7f080000;
		public static final int rl_windo = 0x7f080001;
		public static final int rl_main = 0x7f080002;
		public static final int rl_top = 0x7f080003;
		public static final int tv_title = 0x7f080004;
		public static final int tv_divider = 0x7f080005;
		public static final int content_title = 0x7f080006;
		public static final int tv_content = 0x7f080007;
		public static final int tv_version = 0x7f080008;
		public static final int tv_size = 0x7f080009;
		public static final int btn_gone = 0x7f08000a;
		public static final int rl_bottom = 0x7f08000c;
		public static final int btn_left = 0x7f08000d;
		public static final int btn_right = 0x7f08000e;
		public static final int tv_ts = 0x7f08000b;
		public static final int update_progress_bar=0x7f08000f;
		public static final int myRelativeLayout=0x7f080010;
		public static final int umeng_common_icon_view = 0x7f080011;
		public static final int umeng_common_notification_controller=0x7f080012;
		public static final int umeng_common_rich_notification_continue=0x7f080013;
		public static final int umeng_common_rich_notification_cancel=0x7f080014;
		public static final int umeng_common_notification=0x7f080015;
		public static final int umeng_common_title=0x7f080016;
		public static final int umeng_common_progress_text=0x7f080017;
		public static final int umeng_common_progress_bar=0x7f080018;
		public static final int umeng_update_wifi_indicator=0x7f080019;
		public static final int umeng_update_id_close=0x7f08001a;
		public static final int umeng_update_content=0x7f08001b;
		public static final int umeng_update_id_ok=0x7f08001d;
		public static final int umeng_update_id_check=0x7f08001c;
		public static final int umeng_update_id_cancel=0x7f08001e;
		public static final int umeng_update_id_ignore=0x7f08001f;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int dialog_update = 0x7f030001;
		public static final int main=0x7f030002;
		public static final int umeng_common_download_notification=0x7f030003;
		public static final int umeng_update_dialog=0x7f030004;
	}

	public static final class drawable {
		public static final int item_bg2 = 0x7f02001c;
		public static final int message_bg = 0x7f020020;
		public static final int pull_down_bg = 0x7f020022;
		public static final int best_bg = 0x7f02000b;
		
		public static final int item_bg1 = 0x7f02001b;
		public static final int app_list_focus = 0x7f020000;

		public static final int app_popup_bg = 0x7f020001;
		public static final int app_popup_bt = 0x7f020002;
		public static final int app_popup_bt_focus = 0x7f020003;
		public static final int app_progress1 = 0x7f020004;
		public static final int app_progress2 = 0x7f020005;
		public static final int app_pulldown_1 = 0x7f020006;
		public static final int app_pulldown_2 = 0x7f020007;
		public static final int app_pulldown_3 = 0x7f020008;
		public static final int app_skip_bt = 0x7f020009;
		public static final int app_skip_bt_focus = 0x7f02000a;
		public static final int bg = 0x7f02000c;
		public static final int bg_update_btn = 0x7f02000d;
		public static final int bg_update_btn_gone = 0x7f02000e;
		public static final int button_bg = 0x7f02000f;
		public static final int ic_launcher = 0x7f020010;
		public static final int ic_launcher_yunos = 0x7f020011;
		public static final int img_azb = 0x7f020012;
		public static final int img_azb_en = 0x7f020013;
		public static final int img_builder = 0x7f020014;
		public static final int img_cl = 0x7f020015;
		public static final int img_cl_en = 0x7f020016;
		public static final int img_hc = 0x7f020017;
		public static final int img_hc_en = 0x7f020018;
		public static final int img_nc = 0x7f020019;
		public static final int img_nc_en = 0x7f02001a;
		public static final int item_bg2_1 = 0x7f02001d;
		public static final int item_bg2_2 = 0x7f02001e;
		public static final int item_bg2_3 = 0x7f02001f;
		public static final int toast_bg = 0x7f020024;
		public static final int toast_en_bg = 0x7f020025;
		public static final int progress_color_horizontal = 0x7f020021;
		public static final int scrollbar = 0x7f020023;
		public static final int umeng_common_gradient_green = 0x7f020026;
		public static final int umeng_common_gradient_orange = 0x7f020027;
		public static final int umeng_common_gradient_red = 0x7f020028;
		public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020029;
		public static final int umeng_update_btn_check_off_holo_light=0x7f02002a;
		public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02002b;
		public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02002c;
		public static final int umeng_update_btn_check_on_holo_light=0x7f02002d;
		public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02002e;
		public static final int umeng_update_button_cancel_bg_focused=0x7f02002f;
		public static final int umeng_update_button_cancel_bg_normal=0x7f020030;
		public static final int umeng_update_button_cancel_bg_selector=0x7f020031;
		public static final int umeng_update_button_cancel_bg_tap=0x7f020032;
		public static final int umeng_update_button_check_selector=0x7f020033;
		public static final int umeng_update_button_close_bg_selector=0x7f020034;
		public static final int umeng_update_button_ok_bg_focused=0x7f020035;
		public static final int umeng_update_button_ok_bg_normal=0x7f020036;
		public static final int umeng_update_button_ok_bg_selector=0x7f020037;
		public static final int umeng_update_button_ok_bg_tap=0x7f020038;
		public static final int umeng_update_close_bg_normal=0x7f020039;
		public static final int umeng_update_close_bg_tap=0x7f02003a;
		public static final int umeng_update_dialog_bg=0x7f02003b;
		public static final int umeng_update_title_bg=0x7f02003c;
		public static final int umeng_update_wifi_disable=0x7f02003d;
		public static final int xiaomi_logo=0x7f02003e;
	}

	public static final class anim {
		public static final int in = 0x7f040000;
		public static final int in2 = 0x7f040001;
		public static final int out = 0x7f040002;
		public static final int rotate = 0x7f040003;
		public static final int rotate1 =0x7f040004;
	}

	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int equipment_its_best=0x7f050001;
		public static final int UMAppUpdate = 0x7f050002;
		public static final int UMBreak_Network = 0x7f050003;
		public static final int UMDialog_InstallAPK = 0x7f050004;
		public static final int UMGprsCondition = 0x7f050005;
		public static final int UMIgnore = 0x7f050006;
		public static final int UMNewVersion = 0x7f050007;
		public static final int UMNotNow = 0x7f050008;
		public static final int UMTargetSize = 0x7f050009;
		public static final int UMToast_IsUpdating = 0x7f05000a;
		public static final int UMUpdateCheck = 0x7f05000b;
		public static final int UMUpdateContent = 0x7f05000c;
		public static final int UMUpdateNow = 0x7f05000d;
		public static final int UMUpdateSize = 0x7f05000e;
		public static final int UMUpdateTitle = 0x7f05000f;
		public static final int umeng_common_action_cancel=0x7f050010;
		public static final int umeng_common_action_continue=0x7f050011;
		public static final int umeng_common_action_info_exist=0x7f050012;
		public static final int umeng_common_action_pause=0x7f050013;
		public static final int umeng_common_download_failed=0x7f050014;
		public static final int umeng_common_download_finish=0x7f050015;
		public static final int umeng_common_download_notification_prefix=0x7f050016;
		public static final int umeng_common_icon=0x7f050017;
		public static final int umeng_common_info_interrupt=0x7f050018;
		public static final int umeng_common_network_break_alert=0x7f050019;
		public static final int umeng_common_patch_finish=0x7f05001a;
		public static final int umeng_common_pause_notification_prefix=0x7f05001b;
		public static final int umeng_common_silent_download_finish=0x7f05001c;
		public static final int umeng_common_start_download_notification=0x7f05001d;
		public static final int umeng_common_start_patch_notification=0x7f05001e;
	}

	public static final class color {
		public static final int translucent_background = 0x7f070006;
		public static final int transparent_background = 0x7f070007;
		public static final int font_white = 0x7f070004;
		public static final int message_bg = 0x7f070005;
		public static final int button_solid = 0x7f070000;
		public static final int txettransparent = 0x7f07000a;
		public static final int txetwhite = 0x7f07000b;
		public static final int txetbg = 0x7f070008;
		public static final int txetcolor = 0x7f070009;
		public static final int colorPrimary = 0x7f070002;
		public static final int colorPrimaryDark = 0x7f070003;
		public static final int colorAccent = 0x7f070001;
	}

	public static final class attr {
	}

	public static final class style {
		public static final int Dialog = 0x7f090003;

		public static final int CustomDialogWithoutTitle = 0x7f090002;
		public static final int MyDialogStyle=0x7f090004;
		public static final int AppBaseTheme = 0x7f090000;
		public static final int progressBarHorizontal_color=0x7f090005;
		public static final int AppTheme = 0x7f090001;
		public static final int transparent=0x7f090006;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}
}
