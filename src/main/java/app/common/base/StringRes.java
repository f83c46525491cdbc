/*
 * Holds string resource ids as int constants, read wherever code needs an id, as BaseFragment does
 * with app_name for its default title. Most are literals whose values rise down the list, six are
 * copied from another package's generated R.string class, and four are blank finals filled in by
 * the static block at the end.
 */
package app.common.base;

/**
 * Every member is a static int read directly through the class name.
 */
public final class StringRes {
    /**
     * Literal initializers are compile-time constants, so their values are copied into each class
     * that reads them; changing one here takes effect only after those readers are recompiled.
     */
    public static final int abc_action_bar_home_description=2131822894;
    public static final int abc_action_bar_up_description=2131822895;
    public static final int abc_action_menu_overflow_description=2131822896;
    public static final int abc_action_mode_done=2131822897;
    public static final int abc_activity_chooser_view_see_all=2131822898;
    public static final int abc_activitychooserview_choose_application=2131822899;
    public static final int abc_capital_off=2131822900;
    public static final int abc_capital_on=2131822901;
    public static final int abc_menu_alt_shortcut_label=2131822902;
    public static final int abc_menu_ctrl_shortcut_label=2131822903;
    public static final int abc_menu_delete_shortcut_label=2131822904;
    public static final int abc_menu_enter_shortcut_label=2131822905;
    public static final int abc_menu_function_shortcut_label=2131822906;
    public static final int abc_menu_meta_shortcut_label=2131822907;
    public static final int abc_menu_shift_shortcut_label=2131822908;
    public static final int abc_menu_space_shortcut_label=2131822909;
    public static final int abc_menu_sym_shortcut_label=2131822910;
    public static final int abc_prepend_shortcut_label=2131822911;
    public static final int abc_search_hint=2131822912;
    public static final int abc_searchview_description_clear=2131822913;
    public static final int abc_searchview_description_query=2131822914;
    public static final int abc_searchview_description_search=2131822915;
    public static final int abc_searchview_description_submit=2131822916;
    public static final int abc_searchview_description_voice=2131822917;
    public static final int abc_shareactionprovider_share_with=2131822918;
    public static final int abc_shareactionprovider_share_with_application=2131822919;
    public static final int abc_toolbar_collapse_description=2131822920;
    /**
     * Each literal must match the id the resource build assigned; a stale value makes getString
     * return another string or throw Resources.NotFoundException.
     */
    public static final int add=2131822922;
    public static final int album_view=2131822936;
    /**
     * Declared without a value, so the compiler requires exactly one assignment, which the static
     * block supplies; BaseFragment.initTitleBar reads it through getString.
     */
    public static final int app_name;
    public static final int appbar_scrolling_view_behavior=2131822942;
    public static final int bottom_sheet_behavior=2131822978;
    public static final int bottomsheet_action_expand_halfway=2131822979;
    public static final int brvah_app_name=2131822980;
    public static final int brvah_load_end=2131822981;
    public static final int brvah_load_failed=2131822982;
    public static final int brvah_loading=2131822983;
    public static final int character_counter_content_description=2131822993;
    public static final int character_counter_overflowed_content_description=2131822994;
    public static final int character_counter_pattern=2131822995;
    public static final int chip_text=2131823017;
    public static final int clear_text_end_icon_content_description=2131823021;
    public static final int com_facebook_device_auth_instructions=2131823024;
    public static final int com_facebook_image_download_unknown_error=2131823025;
    public static final int com_facebook_internet_permission_error_message=2131823026;
    public static final int com_facebook_internet_permission_error_title=2131823027;
    public static final int com_facebook_like_button_liked=2131823028;
    public static final int com_facebook_like_button_not_liked=2131823029;
    public static final int com_facebook_loading=2131823030;
    public static final int com_facebook_loginview_cancel_action=2131823031;
    public static final int com_facebook_loginview_log_in_button=2131823032;
    public static final int com_facebook_loginview_log_in_button_continue=2131823033;
    public static final int com_facebook_loginview_log_in_button_long=2131823034;
    public static final int com_facebook_loginview_log_out_action=2131823035;
    public static final int com_facebook_loginview_log_out_button=2131823036;
    public static final int com_facebook_loginview_logged_in_as=2131823037;
    public static final int com_facebook_loginview_logged_in_using_facebook=2131823038;
    public static final int com_facebook_send_button_text=2131823039;
    public static final int com_facebook_share_button_text=2131823040;
    public static final int com_facebook_smart_device_instructions=2131823041;
    public static final int com_facebook_smart_device_instructions_or=2131823042;
    public static final int com_facebook_smart_login_confirmation_cancel=2131823043;
    public static final int com_facebook_smart_login_confirmation_continue_as=2131823044;
    public static final int com_facebook_smart_login_confirmation_title=2131823045;
    public static final int com_facebook_tooltip_default=2131823046;
    public static final int common_google_play_services_enable_button=2131823048;
    public static final int common_google_play_services_enable_text=2131823049;
    public static final int common_google_play_services_enable_title=2131823050;
    public static final int common_google_play_services_install_button=2131823051;
    public static final int common_google_play_services_install_text=2131823052;
    public static final int common_google_play_services_install_title=2131823053;
    public static final int common_google_play_services_notification_channel_name=2131823054;
    public static final int common_google_play_services_notification_ticker=2131823055;
    public static final int common_google_play_services_unknown_issue=2131823056;
    public static final int common_google_play_services_unsupported_text=2131823057;
    public static final int common_google_play_services_update_button=2131823058;
    public static final int common_google_play_services_update_text=2131823059;
    public static final int common_google_play_services_update_title=2131823060;
    public static final int common_google_play_services_updating_text=2131823061;
    public static final int common_google_play_services_wear_update_text=2131823062;
    public static final int common_open_on_phone=2131823063;
    public static final int common_signin_button_text=2131823064;
    public static final int common_signin_button_text_long=2131823065;
    public static final int crop__cancel=2131823068;
    public static final int crop__done=2131823069;
    public static final int crop__pick_error=2131823070;
    public static final int crop__saving=2131823071;
    public static final int crop__wait=2131823072;
    public static final int dialog_btn_cancel=2131823082;
    public static final int dialog_btn_confirm=2131823084;
    public static final int dialog_btn_confirm_restart=2131823085;
    /**
     * Blank final assigned in the static block, like app_name.
     */
    public static final int dialog_common_title;
    public static final int dialog_permisson_faile_desc=2131823100;
    public static final int dialog_permisson_faile_title=2131823101;
    public static final int dialog_request_fail_yes=2131823102;
    public static final int dialog_restart_content=2131823104;
    public static final int dsv_ex_msg_adapter_wrong_recycler=2131823114;
    /**
     * Blank final assigned in the static block; its literal there still fits the rising order
     * between its neighbours.
     */
    public static final int dsv_ex_msg_dont_set_lm;
    public static final int error_icon_content_description=2131823119;
    public static final int error_null_cursor=2131823120;
    public static final int exposed_dropdown_menu_content_description=2131823125;
    public static final int fab_transformation_scrim_behavior=2131823126;
    public static final int fab_transformation_sheet_behavior=2131823127;
    public static final int fcm_fallback_notification_channel_label=2131823130;
    public static final int grant_permission=2131823162;
    public static final int hide_bottom_view_on_scroll_behavior=2131823165;
    public static final int icon_content_description=2131823190;
    public static final int image_view=2131823196;
    public static final int item_view_role_description=2131823218;
    public static final int limit_exceeded=2131823219;
    public static final int material_clock_display_divider=2131823256;
    public static final int material_clock_toggle_content_description=2131823257;
    public static final int material_hour_selection=2131823258;
    public static final int material_hour_suffix=2131823259;
    public static final int material_minute_selection=2131823260;
    public static final int material_minute_suffix=2131823261;
    public static final int material_motion_easing_accelerated=2131823262;
    public static final int material_motion_easing_decelerated=2131823263;
    public static final int material_motion_easing_emphasized=2131823264;
    public static final int material_motion_easing_linear=2131823265;
    public static final int material_motion_easing_standard=2131823266;
    public static final int material_slider_range_end=2131823267;
    public static final int material_slider_range_start=2131823268;
    public static final int material_timepicker_am=2131823269;
    public static final int material_timepicker_clock_mode_description=2131823270;
    public static final int material_timepicker_hour=2131823271;
    public static final int material_timepicker_minute=2131823272;
    public static final int material_timepicker_pm=2131823273;
    public static final int material_timepicker_select_time=2131823274;
    public static final int material_timepicker_text_input_mode_description=2131823275;
    public static final int msg_compress_failed=2131823278;
    public static final int msg_crop_canceled=2131823279;
    public static final int msg_crop_failed=2131823280;
    public static final int msg_operation_canceled=2131823281;
    public static final int mtrl_badge_numberless_content_description=2131823282;
    public static final int mtrl_chip_close_icon_content_description=2131823283;
    public static final int mtrl_exceed_max_badge_number_content_description=2131823284;
    public static final int mtrl_exceed_max_badge_number_suffix=2131823285;
    public static final int mtrl_picker_a11y_next_month=2131823286;
    public static final int mtrl_picker_a11y_prev_month=2131823287;
    public static final int mtrl_picker_announce_current_selection=2131823288;
    public static final int mtrl_picker_cancel=2131823289;
    public static final int mtrl_picker_confirm=2131823290;
    public static final int mtrl_picker_date_header_selected=2131823291;
    public static final int mtrl_picker_date_header_title=2131823292;
    public static final int mtrl_picker_date_header_unselected=2131823293;
    public static final int mtrl_picker_day_of_week_column_header=2131823294;
    public static final int mtrl_picker_invalid_format=2131823295;
    public static final int mtrl_picker_invalid_format_example=2131823296;
    public static final int mtrl_picker_invalid_format_use=2131823297;
    public static final int mtrl_picker_invalid_range=2131823298;
    public static final int mtrl_picker_navigate_to_year_description=2131823299;
    public static final int mtrl_picker_out_of_range=2131823300;
    public static final int mtrl_picker_range_header_only_end_selected=2131823301;
    public static final int mtrl_picker_range_header_only_start_selected=2131823302;
    public static final int mtrl_picker_range_header_selected=2131823303;
    public static final int mtrl_picker_range_header_title=2131823304;
    public static final int mtrl_picker_range_header_unselected=2131823305;
    public static final int mtrl_picker_save=2131823306;
    public static final int mtrl_picker_text_input_date_hint=2131823307;
    public static final int mtrl_picker_text_input_date_range_end_hint=2131823308;
    public static final int mtrl_picker_text_input_date_range_start_hint=2131823309;
    public static final int mtrl_picker_text_input_day_abbr=2131823310;
    public static final int mtrl_picker_text_input_month_abbr=2131823311;
    public static final int mtrl_picker_text_input_year_abbr=2131823312;
    public static final int mtrl_picker_toggle_to_calendar_input_mode=2131823313;
    public static final int mtrl_picker_toggle_to_day_selection=2131823314;
    public static final int mtrl_picker_toggle_to_text_input_mode=2131823315;
    public static final int mtrl_picker_toggle_to_year_selection=2131823316;
    /**
     * Blank final assigned in the static block; it sits just before network_error_desc in value as
     * well.
     */
    public static final int network_error;
    public static final int network_error_desc=2131823322;
    public static final int network_retry=2131823323;
    public static final int password_toggle_content_description=2131823345;
    public static final int path_password_eye=2131823346;
    public static final int path_password_eye_mask_strike_through=2131823347;
    public static final int path_password_eye_mask_visible=2131823348;
    public static final int path_password_strike_through=2131823349;
    public static final int permission_cancel=2131823353;
    public static final int permission_denied_albums=2131823355;
    public static final int permission_denied_images=2131823356;
    public static final int permission_message_permission_failed=2131823357;
    public static final int permission_message_permission_rationale=2131823358;
    public static final int permission_resume=2131823360;
    public static final int permission_setting=2131823361;
    public static final int permission_title_permission_failed=2131823367;
    public static final int permission_title_permission_rationale=2131823368;
    public static final int please_open_camera_permission=2131823393;
    public static final int please_open_storage_permission=2131823394;
    public static final int search_menu_title=2131823436;
    public static final int selected=2131823445;
    public static final int status_bar_notification_info_overflow=2131823497;
    public static final int tip_compress=2131823535;
    public static final int tip_compress_failed=2131823536;
    public static final int tip_no_camera=2131823541;
    public static final int tip_permission_camera=2131823543;
    public static final int tip_permission_camera_storage=2131823544;
    public static final int tip_permission_storage=2131823545;
    public static final int tip_tips=2131823549;
    /**
     * Last literal in the rising sequence; the six fields after it are not set from literals.
     */
    public static final int tip_type_not_image=2131823551;
    /**
     * These six take their values from another package's generated R.string class, so they follow
     * the ids held there instead of being written out here.
     */
    public static final int DataMonitoring_NoneContent = com.cylerix.android.keepwifi.R.string.DataMonitoring_NoneContent;
    public static final int WhatsAppCleaning_Dialoge_Title = com.cylerix.android.keepwifi.R.string.WhatsAppCleaning_Dialoge_Title;
    public static final int WiFiSafety_Cancel = com.cylerix.android.keepwifi.R.string.WiFiSafety_Cancel;
    public static final int WiFiSafety_Confirm = com.cylerix.android.keepwifi.R.string.WiFiSafety_Confirm;
    public static final int WiFiSafety_Tips = com.cylerix.android.keepwifi.R.string.WiFiSafety_Tips;
    /**
     * The last entry copied from that class.
     */
    public static final int app_name_wifi = com.cylerix.android.keepwifi.R.string.app_name_wifi;

    // assigned here so these ids are not inlined as compile-time constants
    static {
        // Runs once when the class is initialized, before any field is read; each blank final must
        // be assigned here exactly once or the class will not compile.
        app_name=2131822939;
        dialog_common_title=2131823088;
        dsv_ex_msg_dont_set_lm=2131823115;
        network_error=2131823321;
    }
}
