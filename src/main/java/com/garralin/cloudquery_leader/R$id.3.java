package com.garralin.cloudquery_leader;

/**
 * Holds the integer ids for the app's view ids. Every value has the form 0xPPTTEEEE: PP is the
 * package byte (0x7f for the app's own resources), TT is the type byte, which is 0x08 for every
 * entry here, and EEEE is the entry index. The indices run without gaps from 0x09ea to 0x0b9d, so
 * the 436 fields shown are 436 consecutive slots. The fields are static final ints, which makes
 * them compile-time constants, and Java copies such constants into every class that reads them. If
 * one value is edited here and the reading classes are not recompiled, they keep the old number
 * and silently look up a different view.
 */
public final class R$id {
  /**
   * This is the first slot shown: 0x7f0809ea gives package 0x7f, type 0x08, entry 0x09ea = 2538.
   * Each following field is exactly one higher, so the slot of any field is its value minus
   * 0x7f0809ea. For example, map_iv_locate = 0x7f0809eb is slot 1.
   */
  public static final int map_iv_layer = 0x7f0809ea;

  public static final int map_iv_locate = 0x7f0809eb;

  public static final int map_iv_locate_myarea = 0x7f0809ec;

  public static final int map_iv_locate_work_area = 0x7f0809ed;

  public static final int map_iv_platform = 0x7f0809ee;

  public static final int map_iv_pull = 0x7f0809ef;

  public static final int map_iv_task = 0x7f0809f0;

  public static final int map_iv_user = 0x7f0809f1;

  public static final int map_iv_user_zone = 0x7f0809f2;

  public static final int map_path_plan = 0x7f0809f3;

  public static final int map_quick_snap = 0x7f0809f4;

  public static final int map_sginin = 0x7f0809f5;

  public static final int map_top_layer = 0x7f0809f6;

  public static final int map_top_saoy = 0x7f0809f7;

  public static final int map_top_saoyisao = 0x7f0809f8;

  public static final int map_top_task = 0x7f0809f9;

  public static final int map_user_iv = 0x7f0809fa;

  public static final int map_view = 0x7f0809fb;

  public static final int map_view_test = 0x7f0809fc;

  public static final int map_view_test1 = 0x7f0809fd;

  public static final int mark_grxm = 0x7f0809fe;

  /**
   * mask, mask_view and masked are three separate ids (0x7f0809ff, 0x7f080a00, 0x7f080a01). Here
   * the entry index crosses from 0x09ff to 0x0a00, which shows the numbering is a plain 16-bit
   * count with no reset at byte boundaries.
   */
  public static final int mask = 0x7f0809ff;

  public static final int mask_view = 0x7f080a00;

  public static final int masked = 0x7f080a01;

  public static final int material = 0x7f080a02;

  public static final int material_clock_display = 0x7f080a03;

  public static final int material_clock_face = 0x7f080a04;

  public static final int material_clock_hand = 0x7f080a05;

  public static final int material_clock_period_am_button = 0x7f080a06;

  public static final int material_clock_period_pm_button = 0x7f080a07;

  public static final int material_clock_period_toggle = 0x7f080a08;

  public static final int material_hour_text_input = 0x7f080a09;

  public static final int material_hour_tv = 0x7f080a0a;

  public static final int material_label = 0x7f080a0b;

  public static final int material_minute_text_input = 0x7f080a0c;

  public static final int material_minute_tv = 0x7f080a0d;

  public static final int material_textinput_timepicker = 0x7f080a0e;

  public static final int material_timepicker_cancel_button = 0x7f080a0f;

  public static final int material_timepicker_container = 0x7f080a10;

  public static final int material_timepicker_edit_text = 0x7f080a11;

  public static final int material_timepicker_mode_button = 0x7f080a12;

  public static final int material_timepicker_ok_button = 0x7f080a13;

  public static final int material_timepicker_view = 0x7f080a14;

  public static final int material_value_index = 0x7f080a15;

  public static final int matrix = 0x7f080a16;

  public static final int media_actions = 0x7f080a17;

  public static final int media_image = 0x7f080a18;

  public static final int media_recycler = 0x7f080a19;

  public static final int media_viewpager = 0x7f080a1a;

  /**
   * medies_recycler and media_recycler (0x7f080a19) are two distinct ids with different values. A
   * view found with one of them is not found with the other.
   */
  public static final int medies_recycler = 0x7f080a1b;

