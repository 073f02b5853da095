/*
 * Maps 523 string resource names to int IDs running from 0x7f0f0000 up to 0x7f0f020a, one step per
 * field with no gaps or repeats. Every field is a compile-time constant, so code that names one
 * reads a literal and does not touch this class at run time. An ID is only meaningful when passed
 * to an Android lookup such as Context.getString or Resources.getString, which returns the text
 * stored under it. The class holds no mutable state and needs no call order. Names are listed in
 * ASCII order, and their IDs rise in that same order.
 */
package com.garralin.cloudquery_leader;

/**
 * Final and given only a private constructor, the class can be neither extended nor instantiated,
 * so its fields are used purely as statics; none can be reassigned because each is final with a
 * constant initializer.
 */
public final class R$string {
  /**
   * Lowest ID in the list: its low 16 bits are zero, and each following field adds exactly one. In
   * decimal it is 2131689472, a positive int because the leading byte 0x7f leaves the sign bit
   * clear. An all-caps name comes first because ASCII places uppercase letters before lowercase
   * ones.
   */
  public static final int READ_EXTERNAL_STORAGE = 0x7f0f0000;

  /**
   * The low 16 bits give the entry's place counting from zero, so 0x0001 marks the second field.
   * Any field's position is found by subtraction; for example, 0x7f0f002f minus 0x7f0f0000 leaves
   * 0x2f, which is 47.
   */
  public static final int abc_action_bar_home_description = 0x7f0f0001;

  public static final int abc_action_bar_up_description = 0x7f0f0002;

  public static final int abc_action_menu_overflow_description = 0x7f0f0003;

  public static final int abc_action_mode_done = 0x7f0f0004;

  public static final int abc_activity_chooser_view_see_all = 0x7f0f0005;

  /**
   * Comes after the name above it because the two match through "activity" and then compare
   * underscore (0x5F) with a lowercase c (0x63). The smaller code sorts first, so the underscored
   * name takes 0x0005 and this one takes 0x0006.
   */
  public static final int abc_activitychooserview_choose_application = 0x7f0f0006;

  public static final int abc_capital_off = 0x7f0f0007;

  public static final int abc_capital_on = 0x7f0f0008;

  public static final int abc_menu_alt_shortcut_label = 0x7f0f0009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f0f000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f0f000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f0f000c;

  public static final int abc_menu_function_shortcut_label = 0x7f0f000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f0f000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f0f000f;

  public static final int abc_menu_space_shortcut_label = 0x7f0f0010;

  public static final int abc_menu_sym_shortcut_label = 0x7f0f0011;

  public static final int abc_prepend_shortcut_label = 0x7f0f0012;

  public static final int abc_search_hint = 0x7f0f0013;

  /**
   * Under Java rules a static final int with a literal initializer is a constant, so any class
   * that reads it gets 0x7f0f0014 copied into its own class file when it is compiled. Editing the
   * number here has no effect on such a class until that class is rebuilt too.
   */
  public static final int abc_searchview_description_clear = 0x7f0f0014;

  public static final int abc_searchview_description_query = 0x7f0f0015;

  public static final int abc_searchview_description_search = 0x7f0f0016;

  public static final int abc_searchview_description_submit = 0x7f0f0017;

  public static final int abc_searchview_description_voice = 0x7f0f0018;

  public static final int abc_shareactionprovider_share_with = 0x7f0f0019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f0f001a;

  public static final int abc_toolbar_collapse_description = 0x7f0f001b;

  /**
   * The run of names above ends here and a bare name follows. Since the list is in name order,
   * this name falls after every name beginning "abc", because b (0x62) is below c (0x63). Its
   * offset 0x1c puts it at entry 28.
   */
  public static final int accuracy = 0x7f0f001c;

  public static final int add_tag_error_black_list = 0x7f0f001d;

  public static final int add_tag_error_count = 0x7f0f001e;

  public static final int add_tag_error_exceed = 0x7f0f001f;

  public static final int add_tag_error_frequency = 0x7f0f0020;

  public static final int add_tag_error_not_online = 0x7f0f0021;

  public static final int add_tag_error_null = 0x7f0f0022;

  public static final int add_tag_error_repeat = 0x7f0f0023;

  public static final int add_tag_error_unbind = 0x7f0f0024;

  public static final int add_tag_success = 0x7f0f0025;

  public static final int add_tag_unknown_exception = 0x7f0f0026;

  /**
   * IDs must stay distinct. If this value were edited to match a neighbour, both names would fetch
   * the same text through Resources.getString, and nothing in this class would report it. As
   * listed, no two fields share a value.
   */
  public static final int all_dir_name = 0x7f0f0027;

  public static final int all_image = 0x7f0f0028;

  public static final int all_video = 0x7f0f0029;

  public static final int analyse_share_tip1 = 0x7f0f002a;

  public static final int analyse_share_tip2 = 0x7f0f002b;

  public static final int analyse_share_title = 0x7f0f002c;

  public static final int androidx_startup = 0x7f0f002d;

  public static final int answer_none_str = 0x7f0f002e;

