package com.garralin.cloudquery_leader;

/**
 * Holds one int constant per view id in the app's resource table. The class is final and has only
 * static constants, so it serves purely as a namespace. Every value here must match the id stored
 * for that name in the resource table. If a number is changed on its own, findViewById and similar
 * lookups return the wrong view or nothing.
 */
public final class R$id {
  /**
   * Each value follows the Android resource id layout 0xPPTTEEEE: package byte, type byte, then a
   * 16-bit entry index. ALT is 0x7f080000, which gives package 0x7f, type 0x08 and entry 0. Every
   * constant in this class shares the 0x7f08 prefix, so only the low 16 bits tell them apart.
   */
  public static final int ALT = 0x7f080000;
  public static final int BOTTOM_END = 0x7f080001;
  public static final int BOTTOM_START = 0x7f080002;
  /**
   * Entries are numbered densely in sort order of their names, one apart. For example, BallBeat is
   * entry 3 (0x7f080003) because ALT, BOTTOM_END and BOTTOM_START sort before it. Adding or
   * removing a name earlier in the order shifts every later value. These numbers should therefore
   * not be written to storage or sent elsewhere as lasting keys. Store the name and resolve it at
   * run time instead.
   */
  public static final int BallBeat = 0x7f080003;
  public static final int BallClipRotate = 0x7f080004;
  public static final int BallClipRotateMultiple = 0x7f080005;
  public static final int BallClipRotatePulse = 0x7f080006;
  public static final int BallGridBeat = 0x7f080007;
  public static final int BallGridPulse = 0x7f080008;
  public static final int BallPulse = 0x7f080009;
  public static final int BallPulseRise = 0x7f08000a;
  public static final int BallPulseSync = 0x7f08000b;
  public static final int BallRotate = 0x7f08000c;
  public static final int BallScale = 0x7f08000d;
  public static final int BallScaleMultiple = 0x7f08000e;
  public static final int BallScaleRipple = 0x7f08000f;
  public static final int BallScaleRippleMultiple = 0x7f080010;
  public static final int BallSpinFadeLoader = 0x7f080011;
  public static final int BallTrianglePath = 0x7f080012;
  public static final int BallZigZag = 0x7f080013;
  public static final int BallZigZagDeflect = 0x7f080014;
  /**
   * The order is by character code, not by letter ignoring case. All names starting with an
   * uppercase letter come first, then names starting with an underscore, then lowercase ones.
   * Within the uppercase run, BallZigZagDeflect (0x7f080014) therefore comes before CTRL
   * (0x7f080015).
   */
  public static final int CTRL = 0x7f080015;
  public static final int CubeTransition = 0x7f080016;
  public static final int FUNCTION = 0x7f080017;
  public static final int LineScale = 0x7f080018;
  public static final int LineScaleParty = 0x7f080019;
  public static final int LineScalePulseOut = 0x7f08001a;
  public static final int LineScalePulseOutRapid = 0x7f08001b;
  public static final int LineSpinFadeLoader = 0x7f08001c;
  public static final int META = 0x7f08001d;
  public static final int NO_DEBUG = 0x7f08001e;
  public static final int Nullview = 0x7f08001f;
  public static final int NullviewLp = 0x7f080020;
  public static final int Pacman = 0x7f080021;
  public static final int SHIFT = 0x7f080022;
  public static final int SHOW_ALL = 0x7f080023;
  public static final int SHOW_PATH = 0x7f080024;
  public static final int SHOW_PROGRESS = 0x7f080025;
  public static final int SYM = 0x7f080026;
  public static final int SemiCircleSpin = 0x7f080027;
  public static final int SquareSpin = 0x7f080028;
  public static final int TOP_END = 0x7f080029;
  public static final int TOP_START = 0x7f08002a;
  public static final int TriangleSkewSpin = 0x7f08002b;
  /**
   * A Java identifier cannot begin with a digit, so this group of names starts with an underscore.
   * The underscore's character code lies between the uppercase and lowercase letters. That places
   * the group after TriangleSkewSpin (0x7f08002b) and before accelerate (0x7f080031).
   */
  public static final int _3d_iv_foucs = 0x7f08002c;
  public static final int _3d_iv_layer = 0x7f08002d;
  public static final int _3d_iv_locate = 0x7f08002e;
  public static final int _3d_layout = 0x7f08002f;
  public static final int _3d_tip = 0x7f080030;
  /**
   * This is the first name starting with a lowercase letter. Every id from here to the end of the
   * class belongs to that run.
   */
  public static final int accelerate = 0x7f080031;
  public static final int accessibility_action_clickable_span = 0x7f080032;
  /**
   * The numeric suffixes sort as text, not as numbers. As a result, the id cannot be computed from
   * accessibility_custom_action_0 plus the suffix. _0 is 0x7f080033 and _1 is 0x7f080034. Next
   * come _10 through _19 (0x7f080035 to 0x7f08003e), and only then _2. Code that maps an action
   * number to its id has to use these named constants or a lookup table, not arithmetic on the
   * base value.
   */
  public static final int accessibility_custom_action_0 = 0x7f080033;
  public static final int accessibility_custom_action_1 = 0x7f080034;
  public static final int accessibility_custom_action_10 = 0x7f080035;
  public static final int accessibility_custom_action_11 = 0x7f080036;
  public static final int accessibility_custom_action_12 = 0x7f080037;
  public static final int accessibility_custom_action_13 = 0x7f080038;
  public static final int accessibility_custom_action_14 = 0x7f080039;
  public static final int accessibility_custom_action_15 = 0x7f08003a;
  public static final int accessibility_custom_action_16 = 0x7f08003b;
  public static final int accessibility_custom_action_17 = 0x7f08003c;
  public static final int accessibility_custom_action_18 = 0x7f08003d;
  public static final int accessibility_custom_action_19 = 0x7f08003e;
  /**
   * Here accessibility_custom_action_2 is 0x7f08003f. That is 12 above _0, not 2, because the ten
   * two-digit suffixes _10 to _19 sort between _1 and _2.
   */
  public static final int accessibility_custom_action_2 = 0x7f08003f;
  /**
   * The same text ordering continues here. _20 to _29 follow _2, and then _3, _30 and _31 come
   * before _4. The action numbers and entry indexes stay out of step through _9, which is
   * 0x7f080052.
   */
  public static final int accessibility_custom_action_20 = 0x7f080040;
  public static final int accessibility_custom_action_21 = 0x7f080041;
  public static final int accessibility_custom_action_22 = 0x7f080042;
  public static final int accessibility_custom_action_23 = 0x7f080043;
  public static final int accessibility_custom_action_24 = 0x7f080044;
  public static final int accessibility_custom_action_25 = 0x7f080045;
  public static final int accessibility_custom_action_26 = 0x7f080046;
  public static final int accessibility_custom_action_27 = 0x7f080047;
  public static final int accessibility_custom_action_28 = 0x7f080048;
  public static final int accessibility_custom_action_29 = 0x7f080049;
  /**
   * accessibility_custom_action_3 is 0x7f08004a, because _20 through _29 sit between it and _2.
   */
  public static final int accessibility_custom_action_3 = 0x7f08004a;
  /**
   * Only _30 and _31 exist above 29, so the run of 32 actions (0 to 31) ends with _9 at
   * 0x7f080052.
   */
  public static final int accessibility_custom_action_30 = 0x7f08004b;
  public static final int accessibility_custom_action_31 = 0x7f08004c;
  public static final int accessibility_custom_action_4 = 0x7f08004d;
  public static final int accessibility_custom_action_5 = 0x7f08004e;
  public static final int accessibility_custom_action_6 = 0x7f08004f;
  public static final int accessibility_custom_action_7 = 0x7f080050;
  public static final int accessibility_custom_action_8 = 0x7f080051;
  public static final int accessibility_custom_action_9 = 0x7f080052;
  public static final int actiivty_upload_ybrw_group = 0x7f080053;
  /**
   * Names here are compared one character at a time, including underscores and digits. The
   * underscore sorts before lowercase letters, so action0 and action_bar come before actions. The
   * digit 0 sorts before the underscore, so action0 comes before action_bar.
   */
  public static final int action0 = 0x7f080054;
  public static final int action_bar = 0x7f080055;
  public static final int action_bar_activity_content = 0x7f080056;
  public static final int action_bar_container = 0x7f080057;
  public static final int action_bar_root = 0x7f080058;
  public static final int action_bar_spinner = 0x7f080059;
  public static final int action_bar_subtitle = 0x7f08005a;
  public static final int action_bar_title = 0x7f08005b;
  public static final int action_bt = 0x7f08005c;
  public static final int action_container = 0x7f08005d;
  public static final int action_context_bar = 0x7f08005e;
  public static final int action_divider = 0x7f08005f;
  public static final int action_image = 0x7f080060;
  public static final int action_menu_divider = 0x7f080061;
  public static final int action_menu_presenter = 0x7f080062;
  public static final int action_mode_bar = 0x7f080063;
  public static final int action_mode_bar_stub = 0x7f080064;
  public static final int action_mode_close_button = 0x7f080065;
  public static final int action_text = 0x7f080066;
  /**
   * actions (0x7f080067) follows every action_ name because "s" has a higher character code than
   * the underscore. activity_ names sort after it because "i" follows "o" in none of the positions
   * compared; they differ at the fifth character, "o" versus "v".
   */
  public static final int actions = 0x7f080067;
  public static final int activity_about_app_iv = 0x7f080068;
  public static final int activity_about_app_name = 0x7f080069;
  public static final int activity_about_coconstruction_divider = 0x7f08006a;
  public static final int activity_about_coconstruction_tv = 0x7f08006b;
  public static final int activity_about_copyright_tv = 0x7f08006c;
  public static final int activity_about_support_tv = 0x7f08006d;
  public static final int activity_about_version = 0x7f08006e;
  public static final int activity_about_weburl_tv = 0x7f08006f;
  public static final int activity_backup_backup_btn = 0x7f080070;
  public static final int activity_backup_dirname_tv = 0x7f080071;
  public static final int activity_backup_lv = 0x7f080072;
  public static final int activity_backup_recovery_layout = 0x7f080073;
  public static final int activity_backup_recovery_tv = 0x7f080074;
  public static final int activity_backup_savespace_tv = 0x7f080075;
  public static final int activity_backup_space_tv = 0x7f080076;
  public static final int activity_choose_sdxz_recyclerview = 0x7f080077;
  public static final int activity_chooser_view_content = 0x7f080078;
  public static final int activity_cloud_service_select_bh_iv = 0x7f080079;
  public static final int activity_cloud_service_select_filter = 0x7f08007a;
  public static final int activity_cloud_service_select_filter_lv = 0x7f08007b;
  public static final int activity_cloud_service_select_refresh_tv = 0x7f08007c;
  public static final int activity_cloud_service_select_rv = 0x7f08007d;
  public static final int activity_cloud_service_select_sfl = 0x7f08007e;
  public static final int activity_cloud_service_select_sort_bh = 0x7f08007f;
  public static final int activity_cloud_service_select_time = 0x7f080080;
  public static final int activity_cloud_service_select_time_iv = 0x7f080081;
  public static final int activity_cloudservice_detail_bar = 0x7f080082;
  public static final int activity_cloudservice_detail_chart_content = 0x7f080083;
  public static final int activity_cloudservice_detail_chart_rl = 0x7f080084;
  public static final int activity_cloudservice_detail_chart_type = 0x7f080085;
  public static final int activity_cloudservice_detail_draw_total_tv = 0x7f080086;
  public static final int activity_cloudservice_detail_empty_pic = 0x7f080087;
  public static final int activity_cloudservice_detail_image_ib = 0x7f080088;
  public static final int activity_cloudservice_detail_image_pic = 0x7f080089;
  public static final int activity_cloudservice_detail_layer_ib = 0x7f08008a;
  public static final int activity_cloudservice_detail_layer_pic = 0x7f08008b;
  public static final int activity_cloudservice_detail_long_pic = 0x7f08008c;
  public static final int activity_cloudservice_detail_lv = 0x7f08008d;
  public static final int activity_cloudservice_detail_none = 0x7f08008e;
  public static final int activity_cloudservice_detail_pic = 0x7f08008f;
  public static final int activity_cloudservice_detail_pic_segcontrol = 0x7f080090;
  public static final int activity_cloudservice_detail_pie = 0x7f080091;
  public static final int activity_cloudservice_detail_scatter = 0x7f080092;
  public static final int activity_cloudservice_detail_total_tv = 0x7f080093;
  public static final int activity_data_submit_btn_submit = 0x7f080094;
  public static final int activity_data_upload_my = 0x7f080095;
  public static final int activity_data_upload_none = 0x7f080096;
  public static final int activity_data_upload_organ = 0x7f080097;
  public static final int activity_dataload_lv = 0x7f080098;
  public static final int activity_datasubmit_none = 0x7f080099;
  public static final int activity_detect_gps_iv = 0x7f08009a;
  public static final int activity_detect_gps_tv = 0x7f08009b;
  public static final int activity_detect_iv = 0x7f08009c;
  public static final int activity_detect_operate = 0x7f08009d;
  public static final int activity_detect_orientation_iv = 0x7f08009e;
  public static final int activity_detect_orientation_tv = 0x7f08009f;
  public static final int activity_detect_quit = 0x7f0800a0;
  public static final int activity_detect_root_iv = 0x7f0800a1;
  public static final int activity_detect_root_tv = 0x7f0800a2;
  public static final int activity_help_segcontrol = 0x7f0800a3;
  public static final int activity_login_btn = 0x7f0800a4;
  public static final int activity_login_et_pwd = 0x7f0800a5;
  public static final int activity_login_et_username = 0x7f0800a6;
  public static final int activity_login_pswtip = 0x7f0800a7;
  public static final int activity_login_pswtip_check = 0x7f0800a8;
  public static final int activity_login_pswtip_tv = 0x7f0800a9;
  public static final int activity_login_remember = 0x7f0800aa;
  public static final int activity_login_remember_check = 0x7f0800ab;
  public static final int activity_login_tv_forget_password = 0x7f0800ac;
  public static final int activity_login_tv_regist = 0x7f0800ad;
  public static final int activity_message_detail_iv = 0x7f0800ae;
  public static final int activity_message_detail_oper = 0x7f0800af;
  public static final int activity_message_detail_tv_content = 0x7f0800b0;
  public static final int activity_message_detail_tv_time = 0x7f0800b1;
  public static final int activity_message_lv = 0x7f0800b2;
  public static final int activity_message_none = 0x7f0800b3;
  public static final int activity_message_refresh = 0x7f0800b4;
  public static final int activity_modify_personinfo_btn = 0x7f0800b5;
  public static final int activity_modify_personinfo_et = 0x7f0800b6;
  public static final int activity_modifypwd_btn_ok = 0x7f0800b7;
  public static final int activity_modifypwd_by_phone = 0x7f0800b8;
  public static final int activity_modifypwd_curpwd = 0x7f0800b9;
  public static final int activity_modifypwd_et_curpwd = 0x7f0800ba;
  public static final int activity_modifypwd_et_newpwd = 0x7f0800bb;
  public static final int activity_modifypwd_et_pswtip = 0x7f0800bc;
  public static final int activity_modifypwd_et_renewpwd = 0x7f0800bd;
  public static final int activity_newvideo_area = 0x7f0800be;
  public static final int activity_newvideo_btn_cancel = 0x7f0800bf;
  public static final int activity_newvideo_btn_ok = 0x7f0800c0;
  public static final int activity_newvideo_btn_video_cancel = 0x7f0800c1;
  public static final int activity_newvideo_et_content = 0x7f0800c2;
  public static final int activity_newvideo_iv_area = 0x7f0800c3;
  public static final int activity_newvideo_ll_endtime = 0x7f0800c4;
  public static final int activity_newvideo_ll_starttime = 0x7f0800c5;
  public static final int activity_newvideo_tv_area = 0x7f0800c6;
  public static final int activity_newvideo_tv_content = 0x7f0800c7;
  public static final int activity_newvideo_tv_endtime = 0x7f0800c8;
  public static final int activity_newvideo_tv_starttime = 0x7f0800c9;
  public static final int activity_offlinemap_fl = 0x7f0800ca;
  public static final int activity_personinfo_app_name = 0x7f0800cb;
  public static final int activity_personinfo_btn_modify = 0x7f0800cc;
  public static final int activity_personinfo_bz_tv = 0x7f0800cd;
  public static final int activity_personinfo_head = 0x7f0800ce;
  public static final int activity_personinfo_head_iv = 0x7f0800cf;
  public static final int activity_personinfo_head_right = 0x7f0800d0;
  public static final int activity_personinfo_id = 0x7f0800d1;
  public static final int activity_personinfo_institution = 0x7f0800d2;
  public static final int activity_personinfo_institution_label = 0x7f0800d3;
  public static final int activity_personinfo_institution_parent = 0x7f0800d4;
  public static final int activity_personinfo_institution_right = 0x7f0800d5;
  public static final int activity_personinfo_institution_root = 0x7f0800d6;
  public static final int activity_personinfo_iv = 0x7f0800d7;
  public static final int activity_personinfo_phonenum = 0x7f0800d8;
  public static final int activity_personinfo_phonenum_tv = 0x7f0800d9;
  public static final int activity_personinfo_province = 0x7f0800da;
  public static final int activity_personinfo_province_divider = 0x7f0800db;
  public static final int activity_personinfo_province_tv = 0x7f0800dc;
  public static final int activity_personinfo_qq = 0x7f0800dd;
  public static final int activity_personinfo_qq_tv = 0x7f0800de;
  public static final int activity_personinfo_qr = 0x7f0800df;
  public static final int activity_personinfo_qxdj = 0x7f0800e0;
  public static final int activity_personinfo_rname = 0x7f0800e1;
  public static final int activity_personinfo_rname_parent = 0x7f0800e2;
  public static final int activity_personinfo_rname_right = 0x7f0800e3;
  public static final int activity_personinfo_username = 0x7f0800e4;
  public static final int activity_personinfo_usertype = 0x7f0800e5;
  public static final int activity_personinfo_xqfw = 0x7f0800e6;
  public static final int activity_personinfo_yhlb = 0x7f0800e7;
  public static final int activity_personinfo_ywlx = 0x7f0800e8;
  public static final int activity_personinfo_ywlx_divider = 0x7f0800e9;
  public static final int activity_personinfo_ywlx_tv = 0x7f0800ea;
  public static final int activity_personinfo_ywly = 0x7f0800eb;
  public static final int activity_personinfo_ywly_tv = 0x7f0800ec;
  public static final int activity_personinfo_zwzc = 0x7f0800ed;
  public static final int activity_personinfo_zwzc_tv = 0x7f0800ee;
  public static final int activity_picview_addsample = 0x7f0800ef;
  public static final int activity_picview_btn_change = 0x7f0800f0;
  public static final int activity_picview_btn_del = 0x7f0800f1;
  public static final int activity_picview_btn_ok = 0x7f0800f2;
  public static final int activity_picview_btn_save = 0x7f0800f3;
  public static final int activity_picview_tv_change = 0x7f0800f4;
  public static final int activity_qr_iv = 0x7f0800f5;
  public static final int activity_qr_save = 0x7f0800f6;
  public static final int activity_qr_userid = 0x7f0800f7;
  public static final int activity_qr_username = 0x7f0800f8;
  public static final int activity_queryconfig_ok = 0x7f0800f9;
  public static final int activity_queryconfig_recyclerview = 0x7f0800fa;
  public static final int activity_regist_btn_cancel = 0x7f0800fb;
  public static final int activity_regist_btn_get_verify_code = 0x7f0800fc;
  public static final int activity_regist_btn_next = 0x7f0800fd;
  public static final int activity_regist_btn_regist = 0x7f0800fe;
  public static final int activity_regist_choose_area = 0x7f0800ff;
  public static final int activity_regist_choose_first = 0x7f080100;
  public static final int activity_regist_choose_second = 0x7f080101;
  public static final int activity_regist_choose_third = 0x7f080102;
  public static final int activity_regist_et_info = 0x7f080103;
  public static final int activity_regist_et_institution = 0x7f080104;
  public static final int activity_regist_et_parent_dep = 0x7f080105;
  public static final int activity_regist_et_pwd = 0x7f080106;
  public static final int activity_regist_et_repwd = 0x7f080107;
  public static final int activity_regist_et_rname = 0x7f080108;
  public static final int activity_regist_et_tel = 0x7f080109;
  public static final int activity_regist_et_username = 0x7f08010a;
  public static final int activity_regist_institution = 0x7f08010b;
  public static final int activity_regist_institution_public = 0x7f08010c;
  public static final int activity_regist_iv_institution = 0x7f08010d;
  public static final int activity_regist_ll_area = 0x7f08010e;
  public static final int activity_regist_ll_device = 0x7f08010f;
  public static final int activity_regist_tv_area = 0x7f080110;
  public static final int activity_regist_tv_device = 0x7f080111;
  public static final int activity_regist_tv_first = 0x7f080112;
  public static final int activity_regist_tv_info = 0x7f080113;
  public static final int activity_regist_tv_institution = 0x7f080114;
  public static final int activity_regist_tv_region_name = 0x7f080115;
  public static final int activity_regist_tv_region_title = 0x7f080116;
  public static final int activity_regist_tv_second = 0x7f080117;
  public static final int activity_regist_tv_third = 0x7f080118;
  public static final int activity_regist_tv_village_name = 0x7f080119;
  public static final int activity_regist_verify_code = 0x7f08011a;
  public static final int activity_repository_recyclerview = 0x7f08011b;
  public static final int activity_repository_search_btn = 0x7f08011c;
  public static final int activity_repository_search_et = 0x7f08011d;
  public static final int activity_selfcamera_azimuth = 0x7f08011e;
  public static final int activity_selfcamera_azimuth_tv = 0x7f08011f;
  public static final int activity_selfcamera_back = 0x7f080120;
  public static final int activity_selfcamera_gpsinfo = 0x7f080121;
  public static final int activity_selfcamera_iv_satellite = 0x7f080122;
  public static final int activity_selfcamera_map_layout = 0x7f080123;
  public static final int activity_selfcamera_tv_satellite = 0x7f080124;
  public static final int activity_setting_gallery_sync = 0x7f080125;
  public static final int activity_setting_login = 0x7f080126;
  public static final int activity_setting_sync_task = 0x7f080127;
  public static final int activity_splsh_bg_blue = 0x7f080128;
  public static final int activity_splsh_bg_red = 0x7f080129;
  public static final int activity_splsh_vp = 0x7f08012a;
  public static final int activity_switcharea_lv = 0x7f08012b;
  public static final int activity_switchtask_lv = 0x7f08012c;
  public static final int activity_takepic_btn_takePic = 0x7f08012d;
  public static final int activity_takepic_cameracontainer = 0x7f08012e;
  public static final int activity_takepic_gpsinfo = 0x7f08012f;
  public static final int activity_takepic_iv_cancel = 0x7f080130;
  public static final int activity_takepic_iv_compass = 0x7f080131;
  public static final int activity_takepic_iv_flash = 0x7f080132;
  public static final int activity_takepic_iv_ok = 0x7f080133;
  public static final int activity_takepic_iv_satellite = 0x7f080134;
  public static final int activity_takepic_left_bg = 0x7f080135;
  public static final int activity_takepic_map_layout = 0x7f080136;
  public static final int activity_takepic_orientationinfo = 0x7f080137;
  public static final int activity_takepic_pic_iv = 0x7f080138;
  public static final int activity_takepic_right_bg = 0x7f080139;
  public static final int activity_takepic_rotatecircle = 0x7f08013a;
  public static final int activity_takepic_tbgpsinfo = 0x7f08013b;
  public static final int activity_takepic_tbinfo = 0x7f08013c;
  public static final int activity_takepic_top = 0x7f08013d;
  public static final int activity_takepic_top_bg = 0x7f08013e;
  public static final int activity_takepic_tv_azimuth = 0x7f08013f;
  public static final int activity_takepic_tv_desc = 0x7f080140;
  public static final int activity_takepic_tv_satellite = 0x7f080141;
  public static final int activity_task_assign_none = 0x7f080142;
  public static final int activity_task_assign_refresh = 0x7f080143;
  public static final int activity_task_assign_rv = 0x7f080144;
  public static final int activity_task_choosetime_all_tv = 0x7f080145;
  public static final int activity_task_choosetime_btn = 0x7f080146;
  public static final int activity_task_choosetime_choose = 0x7f080147;
  public static final int activity_task_choosetime_currentday_tv = 0x7f080148;
  public static final int activity_task_choosetime_custom_tv = 0x7f080149;
  public static final int activity_task_choosetime_del_direct = 0x7f08014a;
  public static final int activity_task_choosetime_del_to_mycreate = 0x7f08014b;
  public static final int activity_task_choosetime_deltip = 0x7f08014c;
  public static final int activity_task_choosetime_end = 0x7f08014d;
  public static final int activity_task_choosetime_end_tv = 0x7f08014e;
  public static final int activity_task_choosetime_lasttime_tv = 0x7f08014f;
  public static final int activity_task_choosetime_onemonth_tv = 0x7f080150;
  public static final int activity_task_choosetime_sevendays_tv = 0x7f080151;
  public static final int activity_task_choosetime_start = 0x7f080152;
  public static final int activity_task_choosetime_start_tv = 0x7f080153;
  public static final int activity_task_choosetime_tonow_tv = 0x7f080154;
  public static final int activity_taskload_biz_load_btn = 0x7f080155;
  public static final int activity_taskload_biz_recyclerview = 0x7f080156;
  public static final int activity_taskload_biz_segcontrol = 0x7f080157;
  public static final int activity_taskload_biz_selall = 0x7f080158;
  public static final int activity_upload_filter = 0x7f080159;
  public static final int activity_upload_filter_kplx_iv = 0x7f08015a;
  public static final int activity_upload_filter_kplx_top = 0x7f08015b;
  public static final int activity_upload_time = 0x7f08015c;
  public static final int activity_upload_tip = 0x7f08015d;
  public static final int activity_upload_tj = 0x7f08015e;
  public static final int activity_upload_ybrw_bizname = 0x7f08015f;
  public static final int activity_upload_ybrw_divider = 0x7f080160;
  public static final int activity_upload_ybrw_open_close_tv = 0x7f080161;
  public static final int activity_upload_ybrw_select_iv = 0x7f080162;
  public static final int activity_user_detail_yhlb = 0x7f080163;
  public static final int activity_user_detail_yhlb_divider = 0x7f080164;
  public static final int activity_user_weburl_tv = 0x7f080165;
  public static final int activity_version_app_iv = 0x7f080166;
  public static final int activity_version_app_name = 0x7f080167;
  public static final int activity_version_checkupdate = 0x7f080168;
  public static final int activity_version_new = 0x7f080169;
  public static final int activity_version_time = 0x7f08016a;
  public static final int activity_vetsion_name = 0x7f08016b;
  public static final int activity_video_framelayout = 0x7f08016c;
  public static final int activity_videoview_btn_del = 0x7f08016d;
  public static final int activity_videoview_btn_ok = 0x7f08016e;
  public static final int activity_videoview_btn_save = 0x7f08016f;
  public static final int activity_videoview_operate = 0x7f080170;
  public static final int activity_videoview_vv = 0x7f080171;
  /**
   * These constants are compile-time constants, so Java copies their values into every class that
   * references them. That also lets them appear as case labels in a switch statement. After a
   * value changes, any class that uses it must be recompiled, or it keeps the old number. All
   * values in this class are distinct, so a switch over them never has duplicate labels.
   */
  public static final int add = 0x7f080172;
  public static final int addName = 0x7f080173;
  public static final int addScan = 0x7f080174;
  /**
   * addScan1 directly follows addScan because a longer name that begins with a shorter one sorts
   * right after it. add_btn comes next because "S" (uppercase) has a lower character code than the
   * underscore.
   */
  public static final int addScan1 = 0x7f080175;
  public static final int add_btn = 0x7f080176;
  public static final int add_cancel = 0x7f080177;
  public static final int add_new_interest = 0x7f080178;
  public static final int add_new_interest_point = 0x7f080179;
  public static final int add_new_interest_point_group = 0x7f08017a;
  public static final int add_ok = 0x7f08017b;
  public static final int add_sample_dialg_title = 0x7f08017c;
  public static final int add_sample_iv = 0x7f08017d;
  public static final int addsample_p = 0x7f08017e;
  public static final int albumLayout = 0x7f08017f;
  public static final int alertButtonListView = 0x7f080180;
  public static final int alertTitle = 0x7f080181;
  /**
   * This is the last entry, at index 0x182. The class therefore holds 387 ids, 0x7f080000 through
   * 0x7f080182, with no gaps. Any table sized from this range needs 387 slots, and the low 16 bits
   * of any id here lie between 0 and 386.
   */
  public static final int aligned = 0x7f080182;
}