  public static final int message = 0x7f080a1c;

  public static final int middle = 0x7f080a1d;

  public static final int mini = 0x7f080a1e;

  public static final int mission_detail_bottom_operate = 0x7f080a1f;

  public static final int mission_detail_content_scrolllayout = 0x7f080a20;

  public static final int mission_detail_head = 0x7f080a21;

  public static final int mission_detail_head_divider = 0x7f080a22;

  public static final int mission_detail_iv_back = 0x7f080a23;

  public static final int mission_detail_iv_cloud = 0x7f080a24;

  public static final int mission_detail_iv_focus = 0x7f080a25;

  public static final int mission_detail_iv_locate = 0x7f080a26;

  public static final int mission_detail_widgets = 0x7f080a27;

  public static final int mission_list_map_iv_add = 0x7f080a28;

  public static final int mission_list_map_iv_layer = 0x7f080a29;

  public static final int mission_list_map_iv_transparent = 0x7f080a2a;

  public static final int mission_list_map_top = 0x7f080a2b;

  public static final int mission_list_map_tv_areaname = 0x7f080a2c;

  /**
   * The names sort by plain character code, not by dictionary order. mjEt follows
   * mission_list_map_tv_areaname because 'j' comes after 'i', and uppercase letters sort before
   * lowercase ones.
   */
  public static final int mjEt = 0x7f080a2d;

  public static final int mjEt1 = 0x7f080a2e;

  public static final int mjNameTV = 0x7f080a2f;

  public static final int mjNameTV1 = 0x7f080a30;

  public static final int month_grid = 0x7f080a31;

  public static final int month_navigation_bar = 0x7f080a32;

  public static final int month_navigation_fragment_toggle = 0x7f080a33;

  public static final int month_navigation_next = 0x7f080a34;

  public static final int month_navigation_previous = 0x7f080a35;

  public static final int month_title = 0x7f080a36;

  /**
   * moreAperture (0x7f080a37) comes before more_analyse (0x7f080a3d) because 'A' (65) sorts before
   * '_' (95). The whole camel-case group moreAperture through moreZoomlenadd therefore gets lower
   * numbers than the underscore names after it.
   */
  public static final int moreAperture = 0x7f080a37;

  public static final int moreApertureadd = 0x7f080a38;

  public static final int moreZoom = 0x7f080a39;

  public static final int moreZoomadd = 0x7f080a3a;

  public static final int moreZoomlen = 0x7f080a3b;

  public static final int moreZoomlenadd = 0x7f080a3c;

  public static final int more_analyse = 0x7f080a3d;

  public static final int more_iv = 0x7f080a3e;

  public static final int motion_base = 0x7f080a3f;

  /**
   * mould_L sorts before mould_convex because the uppercase 'L' has a lower code than the
   * lowercase 'c'. The order follows character codes, not the visual grouping of the names.
   */
  public static final int mould_L = 0x7f080a40;

  public static final int mould_convex = 0x7f080a41;

  public static final int mould_rectangle = 0x7f080a42;

  public static final int mould_spill = 0x7f080a43;

  public static final int mould_square = 0x7f080a44;

  public static final int msg_fri_req = 0x7f080a45;

  public static final int msg_srl = 0x7f080a46;

  public static final int msg_system = 0x7f080a47;

  public static final int msg_task = 0x7f080a48;

  public static final int msg_video = 0x7f080a49;

  /**
   * The mtrl_ and material_ names use the same 0x7f package byte and the same 0x08 type byte as
   * the app's other names. They share one number space with them, so no value here may repeat
   * across these groups.
   */
  public static final int mtrl_anchor_parent = 0x7f080a4a;

  public static final int mtrl_calendar_day_selector_frame = 0x7f080a4b;

  public static final int mtrl_calendar_days_of_week = 0x7f080a4c;

  public static final int mtrl_calendar_frame = 0x7f080a4d;

  public static final int mtrl_calendar_main_pane = 0x7f080a4e;

  public static final int mtrl_calendar_months = 0x7f080a4f;

  public static final int mtrl_calendar_selection_frame = 0x7f080a50;

  public static final int mtrl_calendar_text_input_frame = 0x7f080a51;

  public static final int mtrl_calendar_year_selector_frame = 0x7f080a52;

  public static final int mtrl_card_checked_layer_id = 0x7f080a53;

  public static final int mtrl_child_content_container = 0x7f080a54;

  public static final int mtrl_internal_children_alpha_tag = 0x7f080a55;

