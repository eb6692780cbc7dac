package dev.sytetia.plus.share;

public final class R {

  public static final class anim {
    public static int fragment_fast_out_extra_slow_in = 0x7f01001c;
  }

  public static final class animator {
    public static int fragment_close_enter = 0x7f020003;
    public static int fragment_close_exit = 0x7f020004;
    public static int fragment_fade_enter = 0x7f020005;
    public static int fragment_fade_exit = 0x7f020006;
    public static int fragment_open_enter = 0x7f020007;
    public static int fragment_open_exit = 0x7f020008;
  }

  public static final class attr {
    public static int activityAction = 0x7f030025;
    public static int activityName = 0x7f030027;
    public static int alpha = 0x7f030035;
    public static int alwaysExpand = 0x7f030038;
    public static int animationBackgroundColor = 0x7f03003c;
    public static int clearTop = 0x7f0300d2;
    public static int finishPrimaryWithPlaceholder = 0x7f0301e0;
    public static int finishPrimaryWithSecondary = 0x7f0301e1;
    public static int finishSecondaryWithPrimary = 0x7f0301e2;
    public static int font = 0x7f030207;
    public static int fontProviderAuthority = 0x7f030209;
    public static int fontProviderCerts = 0x7f03020a;
    public static int fontProviderFallbackQuery = 0x7f03020b;
    public static int fontProviderFetchStrategy = 0x7f03020c;
    public static int fontProviderFetchTimeout = 0x7f03020d;
    public static int fontProviderPackage = 0x7f03020e;
    public static int fontProviderQuery = 0x7f03020f;
    public static int fontProviderSystemFontFamily = 0x7f030210;
    public static int fontStyle = 0x7f030211;
    public static int fontVariationSettings = 0x7f030212;
    public static int fontWeight = 0x7f030213;
    public static int lStar = 0x7f030271;
    public static int nestedScrollViewStyle = 0x7f030355;
    public static int placeholderActivityName = 0x7f03037f;
    public static int primaryActivityName = 0x7f03039b;
    public static int queryPatterns = 0x7f0303a3;
    public static int secondaryActivityAction = 0x7f0303d3;
    public static int secondaryActivityName = 0x7f0303d4;
    public static int shortcutMatchRequired = 0x7f0303e8;
    public static int splitLayoutDirection = 0x7f030409;
    public static int splitMaxAspectRatioInLandscape = 0x7f03040a;
    public static int splitMaxAspectRatioInPortrait = 0x7f03040b;
    public static int splitMinHeightDp = 0x7f03040c;
    public static int splitMinSmallestWidthDp = 0x7f03040d;
    public static int splitMinWidthDp = 0x7f03040e;
    public static int splitRatio = 0x7f03040f;
    public static int stickyPlaceholder = 0x7f030427;
    public static int tag = 0x7f030462;
    public static int ttcIndex = 0x7f0304e9;
  }

  public static final class color {
    public static int androidx_core_ripple_material_light = 0x7f05001b;
    public static int androidx_core_secondary_text_default_material_light = 0x7f05001c;
    public static int call_notification_answer_color = 0x7f050036;
    public static int call_notification_decline_color = 0x7f050037;
    public static int notification_action_color_filter = 0x7f050308;
    public static int notification_icon_bg_color = 0x7f050309;
    public static int ripple_material_light = 0x7f050316;
    public static int secondary_text_default_material_light = 0x7f050318;
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f060058;
    public static int compat_button_inset_vertical_material = 0x7f060059;
    public static int compat_button_padding_horizontal_material = 0x7f06005a;
    public static int compat_button_padding_vertical_material = 0x7f06005b;
    public static int compat_control_corner_material = 0x7f06005c;
    public static int compat_notification_large_icon_max_height = 0x7f06005d;
    public static int compat_notification_large_icon_max_width = 0x7f06005e;
    public static int notification_action_icon_size = 0x7f06030f;
    public static int notification_action_text_size = 0x7f060310;
    public static int notification_big_circle_margin = 0x7f060311;
    public static int notification_content_margin_start = 0x7f060312;
    public static int notification_large_icon_height = 0x7f060313;
    public static int notification_large_icon_width = 0x7f060314;
    public static int notification_main_column_padding_top = 0x7f060315;
    public static int notification_media_narrow_margin = 0x7f060316;
    public static int notification_right_icon_size = 0x7f060317;
    public static int notification_right_side_padding_top = 0x7f060318;
    public static int notification_small_icon_background_padding = 0x7f060319;
    public static int notification_small_icon_size_as_large = 0x7f06031a;
    public static int notification_subtext_size = 0x7f06031b;
    public static int notification_top_pad = 0x7f06031c;
    public static int notification_top_pad_large_text = 0x7f06031d;
  }