  /**
   * Passing this ID to Context.getString returns the text stored under it. An ID that is absent
   * from the resource table makes Resources.getString throw Resources.NotFoundException instead of
   * returning null. Offset 0x2f places it at entry 47.
   */
  public static final int app_name = 0x7f0f002f;

  /**
   * Sorts right after the name above it because "app" is followed by underscore (0x5F) there and
   * by b (0x62) here. That gives 0x2f to the shorter stem and 0x30 to this one.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f0f0030;

  public static final int auto_load_task_content = 0x7f0f0031;

  public static final int auto_load_task_title = 0x7f0f0032;

  /**
   * The 43 names that share the prefix starting here run without a break from 0x33 to 0x5d; 0x5d
   * minus 0x33 is 0x2a, which is 42, and counting both ends gives 43.
   */
  public static final int avchat_audio_call_request = 0x7f0f0033;

  public static final int avchat_audio_call_wifi_unavailable_tip = 0x7f0f0034;

  public static final int avchat_audio_record_toast = 0x7f0f0035;

  public static final int avchat_audio_to_video_invitation = 0x7f0f0036;

  public static final int avchat_audio_to_video_wait = 0x7f0f0037;

  public static final int avchat_buddy_reject = 0x7f0f0038;

  public static final int avchat_call = 0x7f0f0039;

  public static final int avchat_call_failed = 0x7f0f003a;

  public static final int avchat_call_finish = 0x7f0f003b;

  public static final int avchat_cancel = 0x7f0f003c;

  public static final int avchat_cannot_establish_connection = 0x7f0f003d;

  public static final int avchat_connecting = 0x7f0f003e;

  public static final int avchat_device_no_ready = 0x7f0f003f;

  public static final int avchat_hangup = 0x7f0f0040;

  public static final int avchat_hangup_notificaion = 0x7f0f0041;

  public static final int avchat_in_switch = 0x7f0f0042;

  public static final int avchat_invalid_channel_id = 0x7f0f0043;

  public static final int avchat_local_call_busy = 0x7f0f0044;

  public static final int avchat_local_close_camera = 0x7f0f0045;

  public static final int avchat_local_protocol_low_version = 0x7f0f0046;

  public static final int avchat_net_error_then_quit = 0x7f0f0047;

  /**
   * These four names end in the digits 0 to 3. ASCII digits sort by value, so they take 0x48,
   * 0x49, 0x4a and 0x4b in that order.
   */
  public static final int avchat_network_grade_0 = 0x7f0f0048;

  public static final int avchat_network_grade_1 = 0x7f0f0049;

  public static final int avchat_network_grade_2 = 0x7f0f004a;

  public static final int avchat_network_grade_3 = 0x7f0f004b;

  /**
   * Comes after the four numbered names above because their shared stem continues with an
   * underscore here, and the digits 0x30 to 0x33 all sort below underscore 0x5F.
   */
  public static final int avchat_network_unstable_notificaton = 0x7f0f004c;

  public static final int avchat_no_permission = 0x7f0f004d;

  public static final int avchat_no_pick_up = 0x7f0f004e;

  public static final int avchat_no_pickup_call = 0x7f0f004f;

  public static final int avchat_no_response = 0x7f0f0050;

  public static final int avchat_notification = 0x7f0f0051;

  public static final int avchat_peer_busy = 0x7f0f0052;

  public static final int avchat_peer_close_camera = 0x7f0f0053;

  public static final int avchat_peer_protocol_low_version = 0x7f0f0054;

  public static final int avchat_peer_reject = 0x7f0f0055;

  public static final int avchat_pickup = 0x7f0f0056;

  public static final int avchat_receive = 0x7f0f0057;

  public static final int avchat_refuse = 0x7f0f0058;

  public static final int avchat_switch_to_audio = 0x7f0f0059;

  public static final int avchat_switch_to_video = 0x7f0f005a;

  public static final int avchat_switch_video_reject = 0x7f0f005b;

  public static final int avchat_video_call_request = 0x7f0f005c;

  public static final int avchat_wait_recieve = 0x7f0f005d;

  public static final int backup_tip = 0x7f0f005e;

  /**
   * Sits at offset 0x5f, decimal 95. Because offsets count from zero with no gaps, the offset also
   * tells how many names come before a field, 95 in this case.
   */
  public static final int bad = 0x7f0f005f;

  public static final int bcdc = 0x7f0f0060;

  public static final int bind_alias_error_alias_invalid = 0x7f0f0061;

  public static final int bind_alias_error_cid_lost = 0x7f0f0062;

  public static final int bind_alias_error_connect_lost = 0x7f0f0063;

  public static final int bind_alias_error_frequency = 0x7f0f0064;

  public static final int bind_alias_error_param_error = 0x7f0f0065;

  public static final int bind_alias_error_request_filter = 0x7f0f0066;

  public static final int bind_alias_error_sn_invalid = 0x7f0f0067;

  public static final int bind_alias_success = 0x7f0f0068;

  public static final int bind_alias_unknown_exception = 0x7f0f0069;

  public static final int bottom_sheet_behavior = 0x7f0f006a;

