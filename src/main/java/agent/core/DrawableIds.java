/*
 * Declares one int constant per drawable name, so code can refer to these drawables by plain
 * number.
 */
package agent.core;

/**
 * Final and holding only static members; the implicit public constructor remains, but an instance
 * has no state.
 */
public final class DrawableIds {

  /**
   * Each value is a compile-time constant, so the compiler copies it into every class that reads
   * it. Editing a number here changes nothing in classes that are not recompiled.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230828;

  public static final int abc_action_bar_item_background_material = 2131230829;

  public static final int abc_btn_borderless_material = 2131230830;

  public static final int abc_btn_check_material = 2131230831;

  public static final int abc_btn_check_material_anim = 2131230832;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230833;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230834;

  public static final int abc_btn_colored_material = 2131230835;

  public static final int abc_btn_default_mtrl_shape = 2131230836;

  public static final int abc_btn_radio_material = 2131230837;

  public static final int abc_btn_radio_material_anim = 2131230838;

  /**
   * Values rise in declaration order throughout the file, and no two constants share a value.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230839;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230840;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230841;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230842;

  public static final int abc_cab_background_internal_bg = 2131230843;

  public static final int abc_cab_background_top_material = 2131230844;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230845;

  public static final int abc_control_background_material = 2131230846;

  public static final int abc_dialog_material_background = 2131230847;

  public static final int abc_edit_text_material = 2131230848;

  public static final int abc_ic_ab_back_material = 2131230849;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230850;

  public static final int abc_ic_clear_material = 2131230851;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230852;

  public static final int abc_ic_go_search_api_material = 2131230853;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230854;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230855;

  public static final int abc_ic_menu_overflow_material = 2131230856;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230857;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230858;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230859;

  public static final int abc_ic_search_api_material = 2131230860;

  public static final int abc_ic_voice_search_api_material = 2131230861;

  public static final int abc_item_background_holo_dark = 2131230862;

  public static final int abc_item_background_holo_light = 2131230863;

  public static final int abc_list_divider_material = 2131230864;

  public static final int abc_list_divider_mtrl_alpha = 2131230865;

  public static final int abc_list_focused_holo = 2131230866;

  public static final int abc_list_longpressed_holo = 2131230867;

  public static final int abc_list_pressed_holo_dark = 2131230868;

  public static final int abc_list_pressed_holo_light = 2131230869;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230870;

  public static final int abc_list_selector_background_transition_holo_light = 2131230871;

  public static final int abc_list_selector_disabled_holo_dark = 2131230872;

  public static final int abc_list_selector_disabled_holo_light = 2131230873;

  public static final int abc_list_selector_holo_dark = 2131230874;

  public static final int abc_list_selector_holo_light = 2131230875;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230876;

  public static final int abc_popup_background_mtrl_mult = 2131230877;

  public static final int abc_ratingbar_indicator_material = 2131230878;

  public static final int abc_ratingbar_material = 2131230879;

  public static final int abc_ratingbar_small_material = 2131230880;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230881;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230882;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230883;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230884;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230885;

  public static final int abc_seekbar_thumb_material = 2131230886;

  public static final int abc_seekbar_tick_mark_material = 2131230887;

  public static final int abc_seekbar_track_material = 2131230888;

  public static final int abc_spinner_mtrl_am_alpha = 2131230889;

  public static final int abc_spinner_textfield_background_material = 2131230890;

  /**
   * The numbers jump here from 2131230890 to 2131230893, so not every value in the range has a
   * name in this class. Gaps like this recur below.
   */
  public static final int abc_switch_thumb_material = 2131230893;

  public static final int abc_switch_track_mtrl_alpha = 2131230894;

  public static final int abc_tab_indicator_material = 2131230895;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230896;

  public static final int abc_text_cursor_material = 2131230897;

  /**
   * Another gap follows, from 2131230897 to 2131230901.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230901;

  public static final int abc_textfield_default_mtrl_alpha = 2131230902;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230903;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230904;

  public static final int abc_textfield_search_material = 2131230905;

  public static final int abc_vector_test = 2131230906;

  /**
   * The prefix changes here and the numbers jump by 23, from 2131230906 to 2131230929.
   */
  public static final int bg_button_clean = 2131230929;

  /**
   * 2131230930 is skipped between this constant and the one above.
   */
  public static final int bg_button_clean_enable = 2131230931;

  public static final int bg_button_clean_normal = 2131230932;

  public static final int bg_button_clean_pressed = 2131230933;

  public static final int bg_et_selector = 2131230947;

  public static final int bg_feature_card = 2131230949;

