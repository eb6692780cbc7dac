package com.plugin.record_mp3_plus;

public final class R {
    public static final class anim {
        public static int fragment_fast_out_extra_slow_in = 2130771996;
    }

    public static final class animator {
        public static int fragment_close_enter = 2130837507;
        public static int fragment_close_exit = 2130837508;
        public static int fragment_fade_enter = 2130837509;
        public static int fragment_fade_exit = 2130837510;
        public static int fragment_open_enter = 2130837511;
        public static int fragment_open_exit = 2130837512;
    }

    public static final class attr {
        public static int activityAction = 2130903077;
        public static int activityName = 2130903079;
        public static int alpha = 2130903093;
        public static int alwaysExpand = 2130903096;
        public static int animationBackgroundColor = 2130903100;
        public static int clearTop = 2130903250;
        public static int finishPrimaryWithPlaceholder = 2130903520;
        public static int finishPrimaryWithSecondary = 2130903521;
        public static int finishSecondaryWithPrimary = 2130903522;
        public static int font = 2130903559;
        public static int fontProviderAuthority = 2130903561;
        public static int fontProviderCerts = 2130903562;
        public static int fontProviderFetchStrategy = 2130903564;
        public static int fontProviderFetchTimeout = 2130903565;
        public static int fontProviderPackage = 2130903566;
        public static int fontProviderQuery = 2130903567;
        public static int fontProviderSystemFontFamily = 2130903568;
        public static int fontStyle = 2130903569;
        public static int fontVariationSettings = 2130903570;
        public static int fontWeight = 2130903571;
        public static int lStar = 2130903665;
        public static int nestedScrollViewStyle = 2130903893;
        public static int placeholderActivityName = 2130903935;
        public static int primaryActivityName = 2130903963;
        public static int queryPatterns = 2130903971;
        public static int secondaryActivityAction = 2130904019;
        public static int secondaryActivityName = 2130904020;
        public static int shortcutMatchRequired = 2130904040;
        public static int splitLayoutDirection = 2130904073;
        public static int splitMaxAspectRatioInLandscape = 2130904074;
        public static int splitMaxAspectRatioInPortrait = 2130904075;
        public static int splitMinHeightDp = 2130904076;
        public static int splitMinSmallestWidthDp = 2130904077;
        public static int splitMinWidthDp = 2130904078;
        public static int splitRatio = 2130904079;
        public static int stickyPlaceholder = 2130904103;
        public static int tag = 2130904162;
        public static int ttcIndex = 2130904297;
    }

    public static final class color {
        public static int androidx_core_ripple_material_light = 2131034139;
        public static int androidx_core_secondary_text_default_material_light = 2131034140;
        public static int call_notification_answer_color = 2131034166;
        public static int call_notification_decline_color = 2131034167;
        public static int notification_action_color_filter = 2131034888;
        public static int notification_icon_bg_color = 2131034889;
        public static int ripple_material_light = 2131034902;
        public static int secondary_text_default_material_light = 2131034904;
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099736;
        public static int compat_button_inset_vertical_material = 2131099737;
        public static int compat_button_padding_horizontal_material = 2131099738;
        public static int compat_button_padding_vertical_material = 2131099739;
        public static int compat_control_corner_material = 2131099740;
        public static int compat_notification_large_icon_max_height = 2131099741;
        public static int compat_notification_large_icon_max_width = 2131099742;
        public static int notification_action_icon_size = 2131100431;
        public static int notification_action_text_size = 2131100432;
        public static int notification_big_circle_margin = 2131100433;
        public static int notification_content_margin_start = 2131100434;
        public static int notification_large_icon_height = 2131100435;
        public static int notification_large_icon_width = 2131100436;
        public static int notification_main_column_padding_top = 2131100437;
        public static int notification_media_narrow_margin = 2131100438;
        public static int notification_right_icon_size = 2131100439;
        public static int notification_right_side_padding_top = 2131100440;
        public static int notification_small_icon_background_padding = 2131100441;
        public static int notification_small_icon_size_as_large = 2131100442;
        public static int notification_subtext_size = 2131100443;
        public static int notification_top_pad = 2131100444;
        public static int notification_top_pad_large_text = 2131100445;
    }