  /**
   * Follows the name above it because, at the seventh character, underscore (0x5F) there sorts
   * before s (0x73) here, so 0x6a comes before 0x6b.
   */
  public static final int bottomsheet_action_expand_halfway = 0x7f0f006b;

  public static final int button_ok = 0x7f0f006c;

  public static final int camera = 0x7f0f006d;

  public static final int cancel = 0x7f0f006e;

  public static final int cant_play_video = 0x7f0f006f;

  public static final int character_counter_content_description = 0x7f0f0070;

  public static final int character_counter_overflowed_content_description = 0x7f0f0071;

  public static final int character_counter_pattern = 0x7f0f0072;

  public static final int check_land_pic_str = 0x7f0f0073;

  public static final int chip_text = 0x7f0f0074;

  public static final int clear_text_end_icon_content_description = 0x7f0f0075;

  public static final int cloud_query_point_str = 0x7f0f0076;

  public static final int cloud_query_polygon_str = 0x7f0f0077;

  /**
   * As a constant, any of these fields can serve as a case label in a switch over an int resource
   * ID. Two labels with equal values would fail to compile, which is one place where a duplicated
   * ID would show up.
   */
  public static final int cloud_query_str = 0x7f0f0078;

  public static final int cloud_query_title_str = 0x7f0f0079;

  public static final int cloud_share_tip1 = 0x7f0f007a;

  public static final int cloud_share_tip2 = 0x7f0f007b;

  public static final int cloud_share_title = 0x7f0f007c;

  public static final int cloudpush_app_name = 0x7f0f007d;

  public static final int commit_num = 0x7f0f007e;

  public static final int common_back = 0x7f0f007f;

  public static final int common_cancel = 0x7f0f0080;

  public static final int common_confirm = 0x7f0f0081;

  public static final int common_delete = 0x7f0f0082;

  public static final int common_error = 0x7f0f0083;

  public static final int common_go_to = 0x7f0f0084;

  public static final int common_sure = 0x7f0f0085;

  public static final int confirm = 0x7f0f0086;

  public static final int connection_problem_notification_title = 0x7f0f0087;

  public static final int count_string = 0x7f0f0088;

  public static final int database_develop_str = 0x7f0f0089;

  /**
   * For a mixed-case name, ASCII order still applies character by character. It lands after the
   * name above because a (0x61) is below e (0x65), and before the next name because C (0x43) is
   * below M (0x4D), giving 0x8a and 0x8b.
   */
  public static final int defaultConnectionRetries = 0x7f0f008a;

  public static final int defaultMockGpsName = 0x7f0f008b;

  public static final int direction = 0x7f0f008c;

  public static final int discontinue_hint = 0x7f0f008d;

  public static final int distance = 0x7f0f008e;

  public static final int done = 0x7f0f008f;

  public static final int dw = 0x7f0f0090;

  public static final int east = 0x7f0f0091;

  public static final int east_north = 0x7f0f0092;

  public static final int east_south = 0x7f0f0093;

  public static final int error_icon_content_description = 0x7f0f0094;

  public static final int exposed_dropdown_menu_content_description = 0x7f0f0095;

  public static final int f = 0x7f0f0096;

  public static final int fab_transformation_scrim_behavior = 0x7f0f0097;

  public static final int fab_transformation_sheet_behavior = 0x7f0f0098;

  public static final int face_create_group_tips = 0x7f0f0099;

  public static final int face_join_group_tips = 0x7f0f009a;

  public static final int fj_maximum_number = 0x7f0f009b;

  public static final int foreground_gps_provider_started_notification = 0x7f0f009c;

  public static final int foreground_service_started_notification_title = 0x7f0f009d;

  public static final int function_to_be_online = 0x7f0f009e;

  /**
   * The seven names sharing the prefix that starts here take 0x9f through 0xa5; 0xa5 minus 0x9f is
   * 6, and counting both ends gives seven.
   */
  public static final int getui_settag_error_count = 0x7f0f009f;

  public static final int getui_settag_error_exception = 0x7f0f00a0;

  public static final int getui_settag_error_frequency = 0x7f0f00a1;

  public static final int getui_settag_error_null = 0x7f0f00a2;

  public static final int getui_settag_error_repeat = 0x7f0f00a3;

  public static final int getui_settag_error_unbind = 0x7f0f00a4;

  public static final int getui_settag_success = 0x7f0f00a5;

  public static final int ggssnyd = 0x7f0f00a6;

  public static final int good = 0x7f0f00a7;

  public static final int google_map_str = 0x7f0f00a8;

  public static final int google_street_str = 0x7f0f00a9;

  public static final int gps_isclose_hint = 0x7f0f00aa;

  public static final int gps_ismock_hint = 0x7f0f00ab;

  public static final int gr = 0x7f0f00ac;

  public static final int graphic_point_get_fail = 0x7f0f00ad;

  public static final int hang_up_finsh = 0x7f0f00ae;

  public static final int hawkeye_no_init = 0x7f0f00af;

  public static final int hello_blank_fragment = 0x7f0f00b0;

  /**
   * In decimal this ID is 2131689472 plus 0xb1 (177), which equals 2131689649. Tools that print
   * resource IDs in decimal show that figure.
   */
  public static final int hello_world = 0x7f0f00b1;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f0f00b2;

