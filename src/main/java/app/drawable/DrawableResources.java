/*
 * Holds named integer constants, one per drawable entry, so other code can refer to each
 * identifier by name instead of repeating raw numbers. Of the 101 fields, 56 get a literal where
 * they are declared and 45 are blank finals filled in by the static initializer at the end. The
 * difference matters to callers: only literal-initialized fields are compile-time constants. The
 * class has no methods and needs no call order, because the JVM runs the initializer before any
 * blank-final field is first read.
 */
package app.drawable;

/**
 * Every field is static, so an instance would carry no state; the class is final, with only the
 * compiler-supplied no-argument constructor.
 */
public final class DrawableResources {
    /**
     * This is a blank final, assigned in the static block below. Other classes therefore read it
     * at run time, which can trigger class initialization. It also cannot appear where Java
     * demands a constant expression, such as a switch case label or an annotation value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Because this field has a literal initializer, it is a compile-time constant. The compiler
     * copies 2131230829 into every class that reads it, so changing the number here has no effect
     * on those classes until they are recompiled too.
     */
    public static final int abc_action_bar_item_background_material = 2131230829;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * The abc_ entries form one unbroken run from 2131230828 to 2131230906. Each number in that
     * range belongs to exactly one field, declared either inline or in the static block. For
     * example, 2131230832 goes to abc_btn_check_material_anim below, and 2131230833 is this field.
     * A new entry that should stay in the run must take a number no other field uses.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230833;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230834;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230839;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230840;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230841;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230842;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230846;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230850;
    public static final int abc_ic_clear_material = 2131230851;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230853;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230856;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230860;
    public static final int abc_ic_voice_search_api_material = 2131230861;
    public static final int abc_item_background_holo_dark = 2131230862;
    public static final int abc_item_background_holo_light = 2131230863;
    public static final int abc_list_divider_material = 2131230864;
    public static final int abc_list_divider_mtrl_alpha;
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
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230881;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230882;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230883;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230884;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230885;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_star_black_48dp;
    public static final int abc_star_half_black_48dp;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230896;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl;
    public static final int abc_text_select_handle_middle_mtrl;
    public static final int abc_text_select_handle_right_mtrl;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * This is the top of the abc_ run, at 2131230906; the largest value assigned in the static
     * block is 2131230905, one below it.
     */
    public static final int abc_vector_test = 2131230906;
    /**
     * The btn_ entries jump to 2131231000 and form two runs of four, 2131231000 to 2131231003 and
     * 2131231015 to 2131231018. No field in this class uses a number inside either gap.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231000;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231001;
    public static final int btn_checkbox_unchecked_mtrl = 2131231002;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231003;
    /**
     * This starts the second run of four, 2131231015 to 2131231018. The radio states alternate
     * with their transition animations in the same way as the checkbox run above.
     */
    public static final int btn_radio_off_mtrl = 2131231015;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231016;
    public static final int btn_radio_on_mtrl = 2131231017;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231018;
    /**
     * Twelve notification entries take consecutive numbers from 2131231280 through 2131231291. All
     * of them have literals, so all are compile-time constants.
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
     * These two fields hold the highest values in the class, 2131231327 and 2131231328, after
     * another gap following 2131231291.
     */
    public static final int tooltip_frame_dark = 2131231327;
    public static final int tooltip_frame_light = 2131231328;

    static {
        // The static initializer runs once, when the class is initialized, and gives each blank
        // final above its only value. Java requires every blank final to be assigned exactly once
        // on this path. Dropping a line here, or assigning a field twice, fails compilation rather
        // than leaving a zero. The assignments follow declaration order, and their values rise in
        // the same order.
        abc_ab_share_pack_mtrl_alpha = 2131230828;
        abc_btn_borderless_material = 2131230830;
        abc_btn_check_material = 2131230831;
        abc_btn_check_material_anim = 2131230832;
        abc_btn_colored_material = 2131230835;
        abc_btn_default_mtrl_shape = 2131230836;
        abc_btn_radio_material = 2131230837;
        abc_btn_radio_material_anim = 2131230838;
        abc_cab_background_internal_bg = 2131230843;
        abc_cab_background_top_material = 2131230844;
        abc_cab_background_top_mtrl_alpha = 2131230845;
        abc_dialog_material_background = 2131230847;
        abc_edit_text_material = 2131230848;
        abc_ic_ab_back_material = 2131230849;
        abc_ic_commit_search_api_mtrl_alpha = 2131230852;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230854;
        abc_ic_menu_cut_mtrl_alpha = 2131230855;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230857;
        abc_ic_menu_selectall_mtrl_alpha = 2131230858;
        abc_ic_menu_share_mtrl_alpha = 2131230859;
        abc_list_divider_mtrl_alpha = 2131230865;
        // Numbers 2131230866 to 2131230875 are skipped here because the literal-initialized list
        // fields above take them. The static block resumes at 2131230876.
        abc_menu_hardkey_panel_mtrl_mult = 2131230876;
        abc_popup_background_mtrl_mult = 2131230877;
        abc_ratingbar_indicator_material = 2131230878;
        abc_ratingbar_material = 2131230879;
        abc_ratingbar_small_material = 2131230880;
        // The gap from 2131230881 to 2131230885 belongs to the inline scrubber fields, so the
        // seekbar assignments start at 2131230886.
        abc_seekbar_thumb_material = 2131230886;
        abc_seekbar_tick_mark_material = 2131230887;
        abc_seekbar_track_material = 2131230888;
        abc_spinner_mtrl_am_alpha = 2131230889;
        abc_spinner_textfield_background_material = 2131230890;
        abc_star_black_48dp = 2131230891;
        abc_star_half_black_48dp = 2131230892;
        abc_switch_thumb_material = 2131230893;
        abc_switch_track_mtrl_alpha = 2131230894;
        abc_tab_indicator_material = 2131230895;
        abc_text_cursor_material = 2131230897;
        abc_text_select_handle_left_mtrl = 2131230898;
        abc_text_select_handle_middle_mtrl = 2131230899;
        abc_text_select_handle_right_mtrl = 2131230900;
        abc_textfield_activated_mtrl_alpha = 2131230901;
        abc_textfield_default_mtrl_alpha = 2131230902;
        abc_textfield_search_activated_mtrl_alpha = 2131230903;
        abc_textfield_search_default_mtrl_alpha = 2131230904;
        // This final assignment fills 2131230905, between 2131230904 on the previous line and the
        // literal 2131230906 on abc_vector_test. That completes the run with no number left
        // unused.
        abc_textfield_search_material = 2131230905;
    }
}