    public static final class drawable {
        public static int ic_call_answer = 2131165349;
        public static int ic_call_answer_low = 2131165350;
        public static int ic_call_answer_video = 2131165351;
        public static int ic_call_answer_video_low = 2131165352;
        public static int ic_call_decline = 2131165353;
        public static int ic_call_decline_low = 2131165354;
        public static int notification_action_background = 2131165437;
        public static int notification_bg = 2131165438;
        public static int notification_bg_low = 2131165439;
        public static int notification_bg_low_normal = 2131165440;
        public static int notification_bg_low_pressed = 2131165441;
        public static int notification_bg_normal = 2131165442;
        public static int notification_bg_normal_pressed = 2131165443;
        public static int notification_icon_background = 2131165444;
        public static int notification_oversize_large_icon_bg = 2131165445;
        public static int notification_template_icon_bg = 2131165446;
        public static int notification_template_icon_low_bg = 2131165447;
        public static int notification_tile_bg = 2131165448;
        public static int notify_panel_notification_icon_bg = 2131165449;
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131230735;
        public static int accessibility_custom_action_0 = 2131230736;
        public static int accessibility_custom_action_1 = 2131230737;
        public static int accessibility_custom_action_10 = 2131230738;
        public static int accessibility_custom_action_11 = 2131230739;
        public static int accessibility_custom_action_12 = 2131230740;
        public static int accessibility_custom_action_13 = 2131230741;
        public static int accessibility_custom_action_14 = 2131230742;
        public static int accessibility_custom_action_15 = 2131230743;
        public static int accessibility_custom_action_16 = 2131230744;
        public static int accessibility_custom_action_17 = 2131230745;
        public static int accessibility_custom_action_18 = 2131230746;
        public static int accessibility_custom_action_19 = 2131230747;
        public static int accessibility_custom_action_2 = 2131230748;
        public static int accessibility_custom_action_20 = 2131230749;
        public static int accessibility_custom_action_21 = 2131230750;
        public static int accessibility_custom_action_22 = 2131230751;
        public static int accessibility_custom_action_23 = 2131230752;
        public static int accessibility_custom_action_24 = 2131230753;
        public static int accessibility_custom_action_25 = 2131230754;
        public static int accessibility_custom_action_26 = 2131230755;
        public static int accessibility_custom_action_27 = 2131230756;
        public static int accessibility_custom_action_28 = 2131230757;
        public static int accessibility_custom_action_29 = 2131230758;
        public static int accessibility_custom_action_3 = 2131230759;
        public static int accessibility_custom_action_30 = 2131230760;
        public static int accessibility_custom_action_31 = 2131230761;
        public static int accessibility_custom_action_4 = 2131230762;
        public static int accessibility_custom_action_5 = 2131230763;
        public static int accessibility_custom_action_6 = 2131230764;
        public static int accessibility_custom_action_7 = 2131230765;
        public static int accessibility_custom_action_8 = 2131230766;
        public static int accessibility_custom_action_9 = 2131230767;
        public static int action_container = 2131230776;
        public static int action_divider = 2131230778;
        public static int action_image = 2131230779;
        public static int action_text = 2131230785;
        public static int actions = 2131230786;
        public static int adjacent = 2131230789;
        public static int always = 2131230795;
        public static int alwaysAllow = 2131230796;
        public static int alwaysDisallow = 2131230797;
        public static int androidx_window_activity_scope = 2131230798;
        public static int async = 2131230803;
        public static int blocking = 2131230817;
        public static int bottomToTop = 2131230819;
        public static int chronometer = 2131230839;
        public static int dialog_button = 2131230877;
        public static int edit_text_id = 2131230897;
        public static int forever = 2131230927;
        public static int fragment_container_view_tag = 2131230928;
        public static int hide_ime_id = 2131230938;
        public static int icon = 2131230944;
        public static int icon_group = 2131230946;
        public static int info = 2131230953;
        public static int italic = 2131230956;
        public static int line1 = 2131230966;
        public static int line3 = 2131230967;
        public static int locale = 2131230971;
        public static int ltr = 2131230972;
        public static int never = 2131231041;
        public static int normal = 2131231044;
        public static int notification_background = 2131231045;
        public static int notification_main_column = 2131231046;
        public static int notification_main_column_container = 2131231047;
        public static int report_drawn = 2131231096;
        public static int right_icon = 2131231100;
        public static int right_side = 2131231101;
        public static int rtl = 2131231104;
        public static int special_effects_controller_view_tag = 2131231142;
        public static int tag_accessibility_actions = 2131231168;
        public static int tag_accessibility_clickable_spans = 2131231169;
        public static int tag_accessibility_heading = 2131231170;
        public static int tag_accessibility_pane_title = 2131231171;
        public static int tag_on_apply_window_listener = 2131231173;
        public static int tag_on_receive_content_listener = 2131231174;
        public static int tag_on_receive_content_mime_types = 2131231175;
        public static int tag_screen_reader_focusable = 2131231176;
        public static int tag_state_description = 2131231177;
        public static int tag_transition_group = 2131231179;
        public static int tag_unhandled_key_event_manager = 2131231180;
        public static int tag_unhandled_key_listeners = 2131231181;
        public static int tag_window_insets_animation_callback = 2131231182;
        public static int text = 2131231183;
        public static int text2 = 2131231184;
        public static int time = 2131231200;
        public static int title = 2131231201;
        public static int topToBottom = 2131231207;
        public static int view_tree_lifecycle_owner = 2131231235;
        public static int view_tree_on_back_pressed_dispatcher_owner = 2131231236;
        public static int view_tree_saved_state_registry_owner = 2131231237;
        public static int view_tree_view_model_store_owner = 2131231238;
        public static int visible_removing_fragment_view_tag = 2131231240;
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131296326;
    }