  public static final int high_accuracy = 0x7f0f00b3;

  /**
   * The 21 names sharing the prefix that starts here run from 0xb4 to 0xc8; 0xc8 minus 0xb4 is
   * 0x14, which is 20, plus one for the first entry.
   */
  public static final int hwpush_ability_value = 0x7f0f00b4;

  public static final int hwpush_cancel = 0x7f0f00b5;

  public static final int hwpush_collect = 0x7f0f00b6;

  public static final int hwpush_collect_tip = 0x7f0f00b7;

  public static final int hwpush_collect_tip_known = 0x7f0f00b8;

  public static final int hwpush_delete = 0x7f0f00b9;

  public static final int hwpush_deltitle = 0x7f0f00ba;

  public static final int hwpush_dialog_limit_message = 0x7f0f00bb;

  public static final int hwpush_dialog_limit_ok = 0x7f0f00bc;

  public static final int hwpush_dialog_limit_title = 0x7f0f00bd;

  public static final int hwpush_forward = 0x7f0f00be;

  public static final int hwpush_goback = 0x7f0f00bf;

  public static final int hwpush_loading_title = 0x7f0f00c0;

  public static final int hwpush_msg_collect = 0x7f0f00c1;

  public static final int hwpush_msg_favorites = 0x7f0f00c2;

  public static final int hwpush_no_collection = 0x7f0f00c3;

  public static final int hwpush_refresh = 0x7f0f00c4;

  public static final int hwpush_request_provider_permission = 0x7f0f00c5;

  public static final int hwpush_richmedia = 0x7f0f00c6;

  public static final int hwpush_selectall = 0x7f0f00c7;

  public static final int hwpush_unselectall = 0x7f0f00c8;

  public static final int icon_content_description = 0x7f0f00c9;

  public static final int ijkplayer_dummy = 0x7f0f00ca;

  public static final int image_map_str = 0x7f0f00cb;

  public static final int installed_none_nav_app = 0x7f0f00cc;

  public static final int intelligent_survey_str = 0x7f0f00cd;

  public static final int item_view_role_description = 0x7f0f00ce;

  public static final int jcbh = 0x7f0f00cf;

  public static final int jl1000_dy_text = 0x7f0f00d0;

  /**
   * Follows the name above even though it is shorter. At the third character, the digit 1 (0x31)
   * there sorts before underscore (0x5F) here, so the longer name gets 0xd0 and this one 0xd1.
   */
  public static final int jl_dy_text = 0x7f0f00d1;

  public static final int kjyd = 0x7f0f00d2;

  public static final int kpmc = 0x7f0f00d3;

  public static final int label = 0x7f0f00d4;

  public static final int landtype_identify_str = 0x7f0f00d5;

  /**
   * The nine names sharing the prefix that starts here take 0xd6 through 0xde; 0xde minus 0xd6 is
   * 8, and counting both ends gives nine.
   */
  public static final int library_android_database_sqlcipher_author = 0x7f0f00d6;

  public static final int library_android_database_sqlcipher_authorWebsite = 0x7f0f00d7;

  public static final int library_android_database_sqlcipher_isOpenSource = 0x7f0f00d8;

  public static final int library_android_database_sqlcipher_libraryDescription = 0x7f0f00d9;

  public static final int library_android_database_sqlcipher_libraryName = 0x7f0f00da;

  public static final int library_android_database_sqlcipher_libraryVersion = 0x7f0f00db;

  public static final int library_android_database_sqlcipher_libraryWebsite = 0x7f0f00dc;

  public static final int library_android_database_sqlcipher_licenseLink = 0x7f0f00dd;

  public static final int library_android_database_sqlcipher_repositoryLink = 0x7f0f00de;

  public static final int library_name = 0x7f0f00df;

  public static final int listview_header_hint_normal = 0x7f0f00e0;

  public static final int listview_header_hint_release = 0x7f0f00e1;

  public static final int listview_header_last_time = 0x7f0f00e2;

  public static final int listview_loading = 0x7f0f00e3;

  public static final int loading_done = 0x7f0f00e4;

  public static final int long_click_record = 0x7f0f00e5;

  public static final int low_accuracy = 0x7f0f00e6;

  public static final int low_orientation = 0x7f0f00e7;

  /**
   * The 15 names with this prefix run from 0xe8 to 0xf6. They come before the names beginning
   * "material" because the digit 3 (0x33) sorts below a (0x61) at the second character.
   */
  public static final int m3_ref_typeface_brand_medium = 0x7f0f00e8;

  public static final int m3_ref_typeface_brand_regular = 0x7f0f00e9;

  public static final int m3_ref_typeface_plain_medium = 0x7f0f00ea;

  public static final int m3_ref_typeface_plain_regular = 0x7f0f00eb;

  public static final int m3_sys_motion_easing_emphasized = 0x7f0f00ec;

  public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f0f00ed;

  public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f0f00ee;

  public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f0f00ef;

  public static final int m3_sys_motion_easing_legacy = 0x7f0f00f0;

  public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f0f00f1;

  public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f0f00f2;

