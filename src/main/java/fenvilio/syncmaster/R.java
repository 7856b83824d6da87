package fenvilio.syncmaster;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int rotate_loading=0x7f040000;
    }
    public static final class attr {
        public static final int com_facebook_auxiliary_view_position=0x7f01000a;
        public static final int com_facebook_confirm_logout=0x7f010000;
        public static final int com_facebook_login_text=0x7f010001;
        public static final int com_facebook_logout_text=0x7f010002;
        public static final int com_facebook_object_id=0x7f010007;
        public static final int com_facebook_object_type=0x7f010008;
        /** Specifies how the tooltip should be presented, if at all. This is currently used by
      LoginButton and defaults to DISPLAY_ALWAYS.
    */
        public static final int com_facebook_tooltip_mode=0x7f010003;
        public static final int com_facebook_is_cropped=0x7f010005;
        /** Specifies a standard size preset such as small, normal, or large.
    */
        public static final int com_facebook_preset_size=0x7f010004;
        /** Specifies the color of the foreground.
    */
        public static final int com_facebook_foreground_color=0x7f010006;
        public static final int com_facebook_style=0x7f010009;
        public static final int com_facebook_horizontal_alignment=0x7f01000b;
        public static final int typeface=0x7f01000c;
    }
    public static final class color {
        public static final int bright_text=0x7f07000f;
        public static final int com_facebook_blue=0x7f070000;
        public static final int com_facebook_button_background_color=0x7f070005;
        public static final int com_facebook_button_background_color_disabled=0x7f070006;
        public static final int com_facebook_button_background_color_pressed=0x7f070007;
        public static final int com_facebook_button_like_background_color_selected=0x7f070008;
        public static final int com_facebook_button_login_silver_background_color=0x7f070009;
        public static final int com_facebook_button_login_silver_background_color_pressed=0x7f07000a;
        public static final int com_facebook_button_send_background_color=0x7f07000b;
        public static final int com_facebook_button_send_background_color_pressed=0x7f07000c;
        public static final int com_facebook_likeboxcountview_border_color=0x7f070002;
        public static final int com_facebook_likeboxcountview_text_color=0x7f070003;
        public static final int com_facebook_likeview_text_color=0x7f070001;
        public static final int com_facebook_share_button_text_color=0x7f070004;
        public static final int dark_text=0x7f070010;
        public static final int facebook_blue=0x7f07000d;
        public static final int pearl=0x7f07000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080013;
        public static final int activity_vertical_margin=0x7f080014;
        public static final int com_facebook_likeboxcountview_border_radius=0x7f080005;
        public static final int com_facebook_likeboxcountview_border_width=0x7f080006;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f080004;
        public static final int com_facebook_likeboxcountview_caret_width=0x7f080003;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f080008;
        public static final int com_facebook_likeboxcountview_text_size=0x7f080007;
        public static final int com_facebook_likeview_edge_padding=0x7f080001;
        public static final int com_facebook_likeview_internal_padding=0x7f080002;
        public static final int com_facebook_likeview_text_size=0x7f080000;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f08000b;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f08000a;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f080009;
        public static final int com_facebook_share_button_compound_drawable_padding=0x7f08000c;
        public static final int com_facebook_share_button_padding_bottom=0x7f08000d;
        public static final int com_facebook_share_button_padding_left=0x7f08000e;
        public static final int com_facebook_share_button_padding_right=0x7f08000f;
        public static final int com_facebook_share_button_padding_top=0x7f080010;
        public static final int com_facebook_share_button_text_size=0x7f080011;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f080012;
        public static final int shaded_panel_margin=0x7f080015;
    }
    public static final class drawable {
        public static final int com_facebook_button_background=0x7f020000;
        public static final int com_facebook_button_icon=0x7f020001;
        public static final int com_facebook_button_like_background=0x7f020002;
        public static final int com_facebook_button_like_icon_selected=0x7f020003;
        public static final int com_facebook_button_login_silver_background=0x7f020004;
        public static final int com_facebook_button_send_background=0x7f020005;
        public static final int com_facebook_button_send_icon=0x7f020006;
        public static final int com_facebook_close=0x7f020007;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020008;
        public static final int com_facebook_profile_picture_blank_square=0x7f020009;
        public static final int com_facebook_tooltip_black_background=0x7f02000a;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f02000b;
        public static final int com_facebook_tooltip_black_topnub=0x7f02000c;
        public static final int com_facebook_tooltip_black_xout=0x7f02000d;
        public static final int com_facebook_tooltip_blue_background=0x7f02000e;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f02000f;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020010;
        public static final int com_facebook_tooltip_blue_xout=0x7f020011;
        public static final int destination_card_check=0x7f020012;
        public static final int destination_device_check=0x7f020013;
        public static final int dialog_buttons_divider=0x7f020014;
        public static final int down_shadow_gradient=0x7f020015;
        public static final int ic_buddy=0x7f020016;
        public static final int ic_destination_card_off=0x7f020017;
        public static final int ic_destination_card_on=0x7f020018;
        public static final int ic_destination_device_off=0x7f020019;
        public static final int ic_destination_device_on=0x7f02001a;
        public static final int ic_launcher=0x7f02001b;
        public static final int ic_loading=0x7f02001c;
        public static final int ic_photos=0x7f02001d;
        public static final int ic_reload=0x7f02001e;
        public static final int ic_start_power=0x7f02001f;
        public static final int ic_start_room=0x7f020020;
        public static final int ic_start_wifi=0x7f020021;
        public static final int left_shadow_gradient=0x7f020022;
        public static final int messenger_bubble_large_blue=0x7f020023;
        public static final int messenger_bubble_large_white=0x7f020024;
        public static final int messenger_bubble_small_blue=0x7f020025;
        public static final int messenger_bubble_small_white=0x7f020026;
        public static final int messenger_button_blue_bg_round=0x7f020027;
        public static final int messenger_button_blue_bg_selector=0x7f020028;
        public static final int messenger_button_send_round_shadow=0x7f020029;
        public static final int messenger_button_white_bg_round=0x7f02002a;
        public static final int messenger_button_white_bg_selector=0x7f02002b;
        public static final int photo_loading=0x7f02002c;
        public static final int roller_frame_01=0x7f02002d;
        public static final int roller_frame_02=0x7f02002e;
        public static final int roller_frame_03=0x7f02002f;
        public static final int roller_frame_04=0x7f020030;
        public static final int roller_frame_05=0x7f020031;
        public static final int roller_frame_06=0x7f020032;
        public static final int roller_frame_07=0x7f020033;
        public static final int roller_frame_08=0x7f020034;
        public static final int roller_frame_09=0x7f020035;
        public static final int roller_frame_10=0x7f020036;
        public static final int roller_frame_11=0x7f020037;
        public static final int roller_frame_12=0x7f020038;
        public static final int roller_frame_13=0x7f020039;
        public static final int roller_frame_14=0x7f02003a;
        public static final int sync_roller=0x7f02003b;
        public static final int up_shadow_gradient=0x7f02003c;
        public static final int vertical_divider=0x7f02003d;
    }
    public static final class id {
        public static final int action_settings=0x7f0b004f;
        public static final int action_text=0x7f0b001a;
        public static final int automatic=0x7f0b0000;
        public static final int backup_button=0x7f0b004e;
        public static final int bottom=0x7f0b000c;
        public static final int bottom_panel=0x7f0b0031;
        public static final int box_count=0x7f0b0009;
        public static final int button=0x7f0b000a;
        public static final int cancel_button=0x7f0b0021;
        public static final int center=0x7f0b000f;
        public static final int check_all_button=0x7f0b003c;
        public static final int com_facebook_body_frame=0x7f0b0025;
        public static final int com_facebook_button_xout=0x7f0b0027;
        public static final int com_facebook_fragment_container=0x7f0b0023;
        public static final int com_facebook_login_activity_progress_bar=0x7f0b0024;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f0b0029;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f0b0028;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f0b0026;
        public static final int destination_radios=0x7f0b004a;
        public static final int details_text=0x7f0b0018;
        public static final int dialog_cancel_button=0x7f0b002b;
        public static final int dialog_continue_button=0x7f0b002a;
        public static final int dialog_ok_button=0x7f0b0035;
        public static final int dialog_text=0x7f0b0034;
        public static final int display_always=0x7f0b0001;
        public static final int done_button=0x7f0b0040;
        public static final int finish_button=0x7f0b0022;
        public static final int fragment_holder=0x7f0b0015;
        public static final int grid_bottom_divider=0x7f0b003f;
        public static final int grid_top_divider=0x7f0b003d;
        public static final int hello_text=0x7f0b0047;
        public static final int imageView1=0x7f0b003a;
        public static final int inline=0x7f0b000d;
        public static final int item_check_box=0x7f0b0043;
        public static final int item_thumb=0x7f0b0036;
        public static final int item_view=0x7f0b0042;
        public static final int large=0x7f0b0003;
        public static final int left=0x7f0b0010;
        public static final int left_masker=0x7f0b001e;
        public static final int left_panel=0x7f0b0037;
        public static final int loading_sign=0x7f0b0039;
        public static final int loading_sign_icon=0x7f0b002c;
        public static final int loading_sign_text=0x7f0b002d;
        public static final int login_button=0x7f0b0032;
        public static final int login_tip_text=0x7f0b0030;
        public static final int logout_button=0x7f0b0044;
        public static final int merriweather_BI=0x7f0b0012;
        public static final int merriweather_EBI=0x7f0b0013;
        public static final int merriweather_I=0x7f0b0014;
        public static final int messenger_send_button=0x7f0b0033;
        public static final int never_display=0x7f0b0002;
        public static final int normal=0x7f0b0004;
        public static final int open_graph=0x7f0b0006;
        public static final int page=0x7f0b0007;
        public static final int panel_title=0x7f0b003b;
        public static final int photos_grid_view=0x7f0b003e;
        public static final int process_progress=0x7f0b0019;
        public static final int process_summary=0x7f0b0016;
        public static final int progress_text=0x7f0b001c;
        public static final int radio_destination_card=0x7f0b004c;
        public static final int radio_destination_device=0x7f0b004b;
        public static final int reload_button=0x7f0b0038;
        public static final int result_text=0x7f0b0017;
        public static final int right=0x7f0b0011;
        public static final int right_masker=0x7f0b0020;
        public static final int right_panel=0x7f0b0041;
        public static final int roller=0x7f0b001f;
        public static final int roller_container=0x7f0b001d;
        public static final int select_destination_text=0x7f0b0049;
        public static final int select_photos_button=0x7f0b004d;
        public static final int small=0x7f0b0005;
        public static final int standard=0x7f0b000b;
        public static final int top=0x7f0b000e;
        public static final int top_panel=0x7f0b002e;
        public static final int unknown=0x7f0b0008;
        public static final int user_name=0x7f0b0048;
        public static final int user_picture=0x7f0b0046;
        public static final int user_welcome=0x7f0b0045;
        public static final int viewPager=0x7f0b001b;
        public static final int welcome_text=0x7f0b002f;
    }
    public static final class integer {
        public static final int fragment_change_delay=0x7f090001;
        public static final int fragment_change_delay_short=0x7f090002;
        public static final int fragment_change_duration=0x7f090003;
        public static final int fragment_change_duration_long=0x7f090004;
        public static final int roller_frame_duration=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int backup_process_fragment=0x7f030001;
        public static final int com_facebook_activity_layout=0x7f030002;
        public static final int com_facebook_login_fragment=0x7f030003;
        public static final int com_facebook_tooltip_bubble=0x7f030004;
        public static final int dialog_yes_no_buttons=0x7f030005;
        public static final int loading_sign=0x7f030006;
        public static final int login_fragment=0x7f030007;
        public static final int messenger_button_send_blue_large=0x7f030008;
        public static final int messenger_button_send_blue_round=0x7f030009;
        public static final int messenger_button_send_blue_small=0x7f03000a;
        public static final int messenger_button_send_white_large=0x7f03000b;
        public static final int messenger_button_send_white_round=0x7f03000c;
        public static final int messenger_button_send_white_small=0x7f03000d;
        public static final int no_power_dialog=0x7f03000e;
        public static final int no_room_dialog=0x7f03000f;
        public static final int no_wifi_dialog=0x7f030010;
        public static final int pager_item=0x7f030011;
        public static final int select_photos_fragment=0x7f030012;
        public static final int select_photos_grid_item=0x7f030013;
        public static final int setup_fragment=0x7f030014;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings=0x7f050012;
        public static final int app_name=0x7f050013;
        public static final int backing_up=0x7f050030;
        public static final int calculated=0x7f05002f;
        public static final int calculating_size=0x7f05002e;
        public static final int cancel=0x7f050021;
        public static final int check_all=0x7f05002b;
        public static final int com_facebook_image_download_unknown_error=0x7f05000e;
        public static final int com_facebook_internet_permission_error_message=0x7f05000c;
        public static final int com_facebook_internet_permission_error_title=0x7f05000b;
        public static final int com_facebook_like_button_liked=0x7f050002;
        public static final int com_facebook_like_button_not_liked=0x7f050001;
        public static final int com_facebook_loading=0x7f05000a;
        public static final int com_facebook_loginview_cancel_action=0x7f050009;
        public static final int com_facebook_loginview_log_in_button=0x7f050004;
        public static final int com_facebook_loginview_log_in_button_long=0x7f050005;
        public static final int com_facebook_loginview_log_out_action=0x7f050008;
        public static final int com_facebook_loginview_log_out_button=0x7f050003;
        public static final int com_facebook_loginview_logged_in_as=0x7f050006;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f050007;
        public static final int com_facebook_send_button_text=0x7f050010;
        public static final int com_facebook_share_button_text=0x7f05000f;
        public static final int com_facebook_tooltip_default=0x7f05000d;
        public static final int continue_anyway=0x7f050020;
        public static final int device=0x7f05001a;
        public static final int done=0x7f05002c;
        public static final int error_facebook_login=0x7f05001f;
        public static final int fb_app_id=0x7f050014;
        public static final int fb_development_keyhash=0x7f050015;
        public static final int finish=0x7f050032;
        public static final int hello=0x7f050018;
        public static final int hello_world=0x7f050011;
        public static final int loading=0x7f05002d;
        public static final int message_no_power=0x7f050027;
        public static final int message_no_room_1=0x7f050025;
        public static final int message_no_room_2=0x7f050026;
        public static final int message_no_wifi=0x7f050028;
        public static final int messenger_send_button_text=0x7f050000;
        public static final int no_power=0x7f050023;
        public static final int no_room=0x7f050022;
        public static final int no_wifi=0x7f050024;
        public static final int not_you=0x7f05001e;
        public static final int nothing_selected=0x7f050029;
        public static final int saved=0x7f050031;
        public static final int sd_card=0x7f05001b;
        public static final int select_destination=0x7f050019;
        public static final int select_photos=0x7f05001c;
        public static final int select_what_to_backup=0x7f05002a;
        public static final int service_working=0x7f050033;
        public static final int start=0x7f05001d;
        public static final int start_tip=0x7f050017;
        public static final int welcome=0x7f050016;
    }
    public static final class style {
        /**
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
        */
        public static final int AppBaseTheme=0x7f060015;
        /** Application theme.
        All customizations that are NOT specific to a particular API-level can go here.
    	*/
        public static final int AppTheme=0x7f060016;
        public static final int Dialog_button=0x7f060019;
        public static final int Dialog_text=0x7f060018;
        public static final int Dialog_title=0x7f060017;
        public static final int MessengerButton=0x7f060000;
        public static final int MessengerButtonText=0x7f060007;
        public static final int MessengerButtonText_Blue=0x7f060008;
        public static final int MessengerButtonText_Blue_Large=0x7f060009;
        public static final int MessengerButtonText_Blue_Small=0x7f06000a;
        public static final int MessengerButtonText_White=0x7f06000b;
        public static final int MessengerButtonText_White_Large=0x7f06000c;
        public static final int MessengerButtonText_White_Small=0x7f06000d;
        public static final int MessengerButton_Blue=0x7f060001;
        public static final int MessengerButton_Blue_Large=0x7f060002;
        public static final int MessengerButton_Blue_Small=0x7f060003;
        public static final int MessengerButton_White=0x7f060004;
        public static final int MessengerButton_White_Large=0x7f060005;
        public static final int MessengerButton_White_Small=0x7f060006;
        public static final int com_facebook_button=0x7f06000f;
        public static final int com_facebook_button_like=0x7f060010;
        public static final int com_facebook_button_send=0x7f060013;
        public static final int com_facebook_button_share=0x7f060014;
        public static final int com_facebook_loginview_default_style=0x7f060011;
        public static final int com_facebook_loginview_silver_style=0x7f060012;
        public static final int tooltip_bubble_text=0x7f06000e;
    }
    public static final class styleable {
        /** Attributes that can be used with a ProfilePictureView.
      @see #com_facebook_profile_picture_view_com_facebook_preset_size
      @see #com_facebook_profile_picture_view_com_facebook_is_cropped
     */
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010004, 0x7f010005
        };
        public static final int com_facebook_like_view_com_facebook_style=3;
        public static final int com_facebook_like_view_com_facebook_object_id=1;
        public static final int com_facebook_like_view_com_facebook_object_type=2;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment=5;
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position=4;
        public static final int com_facebook_like_view_com_facebook_foreground_color=0;
        /** Index of the typeface attribute in TypefacedTextView.
    */
        public static final int TypefacedTextView_typeface = 0;
        /** Attributes that can be used with a TypefacedButton.
      @see #TypefacedButton_typeface
     */
        public static final int[] TypefacedButton = {
            0x7f01000c
        };
        /** Index of the typeface attribute in TypefacedButton.
    */
        public static final int TypefacedButton_typeface = 0;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size=0;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped=1;
        /** Attributes that can be used with a LoginView.
      @see #com_facebook_login_view_com_facebook_confirm_logout
      @see #com_facebook_login_view_com_facebook_login_text
      @see #com_facebook_login_view_com_facebook_logout_text
      @see #com_facebook_login_view_com_facebook_tooltip_mode
     */
        public static final int[] com_facebook_login_view = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /** Attributes that can be used with a LikeView.
      @see #com_facebook_like_view_com_facebook_foreground_color
      @see #com_facebook_like_view_com_facebook_object_id
      @see #com_facebook_like_view_com_facebook_object_type
      @see #com_facebook_like_view_com_facebook_style
      @see #com_facebook_like_view_com_facebook_auxiliary_view_position
      @see #com_facebook_like_view_com_facebook_horizontal_alignment
     */
        public static final int[] com_facebook_like_view = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b
        };
        /**
      <p>
	   
	    @attr description
      Specifies how the tooltip should be presented, if at all. This is currently used by
      LoginButton and defaults to DISPLAY_ALWAYS.
    */
        public static final int com_facebook_login_view_com_facebook_tooltip_mode=3;
        public static final int com_facebook_login_view_com_facebook_confirm_logout=0;
        /** Attributes that can be used with a TypefacedTextView.
      @see #TypefacedTextView_typeface
     */
        public static final int[] TypefacedTextView = {
            0x7f01000c
        };
        public static final int com_facebook_login_view_com_facebook_logout_text=2;
        public static final int com_facebook_login_view_com_facebook_login_text=1;
    }
}