  public static final int mtrl_motion_snapshot_view = 0x7f080a56;

  public static final int mtrl_picker_fullscreen = 0x7f080a57;

  public static final int mtrl_picker_header = 0x7f080a58;

  public static final int mtrl_picker_header_selection_text = 0x7f080a59;

  public static final int mtrl_picker_header_title_and_selection = 0x7f080a5a;

  public static final int mtrl_picker_header_toggle = 0x7f080a5b;

  public static final int mtrl_picker_text_input_date = 0x7f080a5c;

  public static final int mtrl_picker_text_input_range_end = 0x7f080a5d;

  public static final int mtrl_picker_text_input_range_start = 0x7f080a5e;

  public static final int mtrl_picker_title_text = 0x7f080a5f;

  public static final int mtrl_view_tag_bottom_padding = 0x7f080a60;

  public static final int multiply = 0x7f080a61;

  public static final int my_interest = 0x7f080a62;

  public static final int my_interest_recycler = 0x7f080a63;

  /**
   * myrw and mytask_view differ by one (0x7f080a64, 0x7f080a65) only because of where they sort.
   * Nothing about what they refer to follows from the adjacent numbers.
   */
  public static final int myrw = 0x7f080a64;

  public static final int mytask_view = 0x7f080a65;

  public static final int mywt_tv = 0x7f080a66;

  public static final int name = 0x7f080a67;

  public static final int name_ban = 0x7f080a68;

  public static final int name_bz = 0x7f080a69;

  public static final int name_bzsm = 0x7f080a6a;

  public static final int name_cs = 0x7f080a6b;

  public static final int name_dcjg = 0x7f080a6c;

  public static final int name_dcnf = 0x7f080a6d;

  public static final int name_dcrw = 0x7f080a6e;

  public static final int name_dczt = 0x7f080a6f;

  public static final int name_fwjg = 0x7f080a70;

  public static final int name_hcdy = 0x7f080a71;

  public static final int name_iv = 0x7f080a72;

  public static final int name_key_tv = 0x7f080a73;

  public static final int name_organi_title = 0x7f080a74;

  public static final int name_province_expertfilter = 0x7f080a75;

  public static final int name_qlrlx = 0x7f080a76;

  public static final int name_quan = 0x7f080a77;

  public static final int name_szcs = 0x7f080a78;

  public static final int name_tdyt = 0x7f080a79;

  public static final int name_tv = 0x7f080a7a;

  public static final int nav_logo = 0x7f080a7b;

  public static final int navigateCalllayout = 0x7f080a7c;

  public static final int navigation_bar_item_active_indicator_view = 0x7f080a7d;

  public static final int navigation_bar_item_icon_container = 0x7f080a7e;

  public static final int navigation_bar_item_icon_view = 0x7f080a7f;

  public static final int navigation_bar_item_labels_group = 0x7f080a80;

  public static final int navigation_bar_item_large_label_view = 0x7f080a81;

  public static final int navigation_bar_item_small_label_view = 0x7f080a82;

  public static final int navigation_header_container = 0x7f080a83;

  public static final int need_dcdjqk = 0x7f080a84;

  public static final int need_dcjl = 0x7f080a85;

  public static final int need_edit = 0x7f080a86;

  public static final int need_jzdzb = 0x7f080a87;

  public static final int need_qlr = 0x7f080a88;

  public static final int need_qlxz = 0x7f080a89;

  public static final int needhc = 0x7f080a8a;

  public static final int negativeButton = 0x7f080a8b;

  public static final int never = 0x7f080a8c;

  /**
   * new_add_snap through new_view form one contiguous run from 0x7f080a8d to 0x7f080aba (46
   * slots). The numbered variants such as new_cloud_tip2 to new_cloud_tip4 are separate ids, not
   * offsets from a base. Code must not compute new_cloud_tip + 1 to reach new_cloud_tip2, because
   * whatever sorts between them would take that slot.
   */
  public static final int new_add_snap = 0x7f080a8d;

  public static final int new_answer_recyclerview = 0x7f080a8e;

  public static final int new_answer_refresh = 0x7f080a8f;

  public static final int new_cloud_adv = 0x7f080a90;

  public static final int new_cloud_adv_check_iv = 0x7f080a91;

  public static final int new_cloud_btn_analyse = 0x7f080a92;

  public static final int new_cloud_btn_send = 0x7f080a93;