  public static final int m3_sys_motion_easing_linear = 0x7f0f00f3;

  public static final int m3_sys_motion_easing_standard = 0x7f0f00f4;

  public static final int m3_sys_motion_easing_standard_accelerate = 0x7f0f00f5;

  public static final int m3_sys_motion_easing_standard_decelerate = 0x7f0f00f6;

  public static final int material_clock_display_divider = 0x7f0f00f7;

  public static final int material_clock_toggle_content_description = 0x7f0f00f8;

  public static final int material_hour_selection = 0x7f0f00f9;

  public static final int material_hour_suffix = 0x7f0f00fa;

  public static final int material_minute_selection = 0x7f0f00fb;

  public static final int material_minute_suffix = 0x7f0f00fc;

  public static final int material_motion_easing_accelerated = 0x7f0f00fd;

  public static final int material_motion_easing_decelerated = 0x7f0f00fe;

  public static final int material_motion_easing_emphasized = 0x7f0f00ff;

  /**
   * The low part goes from 0xff to 0x0100 without touching the upper 0x7f0f, because 16 bits leave
   * room up to 0xffff. The highest offset used in the class is 0x20a, which is 522.
   */
  public static final int material_motion_easing_linear = 0x7f0f0100;

  public static final int material_motion_easing_standard = 0x7f0f0101;

  public static final int material_slider_range_end = 0x7f0f0102;

  public static final int material_slider_range_start = 0x7f0f0103;

  public static final int material_timepicker_am = 0x7f0f0104;

  public static final int material_timepicker_clock_mode_description = 0x7f0f0105;

  public static final int material_timepicker_hour = 0x7f0f0106;

  public static final int material_timepicker_minute = 0x7f0f0107;

  public static final int material_timepicker_pm = 0x7f0f0108;

  public static final int material_timepicker_select_time = 0x7f0f0109;

  public static final int material_timepicker_text_input_mode_description = 0x7f0f010a;

  public static final int message_system = 0x7f0f010b;

  /**
   * Position follows the spelling of a name, not its meaning. The three names ending in
   * "_accuracy" sit far apart, at 0xb3, 0xe6 and 0x10c, which are entries 179, 230 and 268.
   */
  public static final int mid_accuracy = 0x7f0f010c;

  /**
   * The 32 names sharing the prefix that starts here run from 0x10d to 0x12c; 0x12c minus 0x10d is
   * 0x1f, which is 31, plus one.
   */
  public static final int mipush_arrive_notification_message = 0x7f0f010d;

  public static final int mipush_cancel = 0x7f0f010e;

  public static final int mipush_click_notification_message = 0x7f0f010f;

  public static final int mipush_end_time = 0x7f0f0110;

  public static final int mipush_ok = 0x7f0f0111;

  public static final int mipush_pause_push = 0x7f0f0112;

  public static final int mipush_recv_passthrough_message = 0x7f0f0113;

  public static final int mipush_register_fail = 0x7f0f0114;

  public static final int mipush_register_success = 0x7f0f0115;

  public static final int mipush_resume_push = 0x7f0f0116;

  public static final int mipush_set_accept_time = 0x7f0f0117;

  /**
   * When one name is a prefix of another, the shorter one sorts first. That is why this name, the
   * one above it plus "_fail", takes 0x118, directly after 0x117.
   */
  public static final int mipush_set_accept_time_fail = 0x7f0f0118;

  public static final int mipush_set_accept_time_success = 0x7f0f0119;

  public static final int mipush_set_account = 0x7f0f011a;

  public static final int mipush_set_account_fail = 0x7f0f011b;

  public static final int mipush_set_account_success = 0x7f0f011c;

  public static final int mipush_set_alias = 0x7f0f011d;

  public static final int mipush_set_alias_fail = 0x7f0f011e;

  public static final int mipush_set_alias_success = 0x7f0f011f;

  public static final int mipush_start_time = 0x7f0f0120;

  public static final int mipush_subscribe_topic = 0x7f0f0121;

  public static final int mipush_subscribe_topic_fail = 0x7f0f0122;

  public static final int mipush_subscribe_topic_success = 0x7f0f0123;

  public static final int mipush_unset_account = 0x7f0f0124;

  public static final int mipush_unset_account_fail = 0x7f0f0125;

  public static final int mipush_unset_account_success = 0x7f0f0126;

  public static final int mipush_unset_alias = 0x7f0f0127;

  public static final int mipush_unset_alias_fail = 0x7f0f0128;

  public static final int mipush_unset_alias_success = 0x7f0f0129;

  public static final int mipush_unsubscribe_topic = 0x7f0f012a;

  public static final int mipush_unsubscribe_topic_fail = 0x7f0f012b;

  public static final int mipush_unsubscribe_topic_success = 0x7f0f012c;

  public static final int msg_amount_limit = 0x7f0f012d;

  public static final int msg_bluetooth_disabled = 0x7f0f012e;

  public static final int msg_bluetooth_gps_unavaible = 0x7f0f012f;

  public static final int msg_bluetooth_unsupported = 0x7f0f0130;

  public static final int msg_camera_framework_bug = 0x7f0f0131;

