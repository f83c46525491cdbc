/*
 * Holds a flat table of named public static final int constants that other code reads by field
 * name; the class has no methods, and no instance is needed to use it. Most fields get their value
 * inline. Eleven are declared blank and are set once, in the static initializer, when the class is
 * first initialized.
 */
package app.resources;

/**
 * A final class cannot be subclassed, so these fields are the whole table.
 */
public final class StringIds {
    /**
     * A literal initializer makes each inline field a compile-time constant, which the compiler
     * copies into every class that uses it, so changing a value here means rebuilding those
     * callers too.
     */
    public static final int abc_action_bar_home_description = 2131822894;
    public static final int abc_action_bar_up_description = 2131822895;
    public static final int abc_action_menu_overflow_description = 2131822896;
    public static final int abc_action_mode_done = 2131822897;
    public static final int abc_activity_chooser_view_see_all = 2131822898;
    public static final int abc_activitychooserview_choose_application = 2131822899;
    public static final int abc_capital_off = 2131822900;
    public static final int abc_capital_on = 2131822901;
    public static final int abc_search_hint = 2131822912;
    public static final int abc_searchview_description_clear = 2131822913;
    public static final int abc_searchview_description_query = 2131822914;
    public static final int abc_searchview_description_search = 2131822915;
    public static final int abc_searchview_description_submit = 2131822916;
    public static final int abc_searchview_description_voice = 2131822917;
    public static final int abc_shareactionprovider_share_with = 2131822918;
    public static final int abc_shareactionprovider_share_with_application = 2131822919;
    public static final int abc_toolbar_collapse_description = 2131822920;
    public static final int add = 2131822922;
    public static final int album_view = 2131822936;
    public static final int app_name = 2131822939;
    public static final int crop__cancel = 2131823068;
    public static final int crop__done = 2131823069;
    public static final int crop__pick_error = 2131823070;
    public static final int crop__saving = 2131823071;
    public static final int crop__wait = 2131823072;
    public static final int error_null_cursor = 2131823120;
    public static final int grant_permission = 2131823162;
    public static final int image_view = 2131823196;
    public static final int limit_exceeded = 2131823219;
    /**
     * This blank final gets its value in the static block below, so it is not a compile-time
     * constant: other classes read it at run time instead of inlining it, and it cannot serve as a
     * switch case label.
     */
    public static final int msg_compress_failed;
    public static final int msg_crop_canceled;
    public static final int msg_crop_failed;
    public static final int msg_operation_canceled;
    public static final int permission_denied_albums = 2131823355;
    public static final int permission_denied_images = 2131823356;
    public static final int selected = 2131823445;
    public static final int status_bar_notification_info_overflow = 2131823497;
    public static final int tip_compress;
    public static final int tip_compress_failed;
    public static final int tip_no_camera = 2131823541;
    public static final int tip_permission_camera;
    public static final int tip_permission_camera_storage;
    public static final int tip_permission_storage;
    public static final int tip_tips;
    public static final int tip_type_not_image;

    static {
        // Each blank final above must be assigned exactly once in this block, or the class does
        // not compile.
        msg_compress_failed = 2131823278;
        msg_crop_canceled = 2131823279;
        msg_crop_failed = 2131823280;
        msg_operation_canceled = 2131823281;
        tip_compress = 2131823535;
        tip_compress_failed = 2131823536;
        tip_permission_camera = 2131823543;
        tip_permission_camera_storage = 2131823544;
        tip_permission_storage = 2131823545;
        tip_tips = 2131823549;
        tip_type_not_image = 2131823551;
    }
}