  public static final int new_cloud_iv_auto_add_point = 0x7f080a94;

  public static final int new_cloud_iv_clear = 0x7f080a95;

  public static final int new_cloud_iv_layer = 0x7f080a96;

  public static final int new_cloud_iv_multipolygon = 0x7f080a97;

  public static final int new_cloud_iv_revoke = 0x7f080a98;

  public static final int new_cloud_operate = 0x7f080a99;

  public static final int new_cloud_point_center_iv = 0x7f080a9a;

  public static final int new_cloud_recyclerview = 0x7f080a9b;

  public static final int new_cloud_result = 0x7f080a9c;

  public static final int new_cloud_switch_point_iv = 0x7f080a9d;

  public static final int new_cloud_tip = 0x7f080a9e;

  public static final int new_cloud_tip2 = 0x7f080a9f;

  public static final int new_cloud_tip3 = 0x7f080aa0;

  public static final int new_cloud_tip4 = 0x7f080aa1;

  public static final int new_cloud_tip_close_iv = 0x7f080aa2;

  public static final int new_cloud_tip_close_iv2 = 0x7f080aa3;

  public static final int new_cloud_tip_close_iv3 = 0x7f080aa4;

  public static final int new_cloud_tip_close_iv4 = 0x7f080aa5;

  public static final int new_cloud_tip_tv = 0x7f080aa6;

  public static final int new_cloud_tip_tv2 = 0x7f080aa7;

  public static final int new_cloud_tip_tv3 = 0x7f080aa8;

  public static final int new_cloud_tip_tv4 = 0x7f080aa9;

  public static final int new_cloud_title = 0x7f080aaa;

  public static final int new_interest_back = 0x7f080aab;

  public static final int new_interest_iv_layer = 0x7f080aac;

  public static final int new_interest_point_ok_tv = 0x7f080aad;

  public static final int new_interest_tip = 0x7f080aae;

  public static final int new_interest_tip_close_iv = 0x7f080aaf;

  public static final int new_interest_tip_tv = 0x7f080ab0;

  public static final int new_mission_iv_back = 0x7f080ab1;

  public static final int new_mission_iv_clear = 0x7f080ab2;

  public static final int new_mission_iv_ok = 0x7f080ab3;

  public static final int new_mission_iv_revoke = 0x7f080ab4;

  public static final int new_mission_map_tv_areaname = 0x7f080ab5;

  public static final int new_plot_point_center_iv = 0x7f080ab6;

  public static final int new_plot_switch_point_iv = 0x7f080ab7;

  public static final int new_tv_message = 0x7f080ab8;

  public static final int new_up_layout = 0x7f080ab9;

  public static final int new_view = 0x7f080aba;

  public static final int next_pager = 0x7f080abb;

  public static final int nfsp_tv = 0x7f080abc;

  public static final int nice_video_player = 0x7f080abd;

  public static final int no = 0x7f080abe;

  public static final int noScroll = 0x7f080abf;

  public static final int no_group_layout = 0x7f080ac0;

  public static final int no_tv = 0x7f080ac1;

  public static final int none = 0x7f080ac2;

  public static final int normal = 0x7f080ac3;

  public static final int notice_from_content = 0x7f080ac4;

  public static final int notice_from_iv = 0x7f080ac5;

  public static final int notice_from_pic1 = 0x7f080ac6;

  public static final int notice_from_pic2 = 0x7f080ac7;

  public static final int notice_from_pic3 = 0x7f080ac8;

  public static final int notice_to_content = 0x7f080ac9;

  public static final int notice_to_iv = 0x7f080aca;

  public static final int notice_to_pic1 = 0x7f080acb;

  public static final int notice_to_pic2 = 0x7f080acc;

  public static final int notice_to_pic3 = 0x7f080acd;

  public static final int notification_background = 0x7f080ace;

  public static final int notification_main_column = 0x7f080acf;

  public static final int notification_main_column_container = 0x7f080ad0;

  /**
   * The notnull_ ids run from 0x7f080ad1 to 0x7f080ade. Each is its own id, and code that
   * identifies views by comparing against these values must list every id explicitly.
   */
  public static final int notnull_cjsj = 0x7f080ad1;

  public static final int notnull_dcdw = 0x7f080ad2;

  public static final int notnull_dcry = 0x7f080ad3;

  public static final int notnull_dmlx = 0x7f080ad4;

  public static final int notnull_field = 0x7f080ad5;