  public static final int msg_gps_provider_already_started = 0x7f0f0132;

  public static final int msg_gps_provider_started = 0x7f0f0133;

  public static final int msg_gps_provider_stopped = 0x7f0f0134;

  public static final int msg_gps_provider_stopped_by_problem = 0x7f0f0135;

  public static final int msg_maxi_capacity = 0x7f0f0136;

  public static final int msg_mock_location_disabled = 0x7f0f0137;

  public static final int msg_nmea_recording_started = 0x7f0f0138;

  public static final int msg_nmea_recording_stopped = 0x7f0f0139;

  public static final int msg_no_camera = 0x7f0f013a;

  public static final int msg_size_limit = 0x7f0f013b;

  public static final int msg_two_many_connection_problems = 0x7f0f013c;

  /**
   * The 36 names sharing the prefix that starts here take 0x13d through 0x160; the difference 0x23
   * is 35, and counting both ends gives 36.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f0f013d;

  public static final int mtrl_chip_close_icon_content_description = 0x7f0f013e;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f0f013f;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f0f0140;

  public static final int mtrl_picker_a11y_next_month = 0x7f0f0141;

  public static final int mtrl_picker_a11y_prev_month = 0x7f0f0142;

  public static final int mtrl_picker_announce_current_selection = 0x7f0f0143;

  public static final int mtrl_picker_cancel = 0x7f0f0144;

  public static final int mtrl_picker_confirm = 0x7f0f0145;

  public static final int mtrl_picker_date_header_selected = 0x7f0f0146;

  public static final int mtrl_picker_date_header_title = 0x7f0f0147;

  public static final int mtrl_picker_date_header_unselected = 0x7f0f0148;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f0f0149;

  public static final int mtrl_picker_invalid_format = 0x7f0f014a;

  public static final int mtrl_picker_invalid_format_example = 0x7f0f014b;

  public static final int mtrl_picker_invalid_format_use = 0x7f0f014c;

  public static final int mtrl_picker_invalid_range = 0x7f0f014d;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f0f014e;

  public static final int mtrl_picker_out_of_range = 0x7f0f014f;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f0f0150;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f0f0151;

  public static final int mtrl_picker_range_header_selected = 0x7f0f0152;

  public static final int mtrl_picker_range_header_title = 0x7f0f0153;

  public static final int mtrl_picker_range_header_unselected = 0x7f0f0154;

  public static final int mtrl_picker_save = 0x7f0f0155;

  public static final int mtrl_picker_text_input_date_hint = 0x7f0f0156;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f0f0157;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f0f0158;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f0f0159;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f0f015a;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f0f015b;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f0f015c;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f0f015d;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f0f015e;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f0f015f;

  public static final int mtrl_timepicker_confirm = 0x7f0f0160;

  public static final int nczjd = 0x7f0f0161;

  public static final int network_error = 0x7f0f0162;

  public static final int no_cloud_analyse_item_tips = 0x7f0f0163;

  public static final int no_cloud_query_item_tips = 0x7f0f0164;

  public static final int no_gps = 0x7f0f0165;

  public static final int no_taking_photo = 0x7f0f0166;

  public static final int nomore_loading = 0x7f0f0167;

  /**
   * The compass names are spread across the list by spelling: the plain four take 0x91, 0x168,
   * 0x1a3 and 0x1ff. Each compound form, such as one ending "_north", comes directly after its
   * base name.
   */
  public static final int north = 0x7f0f0168;

  public static final int not_get_current_point = 0x7f0f0169;

  public static final int offline_image_map_str = 0x7f0f016a;

  public static final int password_toggle_content_description = 0x7f0f016b;

  public static final int path_password_eye = 0x7f0f016c;

  public static final int path_password_eye_mask_strike_through = 0x7f0f016d;

  public static final int path_password_eye_mask_visible = 0x7f0f016e;

  public static final int path_password_strike_through = 0x7f0f016f;

  public static final int path_plan_title_str = 0x7f0f0170;

  public static final int photos_is_in_verification = 0x7f0f0171;

  public static final int photos_num = 0x7f0f0172;

  public static final int pic_fj_maximum_number = 0x7f0f0173;

  public static final int ple_check_nentwork = 0x7f0f0174;

  public static final int preview = 0x7f0f0175;

  public static final int pro_can_not_navigator = 0x7f0f0176;

  public static final int pro_select_navigation = 0x7f0f0177;

  public static final int psdd = 0x7f0f0178;

  public static final int qt = 0x7f0f0179;

  public static final int rationale_ask_again = 0x7f0f017a;

  public static final int record_video_failed = 0x7f0f017b;

  public static final int recv_passthrough_message = 0x7f0f017c;

  public static final int refresh_done = 0x7f0f017d;

  public static final int refreshing = 0x7f0f017e;

  public static final int register_fail = 0x7f0f017f;

  public static final int register_success = 0x7f0f0180;

  public static final int release_cancel = 0x7f0f0181;

  public static final int rtk_cancel = 0x7f0f0182;

  public static final int rtk_sure = 0x7f0f0183;

  public static final int rtk_toast = 0x7f0f0184;

  public static final int rwmc = 0x7f0f0185;