  public static final int bg_grade_view = 2131230954;

  public static final int bg_login_et_input = 2131230964;

  public static final int bg_login_et_normal = 2131230965;

  /**
   * The run jumps from 2131230965 to 2131231000.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231000;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231001;

  public static final int btn_checkbox_unchecked_mtrl = 2131231002;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231003;

  public static final int btn_radio_off_mtrl = 2131231015;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231016;

  public static final int btn_radio_on_mtrl = 2131231017;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231018;

  /**
   * Nineteen constants follow with consecutive values from 2131231021 through 2131231039.
   */
  public static final int com_facebook_auth_dialog_background = 2131231021;

  public static final int com_facebook_auth_dialog_cancel_background = 2131231022;

  public static final int com_facebook_auth_dialog_header_background = 2131231023;

  public static final int com_facebook_button_background = 2131231024;

  public static final int com_facebook_button_icon = 2131231025;

  public static final int com_facebook_button_like_background = 2131231026;

  public static final int com_facebook_button_like_icon_selected = 2131231027;

  public static final int com_facebook_close = 2131231028;

  public static final int com_facebook_favicon_blue = 2131231029;

  public static final int com_facebook_profile_picture_blank_portrait = 2131231030;

  public static final int com_facebook_profile_picture_blank_square = 2131231031;

  public static final int com_facebook_tooltip_black_background = 2131231032;

  public static final int com_facebook_tooltip_black_bottomnub = 2131231033;

  public static final int com_facebook_tooltip_black_topnub = 2131231034;

  public static final int com_facebook_tooltip_black_xout = 2131231035;

  public static final int com_facebook_tooltip_blue_background = 2131231036;

  public static final int com_facebook_tooltip_blue_bottomnub = 2131231037;

  public static final int com_facebook_tooltip_blue_topnub = 2131231038;

  public static final int com_facebook_tooltip_blue_xout = 2131231039;

  /**
   * Another contiguous run of nineteen, 2131231040 through 2131231058, directly continues the
   * previous block.
   */
  public static final int common_full_open_on_phone = 2131231040;

  public static final int common_google_signin_btn_icon_dark = 2131231041;

  public static final int common_google_signin_btn_icon_dark_focused = 2131231042;

  public static final int common_google_signin_btn_icon_dark_normal = 2131231043;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131231044;

  public static final int common_google_signin_btn_icon_disabled = 2131231045;

  public static final int common_google_signin_btn_icon_light = 2131231046;

  public static final int common_google_signin_btn_icon_light_focused = 2131231047;

  public static final int common_google_signin_btn_icon_light_normal = 2131231048;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131231049;

  public static final int common_google_signin_btn_text_dark = 2131231050;

  public static final int common_google_signin_btn_text_dark_focused = 2131231051;

  public static final int common_google_signin_btn_text_dark_normal = 2131231052;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131231053;

  public static final int common_google_signin_btn_text_disabled = 2131231054;

  public static final int common_google_signin_btn_text_light = 2131231055;

  public static final int common_google_signin_btn_text_light_focused = 2131231056;

  public static final int common_google_signin_btn_text_light_normal = 2131231057;

  public static final int common_google_signin_btn_text_light_normal_background = 2131231058;

  /**
   * A jump of 29 from 2131231058 leads into this pair.
   */
  public static final int googleg_disabled_color_18 = 2131231087;

  public static final int googleg_standard_color_18 = 2131231088;

  /**
   * This is the widest gap in the file, from 2131231088 to 2131231252.
   */
  public static final int label_ic_closed = 2131231252;

  /**
   * Twelve constants follow with consecutive values from 2131231280 through 2131231291.
   */
  public static final int notification_action_background = 2131231280;

  public static final int notification_bg = 2131231281;

  public static final int notification_bg_low = 2131231282;

  public static final int notification_bg_low_normal = 2131231283;

  public static final int notification_bg_low_pressed = 2131231284;

  public static final int notification_bg_normal = 2131231285;

  public static final int notification_bg_normal_pressed = 2131231286;

  public static final int notification_icon_background = 2131231287;

  public static final int notification_template_icon_bg = 2131231288;

  public static final int notification_template_icon_low_bg = 2131231289;

  public static final int notification_tile_bg = 2131231290;

  public static final int notify_panel_notification_icon_bg = 2131231291;

  /**
   * The last two values follow a jump from 2131231291 to 2131231327. Two constants given the same
   * number could not be told apart by any code that compares them.
   */
  public static final int tooltip_frame_dark = 2131231327;

  public static final int tooltip_frame_light = 2131231328;
}