    public static final class layout {
        public static int custom_dialog = 2131427360;
        public static int ime_base_split_test_activity = 2131427380;
        public static int ime_secondary_split_test_activity = 2131427381;
        public static int notification_action = 2131427438;
        public static int notification_action_tombstone = 2131427439;
        public static int notification_template_custom_big = 2131427446;
        public static int notification_template_icon_group = 2131427447;
        public static int notification_template_part_chronometer = 2131427451;
        public static int notification_template_part_time = 2131427452;
    }

    public static final class string {
        public static int androidx_startup = 2131755043;
        public static int call_notification_answer_action = 2131755072;
        public static int call_notification_answer_video_action = 2131755073;
        public static int call_notification_decline_action = 2131755074;
        public static int call_notification_hang_up_action = 2131755075;
        public static int call_notification_incoming_text = 2131755076;
        public static int call_notification_ongoing_text = 2131755077;
        public static int call_notification_screening_text = 2131755078;
        public static int status_bar_notification_info_overflow = 2131755266;
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131821039;
        public static int TextAppearance_Compat_Notification_Info = 2131821040;
        public static int TextAppearance_Compat_Notification_Line2 = 2131821042;
        public static int TextAppearance_Compat_Notification_Time = 2131821045;
        public static int TextAppearance_Compat_Notification_Title = 2131821047;
        public static int Widget_Compat_NotificationActionContainer = 2131821409;
        public static int Widget_Compat_NotificationActionText = 2131821410;
    }

    public static final class styleable {
        public static int ActivityFilter_activityAction = 0;
        public static int ActivityFilter_activityName = 1;
        public static int ActivityRule_alwaysExpand = 0;
        public static int ActivityRule_tag = 1;
        public static int Capability_queryPatterns = 0;
        public static int Capability_shortcutMatchRequired = 1;
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int SplitPairFilter_primaryActivityName = 0;
        public static int SplitPairFilter_secondaryActivityAction = 1;
        public static int SplitPairFilter_secondaryActivityName = 2;
        public static int SplitPairRule_animationBackgroundColor = 0;
        public static int SplitPairRule_clearTop = 1;
        public static int SplitPairRule_finishPrimaryWithSecondary = 2;
        public static int SplitPairRule_finishSecondaryWithPrimary = 3;
        public static int SplitPairRule_splitLayoutDirection = 4;
        public static int SplitPairRule_splitMaxAspectRatioInLandscape = 5;
        public static int SplitPairRule_splitMaxAspectRatioInPortrait = 6;
        public static int SplitPairRule_splitMinHeightDp = 7;
        public static int SplitPairRule_splitMinSmallestWidthDp = 8;
        public static int SplitPairRule_splitMinWidthDp = 9;
        public static int SplitPairRule_splitRatio = 10;
        public static int SplitPairRule_tag = 11;
        public static int SplitPlaceholderRule_animationBackgroundColor = 0;
        public static int SplitPlaceholderRule_finishPrimaryWithPlaceholder = 1;
        public static int SplitPlaceholderRule_placeholderActivityName = 2;
        public static int SplitPlaceholderRule_splitLayoutDirection = 3;
        public static int SplitPlaceholderRule_splitMaxAspectRatioInLandscape = 4;
        public static int SplitPlaceholderRule_splitMaxAspectRatioInPortrait = 5;
        public static int SplitPlaceholderRule_splitMinHeightDp = 6;
        public static int SplitPlaceholderRule_splitMinSmallestWidthDp = 7;
        public static int SplitPlaceholderRule_splitMinWidthDp = 8;
        public static int SplitPlaceholderRule_splitRatio = 9;
        public static int SplitPlaceholderRule_stickyPlaceholder = 10;
        public static int SplitPlaceholderRule_tag = 11;
        public static int[] ActivityFilter = {2130903077, 2130903079};
        public static int[] ActivityRule = {2130903096, 2130904162};
        public static int[] Capability = {2130903971, 2130904040};
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903093, 2130903665};
        public static int[] FontFamily = {2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903559, 2130903569, 2130903570, 2130903571, 2130904297};
        public static int[] Fragment = {16842755, 16842960, 16842961};
        public static int[] FragmentContainerView = {16842755, 16842961};
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int[] SplitPairFilter = {2130903963, 2130904019, 2130904020};
        public static int[] SplitPairRule = {2130903100, 2130903250, 2130903521, 2130903522, 2130904073, 2130904074, 2130904075, 2130904076, 2130904077, 2130904078, 2130904079, 2130904162};
        public static int[] SplitPlaceholderRule = {2130903100, 2130903520, 2130903935, 2130904073, 2130904074, 2130904075, 2130904076, 2130904077, 2130904078, 2130904079, 2130904103, 2130904162};
    }
}