  public static final int s = 0x7f0f0186;

  /**
   * Offset 0x187 is 391, so 391 names precede this one. A lookup with this ID returns whatever
   * text the resource table stores under it for the current configuration.
   */
  public static final int save = 0x7f0f0187;

  public static final int save_error_tip = 0x7f0f0188;

  public static final int search_menu_title = 0x7f0f0189;

  public static final int select = 0x7f0f018a;

  public static final int select_image_title = 0x7f0f018b;

  public static final int select_null = 0x7f0f018c;

  public static final int select_title = 0x7f0f018d;

  public static final int select_video_title = 0x7f0f018e;

  public static final int send_request_str = 0x7f0f018f;

  public static final int service_closed_because_connection_problem_notification = 0x7f0f0190;

  public static final int service_closed_because_connection_problem_notification_title = 0x7f0f0191;

  public static final int set_accept_time_fail = 0x7f0f0192;

  public static final int set_accept_time_success = 0x7f0f0193;

  public static final int set_account_fail = 0x7f0f0194;

  public static final int set_account_success = 0x7f0f0195;

  public static final int set_alias_fail = 0x7f0f0196;

  public static final int set_alias_success = 0x7f0f0197;

  public static final int share_cloud_accept_oper = 0x7f0f0198;

  public static final int share_cloud_cancel = 0x7f0f0199;

  public static final int share_cloud_cancel_oper = 0x7f0f019a;

  public static final int share_gallery_cancel = 0x7f0f019b;

  public static final int share_gallery_cancel_oper = 0x7f0f019c;

  public static final int share_gallery_save_oper = 0x7f0f019d;

  public static final int share_task_cancel = 0x7f0f019e;

  public static final int share_task_cancel_oper = 0x7f0f019f;

  public static final int share_task_denied = 0x7f0f01a0;

  public static final int share_task_save_oper = 0x7f0f01a1;

  public static final int shot_screen_wait_tips = 0x7f0f01a2;

  public static final int south = 0x7f0f01a3;

  public static final int status_bar_notification_info_overflow = 0x7f0f01a4;

  /**
   * Sorts after the name above because the two match through "st", and then a (0x61) there is
   * below r (0x72) here, giving 0x1a4 and then 0x1a5.
   */
  public static final int str_about = 0x7f0f01a5;

  public static final int str_analyze_mode_aggregate = 0x7f0f01a6;

  public static final int str_analyze_mode_basic = 0x7f0f01a7;

  public static final int str_analyze_mode_multitemporal = 0x7f0f01a8;

  public static final int str_analyze_mode_profression = 0x7f0f01a9;

  public static final int str_cloud_history_img_none = 0x7f0f01aa;

  public static final int str_cloud_history_oper_tip1 = 0x7f0f01ab;

  public static final int str_cloud_history_oper_tip2 = 0x7f0f01ac;

  public static final int str_cloud_history_oper_tips = 0x7f0f01ad;

  public static final int str_cloud_result_none = 0x7f0f01ae;

  public static final int str_dczf_filter_my = 0x7f0f01af;

  public static final int str_del_direct = 0x7f0f01b0;

  public static final int str_del_handle_way = 0x7f0f01b1;

  public static final int str_del_to_mycreate = 0x7f0f01b2;

  public static final int str_gddb_label_source = 0x7f0f01b3;

  public static final int str_indoor_loc_mode = 0x7f0f01b4;

  public static final int str_input_coordinate_group_tips = 0x7f0f01b5;

  public static final int str_list_hide = 0x7f0f01b6;

  public static final int str_list_show = 0x7f0f01b7;

  public static final int str_problem_feedback = 0x7f0f01b8;

  public static final int str_projection_mode = 0x7f0f01b9;

  public static final int str_repository = 0x7f0f01ba;

  public static final int str_setting = 0x7f0f01bb;

  public static final int str_sign_tip = 0x7f0f01bc;

  public static final int str_task_dataload = 0x7f0f01bd;

  public static final int str_task_filter_my = 0x7f0f01be;

  public static final int str_task_filter_xf = 0x7f0f01bf;

  public static final int subscribe_topic_fail = 0x7f0f01c0;

  public static final int subscribe_topic_success = 0x7f0f01c1;

  public static final int sure_to_taking_photo = 0x7f0f01c2;

  public static final int survey_jz_str = 0x7f0f01c3;

  public static final int switching_cameras = 0x7f0f01c4;

  public static final int system_tip = 0x7f0f01c5;

  public static final int tbbh_str = 0x7f0f01c6;

  public static final int tech_support_str = 0x7f0f01c7;

  public static final int terran_map_str = 0x7f0f01c8;

  public static final int time_too_short = 0x7f0f01c9;

  /**
   * Names starting "tip_" come before those starting "tips_" because underscore (0x5F) sorts below
   * s (0x73). The six "tip_" entries fill 0x1ca to 0x1cf, and the "tips_" run begins at 0x1d0.
   */
  public static final int tip_cloud_query_input = 0x7f0f01ca;

  public static final int tip_cloud_query_multiple_point = 0x7f0f01cb;

  public static final int tip_cloud_query_point = 0x7f0f01cc;