  public static final class drawable {
    public static int ic_call_answer = 0x7f0700a5;
    public static int ic_call_answer_low = 0x7f0700a6;
    public static int ic_call_answer_video = 0x7f0700a7;
    public static int ic_call_answer_video_low = 0x7f0700a8;
    public static int ic_call_decline = 0x7f0700a9;
    public static int ic_call_decline_low = 0x7f0700aa;
    public static int notification_action_background = 0x7f0700fd;
    public static int notification_bg = 0x7f0700fe;
    public static int notification_bg_low = 0x7f0700ff;
    public static int notification_bg_low_normal = 0x7f070100;
    public static int notification_bg_low_pressed = 0x7f070101;
    public static int notification_bg_normal = 0x7f070102;
    public static int notification_bg_normal_pressed = 0x7f070103;
    public static int notification_icon_background = 0x7f070104;
    public static int notification_oversize_large_icon_bg = 0x7f070105;
    public static int notification_template_icon_bg = 0x7f070106;
    public static int notification_template_icon_low_bg = 0x7f070107;
    public static int notification_tile_bg = 0x7f070108;
    public static int notify_panel_notification_icon_bg = 0x7f070109;
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 0x7f08000f;
    public static int accessibility_custom_action_0 = 0x7f080010;
    public static int accessibility_custom_action_1 = 0x7f080011;
    public static int accessibility_custom_action_10 = 0x7f080012;
    public static int accessibility_custom_action_11 = 0x7f080013;
    public static int accessibility_custom_action_12 = 0x7f080014;
    public static int accessibility_custom_action_13 = 0x7f080015;
    public static int accessibility_custom_action_14 = 0x7f080016;
    public static int accessibility_custom_action_15 = 0x7f080017;
    public static int accessibility_custom_action_16 = 0x7f080018;
    public static int accessibility_custom_action_17 = 0x7f080019;
    public static int accessibility_custom_action_18 = 0x7f08001a;
    public static int accessibility_custom_action_19 = 0x7f08001b;
    public static int accessibility_custom_action_2 = 0x7f08001c;
    public static int accessibility_custom_action_20 = 0x7f08001d;
    public static int accessibility_custom_action_21 = 0x7f08001e;
    public static int accessibility_custom_action_22 = 0x7f08001f;
    public static int accessibility_custom_action_23 = 0x7f080020;
    public static int accessibility_custom_action_24 = 0x7f080021;
    public static int accessibility_custom_action_25 = 0x7f080022;
    public static int accessibility_custom_action_26 = 0x7f080023;
    public static int accessibility_custom_action_27 = 0x7f080024;
    public static int accessibility_custom_action_28 = 0x7f080025;
    public static int accessibility_custom_action_29 = 0x7f080026;
    public static int accessibility_custom_action_3 = 0x7f080027;
    public static int accessibility_custom_action_30 = 0x7f080028;
    public static int accessibility_custom_action_31 = 0x7f080029;
    public static int accessibility_custom_action_4 = 0x7f08002a;
    public static int accessibility_custom_action_5 = 0x7f08002b;
    public static int accessibility_custom_action_6 = 0x7f08002c;
    public static int accessibility_custom_action_7 = 0x7f08002d;
    public static int accessibility_custom_action_8 = 0x7f08002e;
    public static int accessibility_custom_action_9 = 0x7f08002f;
    public static int action_container = 0x7f080038;
    public static int action_divider = 0x7f08003a;
    public static int action_image = 0x7f08003b;
    public static int action_text = 0x7f080041;
    public static int actions = 0x7f080042;
    public static int adjacent = 0x7f080045;
    public static int always = 0x7f08004b;
    public static int alwaysAllow = 0x7f08004c;
    public static int alwaysDisallow = 0x7f08004d;
    public static int androidx_window_activity_scope = 0x7f08004e;
    public static int async = 0x7f080053;
    public static int blocking = 0x7f080061;
    public static int bottomToTop = 0x7f080063;
    public static int chronometer = 0x7f080077;
    public static int dialog_button = 0x7f08009d;
    public static int edit_text_id = 0x7f0800b1;
    public static int forever = 0x7f0800cf;
    public static int fragment_container_view_tag = 0x7f0800d0;
    public static int hide_ime_id = 0x7f0800da;
    public static int icon = 0x7f0800e0;
    public static int icon_group = 0x7f0800e2;
    public static int info = 0x7f0800e9;
    public static int italic = 0x7f0800ec;
    public static int line1 = 0x7f0800f6;
    public static int line3 = 0x7f0800f7;
    public static int locale = 0x7f0800fb;
    public static int ltr = 0x7f0800fc;
    public static int never = 0x7f080141;
    public static int normal = 0x7f080144;
    public static int notification_background = 0x7f080145;
    public static int notification_main_column = 0x7f080146;
    public static int notification_main_column_container = 0x7f080147;
    public static int report_drawn = 0x7f080178;
    public static int right_icon = 0x7f08017c;
    public static int right_side = 0x7f08017d;
    public static int rtl = 0x7f080180;
    public static int special_effects_controller_view_tag = 0x7f0801a6;
    public static int tag_accessibility_actions = 0x7f0801c0;
    public static int tag_accessibility_clickable_spans = 0x7f0801c1;
    public static int tag_accessibility_heading = 0x7f0801c2;
    public static int tag_accessibility_pane_title = 0x7f0801c3;
    public static int tag_compat_insets_dispatch = 0x7f0801c4;
    public static int tag_on_apply_window_listener = 0x7f0801c5;
    public static int tag_on_receive_content_listener = 0x7f0801c6;
    public static int tag_on_receive_content_mime_types = 0x7f0801c7;
    public static int tag_screen_reader_focusable = 0x7f0801c8;
    public static int tag_state_description = 0x7f0801c9;
    public static int tag_system_bar_state_monitor = 0x7f0801ca;
    public static int tag_transition_group = 0x7f0801cb;
    public static int tag_unhandled_key_event_manager = 0x7f0801cc;
    public static int tag_unhandled_key_listeners = 0x7f0801cd;
    public static int tag_window_insets_animation_callback = 0x7f0801ce;
    public static int text = 0x7f0801cf;
    public static int text2 = 0x7f0801d0;
    public static int time = 0x7f0801e0;
    public static int title = 0x7f0801e1;
    public static int topToBottom = 0x7f0801e7;
    public static int view_tree_disjoint_parent = 0x7f080202;
    public static int view_tree_lifecycle_owner = 0x7f080203;
    public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f080204;
    public static int view_tree_saved_state_registry_owner = 0x7f080205;
    public static int view_tree_view_model_store_owner = 0x7f080206;
    public static int visible_removing_fragment_view_tag = 0x7f080208;
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 0x7f090046;
  }