  public static final int notnull_sz = 0x7f080ad6;

  public static final int notnull_szzrq = 0x7f080ad7;

  public static final int notnull_wyqm = 0x7f080ad8;

  public static final int notnull_xzqdm = 0x7f080ad9;

  public static final int notnull_xzqmc = 0x7f080ada;

  public static final int notnull_ydbh = 0x7f080adb;

  public static final int notnull_ydhb = 0x7f080adc;

  public static final int notnull_ydpd = 0x7f080add;

  public static final int notnull_zlwz = 0x7f080ade;

  public static final int num_ips_tv = 0x7f080adf;

  public static final int num_item = 0x7f080ae0;

  /**
   * A value cannot be derived from the name. num_pager is 0x7f080ae1 only because 'num_p' sorts
   * after 'num_item', so any code that rebuilds an id from a name needs a runtime name lookup, not
   * arithmetic.
   */
  public static final int num_pager = 0x7f080ae1;

  public static final int off = 0x7f080ae2;

  public static final int offline_tips = 0x7f080ae3;

  public static final int offlinemap_area_info = 0x7f080ae4;

  public static final int offlinemap_del_btn_bottom = 0x7f080ae5;

  public static final int offlinemap_del_btn_cancel = 0x7f080ae6;

  public static final int offlinemap_del_btn_top = 0x7f080ae7;

  public static final int offlinemap_del_layout = 0x7f080ae8;

  public static final int offlinemap_del_tv_name = 0x7f080ae9;

  public static final int offlinemap_divider = 0x7f080aea;

  public static final int offlinemap_download_btn_bottom = 0x7f080aeb;

  public static final int offlinemap_download_btn_cancel = 0x7f080aec;

  public static final int offlinemap_download_btn_top = 0x7f080aed;

  public static final int offlinemap_download_del_layout = 0x7f080aee;

  public static final int offlinemap_download_layout = 0x7f080aef;

  public static final int offlinemap_download_tv_name = 0x7f080af0;

  public static final int offlinemap_item = 0x7f080af1;

  public static final int offlinemap_iv_ar = 0x7f080af2;

  public static final int offlinemap_iv_check = 0x7f080af3;

  public static final int offlinemap_iv_download = 0x7f080af4;

  public static final int offlinemap_iv_imap = 0x7f080af5;

  public static final int offlinemap_iv_vmap = 0x7f080af6;

  public static final int offlinemap_left_view = 0x7f080af7;

  public static final int offlinemap_pb = 0x7f080af8;

  public static final int offlinemap_tv_area_name = 0x7f080af9;

  public static final int offlinemap_tv_download_status = 0x7f080afa;

  public static final int offlinemap_tv_imap = 0x7f080afb;

  public static final int offlinemap_tv_progress = 0x7f080afc;

  public static final int offlinemap_tv_see_map = 0x7f080afd;

  public static final int offlinemap_tv_vmap = 0x7f080afe;

  public static final int ok = 0x7f080aff;

  public static final int ok_myself_tv = 0x7f080b00;

  public static final int ok_tv = 0x7f080b01;

  public static final int on = 0x7f080b02;

  public static final int onAttachStateChangeListener = 0x7f080b03;

  public static final int onDateChanged = 0x7f080b04;

  public static final int onlinescan = 0x7f080b05;

  public static final int onlinescan1 = 0x7f080b06;

  public static final int open = 0x7f080b07;

  public static final int open_close_tv = 0x7f080b08;

  public static final int organiza_name_parent = 0x7f080b09;

  public static final int other_interest = 0x7f080b0a;

  public static final int outline = 0x7f080b0b;

  public static final int outmost_container = 0x7f080b0c;

  public static final int outward = 0x7f080b0d;

  public static final int outwork_edit_infos_recycler = 0x7f080b0e;

  public static final int p1 = 0x7f080b0f;

  public static final int packed = 0x7f080b10;

  public static final int page = 0x7f080b11;

  public static final int pager_up_and_down = 0x7f080b12;

  public static final int parallax = 0x7f080b13;

  /**
   * parent, parentLayout, parentPanel, parentRelative, parent_layout, parent_matrix and
   * parentlayout are seven distinct ids (0x7f080b14 to 0x7f080b1a). The names differ only in case
   * or in an underscore, so a lookup by a name that ignores case or underscores would match the
   * wrong one.
   */
  public static final int parent = 0x7f080b14;