  public static final int tip_cloud_query_polygon = 0x7f0f01cd;

  public static final int tip_cloud_query_switch_point = 0x7f0f01ce;

  public static final int tip_current_device_not_support_focus = 0x7f0f01cf;

  public static final int tips_gdzldj_area = 0x7f0f01d0;

  public static final int tips_gdzldj_photo_jbxx = 0x7f0f01d1;

  public static final int tips_gdzldj_photo_swdyx = 0x7f0f01d2;

  public static final int tips_gdzldj_photo_trxx = 0x7f0f01d3;

  public static final int tips_gzlq_task_upload_empty = 0x7f0f01d4;

  public static final int tips_report_notice = 0x7f0f01d5;

  public static final int tips_screen_shot_djzl_has = 0x7f0f01d6;

  public static final int tips_screen_shot_djzl_no = 0x7f0f01d7;

  public static final int tips_task_list_empty_work_area = 0x7f0f01d8;

  public static final int tips_task_upload_empty = 0x7f0f01d9;

  public static final int tips_zjd_area_skip = 0x7f0f01da;

  public static final int tips_zjd_area_step1 = 0x7f0f01db;

  public static final int tips_zjd_area_step2 = 0x7f0f01dc;

  public static final int tips_zjd_area_step3_kz = 0x7f0f01dd;

  public static final int tips_zjd_area_step3_zs = 0x7f0f01de;

  public static final int tips_zjd_task_upload_empty = 0x7f0f01df;

  public static final int title_activity_setting = 0x7f0f01e0;

  public static final int title_settings_dialog = 0x7f0f01e1;

  public static final int tuban_map_choose_tips = 0x7f0f01e2;

  public static final int unbind_alias_error_alias_invalid = 0x7f0f01e3;

  public static final int unbind_alias_error_cid_lost = 0x7f0f01e4;

  public static final int unbind_alias_error_connect_lost = 0x7f0f01e5;

  public static final int unbind_alias_error_frequency = 0x7f0f01e6;

  public static final int unbind_alias_error_param_error = 0x7f0f01e7;

  public static final int unbind_alias_error_request_filter = 0x7f0f01e8;

  public static final int unbind_alias_error_sn_invalid = 0x7f0f01e9;

  public static final int unbind_alias_success = 0x7f0f01ea;

  public static final int unbind_alias_unknown_exception = 0x7f0f01eb;

  /**
   * Falls between the two runs around it because the third letters compare b, r and s in rising
   * order. That puts it at 0x1ec, right after 0x1eb.
   */
  public static final int unregister_tips = 0x7f0f01ec;

  public static final int unset_account_fail = 0x7f0f01ed;

  public static final int unset_account_success = 0x7f0f01ee;

  public static final int unset_alias_fail = 0x7f0f01ef;

  public static final int unset_alias_success = 0x7f0f01f0;

  public static final int unsubscribe_topic_fail = 0x7f0f01f1;

  public static final int unsubscribe_topic_success = 0x7f0f01f2;

  public static final int up_for_cancel = 0x7f0f01f3;

  /**
   * Nothing can change a final constant, so reading any of these fields from several threads needs
   * no synchronization. Every reader sees the same 0x7f0f01f4 here.
   */
  public static final int user_auth_address = 0x7f0f01f4;

  public static final int user_auth_line1 = 0x7f0f01f5;

  public static final int user_auth_line2 = 0x7f0f01f6;

  public static final int user_auth_line3 = 0x7f0f01f7;

  public static final int vector_map_str = 0x7f0f01f8;

  public static final int video = 0x7f0f01f9;

  public static final int video_dir_name = 0x7f0f01fa;

  public static final int video_fj_maximum_number = 0x7f0f01fb;

  public static final int video_system = 0x7f0f01fc;

  public static final int want_to_cancle = 0x7f0f01fd;

  public static final int wdc = 0x7f0f01fe;

  /**
   * Offset 0x1ff is 511, the largest offset that fits in nine bits. The entry below is the first
   * that needs a tenth bit.
   */
  public static final int west = 0x7f0f01ff;

  /**
   * Comes right after the bare name above because that name is a prefix of this one. Its offset
   * 0x200 is 512.
   */
  public static final int west_north = 0x7f0f0200;

  public static final int west_south = 0x7f0f0201;

  public static final int wpyx_str = 0x7f0f0202;

  public static final int wtj = 0x7f0f0203;

  public static final int xzqstr = 0x7f0f0204;

  public static final int yc_text = 0x7f0f0205;

  public static final int ydc = 0x7f0f0206;

  public static final int ytb = 0x7f0f0207;

  public static final int ytj = 0x7f0f0208;

  public static final int ywcsyd = 0x7f0f0209;

  /**
   * Highest ID in the class at offset 0x20a, which is 522; counting from zero, that makes 523
   * fields. In decimal the value is 2131689472 plus 522, which equals 2131689994.
   */
  public static final int zonghelei_str = 0x7f0f020a;

  /**
   * Because this is the only constructor and it is private, no code outside the class can create
   * an instance. All use goes through the static fields.
   */
  private R$string() {}
}