  public static final class layout {
    public static int custom_dialog = 0x7f0b0020;
    public static int ime_base_split_test_activity = 0x7f0b0034;
    public static int ime_secondary_split_test_activity = 0x7f0b0035;
    public static int notification_action = 0x7f0b006e;
    public static int notification_action_tombstone = 0x7f0b006f;
    public static int notification_template_custom_big = 0x7f0b0076;
    public static int notification_template_icon_group = 0x7f0b0077;
    public static int notification_template_part_chronometer = 0x7f0b007b;
    public static int notification_template_part_time = 0x7f0b007c;
  }

  public static final class string {
    public static int androidx_startup = 0x7f100023;
    public static int call_notification_answer_action = 0x7f100040;
    public static int call_notification_answer_video_action = 0x7f100041;
    public static int call_notification_decline_action = 0x7f100042;
    public static int call_notification_hang_up_action = 0x7f100043;
    public static int call_notification_incoming_text = 0x7f100044;
    public static int call_notification_ongoing_text = 0x7f100045;
    public static int call_notification_screening_text = 0x7f100046;
    public static int status_bar_notification_info_overflow = 0x7f100102;
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f1101ef;
    public static int TextAppearance_Compat_Notification_Info = 0x7f1101f0;
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f1101f2;
    public static int TextAppearance_Compat_Notification_Time = 0x7f1101f5;
    public static int TextAppearance_Compat_Notification_Title = 0x7f1101f7;
    public static int Widget_Compat_NotificationActionContainer = 0x7f110361;
    public static int Widget_Compat_NotificationActionText = 0x7f110362;
  }

