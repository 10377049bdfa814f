/*
 * Maps resource names to integer IDs, with one nested holder class for each resource kind:
 * attributes, colors, dimensions, drawables, view ids, integers, layouts, strings, styles and
 * styleables. Every holder has only a private constructor and static fields, so its values are
 * read through the class name and never through an instance. The styleable holder ties the others
 * together: each int[] lists attribute IDs, several of which also appear in attr, and each index
 * constant gives a position inside one of those arrays.
 */
package com.google.android.exoplayer2.source.dash;

public final class R_2 {
    /**
     * The private constructor blocks instantiation, because the outer class serves only as a
     * namespace for the nested holders.
     */
    private R_2() {
    }

    /**
     * Several attribute IDs reappear verbatim in the styleable arrays. For example, alpha equals
     * element 3 of ColorStateListItem, and ttcIndex equals element 9 of FontFamilyFont, so each ID
     * here must stay equal to its copy in the array.
     */
    public static final class attr {
        public static int alpha = 2130968625;
        public static int font = 2130969143;
        public static int fontProviderAuthority = 2130969145;
        public static int fontProviderCerts = 2130969146;
        public static int fontProviderFetchStrategy = 2130969148;
        public static int fontProviderFetchTimeout = 2130969149;
        public static int fontProviderPackage = 2130969150;
        public static int fontProviderQuery = 2130969151;
        public static int fontProviderSystemFontFamily = 2130969152;
        public static int fontStyle = 2130969153;
        public static int fontVariationSettings = 2130969154;
        public static int fontWeight = 2130969155;
        public static int lStar = 2130969334;
        public static int nestedScrollViewStyle = 2130969618;
        public static int queryPatterns = 2130969724;
        public static int shortcutMatchRequired = 2130969802;
        public static int ttcIndex = 2130970081;

        /**
         * The private constructor keeps the holder from being instantiated, and every nested class
         * below repeats this pattern.
         */
        private attr() {
        }
    }

    /**
     * None of these color IDs appears in any of the styleable arrays below.
     */
    public static final class color {
        public static int androidx_core_ripple_material_light = 2131099685;
        public static int androidx_core_secondary_text_default_material_light = 2131099686;
        public static int notification_action_color_filter = 2131100527;
        public static int notification_icon_bg_color = 2131100528;

        private color() {
        }
    }

    /**
     * Values increase in the same order as the names, but they jump between the compat group and
     * the notification group, from 2131165276 to 2131166259.
     */
    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165270;
        public static int compat_button_inset_vertical_material = 2131165271;
        public static int compat_button_padding_horizontal_material = 2131165272;
        public static int compat_button_padding_vertical_material = 2131165273;
        public static int compat_control_corner_material = 2131165274;
        public static int compat_notification_large_icon_max_height = 2131165275;
        public static int compat_notification_large_icon_max_width = 2131165276;
        public static int notification_action_icon_size = 2131166259;
        public static int notification_action_text_size = 2131166260;
        public static int notification_big_circle_margin = 2131166261;
        public static int notification_content_margin_start = 2131166262;
        public static int notification_large_icon_height = 2131166263;
        public static int notification_large_icon_width = 2131166264;
        public static int notification_main_column_padding_top = 2131166265;
        public static int notification_media_narrow_margin = 2131166266;
        public static int notification_right_icon_size = 2131166267;
        public static int notification_right_side_padding_top = 2131166268;
        public static int notification_small_icon_background_padding = 2131166269;
        public static int notification_small_icon_size_as_large = 2131166270;
        public static int notification_subtext_size = 2131166271;
        public static int notification_top_pad = 2131166272;
        public static int notification_top_pad_large_text = 2131166273;