  public static final int parentLayout = 0x7f080b15;

  public static final int parentPanel = 0x7f080b16;

  public static final int parentRelative = 0x7f080b17;

  public static final int parent_layout = 0x7f080b18;

  public static final int parent_matrix = 0x7f080b19;

  public static final int parentlayout = 0x7f080b1a;

  public static final int password_toggle = 0x7f080b1b;

  public static final int path = 0x7f080b1c;

  public static final int pathRelative = 0x7f080b1d;

  public static final int path_plan_adv = 0x7f080b1e;

  public static final int path_plan_adv_check_iv = 0x7f080b1f;

  public static final int path_plan_btn_analyse = 0x7f080b20;

  public static final int path_plan_btn_send = 0x7f080b21;

  public static final int path_plan_iv_auto_add_point = 0x7f080b22;

  public static final int path_plan_iv_clear = 0x7f080b23;

  public static final int path_plan_iv_layer = 0x7f080b24;

  public static final int path_plan_iv_multipolygon = 0x7f080b25;

  public static final int path_plan_iv_revoke = 0x7f080b26;

  public static final int path_plan_operate = 0x7f080b27;

  public static final int path_plan_point_center_iv = 0x7f080b28;

  public static final int path_plan_start_point = 0x7f080b29;

  public static final int path_plan_start_point_close_iv = 0x7f080b2a;

  public static final int path_plan_start_point_tv = 0x7f080b2b;

  public static final int path_plan_switch_point_iv = 0x7f080b2c;

  public static final int path_plan_title = 0x7f080b2d;

  public static final int patrol_kplx_p = 0x7f080b2e;

  public static final int patrol_kplx_p0 = 0x7f080b2f;

  public static final int pause_btn = 0x7f080b30;

  public static final int pb = 0x7f080b31;

  public static final int peekHeight = 0x7f080b32;

  public static final int percent = 0x7f080b33;

  public static final int performance = 0x7f080b34;

  public static final int permission = 0x7f080b35;

  public static final int phjg_tv = 0x7f080b36;

  public static final int phone_info_parent = 0x7f080b37;

  public static final int phone_model = 0x7f080b38;

  /**
   * phote_recycler (0x7f080b39) and the photo_ ids that follow it are different ids, and each one
   * finds only its own view.
   */
  public static final int phote_recycler = 0x7f080b39;

  public static final int photo_content = 0x7f080b3a;

  public static final int photo_far_recyclerview = 0x7f080b3b;

  public static final int photo_feature_recyclerview = 0x7f080b3c;

  public static final int photo_gridview = 0x7f080b3d;

  public static final int photo_near_recyclerview = 0x7f080b3e;

  public static final int photo_num = 0x7f080b3f;

  public static final int photo_snap_detail = 0x7f080b40;

  public static final int photo_view = 0x7f080b41;

  public static final int photoview = 0x7f080b42;

  public static final int pic_iv = 0x7f080b43;

  public static final int pic_vp = 0x7f080b44;

  public static final int piccamera_cameraSurfaceView = 0x7f080b45;

  public static final int piccamera_focusImageView = 0x7f080b46;

  public static final int piccamera_zoomSeekBar = 0x7f080b47;

  public static final int pin = 0x7f080b48;

  public static final int place_name_tv = 0x7f080b49;

  public static final int play_view = 0x7f080b4a;

  public static final int plot_area_adjust_close = 0x7f080b4b;

  public static final int plot_area_back = 0x7f080b4c;

  public static final int plot_area_back_step = 0x7f080b4d;

  public static final int plot_area_bigger_iv = 0x7f080b4e;

  public static final int plot_area_finish = 0x7f080b4f;

  public static final int plot_area_iv_auto_add_point = 0x7f080b50;

  public static final int plot_area_iv_clear = 0x7f080b51;

  public static final int plot_area_iv_layer = 0x7f080b52;

  public static final int plot_area_iv_multipolygon = 0x7f080b53;

  public static final int plot_area_iv_ok = 0x7f080b54;

  public static final int plot_area_iv_revoke = 0x7f080b55;

  public static final int plot_area_iv_tool = 0x7f080b56;

  public static final int plot_area_next_step = 0x7f080b57;

  public static final int plot_area_operate = 0x7f080b58;

  public static final int plot_area_skip = 0x7f080b59;

  public static final int plot_area_tip = 0x7f080b5a;

  public static final int plot_area_tip2 = 0x7f080b5b;