  public static final class styleable {
    public static int[] ActivityFilter = { 0x7f030025, 0x7f030027 };
    public static int ActivityFilter_activityAction = 0;
    public static int ActivityFilter_activityName = 1;
    public static int[] ActivityRule = { 0x7f030038, 0x7f030462 };
    public static int ActivityRule_alwaysExpand = 0;
    public static int ActivityRule_tag = 1;
    public static int[] Capability = { 0x7f0303a3, 0x7f0303e8 };
    public static int Capability_queryPatterns = 0;
    public static int Capability_shortcutMatchRequired = 1;
    public static int[] ColorStateListItem = { 0x10101a5, 0x101031f, 0x1010647, 0x7f030035, 0x7f030271 };
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    public static int[] FontFamily = { 0x7f030209, 0x7f03020a, 0x7f03020b, 0x7f03020c, 0x7f03020d, 0x7f03020e, 0x7f03020f, 0x7f030210 };
    public static int[] FontFamilyFont = { 0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f030207, 0x7f030211, 0x7f030212, 0x7f030213, 0x7f0304e9 };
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
    public static int[] Fragment = { android.R.attr.name, android.R.attr.id, android.R.attr.tag };
    public static int[] FragmentContainerView = { android.R.attr.name, android.R.attr.tag };
    public static int FragmentContainerView_android_name = 0;
    public static int FragmentContainerView_android_tag = 1;
    public static int Fragment_android_id = 1;
    public static int Fragment_android_name = 0;
    public static int Fragment_android_tag = 2;
    public static int[] GradientColor = { 0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513 };
    public static int[] GradientColorItem = { 0x10101a5, 0x1010514 };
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
    public static int[] SplitPairFilter = { 0x7f03039b, 0x7f0303d3, 0x7f0303d4 };
    public static int SplitPairFilter_primaryActivityName = 0;
    public static int SplitPairFilter_secondaryActivityAction = 1;
    public static int SplitPairFilter_secondaryActivityName = 2;
    public static int[] SplitPairRule = { 0x7f03003c, 0x7f0300d2, 0x7f0301e1, 0x7f0301e2, 0x7f030409, 0x7f03040a, 0x7f03040b, 0x7f03040c, 0x7f03040d, 0x7f03040e, 0x7f03040f, 0x7f030462 };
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
    public static int[] SplitPlaceholderRule = { 0x7f03003c, 0x7f0301e0, 0x7f03037f, 0x7f030409, 0x7f03040a, 0x7f03040b, 0x7f03040c, 0x7f03040d, 0x7f03040e, 0x7f03040f, 0x7f030427, 0x7f030462 };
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
  }

  public static final class xml {
    public static int flutter_share_file_paths = 0x7f130001;
  }
}