        private dimen() {
        }
    }

    /**
     * Values mostly run consecutively, but 2131231477 is skipped between
     * notification_icon_background and notification_template_icon_bg, so an ID cannot be worked
     * out from its neighbour's value.
     */
    public static final class drawable {
        public static int notification_action_background = 2131231469;
        public static int notification_bg = 2131231470;
        public static int notification_bg_low = 2131231471;
        public static int notification_bg_low_normal = 2131231472;
        public static int notification_bg_low_pressed = 2131231473;
        public static int notification_bg_normal = 2131231474;
        public static int notification_bg_normal_pressed = 2131231475;
        public static int notification_icon_background = 2131231476;
        public static int notification_template_icon_bg = 2131231478;
        public static int notification_template_icon_low_bg = 2131231479;
        public static int notification_tile_bg = 2131231480;
        public static int notify_panel_notification_icon_bg = 2131231481;

        private drawable() {
        }
    }

    /**
     * The accessibility_custom_action fields are ordered as strings, so _10 through _19 come
     * before _2. The numeric suffix does not predict the ID: _1 is 2131427356, while _2 is
     * 2131427367.
     */
    public static final class id {
        public static int accessibility_action_clickable_span = 2131427354;
        public static int accessibility_custom_action_0 = 2131427355;
        public static int accessibility_custom_action_1 = 2131427356;
        public static int accessibility_custom_action_10 = 2131427357;
        public static int accessibility_custom_action_11 = 2131427358;
        public static int accessibility_custom_action_12 = 2131427359;
        public static int accessibility_custom_action_13 = 2131427360;
        public static int accessibility_custom_action_14 = 2131427361;
        public static int accessibility_custom_action_15 = 2131427362;
        public static int accessibility_custom_action_16 = 2131427363;
        public static int accessibility_custom_action_17 = 2131427364;
        public static int accessibility_custom_action_18 = 2131427365;
        public static int accessibility_custom_action_19 = 2131427366;
        public static int accessibility_custom_action_2 = 2131427367;
        public static int accessibility_custom_action_20 = 2131427368;
        public static int accessibility_custom_action_21 = 2131427369;
        public static int accessibility_custom_action_22 = 2131427370;
        public static int accessibility_custom_action_23 = 2131427371;
        public static int accessibility_custom_action_24 = 2131427372;
        public static int accessibility_custom_action_25 = 2131427373;
        public static int accessibility_custom_action_26 = 2131427374;
        public static int accessibility_custom_action_27 = 2131427375;
        public static int accessibility_custom_action_28 = 2131427376;
        public static int accessibility_custom_action_29 = 2131427377;
        public static int accessibility_custom_action_3 = 2131427378;
        public static int accessibility_custom_action_30 = 2131427379;
        public static int accessibility_custom_action_31 = 2131427380;
        public static int accessibility_custom_action_4 = 2131427381;
        public static int accessibility_custom_action_5 = 2131427382;
        public static int accessibility_custom_action_6 = 2131427383;
        public static int accessibility_custom_action_7 = 2131427384;
        public static int accessibility_custom_action_8 = 2131427385;
        public static int accessibility_custom_action_9 = 2131427386;
        public static int action_container = 2131427399;
        public static int action_divider = 2131427401;
        public static int action_image = 2131427405;
        public static int action_text = 2131427411;
        public static int actions = 2131427412;
        public static int async = 2131427432;
        public static int blocking = 2131427459;
        public static int chronometer = 2131427550;
        public static int dialog_button = 2131427620;
        public static int forever = 2131427739;
        public static int icon = 2131427791;
        public static int icon_group = 2131427792;
        public static int info = 2131427813;
        public static int italic = 2131427822;
        public static int line1 = 2131427902;
        public static int line3 = 2131427903;
        public static int normal = 2131428094;
        public static int notification_background = 2131428097;
        public static int notification_main_column = 2131428098;
        public static int notification_main_column_container = 2131428099;
        public static int right_icon = 2131428175;
        public static int right_side = 2131428176;
        public static int tag_accessibility_actions = 2131428275;
        public static int tag_accessibility_clickable_spans = 2131428276;
        public static int tag_accessibility_heading = 2131428277;
        public static int tag_accessibility_pane_title = 2131428278;
        public static int tag_on_apply_window_listener = 2131428279;
        public static int tag_on_receive_content_listener = 2131428280;
        public static int tag_on_receive_content_mime_types = 2131428281;
        public static int tag_screen_reader_focusable = 2131428282;
        public static int tag_state_description = 2131428283;
        public static int tag_transition_group = 2131428284;
        public static int tag_unhandled_key_event_manager = 2131428285;
        public static int tag_unhandled_key_listeners = 2131428286;
        public static int tag_window_insets_animation_callback = 2131428287;
        public static int text = 2131428290;
        public static int text2 = 2131428291;
        public static int time = 2131428318;
        public static int title = 2131428319;
        public static int view_tree_lifecycle_owner = 2131428437;

        private id() {
        }
    }

    /**
     * The field holds the resource's ID, not the integer value that the resource names.
     */
    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131492974;

        private integer() {
        }
    }

    /**
     * Values increase with the name order, from custom_dialog at 2131623982 up to
     * notification_template_part_time at 2131624181.
     */
    public static final class layout {
        public static int custom_dialog = 2131623982;
        public static int notification_action = 2131624167;
        public static int notification_action_tombstone = 2131624168;
        public static int notification_template_custom_big = 2131624175;
        public static int notification_template_icon_group = 2131624176;
        public static int notification_template_part_chronometer = 2131624180;
        public static int notification_template_part_time = 2131624181;

        private layout() {
        }
    }

    /**
     * The exo_download IDs run consecutively from 2131951712 to 2131951720, and
     * status_bar_notification_info_overflow sits far past that run.
     */
    public static final class string {
        public static int exo_download_completed = 2131951712;
        public static int exo_download_description = 2131951713;
        public static int exo_download_downloading = 2131951714;
        public static int exo_download_failed = 2131951715;
        public static int exo_download_notification_channel_name = 2131951716;
        public static int exo_download_paused = 2131951717;
        public static int exo_download_paused_for_network = 2131951718;
        public static int exo_download_paused_for_wifi = 2131951719;
        public static int exo_download_removing = 2131951720;
        public static int status_bar_notification_info_overflow = 2131951949;

        private string() {
        }
    }

    /**
     * Underscores in names such as TextAppearance_Compat_Notification_Title stand in for the dots
     * in the style resource names.
     */
    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132017645;
        public static int TextAppearance_Compat_Notification_Info = 2132017646;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017648;
        public static int TextAppearance_Compat_Notification_Time = 2132017651;
        public static int TextAppearance_Compat_Notification_Title = 2132017653;
        public static int Widget_Compat_NotificationActionContainer = 2132018078;
        public static int Widget_Compat_NotificationActionText = 2132018079;

        private style() {
        }
    }

    /**
     * Pairs each int[] of attribute IDs with constants that index into it. For example,
     * Capability_shortcutMatchRequired = 1 selects Capability[1] = 2130969802, which equals
     * attr.shortcutMatchRequired.
     */
    public static final class styleable {
        /**
         * This field has no initializer, so Java sets it to 0, the first slot, and Capability[0] =
         * 2130969724 equals attr.queryPatterns. Every other uninitialized index field below is 0
         * in the same way.
         */
        public static int Capability_queryPatterns;
        public static int Capability_shortcutMatchRequired = 1;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color;
        public static int ColorStateListItem_android_lStar = 2;
        /**
         * This index points at the last slot, 2130969334, which equals attr.lStar, whereas
         * ColorStateListItem_android_lStar = 2 points at 16844359 in the same array.
         */
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        /**
         * FontFamilyFont holds ten IDs, with the android_ variants at indices 0 to 4 and the
         * unprefixed ones at 5 to 9. So FontFamilyFont_font = 5 reads 2130969143, which is
         * attr.font.
         */
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        /**
         * This index is 0 and reads 2130969145, which equals attr.fontProviderAuthority; the
         * indices 0 to 7 follow the array's ascending order.
         */
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color;
        public static int GradientColorItem_android_offset = 1;
        /**
         * GradientColor indices follow the ascending ID order of the array, not the order of the
         * names: startColor is 0, endColor is 1, type is 2 and centerColor is 7. Look up each
         * index by its name, not by its place in this list.
         */
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        /**
         * Each array lists its IDs in ascending order, with the smaller android_ IDs first. The
         * index constants above depend on this order, so inserting or moving an element shifts
         * every later index.
         */
        public static int[] Capability = {2130969724, 2130969802};
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968625, 2130969334};
        /**
         * The array has eight entries, matching indices 0 to 7 of the FontFamily_ constants.
         */
        public static int[] FontFamily = {2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152};
        /**
         * The array has ten entries, so the highest index, FontFamilyFont_ttcIndex = 9, is its
         * last slot.
         */
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969143, 2130969153, 2130969154, 2130969155, 2130970081};
        /**
         * The array has twelve entries, so the highest index, GradientColor_android_endY = 11, is
         * its last slot.
         */
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * The first element, 16843173, is also ColorStateListItem[0], so both android_color
         * indices, each 0, refer to the same attribute ID.
         */
        public static int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

}