  public static final int plot_area_tip_close_iv = 0x7f080b5c;

  public static final int plot_area_tip_iv2 = 0x7f080b5d;

  public static final int plot_area_tip_step2_line2_tv = 0x7f080b5e;

  public static final int plot_area_tip_step2_tv = 0x7f080b5f;

  public static final int plot_area_tip_tv = 0x7f080b60;

  public static final int plot_area_tip_tv2 = 0x7f080b61;

  public static final int plot_mould = 0x7f080b62;

  public static final int plot_move = 0x7f080b63;

  public static final int plot_rotate = 0x7f080b64;

  public static final int plot_step = 0x7f080b65;

  public static final int plot_tool = 0x7f080b66;

  public static final int poiResultListFootTv = 0x7f080b67;

  public static final int poiResultListLv = 0x7f080b68;

  public static final int poiResultListScrollLayout = 0x7f080b69;

  public static final int poi_city_hlv = 0x7f080b6a;

  public static final int poi_item_more = 0x7f080b6b;

  public static final int poi_item_vp = 0x7f080b6c;

  public static final int poi_item_vp_p = 0x7f080b6d;

  public static final int poi_left = 0x7f080b6e;

  public static final int poi_no_data = 0x7f080b6f;

  public static final int poi_right = 0x7f080b70;

  public static final int poi_search_history = 0x7f080b71;

  public static final int point_name = 0x7f080b72;

  public static final int pop_back = 0x7f080b73;

  public static final int pop_iv_download = 0x7f080b74;

  public static final int pop_listview = 0x7f080b75;

  public static final int pop_ll_download = 0x7f080b76;

  public static final int pop_recycler = 0x7f080b77;

  public static final int pop_tv_download_name = 0x7f080b78;

  public static final int position = 0x7f080b79;

  public static final int positiveButton = 0x7f080b7a;

  public static final int postLayout = 0x7f080b7b;

  public static final int preview = 0x7f080b7c;

  public static final int preview_view = 0x7f080b7d;

  public static final int pro_textview = 0x7f080b7e;

  public static final int problem_recyclerview = 0x7f080b7f;

  public static final int progress = 0x7f080b80;

  public static final int progress_bar = 0x7f080b81;

  public static final int progress_bar_area = 0x7f080b82;

  public static final int progress_btn = 0x7f080b83;

  public static final int progress_circular = 0x7f080b84;

  public static final int progress_horizontal = 0x7f080b85;

  public static final int progress_tv = 0x7f080b86;

  public static final int ptyh_tv = 0x7f080b87;

  public static final int pv_sublandsample = 0x7f080b88;

  public static final int pw_tv = 0x7f080b89;

  public static final int qlrSignIv = 0x7f080b8a;

  public static final int qlrSignTv = 0x7f080b8b;

  public static final int qt_tv = 0x7f080b8c;

  public static final int qt_type_edt = 0x7f080b8d;

  public static final int qt_type_p = 0x7f080b8e;

  public static final int qt_view = 0x7f080b8f;

  public static final int query_adv_aggregate_check_iv = 0x7f080b90;

  public static final int query_adv_jbntbh_check_iv = 0x7f080b91;

  public static final int query_adv_multiple_explain_iv = 0x7f080b92;

  public static final int query_adv_multiyear_land_check_iv = 0x7f080b93;

  public static final int query_adv_multiyear_remote_check_iv = 0x7f080b94;

  public static final int query_adv_proof_check_iv = 0x7f080b95;

  public static final int query_adv_remote_check_iv = 0x7f080b96;

  public static final int query_adv_spba_check_iv = 0x7f080b97;

  public static final int query_adv_tdzfjc_check_iv = 0x7f080b98;

  public static final int query_adv_year_check_iv = 0x7f080b99;

  public static final int query_adv_zrbhq_check_iv = 0x7f080b9a;

  public static final int query_describe_title = 0x7f080b9b;

  /**
   * Because these are final int constants, they can serve as case labels in a switch, while a
   * non-constant id could not. Any switch built on them also stores the literal numbers in the
   * class that contains it.
   */
  public static final int query_vip_aggregate_check_iv = 0x7f080b9c;

  /**
   * This is the last slot shown: entry 0x0b9d = 2973. Since 2973 − 2538 + 1 = 436 equals the
   * number of fields, no index in this range is skipped or used twice.
   */
  public static final int query_vip_demo_check_iv = 0x7f080b9d;
}
