/*
 * Declares the app's Android resource ID constants as public static final int fields, one per
 * name, and has no behavior of its own. Each value has 0x7f as its top byte and 0x08 as its next
 * byte, and its low 16 bits rise as the names go on in sorted order. The sort compares raw
 * character codes, so names led by uppercase letters come first, then names led by an underscore,
 * then lowercase names. Callers read the fields directly, so there is no shared mutable state and
 * no required order of calls.
 */
package com.garralin.cloudquery_leader;

/**
 * Final and holding only static fields, so callers name each value as R$id.something and nothing
 * can extend the class; the dollar sign is a legal Java identifier character, so R$id is an
 * ordinary top-level class name here.
 */
public final class R$id {
  /**
   * First entry, with a low half of zero: its decimal value is 0x7f * 2^24 + 0x08 * 2^16 =
   * 2130706432 + 524288 = 2131230720, and every later value in the table equals this base plus its
   * own low half.
   */
  public static final int ALT = 0x7f080000;
  /**
   * Each field is static final with a literal initializer, which makes it a Java constant
   * variable: a class that reads it gets the number copied into its own compiled code rather than
   * a reference, so if a value here changes, classes built against the old number keep using it
   * until they are recompiled.
   */
  public static final int BOTTOM_END = 0x7f080001;
  /**
   * The top byte 0x7f leaves the int sign bit clear, so every value in this table is a positive
   * int; code may compare or sort these IDs as ordinary signed numbers without any wrap-around.
   */
  public static final int BOTTOM_START = 0x7f080002;
  /**
   * Placed after BOTTOM_START because ordering goes by character code: the second characters are
   * 'O' (0x4F) and 'a' (0x61), and the smaller code wins, so BallBeat takes the next value,
   * 0x7f080003.
   */
  public static final int BallBeat = 0x7f080003;
  /**
   * Because these are constant variables they can serve as switch case labels; if two fields ever
   * shared a value, a switch naming both would fail to compile with a duplicate case label, so
   * values must stay distinct.
   */
  public static final int BallClipRotate = 0x7f080004;
  public static final int BallClipRotateMultiple = 0x7f080005;
  /**
   * Public so any class can read it and final so no code can reassign it; the same holds for every
   * field declared in this class.
   */
  public static final int BallClipRotatePulse = 0x7f080006;
  public static final int BallGridBeat = 0x7f080007;
  public static final int BallGridPulse = 0x7f080008;
  public static final int BallPulse = 0x7f080009;
  public static final int BallPulseRise = 0x7f08000a;
  public static final int BallPulseSync = 0x7f08000b;
  public static final int BallRotate = 0x7f08000c;
  /**
   * BallScale, BallScaleMultiple, BallScaleRipple and BallScaleRippleMultiple show the prefix
   * rule: a name that is the start of a longer one sorts first, then 'M' (0x4D) precedes 'R'
   * (0x52), giving 0x0d, 0x0e, 0x0f and 0x10.
   */
  public static final int BallScale = 0x7f08000d;
  public static final int BallScaleMultiple = 0x7f08000e;
  public static final int BallScaleRipple = 0x7f08000f;
  public static final int BallScaleRippleMultiple = 0x7f080010;
  public static final int BallSpinFadeLoader = 0x7f080011;
  public static final int BallTrianglePath = 0x7f080012;
  public static final int BallZigZag = 0x7f080013;
  public static final int BallZigZagDeflect = 0x7f080014;
  /**
   * CTRL follows BallZigZagDeflect because 'C' is above 'B' in character code; the block of names
   * led by uppercase letters runs from low half 0x0000 to 0x002b, which is forty-four entries.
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
  /**
   * Low half 0x001f is 31 in decimal, so Nullview is the thirty-second entry counted from ALT at
   * zero; its full value is 2131230720 + 31 = 2131230751.
   */
  public static final int Nullview = 0x7f08001f;
  /**
   * Nullview is a prefix of NullviewLp, and a prefix always sorts before the longer name, so
   * NullviewLp takes the very next value, 0x7f080020.
   */
  public static final int NullviewLp = 0x7f080020;
  public static final int Pacman = 0x7f080021;
  public static final int SHIFT = 0x7f080022;
  public static final int SHOW_ALL = 0x7f080023;
  public static final int SHOW_PATH = 0x7f080024;
  public static final int SHOW_PROGRESS = 0x7f080025;
  public static final int SYM = 0x7f080026;
  /**
   * SYM comes before SemiCircleSpin because the second characters are 'Y' (0x59) and 'e' (0x65);
   * all-caps names therefore precede mixed-case ones that share the same first letter.
   */
  public static final int SemiCircleSpin = 0x7f080027;
  public static final int SquareSpin = 0x7f080028;
  /**
   * TOP_END, TOP_START and TriangleSkewSpin follow the same rule: 'O' (0x4F) is below 'r' (0x72),
   * so both TOP_ names sit ahead of TriangleSkewSpin at 0x29, 0x2a and 0x2b.
   */
  public static final int TOP_END = 0x7f080029;
  public static final int TOP_START = 0x7f08002a;
  public static final int TriangleSkewSpin = 0x7f08002b;
  /**
   * The underscore (0x5F) lies between the uppercase letters (up to 0x5A) and the lowercase
   * letters (from 0x61), so underscore-led names land after TriangleSkewSpin and before
   * accelerate; the leading underscore also keeps the name legal, since a Java identifier cannot
   * start with a digit.
   */
  public static final int _3d_iv_foucs = 0x7f08002c;
  public static final int _3d_iv_layer = 0x7f08002d;
  public static final int _3d_iv_locate = 0x7f08002e;
  public static final int _3d_layout = 0x7f08002f;
  public static final int _3d_tip = 0x7f080030;
  /**
   * Lowercase-led names begin here at low half 0x0031, decimal 49; from this point on the table is
   * one long series of lowercase-led names kept in character-code order.
   */
  public static final int accelerate = 0x7f080031;
  public static final int accessibility_action_clickable_span = 0x7f080032;
  /**
   * The accessibility_custom_action_ names run from 0x33 to 0x52, thirty-two values, but in
   * character order rather than numeric order, so their suffixes do not map onto their offsets
   * from _0.
   */
  public static final int accessibility_custom_action_0 = 0x7f080033;
  public static final int accessibility_custom_action_1 = 0x7f080034;
  /**
   * Placed after _1 and before _11, not after _9: _1 is a prefix of _10 so it sorts first, and '0'
   * is the smallest digit, so _10 follows it directly at 0x35.
   */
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
   * Worked example of the ordering: _0 is 0x33 and _1 is 0x34, _10 through _19 take 0x35 to 0x3e,
   * so _2 lands at 0x3f; adding 2 to _0's value would give 0x35, which is _10's ID, so no code may
   * compute these IDs from a number.
   */
  public static final int accessibility_custom_action_2 = 0x7f08003f;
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
   * _20 through _29 fill 0x40 to 0x49, which pushes _3 to 0x4a and _30 and _31 to 0x4b and 0x4c;
   * after that _4 to _9 run from 0x4d to 0x52 in plain numeric order, because no longer suffix
   * sorts between them.
   */
  public static final int accessibility_custom_action_3 = 0x7f08004a;
  public static final int accessibility_custom_action_30 = 0x7f08004b;
  public static final int accessibility_custom_action_31 = 0x7f08004c;
  public static final int accessibility_custom_action_4 = 0x7f08004d;
  public static final int accessibility_custom_action_5 = 0x7f08004e;
  public static final int accessibility_custom_action_6 = 0x7f08004f;
  public static final int accessibility_custom_action_7 = 0x7f080050;
  public static final int accessibility_custom_action_8 = 0x7f080051;
  public static final int accessibility_custom_action_9 = 0x7f080052;
  /**
   * Sorts before action0 because, after the shared "acti", the next characters are 'i' (0x69) and
   * 'o' (0x6F); the lower code takes the lower value, 0x7f080053.
   */
  public static final int actiivty_upload_ybrw_group = 0x7f080053;
  /**
   * A digit (0x30 to 0x39) is below '_' (0x5F), so action0 comes ahead of every action_ name; its
   * low half is 0x54, which is 84 in decimal.
   */
  public static final int action0 = 0x7f080054;
  public static final int action_bar = 0x7f080055;
  public static final int action_bar_activity_content = 0x7f080056;
  public static final int action_bar_container = 0x7f080057;
  public static final int action_bar_root = 0x7f080058;
  public static final int action_bar_spinner = 0x7f080059;
  public static final int action_bar_subtitle = 0x7f08005a;
  public static final int action_bar_title = 0x7f08005b;
  /**
   * action_bt sorts after action_bar_title even though it is shorter: the names first differ at
   * the character after "action_b", where 'a' (0x61) is below 't' (0x74).
   */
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
   * actions follows every action_ name because 's' (0x73) is above '_' (0x5F), and it precedes
   * activity_ because "acti" beats "acts" at the fourth character, 'i' against 's'.
   */
  public static final int actions = 0x7f080067;
  /**
   * Names sharing a prefix sit together because of the sort, so the activity_about_ names occupy
   * 0x68 to 0x6f, eight consecutive values.
   */
  public static final int activity_about_app_iv = 0x7f080068;
  public static final int activity_about_app_name = 0x7f080069;
  public static final int activity_about_coconstruction_divider = 0x7f08006a;
  public static final int activity_about_coconstruction_tv = 0x7f08006b;
  public static final int activity_about_copyright_tv = 0x7f08006c;
  public static final int activity_about_support_tv = 0x7f08006d;
  public static final int activity_about_version = 0x7f08006e;
  public static final int activity_about_weburl_tv = 0x7f08006f;
  /**
   * The activity_backup_ names take 0x70 to 0x76, seven values; recovery_layout precedes
   * recovery_tv because 'l' (0x6C) is below 't' (0x74).
   */
  public static final int activity_backup_backup_btn = 0x7f080070;
  public static final int activity_backup_dirname_tv = 0x7f080071;
  public static final int activity_backup_lv = 0x7f080072;
  public static final int activity_backup_recovery_layout = 0x7f080073;
  public static final int activity_backup_recovery_tv = 0x7f080074;
  public static final int activity_backup_savespace_tv = 0x7f080075;
  public static final int activity_backup_space_tv = 0x7f080076;
  /**
   * activity_choose_ comes before activity_chooser_ even though "choose" is a prefix of "chooser":
   * the names differ at the character after "choose", where '_' (0x5F) is below 'r' (0x72).
   */
  public static final int activity_choose_sdxz_recyclerview = 0x7f080077;
  public static final int activity_chooser_view_content = 0x7f080078;
  /**
   * activity_cloud_service_select_ names span 0x79 to 0x81, nine values; bh_iv comes first because
   * 'b' is the smallest next letter within that group.
   */
  public static final int activity_cloud_service_select_bh_iv = 0x7f080079;
  public static final int activity_cloud_service_select_filter = 0x7f08007a;
  public static final int activity_cloud_service_select_filter_lv = 0x7f08007b;
  public static final int activity_cloud_service_select_refresh_tv = 0x7f08007c;
  public static final int activity_cloud_service_select_rv = 0x7f08007d;
  public static final int activity_cloud_service_select_sfl = 0x7f08007e;
  public static final int activity_cloud_service_select_sort_bh = 0x7f08007f;
  public static final int activity_cloud_service_select_time = 0x7f080080;
  public static final int activity_cloud_service_select_time_iv = 0x7f080081;
  /**
   * activity_cloud_service_ precedes activity_cloudservice_ because, at the character after
   * "cloud", '_' (0x5F) is below 's' (0x73).
   */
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
  /**
   * activity_data_ sorts ahead of activity_dataload_ and activity_datasubmit_ because '_' is below
   * every lowercase letter, so the three groups fill 0x94 to 0x99 in that order.
   */
  public static final int activity_data_submit_btn_submit = 0x7f080094;
  public static final int activity_data_upload_my = 0x7f080095;
  public static final int activity_data_upload_none = 0x7f080096;
  public static final int activity_data_upload_organ = 0x7f080097;
  public static final int activity_dataload_lv = 0x7f080098;
  public static final int activity_datasubmit_none = 0x7f080099;
  /**
   * The activity_detect_ names take 0x9a to 0xa2, nine values; gps_iv precedes gps_tv, as 'i'
   * (0x69) is below 't' (0x74).
   */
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
  /**
   * The activity_login_ names span 0xa4 to 0xad, ten values; btn sorts first because 'b' is the
   * smallest letter that follows the shared prefix in that group.
   */
  public static final int activity_login_btn = 0x7f0800a4;
  public static final int activity_login_et_pwd = 0x7f0800a5;
  public static final int activity_login_et_username = 0x7f0800a6;
  public static final int activity_login_pswtip = 0x7f0800a7;
  /**
   * A prefix sorts first, so pswtip gets 0xa7 and pswtip_check 0xa8, ahead of pswtip_tv at 0xa9,
   * where 'c' (0x63) beats 't' (0x74).
   */
  public static final int activity_login_pswtip_check = 0x7f0800a8;
  public static final int activity_login_pswtip_tv = 0x7f0800a9;
  public static final int activity_login_remember = 0x7f0800aa;
  public static final int activity_login_remember_check = 0x7f0800ab;
  public static final int activity_login_tv_forget_password = 0x7f0800ac;
  public static final int activity_login_tv_regist = 0x7f0800ad;
  /**
   * activity_message_detail_ names precede activity_message_lv because 'd' (0x64) is below 'l'
   * (0x6C); the whole activity_message_ group fills 0xae to 0xb4.
   */
  public static final int activity_message_detail_iv = 0x7f0800ae;
  public static final int activity_message_detail_oper = 0x7f0800af;
  public static final int activity_message_detail_tv_content = 0x7f0800b0;
  public static final int activity_message_detail_tv_time = 0x7f0800b1;
  public static final int activity_message_lv = 0x7f0800b2;
  public static final int activity_message_none = 0x7f0800b3;
  public static final int activity_message_refresh = 0x7f0800b4;
  /**
   * activity_modify_ precedes activity_modifypwd_ because, after "modify", '_' (0x5F) is below 'p'
   * (0x70); the two groups share the run 0xb5 to 0xbd.
   */
  public static final int activity_modify_personinfo_btn = 0x7f0800b5;
  public static final int activity_modify_personinfo_et = 0x7f0800b6;
  public static final int activity_modifypwd_btn_ok = 0x7f0800b7;
  public static final int activity_modifypwd_by_phone = 0x7f0800b8;
  public static final int activity_modifypwd_curpwd = 0x7f0800b9;
  public static final int activity_modifypwd_et_curpwd = 0x7f0800ba;
  public static final int activity_modifypwd_et_newpwd = 0x7f0800bb;
  public static final int activity_modifypwd_et_pswtip = 0x7f0800bc;
  public static final int activity_modifypwd_et_renewpwd = 0x7f0800bd;
  /**
   * Low half 0x00be is 190 in decimal, so the full value is 2131230720 + 190 = 2131230910.
   */
  public static final int activity_newvideo_area = 0x7f0800be;
  public static final int activity_newvideo_btn_cancel = 0x7f0800bf;
  public static final int activity_newvideo_btn_ok = 0x7f0800c0;
  public static final int activity_newvideo_btn_video_cancel = 0x7f0800c1;
  public static final int activity_newvideo_et_content = 0x7f0800c2;
  public static final int activity_newvideo_iv_area = 0x7f0800c3;
  /**
   * Within activity_newvideo_, the ll_ names come before tv_ names because 'l' is below 't', and
   * endtime precedes starttime because 'e' is below 's'.
   */
  public static final int activity_newvideo_ll_endtime = 0x7f0800c4;
  public static final int activity_newvideo_ll_starttime = 0x7f0800c5;
  public static final int activity_newvideo_tv_area = 0x7f0800c6;
  public static final int activity_newvideo_tv_content = 0x7f0800c7;
  public static final int activity_newvideo_tv_endtime = 0x7f0800c8;
  public static final int activity_newvideo_tv_starttime = 0x7f0800c9;
  public static final int activity_offlinemap_fl = 0x7f0800ca;
  /**
   * The activity_personinfo_ names run from 0xcb to 0xee, thirty-six values, with sub-prefixes
   * such as institution_ and province_ kept together inside that span.
   */
  public static final int activity_personinfo_app_name = 0x7f0800cb;
  public static final int activity_personinfo_btn_modify = 0x7f0800cc;
  public static final int activity_personinfo_bz_tv = 0x7f0800cd;
  public static final int activity_personinfo_head = 0x7f0800ce;
  public static final int activity_personinfo_head_iv = 0x7f0800cf;
  public static final int activity_personinfo_head_right = 0x7f0800d0;
  public static final int activity_personinfo_id = 0x7f0800d1;
  public static final int activity_personinfo_institution = 0x7f0800d2;
  /**
   * institution sorts first among its relatives, then _label, _parent, _right and _root follow in
   * 'l' < 'p' < 'r' order, with _right ahead of _root since 'i' (0x69) is below 'o' (0x6F).
   */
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
  /**
   * activity_picview_addsample precedes the btn_ names because 'a' is the smallest letter; the
   * group fills 0xef to 0xf4.
   */
  public static final int activity_picview_addsample = 0x7f0800ef;
  public static final int activity_picview_btn_change = 0x7f0800f0;
  public static final int activity_picview_btn_del = 0x7f0800f1;
  public static final int activity_picview_btn_ok = 0x7f0800f2;
  public static final int activity_picview_btn_save = 0x7f0800f3;
  public static final int activity_picview_tv_change = 0x7f0800f4;
  /**
   * activity_qr_ names take 0xf5 to 0xf8; userid precedes username because 'i' (0x69) is below 'n'
   * (0x6E).
   */
  public static final int activity_qr_iv = 0x7f0800f5;
  public static final int activity_qr_save = 0x7f0800f6;
  public static final int activity_qr_userid = 0x7f0800f7;
  public static final int activity_qr_username = 0x7f0800f8;
  public static final int activity_queryconfig_ok = 0x7f0800f9;
  public static final int activity_queryconfig_recyclerview = 0x7f0800fa;
  /**
   * activity_regist_ covers 0xfb through 0x119, thirty-one values, the btn_ names first because
   * 'b' is the lowest next letter in the group.
   */
  public static final int activity_regist_btn_cancel = 0x7f0800fb;
  public static final int activity_regist_btn_get_verify_code = 0x7f0800fc;
  public static final int activity_regist_btn_next = 0x7f0800fd;
  public static final int activity_regist_btn_regist = 0x7f0800fe;
  public static final int activity_regist_choose_area = 0x7f0800ff;
  /**
   * The move from 0xff to 0x100 here is a carry into the next hex digit, not a jump: in decimal
   * the values are 255 and 256, so choose_area and choose_first are adjacent.
   */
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
  /**
   * activity_regist_tv_village_name closes the tv_ names at 0x119, since 'v' is above 't' in the
   * earlier names and "region" sorts before "second" and "third".
   */
  public static final int activity_regist_tv_village_name = 0x7f080119;
  public static final int activity_regist_verify_code = 0x7f08011a;
  public static final int activity_repository_recyclerview = 0x7f08011b;
  public static final int activity_repository_search_btn = 0x7f08011c;
  public static final int activity_repository_search_et = 0x7f08011d;
  /**
   * activity_selfcamera_azimuth is a prefix of azimuth_tv, so it takes the lower value, 0x11e,
   * with azimuth_tv at 0x11f.
   */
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
  /**
   * activity_splsh_bg_blue precedes bg_red because 'b' (0x62) is below 'r' (0x72); both sit ahead
   * of activity_splsh_vp at 0x12a.
   */
  public static final int activity_splsh_bg_blue = 0x7f080128;
  public static final int activity_splsh_bg_red = 0x7f080129;
  public static final int activity_splsh_vp = 0x7f08012a;
  public static final int activity_switcharea_lv = 0x7f08012b;
  public static final int activity_switchtask_lv = 0x7f08012c;
  /**
   * The capital inside btn_takePic does not affect placement: this name first differs from the
   * next one at 'b' against 'c', so it takes 0x12d before cameracontainer at 0x12e.
   */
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
  /**
   * The activity_task_ names end at 0x154 and activity_taskload_ begin at 0x155, since, after
   * "task", '_' (0x5F) is below 'l' (0x6C).
   */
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
  /**
   * activity_taskload_biz_ names occupy 0x155 to 0x158, four values ordered load_btn,
   * recyclerview, segcontrol, selall, as 'l' < 'r' < 's' and then 'g' < 'l'.
   */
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
  /**
   * activity_upload_ybrw_ names take 0x15f to 0x162; they follow activity_upload_tj because 'y'
   * (0x79) is above 't' (0x74).
   */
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
  /**
   * Follows activity_version_time because the two words first differ at their third letter, where
   * 'r' (0x72) is below 't' (0x74); the value is 0x7f08016b.
   */
  public static final int activity_vetsion_name = 0x7f08016b;
  public static final int activity_video_framelayout = 0x7f08016c;
  public static final int activity_videoview_btn_del = 0x7f08016d;
  public static final int activity_videoview_btn_ok = 0x7f08016e;
  public static final int activity_videoview_btn_save = 0x7f08016f;
  public static final int activity_videoview_operate = 0x7f080170;
  public static final int activity_videoview_vv = 0x7f080171;
  /**
   * A bare name sorts before every longer name it starts, so add at 0x172 comes first; uppercase
   * 'N' and 'S' (0x4E, 0x53) are below '_', which puts addName and addScan ahead of add_btn.
   */
  public static final int add = 0x7f080172;
  public static final int addName = 0x7f080173;
  public static final int addScan = 0x7f080174;
  /**
   * addScan is a prefix of addScan1, so addScan takes 0x174 and addScan1 the next value, 0x175.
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
  /**
   * addsample_p follows every add_ name because 's' (0x73) is above '_' (0x5F).
   */
  public static final int addsample_p = 0x7f08017e;
  public static final int albumLayout = 0x7f08017f;
  public static final int alertButtonListView = 0x7f080180;
  public static final int alertTitle = 0x7f080181;
  /**
   * Low half 0x0182 is 386 in decimal, while the next constant is at 0x0337, 823; neighboring
   * names therefore do not mean neighboring values, and no ID may be derived from another by
   * arithmetic.
   */
  public static final int aligned = 0x7f080182;
  /**
   * The values rise again from low half 0x0337 and keep increasing with the sorted names.
   */
  public static final int cloud_vip_long_iv = 0x7f080337;
  public static final int cloud_vip_long_text = 0x7f080338;
  public static final int cloud_vip_query_queryother = 0x7f080339;
  public static final int cloud_vip_query_querystate = 0x7f08033a;
  public static final int cloud_vip_query_twobtn = 0x7f08033b;
  public static final int cloud_vip_table_areas = 0x7f08033c;
  public static final int cloud_vip_table_content_lv = 0x7f08033d;
  public static final int cloud_vip_table_top_right = 0x7f08033e;
  public static final int cloud_vip_table_top_right_iv = 0x7f08033f;
  /**
   * cloud_vip_ names precede cloudservice_ names because, after "cloud", '_' (0x5F) is below 's'
   * (0x73); cloud_vip_table_top_right_iv at 0x33f is followed directly by this entry at 0x340.
   */
  public static final int cloudservice_bh_iv = 0x7f080340;
  public static final int cloudservice_detail_photo_frame = 0x7f080341;
  public static final int cloudservice_detail_pic_content = 0x7f080342;
  public static final int cloudservice_detail_pic_legend = 0x7f080343;
  public static final int cloudservice_detail_pic_legend_gv = 0x7f080344;
  public static final int cloudservice_detail_pic_legend_hsv = 0x7f080345;
  public static final int cloudservice_detail_pic_legend_top = 0x7f080346;
  /**
   * cloudservice_filter is a prefix of the cloudservice_filter_ names, so it takes 0x347 and the
   * longer names follow from 0x348.
   */
  public static final int cloudservice_filter = 0x7f080347;
  public static final int cloudservice_filter_cancel_check = 0x7f080348;
  public static final int cloudservice_filter_cancel_content = 0x7f080349;
  public static final int cloudservice_filter_content = 0x7f08034a;
  public static final int cloudservice_filter_content_bg = 0x7f08034b;
  public static final int cloudservice_filter_datepicker = 0x7f08034c;
  public static final int cloudservice_filter_favorite = 0x7f08034d;
  public static final int cloudservice_filter_favorite_check = 0x7f08034e;
  public static final int cloudservice_filter_favorite_content = 0x7f08034f;
  public static final int cloudservice_filter_favorite_iv = 0x7f080350;
  public static final int cloudservice_filter_frame = 0x7f080351;
  public static final int cloudservice_filter_lv = 0x7f080352;
  public static final int cloudservice_filter_month = 0x7f080353;
  public static final int cloudservice_filter_ok = 0x7f080354;
  public static final int cloudservice_filter_oper = 0x7f080355;
  public static final int cloudservice_filter_reset = 0x7f080356;
  public static final int cloudservice_filter_save_check = 0x7f080357;
  public static final int cloudservice_filter_save_content = 0x7f080358;
  public static final int cloudservice_filter_time = 0x7f080359;
  /**
   * time_asc, time_check, time_content, time_desc and time_iv fill 0x35a to 0x35e in 'a' < 'c' <
   * 'd' < 'i' order, with check ahead of content because 'h' (0x68) is below 'o' (0x6F).
   */
  public static final int cloudservice_filter_time_asc = 0x7f08035a;
  public static final int cloudservice_filter_time_check = 0x7f08035b;
  public static final int cloudservice_filter_time_content = 0x7f08035c;
  public static final int cloudservice_filter_time_desc = 0x7f08035d;
  public static final int cloudservice_filter_time_iv = 0x7f08035e;
  public static final int cloudservice_filter_type = 0x7f08035f;
  public static final int cloudservice_filter_type_content = 0x7f080360;
  public static final int cloudservice_filter_type_iv = 0x7f080361;
  public static final int cloudservice_filter_type_my = 0x7f080362;
  public static final int cloudservice_filter_type_share = 0x7f080363;
  public static final int cloudservice_filter_year = 0x7f080364;
  public static final int cloudservice_refresh_tv = 0x7f080365;
  public static final int cloudservice_rv = 0x7f080366;
  public static final int cloudservice_sfl = 0x7f080367;
  /**
   * Within cloudservice_sort_, 'b' < 'd' < 'm' gives bh, def, max2min and min2max the values 0x368
   * to 0x36b; max2min precedes min2max because 'a' is below 'i'.
   */
  public static final int cloudservice_sort_bh = 0x7f080368;
  public static final int cloudservice_sort_def = 0x7f080369;
  public static final int cloudservice_sort_max2min = 0x7f08036a;
  public static final int cloudservice_sort_min2max = 0x7f08036b;
  public static final int cloudservice_time = 0x7f08036c;
  public static final int cloudservice_time_iv = 0x7f08036d;
  /**
   * cloudservices_ names follow every cloudservice_ name because 's' (0x73) is above '_' (0x5F);
   * cloudservice_time_iv at 0x36d comes right before this entry at 0x36e.
   */
  public static final int cloudservices_report = 0x7f08036e;
  public static final int cloudservices_right = 0x7f08036f;
  public static final int cloudservices_right_iv = 0x7f080370;
  public static final int cloudservices_right_tv = 0x7f080371;
  public static final int cloudservices_title = 0x7f080372;
  /**
   * collapseActionView sorts before collect_iv because, after "col", 'l' (0x6C) is below... no
   * earlier character differs, so "coll" against "coll" ties and 'a' (0x61) beats 'e' (0x65).
   */
  public static final int collapseActionView = 0x7f080373;
  public static final int collect_iv = 0x7f080374;
  public static final int collect_statu_ll = 0x7f080375;
  public static final int collect_zt_img = 0x7f080376;
  /**
   * color_1, then color_1_sgin, then color_2: the bare name is a prefix so it sorts first, and '1'
   * below '2' settles the next pair, giving 0x377, 0x378 and 0x379.
   */
  public static final int color_1 = 0x7f080377;
  public static final int color_1_sgin = 0x7f080378;
  public static final int color_2 = 0x7f080379;
  public static final int color_2_sgin = 0x7f08037a;
  public static final int color_3 = 0x7f08037b;
  public static final int color_3_sgin = 0x7f08037c;
  public static final int color_4 = 0x7f08037d;
  public static final int color_4_sgin = 0x7f08037e;
  public static final int color_5 = 0x7f08037f;
  public static final int color_5_sgin = 0x7f080380;
  /**
   * comform_tv precedes commit because, after "com", 'f' (0x66) is below 'm' (0x6D); the values
   * are 0x381 and 0x382.
   */
  public static final int comform_tv = 0x7f080381;
  public static final int commit = 0x7f080382;
  public static final int compatible = 0x7f080383;
  public static final int completed = 0x7f080384;
  public static final int compress = 0x7f080385;
  public static final int config_layer_more = 0x7f080386;
  public static final int config_layer_recycler = 0x7f080387;
  public static final int config_name = 0x7f080388;
  public static final int config_new_msg_tv = 0x7f080389;
  public static final int config_task_filter = 0x7f08038a;
  public static final int config_task_filter_iv = 0x7f08038b;
  public static final int config_task_list_bottom_add = 0x7f08038c;
  public static final int config_task_list_bottom_add_tv = 0x7f08038d;
  public static final int config_task_list_bottom_layout = 0x7f08038e;
  public static final int config_task_list_bottom_parent_layout = 0x7f08038f;
  public static final int config_task_list_bottom_upload = 0x7f080390;
  public static final int config_task_list_bottom_upload_tv = 0x7f080391;
  public static final int config_task_list_et_key = 0x7f080392;
  public static final int config_task_list_manage_del = 0x7f080393;
  public static final int config_task_list_manage_layout = 0x7f080394;
  public static final int config_task_list_manage_receive = 0x7f080395;
  public static final int config_task_list_manage_uav = 0x7f080396;
  public static final int config_task_list_recycler = 0x7f080397;
  public static final int config_task_list_tv_search = 0x7f080398;
  public static final int config_task_recycler = 0x7f080399;
  public static final int config_task_sort_time = 0x7f08039a;
  public static final int config_task_sort_time_iv = 0x7f08039b;
  public static final int config_task_sort_time_tv = 0x7f08039c;
  /**
   * confirm_button follows config_task_sort_time_tv because, after "conf", 'i' (0x69) is above
   * 'i'... the names tie there, and the next characters 'g' (0x67) and 'i' (0x69) put config
   * first.
   */
  public static final int confirm_button = 0x7f08039d;
  public static final int container = 0x7f08039e;
  public static final int content = 0x7f08039f;
  public static final int contentPanel = 0x7f0803a0;
  public static final int content_container = 0x7f0803a1;
  public static final int content_layout = 0x7f0803a2;
  public static final int content_rl = 0x7f0803a3;
  public static final int content_snap_type = 0x7f0803a4;
  public static final int content_tv = 0x7f0803a5;
  public static final int contiguous = 0x7f0803a6;
  public static final int coordinator = 0x7f0803a7;
  /**
   * cos precedes counterclockwise because, after "co", 's' (0x73) is below 'u' (0x75); both follow
   * coordinator, where 'o' (0x6F) is lower still.
   */
  public static final int cos = 0x7f0803a8;
  public static final int counterclockwise = 0x7f0803a9;
  public static final int cover = 0x7f0803aa;
  public static final int cscs_tv = 0x7f0803ab;
  public static final int current_time = 0x7f0803ac;
  public static final int custom = 0x7f0803ad;
  public static final int customPanel = 0x7f0803ae;
  public static final int cut = 0x7f0803af;
  /**
   * Uppercase 'B' (0x42) is below '_' (0x5F), so dataBinding at 0x3b0 sits ahead of
   * data_submit_back at 0x3b1.
   */
  public static final int dataBinding = 0x7f0803b0;
  public static final int data_submit_back = 0x7f0803b1;
  public static final int data_wei_submit_elv = 0x7f0803b2;
  public static final int data_wei_upload_lv = 0x7f0803b3;
  public static final int data_yi_submit_elv = 0x7f0803b4;
  public static final int data_yi_upload_lv = 0x7f0803b5;
  /**
   * datePicker and datepicker are separate fields with different values, 0x3b6 and 0x3ba, since
   * Java names are case-sensitive; 'P' (0x50) < '_' (0x5F) < 'p' (0x70) puts the date_picker_
   * names between them.
   */
  public static final int datePicker = 0x7f0803b6;
  public static final int date_picker_actions = 0x7f0803b7;
  public static final int date_picker_cancle = 0x7f0803b8;
  public static final int date_picker_ok = 0x7f0803b9;
  public static final int datepicker = 0x7f0803ba;
  /**
   * dcrSignIv precedes dcrSignTv because 'I' (0x49) is below 'T' (0x54); both come before dczf_
   * names because 'r' is below 'z'.
   */
  public static final int dcrSignIv = 0x7f0803bb;
  public static final int dcrSignTv = 0x7f0803bc;
  public static final int dczf_msf_frame = 0x7f0803bd;
  public static final int dczf_msg = 0x7f0803be;
  public static final int dczf_msg_divider = 0x7f0803bf;
  public static final int dczf_upload_msg_iv = 0x7f0803c0;
  public static final int dczf_upload_msg_tv_bottom = 0x7f0803c1;
  public static final int dczf_upload_msg_tv_top = 0x7f0803c2;
  public static final int decelerate = 0x7f0803c3;
  public static final int decelerateAndComplete = 0x7f0803c4;
  public static final int decor_content_parent = 0x7f0803c5;
  public static final int default_activity_button = 0x7f0803c6;
  public static final int del_bottom_tv = 0x7f0803c7;
  public static final int del_btn_cancel = 0x7f0803c8;
  public static final int del_btn_ok = 0x7f0803c9;
  public static final int del_group = 0x7f0803ca;
  public static final int del_iv_close = 0x7f0803cb;
  public static final int del_layout = 0x7f0803cc;
  public static final int del_ll = 0x7f0803cd;
  public static final int del_photo_real = 0x7f0803ce;
  public static final int delete_iv = 0x7f0803cf;
  public static final int delete_point = 0x7f0803d0;
  public static final int deltaRelative = 0x7f0803d1;
  public static final int descP = 0x7f0803d2;
  public static final int desc_tv = 0x7f0803d3;
  /**
   * design_ names take 0x3d4 to 0x3d8; menu_item_action_area is a prefix of
   * menu_item_action_area_stub, so it gets the lower value.
   */
  public static final int design_bottom_sheet = 0x7f0803d4;
  public static final int design_menu_item_action_area = 0x7f0803d5;
  public static final int design_menu_item_action_area_stub = 0x7f0803d6;
  public static final int design_menu_item_text = 0x7f0803d7;
  public static final int design_navigation_view = 0x7f0803d8;
  public static final int dialog_back = 0x7f0803d9;
  public static final int dialog_button = 0x7f0803da;
  public static final int dialog_close = 0x7f0803db;
  public static final int dialog_info = 0x7f0803dc;
  public static final int dialog_title = 0x7f0803dd;
  public static final int dikuai_img = 0x7f0803de;
  public static final int dim_layout = 0x7f0803df;
  public static final int dimensions = 0x7f0803e0;
  public static final int direct = 0x7f0803e1;
  public static final int disableHome = 0x7f0803e2;
  public static final int disablePostScroll = 0x7f0803e3;
  public static final int disableScroll = 0x7f0803e4;
  public static final int disjoint = 0x7f0803e5;
  public static final int display_iamge = 0x7f0803e6;
  public static final int div_left = 0x7f0803e7;
  public static final int div_right = 0x7f0803e8;
  public static final int diver = 0x7f0803e9;
  /**
   * divider1 and divider2 come before divider_base because digits (0x31, 0x32) are below '_'
   * (0x5F).
   */
  public static final int divider1 = 0x7f0803ea;
  public static final int divider2 = 0x7f0803eb;
  public static final int divider_base = 0x7f0803ec;
  public static final int divider_data_load = 0x7f0803ed;
  public static final int divider_glxx = 0x7f0803ee;
  public static final int divider_jbxx = 0x7f0803ef;
  public static final int divider_qt = 0x7f0803f0;
  public static final int divider_sfz = 0x7f0803f1;
  /**
   * dlg_areasel_ names fill 0x3f2 to 0x3f6; the wheel_ names order city, county, province, with
   * city before county because 'i' is below 'o'.
   */
  public static final int dlg_areasel_tv_cancel = 0x7f0803f2;
  public static final int dlg_areasel_tv_ok = 0x7f0803f3;
  public static final int dlg_areasel_wheel_city = 0x7f0803f4;
  public static final int dlg_areasel_wheel_county = 0x7f0803f5;
  public static final int dlg_areasel_wheel_province = 0x7f0803f6;
  public static final int dlg_btn_left = 0x7f0803f7;
  public static final int dlg_btn_right = 0x7f0803f8;
  public static final int dlg_data_export_btn = 0x7f0803f9;
  public static final int dlg_data_export_descr_tv = 0x7f0803fa;
  public static final int dlg_data_export_iv_close = 0x7f0803fb;
  public static final int dlg_data_export_pb = 0x7f0803fc;
  public static final int dlg_data_export_size = 0x7f0803fd;
  /**
   * title, then title_tv, then title_type_tv: the prefix sorts first, and after "title_t" 'v'
   * (0x76) is below 'y' (0x79); the values 0x3fe, 0x3ff and 0x400 step across a hex carry and are
   * consecutive.
   */
  public static final int dlg_data_export_title = 0x7f0803fe;
  public static final int dlg_data_export_title_tv = 0x7f0803ff;
  public static final int dlg_data_export_title_type_tv = 0x7f080400;
  public static final int dlg_data_export_tv_downloadedsize = 0x7f080401;
  public static final int dlg_data_export_tv_percent = 0x7f080402;
  public static final int dlg_data_export_tv_totalsize = 0x7f080403;
  /**
   * dlg_dataload_ names follow dlg_data_export_ because, after "dlg_data", '_' (0x5F) is below 'l'
   * (0x6C).
   */
  public static final int dlg_dataload_cancel = 0x7f080404;
  public static final int dlg_dataload_mission_loading = 0x7f080405;
  public static final int dlg_dataload_mission_pb = 0x7f080406;
  public static final int dlg_dataload_mission_progress = 0x7f080407;
  public static final int dlg_dataload_mission_state = 0x7f080408;
  public static final int dlg_dataload_mission_tv = 0x7f080409;
  public static final int dlg_dataload_tbjt = 0x7f08040a;
  public static final int dlg_dataload_tbjt_divider = 0x7f08040b;
  public static final int dlg_dataload_tbjt_loading = 0x7f08040c;
  public static final int dlg_dataload_tbjt_pb = 0x7f08040d;
  public static final int dlg_dataload_tbjt_progress = 0x7f08040e;
  public static final int dlg_dataload_tbjt_state = 0x7f08040f;
  public static final int dlg_device_btn_copy = 0x7f080410;
  public static final int dlg_device_tv = 0x7f080411;
  public static final int dlg_edit_btn_cancel = 0x7f080412;
  public static final int dlg_edit_btn_ok = 0x7f080413;
  public static final int dlg_edit_operate = 0x7f080414;
  public static final int dlg_edit_operate_divider = 0x7f080415;
  public static final int dlg_link_btn = 0x7f080416;
  public static final int dlg_ll_content = 0x7f080417;
  public static final int dlg_logoff_btn_cancel = 0x7f080418;
  public static final int dlg_logoff_btn_ok = 0x7f080419;
  public static final int dlg_logoff_operate = 0x7f08041a;
  public static final int dlg_logoff_operate_divider = 0x7f08041b;
  public static final int dlg_oper = 0x7f08041c;
  public static final int dlg_oper_divider_horizontal = 0x7f08041d;
  public static final int dlg_operate_divider = 0x7f08041e;
  public static final int dlg_pic_choose_btn = 0x7f08041f;
  public static final int dlg_pic_take_btn = 0x7f080420;
  public static final int dlg_qr_btn_close = 0x7f080421;
  public static final int dlg_qr_iv = 0x7f080422;
  public static final int dlg_task_area_cancel = 0x7f080423;
  public static final int dlg_task_area_lv = 0x7f080424;
  public static final int dlg_task_area_name = 0x7f080425;
  public static final int dlg_title_divider = 0x7f080426;
  public static final int dlg_tv_content = 0x7f080427;
  public static final int dlg_tv_title = 0x7f080428;
  public static final int dlg_typesel_cancel = 0x7f080429;
  public static final int dlg_typesel_content = 0x7f08042a;
  public static final int dlg_typesel_finish = 0x7f08042b;
  public static final int dlg_typesel_operate = 0x7f08042c;
  public static final int dlg_typesel_operate_divider = 0x7f08042d;
  public static final int dlg_typesel_title = 0x7f08042e;
  public static final int dlg_word_btn = 0x7f08042f;
  /**
   * dlrd_tv follows every dlg_ name because 'r' (0x72) is above 'g' (0x67), and precedes dm_rl_bg
   * because 'l' (0x6C) is below 'm' (0x6D).
   */
  public static final int dlrd_tv = 0x7f080430;
  public static final int dm_rl_bg = 0x7f080431;
  public static final int dm_rl_bg2 = 0x7f080432;
  public static final int dm_tv_txt = 0x7f080433;
  public static final int dm_tv_txt2 = 0x7f080434;
  public static final int done = 0x7f080435;
  public static final int downlode_tv = 0x7f080436;
  /**
   * The drag names with capitals sort D, E, L, R, S, U by letter code, so dragDown is 0x437 and
   * dragUp is 0x43c, six consecutive values.
   */
  public static final int dragDown = 0x7f080437;
  public static final int dragEnd = 0x7f080438;
  public static final int dragLeft = 0x7f080439;
  public static final int dragRight = 0x7f08043a;
  public static final int dragStart = 0x7f08043b;
  public static final int dragUp = 0x7f08043c;
  public static final int dropdown_editable = 0x7f08043d;
  public static final int dropdown_menu = 0x7f08043e;
  public static final int dropdown_noneditable = 0x7f08043f;
  public static final int dt_tv = 0x7f080440;
  public static final int duration = 0x7f080441;
  /**
   * dwTv is a prefix of dwTv1, so it takes 0x442 and dwTv1 takes 0x443.
   */
  public static final int dwTv = 0x7f080442;
  public static final int dwTv1 = 0x7f080443;
  public static final int dzzhyhxc_tv = 0x7f080444;
  /**
   * easeIn, easeInOut, easeOut: the prefix sorts first, then 'I' (0x49) is below 'O' (0x4F),
   * giving 0x445, 0x446 and 0x447.
   */
  public static final int easeIn = 0x7f080445;
  public static final int easeInOut = 0x7f080446;
  public static final int easeOut = 0x7f080447;
  public static final int edit = 0x7f080448;
  public static final int edit_et = 0x7f080449;
  public static final int edit_iv = 0x7f08044a;
  public static final int edit_query = 0x7f08044b;
  public static final int edit_reply_p = 0x7f08044c;
  public static final int edit_task_ll = 0x7f08044d;
  /**
   * editl1 follows edit_task_ll because '_' (0x5F) is below 'l' (0x6C), and editl1 is a prefix of
   * editl12, so it takes 0x44e and editl12 takes 0x44f.
   */
  public static final int editl1 = 0x7f08044e;
  public static final int editl12 = 0x7f08044f;
  /**
   * edittext_ names follow editl12 because 't' (0x74) is above 'l' (0x6C).
   */
  public static final int edittext_dropdown_editable = 0x7f080450;
  public static final int edittext_dropdown_noneditable = 0x7f080451;
  public static final int edt_search = 0x7f080452;
  public static final int elastic = 0x7f080453;
  public static final int elv = 0x7f080454;
  public static final int elv_area = 0x7f080455;
  public static final int elv_area_sys = 0x7f080456;
  public static final int elw = 0x7f080457;
  public static final int end = 0x7f080458;
  public static final int endToStart = 0x7f080459;
  public static final int end_padder = 0x7f08045a;
  public static final int enterAlways = 0x7f08045b;
  public static final int enterAlwaysCollapsed = 0x7f08045c;
  public static final int error = 0x7f08045d;
  /**
   * Names with et followed by a capital come before every et_ name, since all uppercase letters
   * are below '_'; etAddress at 0x45e opens that run and etZu at 0x46a closes it.
   */
  public static final int etAddress = 0x7f08045e;
  public static final int etDesc = 0x7f08045f;
  public static final int etMph = 0x7f080460;
  public static final int etName = 0x7f080461;
  public static final int etNyjg = 0x7f080462;
  public static final int etWysm = 0x7f080463;
  public static final int etYjcds = 0x7f080464;
  public static final int etYjcmj = 0x7f080465;
  public static final int etYjcts = 0x7f080466;
  public static final int etZjds = 0x7f080467;
  public static final int etZjmj = 0x7f080468;
  public static final int etZjts = 0x7f080469;
  public static final int etZu = 0x7f08046a;
  /**
   * Follows etZu because 'Z' (0x5A) is below '_' (0x5F), and leads the et_ names because uppercase
   * 'C' and 'S' are below every lowercase letter; et_Shannonzs precedes et_Simpsonzs since 'h' is
   * below 'i'.
   */
  public static final int et_Chao1zs = 0x7f08046b;
  public static final int et_Shannonzs = 0x7f08046c;
  public static final int et_Simpsonzs = 0x7f08046d;
  public static final int et_angle = 0x7f08046e;
  public static final int et_apply_layer_key = 0x7f08046f;
  public static final int et_bz_xcjg = 0x7f080470;
  public static final int et_bzsm = 0x7f080471;
  public static final int et_cgbdqgdmj = 0x7f080472;
  public static final int et_code = 0x7f080473;
  public static final int et_content = 0x7f080474;
  public static final int et_cs = 0x7f080475;
  public static final int et_czmj = 0x7f080476;
  public static final int et_dcdw = 0x7f080477;
  public static final int et_dcry = 0x7f080478;
  public static final int et_desc = 0x7f080479;
  /**
   * The digit '1' (0x31) is below '_' (0x5F), so et_desc1 takes 0x47a ahead of et_desc_after at
   * 0x47b and et_desc_before at 0x47c.
   */
  public static final int et_desc1 = 0x7f08047a;
  public static final int et_desc_after = 0x7f08047b;
  public static final int et_desc_before = 0x7f08047c;
  public static final int et_dttq = 0x7f08047d;
  public static final int et_dwmc = 0x7f08047e;
  public static final int et_edit = 0x7f08047f;
  public static final int et_friend_search = 0x7f080480;
  public static final int et_fwjfsjzmj = 0x7f080481;
  public static final int et_fwjsyj = 0x7f080482;
  public static final int et_fwjtyt = 0x7f080483;
  public static final int et_fwjzmj = 0x7f080484;
  public static final int et_fwmj = 0x7f080485;
  public static final int et_group = 0x7f080486;
  public static final int et_grsfzh = 0x7f080487;
  public static final int et_grxm = 0x7f080488;
  public static final int et_hydw = 0x7f080489;
  public static final int et_hyr = 0x7f08048a;
  public static final int et_info_jzsm = 0x7f08048b;
  public static final int et_info_mianji = 0x7f08048c;
  public static final int et_info_qsdwmc = 0x7f08048d;
  public static final int et_info_wybz = 0x7f08048e;
  public static final int et_info_wyjl = 0x7f08048f;
  public static final int et_info_wylx = 0x7f080490;
  public static final int et_info_xxtbkd = 0x7f080491;
  public static final int et_input_dep = 0x7f080492;
  public static final int et_input_job_rank = 0x7f080493;
  public static final int et_jnfkje = 0x7f080494;
  public static final int et_jsmj = 0x7f080495;
  public static final int et_jssl = 0x7f080496;
  public static final int et_jszt = 0x7f080497;
  /**
   * et_jszt_frdb is a prefix of et_jszt_frdbsfzh, so it takes 0x498 and the longer name takes
   * 0x499.
   */
  public static final int et_jszt_frdb = 0x7f080498;
  public static final int et_jszt_frdbsfzh = 0x7f080499;
  public static final int et_jszt_jszjly = 0x7f08049a;
  public static final int et_jszt_mz = 0x7f08049b;
  public static final int et_jszt_sfzh = 0x7f08049c;
  public static final int et_jszt_sjh = 0x7f08049d;
  public static final int et_jszt_tyshxydm = 0x7f08049e;
  public static final int et_jszt_xz = 0x7f08049f;
  public static final int et_jszt_zy = 0x7f0804a0;
  public static final int et_jsztmc = 0x7f0804a1;
  /**
   * et_lat1, et_lat2 and et_lat3 take 0x4a2 to 0x4a4 in numeric order because single digits
   * compare the same way numbers do.
   */
  public static final int et_lat1 = 0x7f0804a2;
  public static final int et_lat2 = 0x7f0804a3;
  public static final int et_lat3 = 0x7f0804a4;
  /**
   * et_length, et_length1 and et_length2 fill 0x4a5 to 0x4a7; the bare name sorts first as the
   * prefix of both others.
   */
  public static final int et_length = 0x7f0804a5;
  public static final int et_length1 = 0x7f0804a6;
  public static final int et_length2 = 0x7f0804a7;
  public static final int et_lon1 = 0x7f0804a8;
  public static final int et_lon2 = 0x7f0804a9;
  public static final int et_lon3 = 0x7f0804aa;
  public static final int et_more_work_search = 0x7f0804ab;
  public static final int et_multiple_query_info = 0x7f0804ac;
  public static final int et_multiple_query_layer = 0x7f0804ad;
  public static final int et_multiple_query_name = 0x7f0804ae;
  public static final int et_newpwd = 0x7f0804af;
  public static final int et_outfdzs = 0x7f0804b0;
  public static final int et_person = 0x7f0804b1;
  public static final int et_phone = 0x7f0804b2;
  public static final int et_prj_bh = 0x7f0804b3;
  public static final int et_prj_name = 0x7f0804b4;
  public static final int et_problem_content = 0x7f0804b5;
  public static final int et_problem_phone_number = 0x7f0804b6;
  public static final int et_pswtip = 0x7f0804b7;
  public static final int et_query_describe_info = 0x7f0804b8;
  public static final int et_query_image = 0x7f0804b9;
  public static final int et_query_name = 0x7f0804ba;
  public static final int et_query_year_info = 0x7f0804bb;
  public static final int et_qw = 0x7f0804bc;
  public static final int et_renewpwd = 0x7f0804bd;
  public static final int et_rname = 0x7f0804be;
  public static final int et_rzmj = 0x7f0804bf;
  public static final int et_rzsl = 0x7f0804c0;
  public static final int et_sample_content = 0x7f0804c1;
  public static final int et_search = 0x7f0804c2;
  public static final int et_search_key = 0x7f0804c3;
  public static final int et_send = 0x7f0804c4;
  public static final int et_sfbxzcf = 0x7f0804c5;
  public static final int et_sfzh = 0x7f0804c6;
  public static final int et_swdyxjb = 0x7f0804c7;
  public static final int et_syzt = 0x7f0804c8;
  public static final int et_syzt_jszt_gx = 0x7f0804c9;
  public static final int et_syzt_mz = 0x7f0804ca;
  public static final int et_syzt_qdfwfs = 0x7f0804cb;
  public static final int et_syzt_sfzh = 0x7f0804cc;
  public static final int et_syzt_sjh = 0x7f0804cd;
  public static final int et_syzt_zy = 0x7f0804ce;
  public static final int et_szcs = 0x7f0804cf;
  public static final int et_task_fieldvalue = 0x7f0804d0;
  public static final int et_tchd = 0x7f0804d1;
  public static final int et_trph = 0x7f0804d2;
  public static final int et_trzjswrzk = 0x7f0804d3;
  public static final int et_user_name = 0x7f0804d4;
  public static final int et_verify_code = 0x7f0804d5;
  public static final int et_wjbs_wyhcjl = 0x7f0804d6;
  public static final int et_wjbs_xmbh = 0x7f0804d7;
  public static final int et_wjbs_xmmc = 0x7f0804d8;
  public static final int et_wjbs_xmzl = 0x7f0804d9;
  public static final int et_wyjg_xcjg = 0x7f0804da;
  public static final int et_wyjl_xcjg = 0x7f0804db;
  public static final int et_wylx_xcjg = 0x7f0804dc;
  public static final int et_wysm = 0x7f0804dd;
  public static final int et_xmbh_xcjg = 0x7f0804de;
  public static final int et_xmjsyj = 0x7f0804df;
  public static final int et_xmjszgbm = 0x7f0804e0;
  public static final int et_xmmc = 0x7f0804e1;
  public static final int et_xmmc_xcjg = 0x7f0804e2;
  public static final int et_xmslzgbm = 0x7f0804e3;
  public static final int et_ydhb = 0x7f0804e4;
  public static final int et_ysmj = 0x7f0804e5;
  public static final int et_yssl = 0x7f0804e6;
  public static final int et_zygdmj = 0x7f0804e7;
  public static final int et_zytdmj = 0x7f0804e8;
  public static final int et_zyyjjbntmj = 0x7f0804e9;
  public static final int et_zzms = 0x7f0804ea;
  /**
   * ets_ names follow every et_ name because 's' (0x73) is above '_' (0x5F); ets_content is at
   * 0x4eb.
   */
  public static final int ets_content = 0x7f0804eb;
  /**
   * Low half 0x04ec is 1260 in decimal; the next constant is at 0x09ea, 2538, so values here must
   * be looked up by name, never counted from a neighbor.
   */
  public static final int ets_desc = 0x7f0804ec;
  /**
   * The values rise again from 0x9ea; map_iv_ names come before map_path_ and map_quick_ because
   * 'i' is below 'p' and 'q'.
   */
  public static final int map_iv_layer = 0x7f0809ea;
  public static final int map_iv_locate = 0x7f0809eb;
  public static final int map_iv_locate_myarea = 0x7f0809ec;
  public static final int map_iv_locate_work_area = 0x7f0809ed;
  public static final int map_iv_platform = 0x7f0809ee;
  public static final int map_iv_pull = 0x7f0809ef;
  public static final int map_iv_task = 0x7f0809f0;
  public static final int map_iv_user = 0x7f0809f1;
  /**
   * map_iv_user is a prefix of map_iv_user_zone, so it takes 0x9f1 and the longer name takes
   * 0x9f2.
   */
  public static final int map_iv_user_zone = 0x7f0809f2;
  public static final int map_path_plan = 0x7f0809f3;
  public static final int map_quick_snap = 0x7f0809f4;
  public static final int map_sginin = 0x7f0809f5;
  public static final int map_top_layer = 0x7f0809f6;
  public static final int map_top_saoy = 0x7f0809f7;
  public static final int map_top_saoyisao = 0x7f0809f8;
  public static final int map_top_task = 0x7f0809f9;
  public static final int map_user_iv = 0x7f0809fa;
  /**
   * map_view, map_view_test and map_view_test1 fill 0x9fb to 0x9fd, each a prefix of the next.
   */
  public static final int map_view = 0x7f0809fb;
  public static final int map_view_test = 0x7f0809fc;
  public static final int map_view_test1 = 0x7f0809fd;
  public static final int mark_grxm = 0x7f0809fe;
  public static final int mask = 0x7f0809ff;
  public static final int mask_view = 0x7f080a00;
  public static final int masked = 0x7f080a01;
  /**
   * material is a prefix of every material_ name, so it takes 0xa02 ahead of
   * material_clock_display at 0xa03.
   */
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
  /**
   * matrix follows the material_ names because, after "mat", 'r' (0x72) is below... the names
   * differ at the fourth character, where 'e' (0x65) is below 'r' (0x72), so material sorts first.
   */
  public static final int matrix = 0x7f080a16;
  public static final int media_actions = 0x7f080a17;
  public static final int media_image = 0x7f080a18;
  public static final int media_recycler = 0x7f080a19;
  public static final int media_viewpager = 0x7f080a1a;
  /**
   * medies_recycler follows media_viewpager because, after "medi", 'a' (0x61) is below 'e' (0x65).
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
   * moreAperture through moreZoomlenadd take 0xa37 to 0xa3c; 'A' (0x41) is below 'Z' (0x5A), and
   * each name precedes its longer add form.
   */
  public static final int moreAperture = 0x7f080a37;
  public static final int moreApertureadd = 0x7f080a38;
  public static final int moreZoom = 0x7f080a39;
  public static final int moreZoomadd = 0x7f080a3a;
  public static final int moreZoomlen = 0x7f080a3b;
  public static final int moreZoomlenadd = 0x7f080a3c;
  /**
   * more_analyse follows moreZoomlenadd because every uppercase letter is below '_' (0x5F); it
   * takes 0xa3d.
   */
  public static final int more_analyse = 0x7f080a3d;
  public static final int more_iv = 0x7f080a3e;
  public static final int motion_base = 0x7f080a3f;
  /**
   * Capital 'L' (0x4C) is below 'c' (0x63), so mould_L comes first in its group at 0xa40, ahead of
   * mould_convex at 0xa41.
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
   * mtrl_ names take 0xa4a to 0xa60, twenty-three values; they follow msg_video because 't' (0x74)
   * is above 's' (0x73).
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
  /**
   * multiply follows the mtrl_ names because 'u' (0x75) is above 't' (0x74).
   */
  public static final int multiply = 0x7f080a61;
  public static final int my_interest = 0x7f080a62;
  public static final int my_interest_recycler = 0x7f080a63;
  public static final int myrw = 0x7f080a64;
  public static final int mytask_view = 0x7f080a65;
  public static final int mywt_tv = 0x7f080a66;
  /**
   * name is a prefix of every name_ field, so it takes 0xa67 ahead of name_ban at 0xa68.
   */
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
  /**
   * navigateCalllayout follows nav_logo because '_' (0x5F) is below 'i' (0x69); navigation_ names
   * follow it as 'C' (0x43) is below '_'.
   */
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
  /**
   * negativeButton follows needhc because, after "ne", 'e' (0x65) is below 'g' (0x67).
   */
  public static final int negativeButton = 0x7f080a8b;
  public static final int never = 0x7f080a8c;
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
  /**
   * no, noScroll, no_group_layout, no_tv, none and normal fill 0xabe to 0xac3: the bare name
   * first, then 'S' (0x53) < '_' (0x5F) < 'n' (0x6E) < 'r' (0x72).
   */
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
   * The notnull_ names take 0xad1 to 0xade, fourteen values; they follow notification_ names
   * because 'n' (0x6E) is above 'i' (0x69).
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
  public static final int num_pager = 0x7f080ae1;
  /**
   * off is a prefix of offline_tips, and offline_tips precedes offlinemap_ because '_' (0x5F) is
   * below 'm' (0x6D).
   */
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
  /**
   * ok at 0xaff and ok_myself_tv at 0xb00 cross a hex carry but are consecutive: 2815 and 2816 in
   * decimal.
   */
  public static final int ok = 0x7f080aff;
  public static final int ok_myself_tv = 0x7f080b00;
  public static final int ok_tv = 0x7f080b01;
  /**
   * on is a prefix of onAttachStateChangeListener, and 'A' (0x41) is below 'D' (0x44), so
   * onAttachStateChangeListener precedes onDateChanged.
   */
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
   * parentLayout (0xb15), parent_layout (0xb18) and parentlayout (0xb1a) are three distinct ints;
   * 'L' (0x4C) < '_' (0x5F) < 'l' (0x6C) places the underscore form between the other two.
   */
  public static final int parent = 0x7f080b14;
  public static final int parentLayout = 0x7f080b15;
  public static final int parentPanel = 0x7f080b16;
  public static final int parentRelative = 0x7f080b17;
  public static final int parent_layout = 0x7f080b18;
  public static final int parent_matrix = 0x7f080b19;
  public static final int parentlayout = 0x7f080b1a;
  public static final int password_toggle = 0x7f080b1b;
  /**
   * path is a prefix of pathRelative, and 'R' (0x52) is below '_' (0x5F), so pathRelative at 0xb1d
   * precedes path_plan_adv at 0xb1e.
   */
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
  /**
   * pb follows pause_btn because 'b' (0x62) is above 'a' (0x61), and precedes peekHeight because
   * 'b' is below 'e' (0x65).
   */
  public static final int pb = 0x7f080b31;
  public static final int peekHeight = 0x7f080b32;
  public static final int percent = 0x7f080b33;
  public static final int performance = 0x7f080b34;
  public static final int permission = 0x7f080b35;
  public static final int phjg_tv = 0x7f080b36;
  public static final int phone_info_parent = 0x7f080b37;
  public static final int phone_model = 0x7f080b38;
  /**
   * phote_recycler precedes photo_content because the fifth characters are 'e' (0x65) and 'o'
   * (0x6F); its value is 0xb39.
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
  /**
   * photoview follows photo_view because '_' (0x5F) is below 'v' (0x76); the two are separate
   * constants, 0xb41 and 0xb42.
   */
  public static final int photoview = 0x7f080b42;
  public static final int pic_iv = 0x7f080b43;
  public static final int pic_vp = 0x7f080b44;
  /**
   * piccamera_ names follow pic_vp because '_' (0x5F) is below 'c' (0x63).
   */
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
  /**
   * poiResultList names, with capital 'R' after "poi", come before every poi_ name because 'R'
   * (0x52) is below '_' (0x5F).
   */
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
  /**
   * qlrSignIv and qlrSignTv take 0xb8a and 0xb8b because 'I' (0x49) is below 'T' (0x54).
   */
  public static final int qlrSignIv = 0x7f080b8a;
  public static final int qlrSignTv = 0x7f080b8b;
  public static final int qt_tv = 0x7f080b8c;
  public static final int qt_type_edt = 0x7f080b8d;
  public static final int qt_type_p = 0x7f080b8e;
  public static final int qt_view = 0x7f080b8f;
  /**
   * query_adv_ names precede query_describe_title and query_vip_ names because 'a' is below 'd'
   * and 'v'.
   */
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
  public static final int query_vip_aggregate_check_iv = 0x7f080b9c;
  /**
   * Low half 0x0b9d is 2973 in decimal; the next constant is at 0x0f29, 3881, so these two
   * neighbors in the file are 908 apart in value.
   */
  public static final int query_vip_demo_check_iv = 0x7f080b9d;
    /**
     * Extra spaces before '=' are only whitespace; Java reads these declarations exactly like the
     * compact ones, and the values keep rising with the names from 0xf29.
     */
    public static final int tv_jflz_ytb           = 0x7f080f29;
    public static final int tv_jfyy               = 0x7f080f2a;
    public static final int tv_jgsj               = 0x7f080f2b;
    public static final int tv_job_name           = 0x7f080f2c;
    /**
     * tv_join1 to tv_join4 take 0xf2d to 0xf30 in numeric order because single digits compare like
     * numbers.
     */
    public static final int tv_join1              = 0x7f080f2d;
    public static final int tv_join2              = 0x7f080f2e;
    public static final int tv_join3              = 0x7f080f2f;
    public static final int tv_join4              = 0x7f080f30;
    public static final int tv_jsdwxz             = 0x7f080f31;
    public static final int tv_jslx               = 0x7f080f32;
    public static final int tv_jsyd_jzjsqmj       = 0x7f080f33;
    public static final int tv_jsyd_xzjsqmj       = 0x7f080f34;
    public static final int tv_jsyd_xzqmc         = 0x7f080f35;
    public static final int tv_jsyd_ytjjsqmj      = 0x7f080f36;
    public static final int tv_jsyd_yxjsqmj       = 0x7f080f37;
    public static final int tv_jszk               = 0x7f080f38;
    public static final int tv_jszt_left          = 0x7f080f39;
    public static final int tv_jszt_title         = 0x7f080f3a;
    public static final int tv_jszt_zzmm          = 0x7f080f3b;
    public static final int tv_jsztcm             = 0x7f080f3c;
    public static final int tv_jsztxx             = 0x7f080f3d;
    public static final int tv_jzdzb              = 0x7f080f3e;
    public static final int tv_kgsj               = 0x7f080f3f;
    public static final int tv_kjyd               = 0x7f080f40;
    public static final int tv_kswfxc             = 0x7f080f41;
    /**
     * tv_label_ names fill 0xf42 to 0xf4f, fourteen values; tv_label_cjsj comes first as 'c' is
     * the lowest next letter in that group.
     */
    public static final int tv_label_cjsj         = 0x7f080f42;
    public static final int tv_label_dcdw         = 0x7f080f43;
    public static final int tv_label_dcry         = 0x7f080f44;
    public static final int tv_label_dmlx         = 0x7f080f45;
    public static final int tv_label_field        = 0x7f080f46;
    public static final int tv_label_sz           = 0x7f080f47;
    public static final int tv_label_szzrq        = 0x7f080f48;
    public static final int tv_label_wyqm         = 0x7f080f49;
    public static final int tv_label_xzqdm        = 0x7f080f4a;
    public static final int tv_label_xzqmc        = 0x7f080f4b;
    public static final int tv_label_ydbh         = 0x7f080f4c;
    public static final int tv_label_ydhb         = 0x7f080f4d;
    public static final int tv_label_ydpd         = 0x7f080f4e;
    public static final int tv_label_zlwz         = 0x7f080f4f;
    public static final int tv_land_mark          = 0x7f080f50;
    /**
     * tv_lenght2 sorts before tv_length1 because the names first differ at the fifth letter, where
     * 'h' (0x68) is below 't' (0x74); the digits are never compared.
     */
    public static final int tv_lenght2            = 0x7f080f51;
    public static final int tv_length1            = 0x7f080f52;
    public static final int tv_list               = 0x7f080f53;
    public static final int tv_list_title         = 0x7f080f54;
    public static final int tv_loc                = 0x7f080f55;
    /**
     * tv_login_by_password and tv_login_by_phone take 0xf56 and 0xf57 because, after "p", 'a'
     * (0x61) is below 'h' (0x68); tv_logout follows as "logi" precedes "logo".
     */
    public static final int tv_login_by_password  = 0x7f080f56;
    public static final int tv_login_by_phone     = 0x7f080f57;
    public static final int tv_logout             = 0x7f080f58;
    public static final int tv_lyqk               = 0x7f080f59;
    public static final int tv_lzgd_type_fw       = 0x7f080f5a;
    public static final int tv_lzgd_type_tb       = 0x7f080f5b;
    public static final int tv_map                = 0x7f080f5c;
    public static final int tv_merge              = 0x7f080f5d;
    public static final int tv_mj                 = 0x7f080f5e;
    public static final int tv_msg_content        = 0x7f080f5f;
    /**
     * tv_msg_fri_req_content follows tv_msg_content because 'f' (0x66) is above 'c' (0x63); its
     * value is 0xf60.
     */
    public static final int tv_msg_fri_req_content = 0x7f080f60;
    public static final int tv_msg_fri_req_num    = 0x7f080f61;
    public static final int tv_msg_fri_req_time   = 0x7f080f62;
    public static final int tv_msg_name           = 0x7f080f63;
    /**
     * The digit '2' (0x32) is below '_' (0x5F), so tv_msg_num2 at 0xf65 precedes tv_msg_num_ignore
     * at 0xf66, with the bare tv_msg_num first at 0xf64.
     */
    public static final int tv_msg_num            = 0x7f080f64;
    public static final int tv_msg_num2           = 0x7f080f65;
    public static final int tv_msg_num_ignore     = 0x7f080f66;
    public static final int tv_msg_system_content = 0x7f080f67;
    public static final int tv_msg_system_num     = 0x7f080f68;
    public static final int tv_msg_system_time    = 0x7f080f69;
    public static final int tv_msg_tab            = 0x7f080f6a;
    public static final int tv_msg_task_content   = 0x7f080f6b;
    public static final int tv_msg_task_num       = 0x7f080f6c;
    public static final int tv_msg_task_time      = 0x7f080f6d;
    public static final int tv_msg_time           = 0x7f080f6e;
    public static final int tv_msg_video_content  = 0x7f080f6f;
    public static final int tv_msg_video_num      = 0x7f080f70;
    public static final int tv_msg_video_time     = 0x7f080f71;
    public static final int tv_my_tab             = 0x7f080f72;
    public static final int tv_my_work_count      = 0x7f080f73;
    public static final int tv_myhfhgydsxyy       = 0x7f080f74;
    public static final int tv_name               = 0x7f080f75;
    public static final int tv_nczjd              = 0x7f080f76;
    public static final int tv_need_sfydjzl       = 0x7f080f77;
    public static final int tv_need_zdlx          = 0x7f080f78;
    public static final int tv_need_zdwz          = 0x7f080f79;
    public static final int tv_new                = 0x7f080f7a;
    public static final int tv_new_add_name       = 0x7f080f7b;
    public static final int tv_new_friends_num    = 0x7f080f7c;
    public static final int tv_next               = 0x7f080f7d;
    public static final int tv_nmjfxm             = 0x7f080f7e;
    public static final int tv_notice_from_content = 0x7f080f7f;
    public static final int tv_notice_from_name   = 0x7f080f80;
    public static final int tv_notice_from_state_save = 0x7f080f81;
    public static final int tv_notice_from_time   = 0x7f080f82;
    public static final int tv_notice_from_title  = 0x7f080f83;
    public static final int tv_notice_from_top    = 0x7f080f84;
    public static final int tv_notice_tips        = 0x7f080f85;
    public static final int tv_notice_title       = 0x7f080f86;
    public static final int tv_notice_to_content  = 0x7f080f87;
    public static final int tv_notice_to_time     = 0x7f080f88;
    public static final int tv_notice_to_title    = 0x7f080f89;
    public static final int tv_notice_to_top      = 0x7f080f8a;
    public static final int tv_num                = 0x7f080f8b;
    /**
     * The ten digit names tv_num0 to tv_num9 take 0xf8c to 0xf95 in numeric order; tv_num_all
     * follows at 0xf96 because '_' (0x5F) is above '9' (0x39).
     */
    public static final int tv_num0               = 0x7f080f8c;
    public static final int tv_num1               = 0x7f080f8d;
    public static final int tv_num2               = 0x7f080f8e;
    public static final int tv_num3               = 0x7f080f8f;
    public static final int tv_num4               = 0x7f080f90;
    public static final int tv_num5               = 0x7f080f91;
    public static final int tv_num6               = 0x7f080f92;
    public static final int tv_num7               = 0x7f080f93;
    public static final int tv_num8               = 0x7f080f94;
    public static final int tv_num9               = 0x7f080f95;
    public static final int tv_num_all            = 0x7f080f96;
    public static final int tv_num_mytask         = 0x7f080f97;
    public static final int tv_num_new            = 0x7f080f98;
    public static final int tv_num_submit         = 0x7f080f99;
    public static final int tv_num_wttz           = 0x7f080f9a;
    public static final int tv_num_xf             = 0x7f080f9b;
    public static final int tv_online             = 0x7f080f9c;
    public static final int tv_order              = 0x7f080f9d;
    public static final int tv_parent_name        = 0x7f080f9e;
    public static final int tv_patrol_photo       = 0x7f080f9f;
    public static final int tv_patrol_sign        = 0x7f080fa0;
    public static final int tv_person             = 0x7f080fa1;
    public static final int tv_person_num         = 0x7f080fa2;
    public static final int tv_person_role        = 0x7f080fa3;
    public static final int tv_phjgxm             = 0x7f080fa4;
    public static final int tv_phone              = 0x7f080fa5;
    public static final int tv_photo_far_number   = 0x7f080fa6;
    public static final int tv_photo_feature_number = 0x7f080fa7;
    public static final int tv_photo_name         = 0x7f080fa8;
    public static final int tv_photo_near_number  = 0x7f080fa9;
    public static final int tv_photo_number       = 0x7f080faa;
    public static final int tv_photo_title        = 0x7f080fab;
    /**
     * tv_picNum precedes tv_pic_from_name because 'N' (0x4E) is below '_' (0x5F); the values are
     * 0xfac and 0xfad.
     */
    public static final int tv_picNum             = 0x7f080fac;
    public static final int tv_pic_from_name      = 0x7f080fad;
    public static final int tv_pic_from_time      = 0x7f080fae;
    public static final int tv_pic_num            = 0x7f080faf;
    public static final int tv_pic_to_time        = 0x7f080fb0;
    public static final int tv_ple_input_dep      = 0x7f080fb1;
    public static final int tv_poi                = 0x7f080fb2;
    public static final int tv_prj_bh             = 0x7f080fb3;
    public static final int tv_prj_mj             = 0x7f080fb4;
    public static final int tv_prj_name           = 0x7f080fb5;
    public static final int tv_prj_type           = 0x7f080fb6;
    public static final int tv_problem            = 0x7f080fb7;
    public static final int tv_problem_android    = 0x7f080fb8;
    public static final int tv_problem_phone      = 0x7f080fb9;
    public static final int tv_problem_severity   = 0x7f080fba;
    public static final int tv_progress           = 0x7f080fbb;
    public static final int tv_pswtip             = 0x7f080fbc;
    public static final int tv_push_status        = 0x7f080fbd;
    public static final int tv_py_title           = 0x7f080fbe;
    public static final int tv_qlr                = 0x7f080fbf;
    public static final int tv_qlrlx              = 0x7f080fc0;
    public static final int tv_qlxz               = 0x7f080fc1;
    public static final int tv_qt                 = 0x7f080fc2;
    public static final int tv_qtstgnq            = 0x7f080fc3;
    public static final int tv_query              = 0x7f080fc4;
    /**
     * tv_query_adv_ names precede tv_query_vip_ names because 'a' is below 'v'; within each,
     * proof, remote, spba, year and zrbhq follow letter order.
     */
    public static final int tv_query_adv_proof    = 0x7f080fc5;
    public static final int tv_query_adv_remote   = 0x7f080fc6;
    public static final int tv_query_adv_spba     = 0x7f080fc7;
    public static final int tv_query_adv_year     = 0x7f080fc8;
    public static final int tv_query_adv_zrbhq    = 0x7f080fc9;
    public static final int tv_query_vip_proof    = 0x7f080fca;
    public static final int tv_query_vip_remote   = 0x7f080fcb;
    public static final int tv_query_vip_spba     = 0x7f080fcc;
    public static final int tv_query_vip_year     = 0x7f080fcd;
    public static final int tv_query_vip_zrbhq    = 0x7f080fce;
    public static final int tv_quicksnap_name     = 0x7f080fcf;
    public static final int tv_reason             = 0x7f080fd0;
    public static final int tv_record             = 0x7f080fd1;
    public static final int tv_region             = 0x7f080fd2;
    public static final int tv_region_name        = 0x7f080fd3;
    /**
     * tv_rejectTime takes 0xfd4 ahead of tv_reject_num at 0xfd5, since 'T' (0x54) is below '_'
     * (0x5F).
     */
    public static final int tv_rejectTime         = 0x7f080fd4;
    public static final int tv_reject_num         = 0x7f080fd5;
    public static final int tv_remark             = 0x7f080fd6;
    public static final int tv_rest_state         = 0x7f080fd7;
    public static final int tv_restart            = 0x7f080fd8;
    /**
     * tv_result, tv_result1 to tv_result4 and tv_result_name fill 0xfd9 to 0xfde: prefix first,
     * then digits, then the underscore form.
     */
    public static final int tv_result             = 0x7f080fd9;
    public static final int tv_result1            = 0x7f080fda;
    public static final int tv_result2            = 0x7f080fdb;
    public static final int tv_result3            = 0x7f080fdc;
    public static final int tv_result4            = 0x7f080fdd;
    public static final int tv_result_name        = 0x7f080fde;
    public static final int tv_rname              = 0x7f080fdf;
    public static final int tv_role               = 0x7f080fe0;
    public static final int tv_rotate_anticlockwise = 0x7f080fe1;
    public static final int tv_rotate_clockwise   = 0x7f080fe2;
    public static final int tv_round1             = 0x7f080fe3;
    public static final int tv_round2             = 0x7f080fe4;
    public static final int tv_round3             = 0x7f080fe5;
    public static final int tv_round4             = 0x7f080fe6;
    public static final int tv_sample_content     = 0x7f080fe7;
    public static final int tv_sample_name        = 0x7f080fe8;
    public static final int tv_screenshot         = 0x7f080fe9;
    public static final int tv_sdgy               = 0x7f080fea;
    public static final int tv_sdl_jsyd           = 0x7f080feb;
    public static final int tv_sdl_nyd            = 0x7f080fec;
    public static final int tv_sdl_wlyd           = 0x7f080fed;
    public static final int tv_sdl_xzqmc          = 0x7f080fee;
    public static final int tv_sdzp               = 0x7f080fef;
    public static final int tv_search             = 0x7f080ff0;
    public static final int tv_search_confirm     = 0x7f080ff1;
    public static final int tv_second_title       = 0x7f080ff2;
    public static final int tv_sel_num            = 0x7f080ff3;
    public static final int tv_send_code          = 0x7f080ff4;
    public static final int tv_send_zero_report   = 0x7f080ff5;
    public static final int tv_setting            = 0x7f080ff6;
    public static final int tv_sf                 = 0x7f080ff7;
    public static final int tv_sfcz               = 0x7f080ff8;
    public static final int tv_sfjbnt             = 0x7f080ff9;
    public static final int tv_sfydjzl_field_name = 0x7f080ffa;
    public static final int tv_sfydjzl_no         = 0x7f080ffb;
    public static final int tv_sfydjzl_yes        = 0x7f080ffc;
    public static final int tv_sfzbccm            = 0x7f080ffd;
    public static final int tv_sfzrbhd            = 0x7f080ffe;
    /**
     * tv_share is a prefix of every tv_share_ name, so it takes 0xfff and the longer names follow.
     */
    public static final int tv_share              = 0x7f080fff;
    /**
     * The low half reaches 0x1000, 4096 in decimal, right after 0x0fff; the full value is
     * 2131230720 + 4096 = 2131234816.
     */
    public static final int tv_share_archive_name = 0x7f081000;
    public static final int tv_share_from_cloud_tip1 = 0x7f081001;
    public static final int tv_share_from_cloud_tip2 = 0x7f081002;
    public static final int tv_share_from_content = 0x7f081003;
    public static final int tv_share_from_heading = 0x7f081004;
    public static final int tv_share_from_loc     = 0x7f081005;
    public static final int tv_share_from_name    = 0x7f081006;
    public static final int tv_share_from_state_save = 0x7f081007;
    public static final int tv_share_from_time    = 0x7f081008;
    public static final int tv_share_from_type    = 0x7f081009;
    public static final int tv_share_from_username = 0x7f08100a;
    public static final int tv_share_to_cloud_tip1 = 0x7f08100b;
    public static final int tv_share_to_cloud_tip2 = 0x7f08100c;
    public static final int tv_share_to_content   = 0x7f08100d;
    public static final int tv_share_to_heading   = 0x7f08100e;
    public static final int tv_share_to_loc       = 0x7f08100f;
    public static final int tv_share_to_time      = 0x7f081010;
    public static final int tv_share_to_type      = 0x7f081011;
    public static final int tv_share_to_username  = 0x7f081012;
    public static final int tv_shyj_no            = 0x7f081013;
    public static final int tv_shyj_yes           = 0x7f081014;
    public static final int tv_shyj_zjbz          = 0x7f081015;
    /**
     * tv_signNum (0x1017) and tv_sign_num (0x1018) are separate constants; 'N' (0x4E) below '_'
     * (0x5F) fixes their order, with the bare tv_sign first at 0x1016.
     */
    public static final int tv_sign               = 0x7f081016;
    public static final int tv_signNum            = 0x7f081017;
    public static final int tv_sign_num           = 0x7f081018;
    public static final int tv_sign_unit          = 0x7f081019;
    public static final int tv_sjlx_no            = 0x7f08101a;
    public static final int tv_sjlx_ycz           = 0x7f08101b;
    public static final int tv_sjlx_yes           = 0x7f08101c;
    public static final int tv_skip               = 0x7f08101d;
    public static final int tv_slgy               = 0x7f08101e;
    public static final int tv_solve              = 0x7f08101f;
    public static final int tv_source             = 0x7f081020;
    public static final int tv_spilt              = 0x7f081021;
    public static final int tv_start_search       = 0x7f081022;
    public static final int tv_state              = 0x7f081023;
    public static final int tv_states             = 0x7f081024;
    public static final int tv_statistics_bar     = 0x7f081025;
    public static final int tv_statistics_pie     = 0x7f081026;
    public static final int tv_step               = 0x7f081027;
    public static final int tv_step_name          = 0x7f081028;
    public static final int tv_submission_rate    = 0x7f081029;
    public static final int tv_submit_area        = 0x7f08102a;
    public static final int tv_submit_count       = 0x7f08102b;
    public static final int tv_submit_rate        = 0x7f08102c;
    public static final int tv_sug_code           = 0x7f08102d;
    public static final int tv_sug_name           = 0x7f08102e;
    public static final int tv_switch_type        = 0x7f08102f;
    public static final int tv_sxxx               = 0x7f081030;
    public static final int tv_syn_cancel         = 0x7f081031;
    public static final int tv_syn_confirm        = 0x7f081032;
    /**
     * tv_sync_all, tv_sync_none and tv_sync_wdc follow tv_syn_confirm because "syn_" precedes
     * "sync", '_' (0x5F) being below 'c' (0x63).
     */
    public static final int tv_sync_all           = 0x7f081033;
    public static final int tv_sync_none          = 0x7f081034;
    public static final int tv_sync_wdc           = 0x7f081035;
    public static final int tv_sys_content        = 0x7f081036;
    public static final int tv_sys_time           = 0x7f081037;
    public static final int tv_system_notice      = 0x7f081038;
    public static final int tv_syzt_zzmm          = 0x7f081039;
    public static final int tv_syztxx             = 0x7f08103a;
    public static final int tv_sz                 = 0x7f08103b;
    public static final int tv_szqy_xcjg          = 0x7f08103c;
    /**
     * tv_tab1 to tv_tab3 take 0x103d to 0x103f in numeric order.
     */
    public static final int tv_tab1               = 0x7f08103d;
    public static final int tv_tab2               = 0x7f08103e;
    public static final int tv_tab3               = 0x7f08103f;
    public static final int tv_take_pic           = 0x7f081040;
    public static final int tv_task_all           = 0x7f081041;
    public static final int tv_task_all_count     = 0x7f081042;
    public static final int tv_task_all_submit    = 0x7f081043;
    public static final int tv_task_all_type      = 0x7f081044;
    public static final int tv_task_detail_redraw = 0x7f081045;
    public static final int tv_task_done          = 0x7f081046;
    public static final int tv_task_name          = 0x7f081047;
    public static final int tv_task_tb_all        = 0x7f081048;
    public static final int tv_task_tb_dczf_all   = 0x7f081049;
    public static final int tv_task_tb_dczf_my    = 0x7f08104a;
    public static final int tv_task_tb_dczf_xf    = 0x7f08104b;
    public static final int tv_task_tb_my         = 0x7f08104c;
    public static final int tv_task_todo          = 0x7f08104d;
    public static final int tv_tdghqk             = 0x7f08104e;
    public static final int tv_tdly               = 0x7f08104f;
    public static final int tv_tdqdfs             = 0x7f081050;
    public static final int tv_tdwfxc             = 0x7f081051;
    /**
     * tv_tdxz_ names run from 0x1052 to 0x105f, fourteen values, ordered by the letters after the
     * shared prefix.
     */
    public static final int tv_tdxz_cdmj          = 0x7f081052;
    public static final int tv_tdxz_czcjgkydmj    = 0x7f081053;
    public static final int tv_tdxz_gdmj          = 0x7f081054;
    public static final int tv_tdxz_gfydmj        = 0x7f081055;
    public static final int tv_tdxz_gkydmj        = 0x7f081056;
    public static final int tv_tdxz_jtysydmj      = 0x7f081057;
    public static final int tv_tdxz_ldmj          = 0x7f081058;
    public static final int tv_tdxz_qtmj          = 0x7f081059;
    public static final int tv_tdxz_sdmj          = 0x7f08105a;
    public static final int tv_tdxz_sfydmj        = 0x7f08105b;
    public static final int tv_tdxz_syjslssydmj   = 0x7f08105c;
    public static final int tv_tdxz_xzqmc         = 0x7f08105d;
    public static final int tv_tdxz_ydmj          = 0x7f08105e;
    public static final int tv_tdxz_zzydmj        = 0x7f08105f;
    public static final int tv_tdyt               = 0x7f081060;
    public static final int tv_tdzyqk             = 0x7f081061;
    public static final int tv_tdzzxm             = 0x7f081062;
    public static final int tv_template_name      = 0x7f081063;
    public static final int tv_third_title        = 0x7f081064;
    public static final int tv_time               = 0x7f081065;
    public static final int tv_time_logining      = 0x7f081066;
    public static final int tv_tips               = 0x7f081067;
    /**
     * tv_title is a prefix of tv_title_filter, so it takes 0x1068 and the longer name takes
     * 0x1069.
     */
    public static final int tv_title              = 0x7f081068;
    public static final int tv_title_filter       = 0x7f081069;
    public static final int tv_toast              = 0x7f08106a;
    public static final int tv_tomedia            = 0x7f08106b;
    public static final int tv_top                = 0x7f08106c;
    public static final int tv_top_notice_title   = 0x7f08106d;
    public static final int tv_true               = 0x7f08106e;
    public static final int tv_tryjzhl            = 0x7f08106f;
    public static final int tv_trzd               = 0x7f081070;
    public static final int tv_type               = 0x7f081071;
    public static final int tv_type_chart_name    = 0x7f081072;
    public static final int tv_type_name          = 0x7f081073;
    public static final int tv_type_new           = 0x7f081074;
    public static final int tv_unit_name          = 0x7f081075;
    public static final int tv_up_cloud_name      = 0x7f081076;
    public static final int tv_upload_tip         = 0x7f081077;
    public static final int tv_user               = 0x7f081078;
    public static final int tv_video_display      = 0x7f081079;
    public static final int tv_video_from_name    = 0x7f08107a;
    public static final int tv_video_from_time    = 0x7f08107b;
    public static final int tv_video_to_time      = 0x7f08107c;
    public static final int tv_view               = 0x7f08107d;
    public static final int tv_view_track         = 0x7f08107e;
    public static final int tv_village            = 0x7f08107f;
    public static final int tv_wait_tips          = 0x7f081080;
    public static final int tv_wdc                = 0x7f081081;
    public static final int tv_wdh                = 0x7f081082;
    public static final int tv_wei_submit         = 0x7f081083;
    public static final int tv_wei_upload         = 0x7f081084;
    public static final int tv_wflx               = 0x7f081085;
    public static final int tv_wflx_name          = 0x7f081086;
    public static final int tv_whs                = 0x7f081087;
    public static final int tv_wjbs_bslx          = 0x7f081088;
    public static final int tv_wjbs_jsqk          = 0x7f081089;
    public static final int tv_wjbs_stqlx         = 0x7f08108a;
    public static final int tv_wjbs_wyhcjl        = 0x7f08108b;
    public static final int tv_wjbs_wyxz          = 0x7f08108c;
    public static final int tv_wjbs_xfzr          = 0x7f08108d;
    public static final int tv_wjbs_xmmj          = 0x7f08108e;
    public static final int tv_wjbs_xmyt          = 0x7f08108f;
    /**
     * tv_woncan_ names fill 0x1090 to 0x1098, nine values; single letters such as b, h and l sort
     * ahead of longer names only where their first letter is lower.
     */
    public static final int tv_woncan_b           = 0x7f081090;
    public static final int tv_woncan_czjd        = 0x7f081091;
    public static final int tv_woncan_dwjd        = 0x7f081092;
    public static final int tv_woncan_h           = 0x7f081093;
    public static final int tv_woncan_jd          = 0x7f081094;
    public static final int tv_woncan_l           = 0x7f081095;
    public static final int tv_woncan_model       = 0x7f081096;
    public static final int tv_woncan_sj          = 0x7f081097;
    public static final int tv_woncan_wxs         = 0x7f081098;
    public static final int tv_work_area          = 0x7f081099;
    public static final int tv_work_area_new      = 0x7f08109a;
    public static final int tv_workgroup_name     = 0x7f08109b;
    public static final int tv_wwt                = 0x7f08109c;
    public static final int tv_wy_name            = 0x7f08109d;
    public static final int tv_wyjl_xcjg          = 0x7f08109e;
    public static final int tv_wysm               = 0x7f08109f;
    public static final int tv_wyxz               = 0x7f0810a0;
    public static final int tv_xf                 = 0x7f0810a1;
    public static final int tv_xmbh_xcjg          = 0x7f0810a2;
    public static final int tv_xmlx               = 0x7f0810a3;
    public static final int tv_xmmc_xcjg          = 0x7f0810a4;
    public static final int tv_xmmj_key_xcjg      = 0x7f0810a5;
    public static final int tv_xmmj_value_xcjg    = 0x7f0810a6;
    public static final int tv_xzqdm              = 0x7f0810a7;
    public static final int tv_xzqmc              = 0x7f0810a8;
    public static final int tv_xzxx_jnfkje        = 0x7f0810a9;
    public static final int tv_xzxx_title         = 0x7f0810aa;
    public static final int tv_ydbh               = 0x7f0810ab;
    public static final int tv_ydc                = 0x7f0810ac;
    public static final int tv_ydpd               = 0x7f0810ad;
    public static final int tv_ydsxqk             = 0x7f0810ae;
    public static final int tv_year_name          = 0x7f0810af;
    public static final int tv_yhdzyy             = 0x7f0810b0;
    public static final int tv_yi_submit          = 0x7f0810b1;
    public static final int tv_yi_upload          = 0x7f0810b2;
    public static final int tv_ytb                = 0x7f0810b3;
    public static final int tv_ytj                = 0x7f0810b4;
    public static final int tv_ywcsyd             = 0x7f0810b5;
    public static final int tv_ywt                = 0x7f0810b6;
    public static final int tv_yyssybhq           = 0x7f0810b7;
    public static final int tv_zdbh               = 0x7f0810b8;
    public static final int tv_zdlx               = 0x7f0810b9;
    public static final int tv_zdlx_field_name    = 0x7f0810ba;
    public static final int tv_zdlx_jb            = 0x7f0810bb;
    public static final int tv_zdlx_jc            = 0x7f0810bc;
    public static final int tv_zdmj               = 0x7f0810bd;
    public static final int tv_zdwz               = 0x7f0810be;
    public static final int tv_zdwz_field_name    = 0x7f0810bf;
    public static final int tv_zlwz               = 0x7f0810c0;
    public static final int tv_zone               = 0x7f0810c1;
    public static final int tv_zone_code          = 0x7f0810c2;
    public static final int tv_zone_name          = 0x7f0810c3;
    public static final int tv_zqdgzzt            = 0x7f0810c4;
    public static final int tv_zrbhq              = 0x7f0810c5;
    public static final int tv_zrq                = 0x7f0810c6;
    public static final int tv_zygdlx             = 0x7f0810c7;
    public static final int tv_zyhd               = 0x7f0810c8;
    public static final int tv_zyqk_zygdmj        = 0x7f0810c9;
    public static final int tv_zyqk_zytdmj        = 0x7f0810ca;
    public static final int tv_zyqk_zyyjjbntmj    = 0x7f0810cb;
    /**
     * tx_tx follows every tv_ name because 'x' (0x78) is above 'v' (0x76); its value is 0x10cc,
     * right after tv_zyqk_zyyjjbntmj at 0x10cb.
     */
    public static final int tx_tx                 = 0x7f0810cc;
    /**
     * txt_ names follow tx_tx because, after "tx", '_' (0x5F) is below 't' (0x74).
     */
    public static final int txt_cancel            = 0x7f0810cd;
    public static final int txt_del               = 0x7f0810ce;
    public static final int txt_maxtime_info      = 0x7f0810cf;
    public static final int txt_save              = 0x7f0810d0;
    public static final int txt_title             = 0x7f0810d1;
    public static final int ty_template_title     = 0x7f0810d2;
    public static final int type_analyse          = 0x7f0810d3;
    public static final int type_iv               = 0x7f0810d4;
    public static final int type_name             = 0x7f0810d5;
    public static final int type_name_divier      = 0x7f0810d6;
    public static final int type_name_p           = 0x7f0810d7;
    public static final int type_query            = 0x7f0810d8;
    public static final int type_recycler         = 0x7f0810d9;
    public static final int type_sort_img         = 0x7f0810da;
  /**
   * The compact "name=value" form resumes with no change in meaning, and the values stay
   * consecutive: type_sort_img is 0x10da and type_tv is 0x10db.
   */
  public static final int type_tv=0x7f0810db;
  public static final int uav_link=0x7f0810dc;
  public static final int ui_container=0x7f0810dd;
  public static final int ui_main=0x7f0810de;
  public static final int ui_recycler=0x7f0810df;
  public static final int unchecked=0x7f0810e0;
  public static final int uniform=0x7f0810e1;
  public static final int unlabeled=0x7f0810e2;
  public static final int up=0x7f0810e3;
  public static final int up_could_snap=0x7f0810e4;
  public static final int update_statu_ll=0x7f0810e5;
  public static final int update_statu_ll_all=0x7f0810e6;
  public static final int update_statu_ll_share=0x7f0810e7;
  public static final int update_statu_ll_task=0x7f0810e8;
  public static final int upload_blue_iv=0x7f0810e9;
  public static final int upload_gray_iv=0x7f0810ea;
  public static final int upload_info_content=0x7f0810eb;
  public static final int upload_num_tv=0x7f0810ec;
  public static final int upload_select=0x7f0810ed;
  public static final int upload_tv=0x7f0810ee;
  public static final int upload_warring_rl=0x7f0810ef;
  /**
   * useLogo and use_height precede every user_ name because, after "use", 'L' and '_' are below
   * 'r' (0x72); 'L' (0x4C) below '_' puts useLogo first at 0x10f0.
   */
  public static final int useLogo=0x7f0810f0;
  public static final int use_height=0x7f0810f1;
  public static final int use_padding_top=0x7f0810f2;
  /**
   * user_QR sorts first among user_ names because 'Q' (0x51) is below every lowercase letter; its
   * value is 0x10f3.
   */
  public static final int user_QR=0x7f0810f3;
  public static final int user_about=0x7f0810f4;
  public static final int user_add_workmate=0x7f0810f5;
  public static final int user_back=0x7f0810f6;
  public static final int user_backup_switch=0x7f0810f7;
  public static final int user_config=0x7f0810f8;
  public static final int user_data_load=0x7f0810f9;
  public static final int user_head_img=0x7f0810fa;
  public static final int user_head_iv=0x7f0810fb;
  public static final int user_help=0x7f0810fc;
  /**
   * user_id_copy_tv, user_id_tv and user_id_tv_tip fill 0x10fd to 0x10ff: 'c' is below 't', and
   * user_id_tv is a prefix of user_id_tv_tip.
   */
  public static final int user_id_copy_tv=0x7f0810fd;
  public static final int user_id_tv=0x7f0810fe;
  public static final int user_id_tv_tip=0x7f0810ff;
  public static final int user_indoorloc_toggle=0x7f081100;
  public static final int user_level_p=0x7f081101;
  public static final int user_logoff=0x7f081102;
  public static final int user_logoff_btn=0x7f081103;
  public static final int user_manual=0x7f081104;
  public static final int user_message=0x7f081105;
  /**
   * user_messsage_tv follows user_message because the names first differ at the eighth character
   * of "messsage", where 'a' (0x61) in the shorter name is below 's' (0x73).
   */
  public static final int user_messsage_tv=0x7f081106;
  public static final int user_modifypwd=0x7f081107;
  public static final int user_modifypwd_divider=0x7f081108;
  public static final int user_msg_new=0x7f081109;
  public static final int user_offlinemap=0x7f08110a;
  public static final int user_personinfo=0x7f08110b;
  public static final int user_restoreconfig=0x7f08110c;
  public static final int user_setting=0x7f08110d;
  public static final int user_showwp_switch=0x7f08110e;
  public static final int user_syn_cloud=0x7f08110f;
  public static final int user_task_dataload=0x7f081110;
  public static final int user_task_setting=0x7f081111;
  public static final int user_temptask=0x7f081112;
  public static final int user_top_qr=0x7f081113;
  public static final int user_username=0x7f081114;
  public static final int user_version=0x7f081115;
  public static final int user_videoappoint=0x7f081116;
  public static final int user_viewpager=0x7f081117;
  public static final int user_wy=0x7f081118;
  public static final int user_wy_divider=0x7f081119;
  public static final int user_zone=0x7f08111a;
  public static final int user_zone_tv=0x7f08111b;
  /**
   * v_add_some_line comes before verify_code and every view name because, after 'v', '_' (0x5F) is
   * below 'e' (0x65).
   */
  public static final int v_add_some_line=0x7f08111c;
  public static final int verify_code=0x7f08111d;
  public static final int version_num=0x7f08111e;
  public static final int vertical=0x7f08111f;
  public static final int video_content=0x7f081120;
  public static final int video_from_name=0x7f081121;
  public static final int video_icon=0x7f081122;
  public static final int video_info=0x7f081123;
  public static final int video_play_view=0x7f081124;
  public static final int video_preview=0x7f081125;
  public static final int video_recyclerview=0x7f081126;
  public static final int video_switch_camera=0x7f081127;
  public static final int videoicon=0x7f081128;
  /**
   * view is a prefix of every later view name, so it takes 0x1129, and view1 to view6 follow at
   * 0x112a to 0x112f.
   */
  public static final int view=0x7f081129;
  public static final int view1=0x7f08112a;
  public static final int view2=0x7f08112b;
  public static final int view3=0x7f08112c;
  public static final int view4=0x7f08112d;
  public static final int view5=0x7f08112e;
  public static final int view6=0x7f08112f;
  /**
   * Names with a capital after "view" sort after the digit names and before view_ names, as digits
   * < uppercase < '_' in character code.
   */
  public static final int viewMpjg=0x7f081130;
  public static final int viewResult=0x7f081131;
  public static final int viewSffz=0x7f081132;
  public static final int viewStubHorizontal=0x7f081133;
  public static final int viewStubVertical=0x7f081134;
  /**
   * viewStubVertical precedes this name because 'S' (0x53) is below '_', and this name precedes
   * view_account_info because its second '_' (0x5F) is below 'a' (0x61).
   */
  public static final int view__choose_tips=0x7f081135;
  public static final int view_account_info=0x7f081136;
  public static final int view_add_zd=0x7f081137;
  public static final int view_all=0x7f081138;
  public static final int view_area=0x7f081139;
  public static final int view_area_parent=0x7f08113a;
  public static final int view_area_sel_back=0x7f08113b;
  public static final int view_area_sel_request=0x7f08113c;
  public static final int view_audio=0x7f08113d;
  public static final int view_back=0x7f08113e;
  public static final int view_base_info=0x7f08113f;
  public static final int view_bg=0x7f081140;
  public static final int view_bh=0x7f081141;
  public static final int view_bmmc=0x7f081142;
  public static final int view_bottom=0x7f081143;
  public static final int view_bottom_btn=0x7f081144;
  public static final int view_bottom_divider=0x7f081145;
  public static final int view_bz=0x7f081146;
  public static final int view_bzsm=0x7f081147;
  public static final int view_call=0x7f081148;
  public static final int view_cgbdqgdmj=0x7f081149;
  public static final int view_check=0x7f08114a;
  public static final int view_child_item=0x7f08114b;
  public static final int view_chose=0x7f08114c;
  public static final int view_chosen_area=0x7f08114d;
  public static final int view_config_layer=0x7f08114e;
  public static final int view_config_layer_header=0x7f08114f;
  public static final int view_county=0x7f081150;
  public static final int view_cs=0x7f081151;
  public static final int view_czmj=0x7f081152;
  public static final int view_dc=0x7f081153;
  public static final int view_dcdjqk=0x7f081154;
  public static final int view_dcjg=0x7f081155;
  public static final int view_dcjl=0x7f081156;
  public static final int view_dcnf=0x7f081157;
  public static final int view_dcrw=0x7f081158;
  public static final int view_dczt=0x7f081159;
  public static final int view_del=0x7f08115a;
  public static final int view_desc=0x7f08115b;
  public static final int view_dic=0x7f08115c;
  public static final int view_divider=0x7f08115d;
  public static final int view_draw=0x7f08115e;
  public static final int view_draw_zd=0x7f08115f;
  public static final int view_dwmc=0x7f081160;
  public static final int view_empty=0x7f081161;
  public static final int view_empty_tips=0x7f081162;
  public static final int view_false=0x7f081163;
  public static final int view_fg_detail=0x7f081164;
  public static final int view_fg_fz=0x7f081165;
  public static final int view_filter_area=0x7f081166;
  public static final int view_filter_area_sys=0x7f081167;
  public static final int view_filter_year=0x7f081168;
  public static final int view_fqqtxx_cy_gg=0x7f081169;
  public static final int view_fqqtxx_zz=0x7f08116a;
  public static final int view_fw_ssny_lsyd=0x7f08116b;
  public static final int view_fw_zz_cy_gg=0x7f08116c;
  public static final int view_fwjfsjzmj=0x7f08116d;
  public static final int view_fwjg=0x7f08116e;
  public static final int view_fwlb=0x7f08116f;
  public static final int view_fwxs=0x7f081170;
  public static final int view_fwxx_sfblsx=0x7f081171;
  public static final int view_fwxx_sffhyhyz=0x7f081172;
  public static final int view_fwxx_sffpxm=0x7f081173;
  public static final int view_fwxx_sfspdz=0x7f081174;
  public static final int view_fysfsl=0x7f081175;
  public static final int view_fz_back=0x7f081176;
  public static final int view_fz_del=0x7f081177;
  public static final int view_fz_no=0x7f081178;
  public static final int view_fz_title=0x7f081179;
  public static final int view_fz_top=0x7f08117a;
  public static final int view_fz_yes=0x7f08117b;
  public static final int view_grid_manager=0x7f08117c;
  public static final int view_grsfzh=0x7f08117d;
  public static final int view_grxm=0x7f08117e;
  public static final int view_handle=0x7f08117f;
  public static final int view_has_data=0x7f081180;
  public static final int view_hcdy=0x7f081181;
  public static final int view_img_list=0x7f081182;
  public static final int view_img_vp=0x7f081183;
  public static final int view_input_num=0x7f081184;
  public static final int view_item_zzcl=0x7f081185;
  public static final int view_jflz_fwqtxx=0x7f081186;
  public static final int view_jflz_glxx=0x7f081187;
  public static final int view_jflz_jbxx=0x7f081188;
  public static final int view_jflz_jsztxx=0x7f081189;
  public static final int view_jflz_tdzyxx=0x7f08118a;
  public static final int view_jflz_ytb=0x7f08118b;
  public static final int view_jfyy=0x7f08118c;
  public static final int view_join_group=0x7f08118d;
  public static final int view_jsdwxz=0x7f08118e;
  public static final int view_jszt=0x7f08118f;
  public static final int view_jszt_syzt_sfyz=0x7f081190;
  public static final int view_jsztmc=0x7f081191;
  public static final int view_jy=0x7f081192;
  /**
   * view_jy is a prefix of view_jy1, so it takes 0x1192 and view_jy1 takes 0x1193.
   */
  public static final int view_jy1=0x7f081193;
  public static final int view_jzdzb=0x7f081194;
  public static final int view_kzsm=0x7f081195;
  public static final int view_kzsm1=0x7f081196;
  public static final int view_layout_woncan=0x7f081197;
  public static final int view_line=0x7f081198;
  public static final int view_list=0x7f081199;
  public static final int view_login_by_password=0x7f08119a;
  public static final int view_login_by_phone=0x7f08119b;
  public static final int view_lyqk=0x7f08119c;
  public static final int view_lzgd_fwqtxx=0x7f08119d;
  public static final int view_lzgd_fz=0x7f08119e;
  public static final int view_lzgd_jsztxx=0x7f08119f;
  public static final int view_lzgd_jsztxx_cy_ggfw=0x7f0811a0;
  public static final int view_lzgd_main=0x7f0811a1;
  public static final int view_lzgd_syztxx=0x7f0811a2;
  public static final int view_main_home=0x7f0811a3;
  public static final int view_mangage_tips=0x7f0811a4;
  public static final int view_media=0x7f0811a5;
  public static final int view_more_people=0x7f0811a6;
  public static final int view_more_work=0x7f0811a7;
  public static final int view_multi_year_image=0x7f0811a8;
  public static final int view_notice_item=0x7f0811a9;
  public static final int view_offline_layer=0x7f0811aa;
  public static final int view_offline_map=0x7f0811ab;
  public static final int view_offset_helper=0x7f0811ac;
  public static final int view_ok=0x7f0811ad;
  public static final int view_other_info=0x7f0811ae;
  public static final int view_parent=0x7f0811af;
  public static final int view_parent2=0x7f0811b0;
  public static final int view_parent_zone=0x7f0811b1;
  public static final int view_password=0x7f0811b2;
  public static final int view_patrol_sign=0x7f0811b3;
  public static final int view_pdf=0x7f0811b4;
  public static final int view_people_has_dep=0x7f0811b5;
  public static final int view_people_no_dep=0x7f0811b6;
  public static final int view_phone=0x7f0811b7;
  public static final int view_pic=0x7f0811b8;
  public static final int view_pic_add=0x7f0811b9;
  public static final int view_pic_divider=0x7f0811ba;
  public static final int view_pic_num=0x7f0811bb;
  public static final int view_pwdtip=0x7f0811bc;
  public static final int view_qlr=0x7f0811bd;
  public static final int view_qlrlx=0x7f0811be;
  public static final int view_qlxz=0x7f0811bf;
  public static final int view_refresh=0x7f0811c0;
  public static final int view_region=0x7f0811c1;
  public static final int view_reset_detail=0x7f0811c2;
  public static final int view_result=0x7f0811c3;
  public static final int view_right=0x7f0811c4;
  public static final int view_rname=0x7f0811c5;
  public static final int view_root=0x7f0811c6;
  public static final int view_search=0x7f0811c7;
  public static final int view_select_all=0x7f0811c8;
  public static final int view_sf=0x7f0811c9;
  public static final int view_sfbccm=0x7f0811ca;
  public static final int view_sfcs=0x7f0811cb;
  public static final int view_sffhyhyz=0x7f0811cc;
  public static final int view_sffpxm=0x7f0811cd;
  public static final int view_sfss=0x7f0811ce;
  public static final int view_sfydjzl=0x7f0811cf;
  public static final int view_sfydjzl_no=0x7f0811d0;
  public static final int view_sfydjzl_yes=0x7f0811d1;
  public static final int view_sfymqyq=0x7f0811d2;
  public static final int view_sfyncpxg=0x7f0811d3;
  public static final int view_sfzcxzcf=0x7f0811d4;
  public static final int view_shyj_no=0x7f0811d5;
  public static final int view_shyj_yes=0x7f0811d6;
  public static final int view_shyj_zjbz=0x7f0811d7;
  public static final int view_sign=0x7f0811d8;
  public static final int view_sign_in=0x7f0811d9;
  public static final int view_sjlx=0x7f0811da;
  public static final int view_sjlx_child1=0x7f0811db;
  public static final int view_sjlx_no=0x7f0811dc;
  public static final int view_sjlx_ycz=0x7f0811dd;
  public static final int view_sjlx_yes=0x7f0811de;
  public static final int view_split=0x7f0811df;
  public static final int view_start_filter=0x7f0811e0;
  public static final int view_start_search=0x7f0811e1;
  public static final int view_state=0x7f0811e2;
  public static final int view_step=0x7f0811e3;
  public static final int view_step1=0x7f0811e4;
  public static final int view_step2=0x7f0811e5;
  public static final int view_style=0x7f0811e6;
  public static final int view_submit=0x7f0811e7;
  public static final int view_sxxx=0x7f0811e8;
  public static final int view_szcs=0x7f0811e9;
  public static final int view_tab=0x7f0811ea;
  public static final int view_tab1=0x7f0811eb;
  public static final int view_tab2=0x7f0811ec;
  public static final int view_tab3=0x7f0811ed;
  public static final int view_task=0x7f0811ee;
  public static final int view_task1=0x7f0811ef;
  public static final int view_task2=0x7f0811f0;
  public static final int view_task_all=0x7f0811f1;
  public static final int view_task_base=0x7f0811f2;
  public static final int view_task_detail_redraw=0x7f0811f3;
  public static final int view_task_done=0x7f0811f4;
  public static final int view_task_info=0x7f0811f5;
  public static final int view_task_tab_parent=0x7f0811f6;
  public static final int view_task_tb_all=0x7f0811f7;
  public static final int view_task_tb_my=0x7f0811f8;
  public static final int view_task_todo=0x7f0811f9;
  public static final int view_tbs_pdf=0x7f0811fa;
  public static final int view_tdyt=0x7f0811fb;
  public static final int view_title=0x7f0811fc;
  public static final int view_title_cancel=0x7f0811fd;
  public static final int view_top_notice=0x7f0811fe;
  /**
   * view_tree_ names fill 0x11ff to 0x1202; lifecycle precedes on_back because 'l' (0x6C) is below
   * 'o' (0x6F).
   */
  public static final int view_tree_lifecycle_owner=0x7f0811ff;
  public static final int view_tree_on_back_pressed_dispatcher_owner=0x7f081200;
  public static final int view_tree_saved_state_registry_owner=0x7f081201;
  public static final int view_tree_view_model_store_owner=0x7f081202;
  public static final int view_true=0x7f081203;
  public static final int view_type=0x7f081204;
  public static final int view_tz_main_home=0x7f081205;
  public static final int view_unit=0x7f081206;
  public static final int view_username=0x7f081207;
  public static final int view_verify_code=0x7f081208;
  public static final int view_video_from_parent=0x7f081209;
  public static final int view_video_to_parent=0x7f08120a;
  public static final int view_village_parent=0x7f08120b;
  public static final int view_wflx=0x7f08120c;
  public static final int view_woncan=0x7f08120d;
  public static final int view_woncan_jbxx=0x7f08120e;
  public static final int view_woncan_sq=0x7f08120f;
  public static final int view_work_area=0x7f081210;
  public static final int view_wyjl_qm=0x7f081211;
  public static final int view_xmjsyj=0x7f081212;
  public static final int view_xmlx=0x7f081213;
  public static final int view_xmmc=0x7f081214;
  public static final int view_xmslzgbm=0x7f081215;
  public static final int view_xzcf=0x7f081216;
  public static final int view_xzxx_sfss=0x7f081217;
  public static final int view_yhdzyy=0x7f081218;
  public static final int view_ytb=0x7f081219;
  public static final int view_zdlx=0x7f08121a;
  public static final int view_zdlx_jb=0x7f08121b;
  public static final int view_zdlx_jc=0x7f08121c;
  public static final int view_zdwz=0x7f08121d;
  public static final int view_zdxx=0x7f08121e;
  public static final int view_zone_title=0x7f08121f;
  public static final int view_zqdgzzt=0x7f081220;
  public static final int view_zt_zz_cy_gg=0x7f081221;
  public static final int view_zytdqk=0x7f081222;
  public static final int view_zz_jszt=0x7f081223;
  public static final int view_zz_syztxx=0x7f081224;
  public static final int view_zzcl=0x7f081225;
  /**
   * viewfinder_view and viewpager follow every view_ name because lowercase 'f' and 'p' are above
   * '_' (0x5F).
   */
  public static final int viewfinder_view=0x7f081226;
  public static final int viewpager=0x7f081227;
  /**
   * vipcloud_detail_ names fill 0x1228 to 0x123a; they follow viewpager because, after "vi", 'p'
   * (0x70) is above 'e' (0x65).
   */
  public static final int vipcloud_detail_analysetype_choose_tv=0x7f081228;
  public static final int vipcloud_detail_capture=0x7f081229;
  public static final int vipcloud_detail_images_layout=0x7f08122a;
  public static final int vipcloud_detail_images_recyclerview=0x7f08122b;
  public static final int vipcloud_detail_iv_focus=0x7f08122c;
  public static final int vipcloud_detail_iv_locate=0x7f08122d;
  public static final int vipcloud_detail_map_aggr_segcontrol=0x7f08122e;
  public static final int vipcloud_detail_map_prof_segcontrol=0x7f08122f;
  public static final int vipcloud_detail_mode=0x7f081230;
  public static final int vipcloud_detail_mode_aggregate=0x7f081231;
  public static final int vipcloud_detail_mode_multitemporal=0x7f081232;
  public static final int vipcloud_detail_mode_profression=0x7f081233;
  public static final int vipcloud_detail_query=0x7f081234;
  public static final int vipcloud_detail_query_btn=0x7f081235;
  public static final int vipcloud_detail_table_analyze_sec=0x7f081236;
  public static final int vipcloud_detail_table_hrv=0x7f081237;
  public static final int vipcloud_detail_table_layout=0x7f081238;
  public static final int vipcloud_detail_table_title=0x7f081239;
  public static final int vipcloud_detail_type_open=0x7f08123a;
  public static final int visible=0x7f08123b;
  public static final int visible_removing_fragment_view_tag=0x7f08123c;
  public static final int vp_contacts=0x7f08123d;
  public static final int vp_evidence_points=0x7f08123e;
  public static final int vp_parent=0x7f08123f;
  public static final int vp_pdf=0x7f081240;
  public static final int vp_player=0x7f081241;
  public static final int vp_sublandsamplepic_area=0x7f081242;
  public static final int vp_sublandsamplepic_bottom_tv=0x7f081243;
  public static final int vp_sublandsamplepic_iv=0x7f081244;
  public static final int vp_sublandsamplepic_left_btn=0x7f081245;
  public static final int vp_sublandsamplepic_resolution=0x7f081246;
  public static final int vp_sublandsamplepic_right_btn=0x7f081247;
  public static final int vp_sublandsamplepic_time=0x7f081248;
  public static final int vp_sublandsamplepic_top=0x7f081249;
  public static final int vp_sublandsamplepic_type=0x7f08124a;
  /**
   * vv follows the vp_ names because 'v' (0x76) is above 'p' (0x70).
   */
  public static final int vv=0x7f08124b;
  public static final int waitMsgView=0x7f08124c;
  public static final int waiting=0x7f08124d;
  public static final int waterMark=0x7f08124e;
  public static final int water_drop=0x7f08124f;
  public static final int web=0x7f081250;
  public static final int web_view=0x7f081251;
  /**
   * webrwmcRecycler follows web and web_view because, after "web", 'r' (0x72) is above '_' (0x5F).
   */
  public static final int webrwmcRecycler=0x7f081252;
  public static final int withText=0x7f081253;
  public static final int withinBounds=0x7f081254;
  public static final int wjbs_jbxx_detail=0x7f081255;
  public static final int wrap=0x7f081256;
  public static final int wrap_content=0x7f081257;
  public static final int wrap_layout=0x7f081258;
  public static final int wtj_tv=0x7f081259;
  public static final int wtj_tv_all=0x7f08125a;
  public static final int wtj_tv_share=0x7f08125b;
  public static final int wtj_tv_task=0x7f08125c;
  public static final int wttz_view=0x7f08125d;
  public static final int wtyz_tv=0x7f08125e;
  public static final int wyTitle=0x7f08125f;
  public static final int wy_backup=0x7f081260;
  public static final int wy_dataload=0x7f081261;
  public static final int wy_delete_data=0x7f081262;
  public static final int wy_export=0x7f081263;
  public static final int wy_jbxx_detail=0x7f081264;
  public static final int wy_snap_detail=0x7f081265;
  public static final int wy_submit=0x7f081266;
  public static final int wy_syntask=0x7f081267;
  public static final int wyhcjl_divider=0x7f081268;
  public static final int wyhcjl_et=0x7f081269;
  public static final int wyhcjl_name=0x7f08126a;
  public static final int wyhcjl_p=0x7f08126b;
  public static final int wzs_ll=0x7f08126c;
  /**
   * xRecyclerview precedes xf_view because 'R' (0x52) is below 'f' (0x66); the values are 0x126d
   * and 0x126e.
   */
  public static final int xRecyclerview=0x7f08126d;
  public static final int xf_view=0x7f08126e;
  public static final int xmlx_key_tv=0x7f08126f;
  public static final int xmlx_value_tv=0x7f081270;
  public static final int xzq_external_diver=0x7f081271;
  public static final int xzq_external_ll=0x7f081272;
  public static final int xzq_tv=0x7f081273;
  public static final int xzyb_tv=0x7f081274;
  public static final int ybh_tv=0x7f081275;
  public static final int ybj_tv=0x7f081276;
  /**
   * yes follows the xzq_ and y-led names such as ybj_tv because, after 'y', 'e' (0x65) is above
   * 'b' (0x62).
   */
  public static final int yes=0x7f081277;
  public static final int yjg_list_recyclerview=0x7f081278;
  public static final int yjg_list_search=0x7f081279;
  public static final int yjg_list_title=0x7f08127a;
  public static final int yjg_search_et=0x7f08127b;
  public static final int yjg_user_all=0x7f08127c;
  public static final int yjg_user_online=0x7f08127d;
  public static final int ytj_tv=0x7f08127e;
  public static final int ytj_tv_all=0x7f08127f;
  public static final int ytj_tv_share=0x7f081280;
  public static final int ytj_tv_task=0x7f081281;
  public static final int yun=0x7f081282;
  public static final int yzdName=0x7f081283;
  /**
   * zdczmjEt takes 0x1284 and zdczmjTv 0x1285 because 'E' (0x45) is below 'T' (0x54); the other zd
   * pairs follow the same Et-before-Tv order.
   */
  public static final int zdczmjEt=0x7f081284;
  public static final int zdczmjTv=0x7f081285;
  public static final int zdkzxx=0x7f081286;
  public static final int zdqsxzEt=0x7f081287;
  public static final int zdqsxzTv=0x7f081288;
  public static final int zdszbEt=0x7f081289;
  public static final int zdszbTv=0x7f08128a;
  public static final int zdszdEt=0x7f08128b;
  public static final int zdszdTv=0x7f08128c;
  public static final int zdsznEt=0x7f08128d;
  public static final int zdsznTv=0x7f08128e;
  public static final int zdszxEt=0x7f08128f;
  public static final int zdszxTv=0x7f081290;
  public static final int zdtipTv=0x7f081291;
  public static final int zdtitleTv=0x7f081292;
  public static final int zero_corner_chip=0x7f081293;
  public static final int zgjf_tv=0x7f081294;
  public static final int zhl_tv=0x7f081295;
  public static final int zoomSeekBar=0x7f081296;
  public static final int zoom_btn=0x7f081297;
  /**
   * zsName precedes zsbhEt because 'N' (0x4E) is below 'b' (0x62); zsbhTv1 precedes zsbhl because
   * 'T' (0x54) is below 'l' (0x6C).
   */
  public static final int zsName=0x7f081298;
  public static final int zsbhEt=0x7f081299;
  public static final int zsbhEt1=0x7f08129a;
  public static final int zsbhTv=0x7f08129b;
  public static final int zsbhTv1=0x7f08129c;
  public static final int zsbhl=0x7f08129d;
  public static final int zsbhl1=0x7f08129e;
  public static final int zslxLL=0x7f08129f;
  public static final int zslxRecylcer=0x7f0812a0;
  public static final int zslxTv=0x7f0812a1;
  public static final int zszl_tv=0x7f0812a2;
  /**
   * Last constant: its low half 0x12a3 is 4771 in decimal, so its value is 2131230720 + 4771 =
   * 2131235491, well inside the 0x0000 to 0xffff room the low half has.
   */
  public static final int zzxmgz_tv=0x7f0812a3;

  /**
   * Private and empty so no code outside this class can create an instance; every member is
   * static, so an instance would carry no data anyway.
   */
  private R$id() {
  }
}
