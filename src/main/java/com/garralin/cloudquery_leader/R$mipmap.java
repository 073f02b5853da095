/*
 * Maps each image name in the app's mipmap resources to its own int ID, for code to pass wherever
 * a resource ID is expected. All values share the upper half 0x7f0c. The lower half starts at
 * 0x0000 and rises by one per field, in the byte-wise sort order of the names, with no gaps, up to
 * 0x0138, so the class has 313 fields. Each field is a static final int with a constant
 * initializer, so Java copies its value into every class that reads it. A changed value therefore
 * reaches those classes only when they are recompiled.
 */
package com.garralin.cloudquery_leader;

/**
 * Only static members and a private constructor, so nothing here holds state, and reading a field
 * needs no instance. Because each field is a compile-time constant, reading it does not even load
 * or initialize this class. The 0x0c in the upper half differs from R$plurals (0x0d), R$raw (0x0e)
 * and R$xml (0x12), so no value here equals one in those classes. The plain int type still lets a
 * value from any of them be passed where a mipmap ID is expected.
 */
public final class R$mipmap {
  /**
   * Code that stores one of these ints instead of the name keeps only the number, so if the values
   * here change, a stored copy will then match a different field or none at all.
   */
  public static final int add = 0x7f0c0000;

  public static final int adddevice = 0x7f0c0001;

  /**
   * The five all_color_sign fields hold consecutive values 0x7f0c0002 to 0x7f0c0006, so as the
   * class stands all_color_sign_1 + 2 equals all_color_sign_3. That holds only while these names
   * keep their sort positions.
   */
  public static final int all_color_sign_1 = 0x7f0c0002;

  public static final int all_color_sign_2 = 0x7f0c0003;

  public static final int all_color_sign_3 = 0x7f0c0004;

  public static final int all_color_sign_4 = 0x7f0c0005;

  public static final int all_color_sign_5 = 0x7f0c0006;

  /**
   * The btm set takes 0x0007 to 0x000b and the bts set takes 0x000c to 0x0010, because "btm" sorts
   * before "bts" ('m' comes before 's').
   */
  public static final int all_color_sign_btm_1 = 0x7f0c0007;

  public static final int all_color_sign_btm_2 = 0x7f0c0008;

  public static final int all_color_sign_btm_3 = 0x7f0c0009;

  public static final int all_color_sign_btm_4 = 0x7f0c000a;

  public static final int all_color_sign_btm_5 = 0x7f0c000b;

  public static final int all_color_sign_bts_1 = 0x7f0c000c;

  public static final int all_color_sign_bts_2 = 0x7f0c000d;

  public static final int all_color_sign_bts_3 = 0x7f0c000e;

  public static final int all_color_sign_bts_4 = 0x7f0c000f;

  public static final int all_color_sign_bts_5 = 0x7f0c0010;

  public static final int arrow_gray_down = 0x7f0c0011;

  public static final int arrow_gray_right = 0x7f0c0012;

  /**
   * These names sort as text, not as numbers, so b2 (0x7f0c0018) comes after b18 (0x7f0c0017), and
   * b8 (0x7f0c001a) is the highest of the eight.
   */
  public static final int b1 = 0x7f0c0013;

  public static final int b12 = 0x7f0c0014;

  public static final int b14 = 0x7f0c0015;

  public static final int b16 = 0x7f0c0016;

  public static final int b18 = 0x7f0c0017;

  public static final int b2 = 0x7f0c0018;

  public static final int b4 = 0x7f0c0019;

  public static final int b8 = 0x7f0c001a;

  public static final int bg_rectangle = 0x7f0c001b;

  public static final int bg_task_group1 = 0x7f0c001c;

  public static final int bg_task_group2 = 0x7f0c001d;

  public static final int bj = 0x7f0c001e;

  public static final int blue_loadinbg = 0x7f0c001f;

  public static final int blue_waitting = 0x7f0c0020;

  public static final int blue_white_bg = 0x7f0c0021;

  public static final int bofang = 0x7f0c0022;

  /**
   * Each camera base name is followed by its _offline and then its _online variant, for example
   * camera_ball at 0x0023, 0x0024 and 0x0025. camera_qiang has a fourth entry, _playing, at
   * 0x002c, after _online because 'p' sorts after 'o'.
   */
  public static final int camera_ball = 0x7f0c0023;

  public static final int camera_ball_offline = 0x7f0c0024;

  public static final int camera_ball_online = 0x7f0c0025;

  public static final int camera_gloabal = 0x7f0c0026;

  public static final int camera_gloabal_offline = 0x7f0c0027;

  public static final int camera_gloabal_online = 0x7f0c0028;

  public static final int camera_qiang = 0x7f0c0029;

  public static final int camera_qiang_offline = 0x7f0c002a;

  public static final int camera_qiang_online = 0x7f0c002b;

  public static final int camera_qiang_playing = 0x7f0c002c;

  public static final int camera_round_blue = 0x7f0c002d;

  /**
   * Sorting by the full name puts checkbox_selected at 0x002e but uncheckbox_selected at 0x0130,
   * so related names need not have nearby values.
   */
  public static final int checkbox_selected = 0x7f0c002e;

  public static final int circle_statistics_green = 0x7f0c002f;

  public static final int clerred = 0x7f0c0030;

  /**
   * The point group (0x0031 to 0x0035) and the polygon group (0x0036 to 0x003a) have the same five
   * suffixes in the same order. Matching fields therefore differ by exactly 5: for example
   * cloud_query_polygon_big_pressed minus cloud_query_point_big_pressed is 0x0038 - 0x0033 = 5.
   */
  public static final int cloud_query_point_big = 0x7f0c0031;

  public static final int cloud_query_point_big_normal = 0x7f0c0032;

  public static final int cloud_query_point_big_pressed = 0x7f0c0033;

  public static final int cloud_query_point_small_normal = 0x7f0c0034;

  public static final int cloud_query_point_small_pressed = 0x7f0c0035;

  public static final int cloud_query_polygon_big = 0x7f0c0036;

  public static final int cloud_query_polygon_big_normal = 0x7f0c0037;

  public static final int cloud_query_polygon_big_pressed = 0x7f0c0038;

  public static final int cloud_query_polygon_small_normal = 0x7f0c0039;

  public static final int cloud_query_polygon_small_pressed = 0x7f0c003a;

  public static final int color_chose_sign_1 = 0x7f0c003b;

  public static final int color_chose_sign_2 = 0x7f0c003c;

  public static final int color_chose_sign_3 = 0x7f0c003d;

  public static final int color_chose_sign_4 = 0x7f0c003e;

  public static final int color_chose_sign_5 = 0x7f0c003f;

  public static final int company_hbjc = 0x7f0c0040;

  public static final int company_tfdcy = 0x7f0c0041;

  public static final int company_xjhx = 0x7f0c0042;

  public static final int company_yunnan = 0x7f0c0043;

  public static final int content_icon_gzzjd = 0x7f0c0044;

  public static final int delete_icon = 0x7f0c0045;

  public static final int dj = 0x7f0c0046;

  public static final int drop = 0x7f0c0047;

  public static final int expert_support_normal = 0x7f0c0048;

  public static final int expert_support_pressed = 0x7f0c0049;

  public static final int gb = 0x7f0c004a;

  public static final int gbdj = 0x7f0c004b;

  public static final int gbsy = 0x7f0c004c;

  public static final int gray_white_bg = 0x7f0c004d;

  public static final int green_finish = 0x7f0c004e;

  public static final int hb_logo = 0x7f0c004f;

  public static final int help_android = 0x7f0c0050;

  public static final int help_phone = 0x7f0c0051;

  public static final int help_phone_number = 0x7f0c0052;

  public static final int help_photo = 0x7f0c0053;

  public static final int help_severity = 0x7f0c0054;

  public static final int ic_back_white = 0x7f0c0055;

  public static final int ic_bottom_press = 0x7f0c0056;

  /**
   * Each selected/unselected pair sits side by side, with selected first: ic_four at
   * 0x0057/0x0058, ic_nine at 0x0060/0x0061, ic_one at 0x0062/0x0063.
   */
  public static final int ic_four_selected = 0x7f0c0057;

  public static final int ic_four_unselected = 0x7f0c0058;

  public static final int ic_is_screen = 0x7f0c0059;

  public static final int ic_launcher = 0x7f0c005a;

  public static final int ic_launcher_round = 0x7f0c005b;

  public static final int ic_left_press = 0x7f0c005c;

  public static final int ic_leftbottom_press = 0x7f0c005d;

  public static final int ic_lefttop_press = 0x7f0c005e;

  public static final int ic_living_play = 0x7f0c005f;

  public static final int ic_nine_selected = 0x7f0c0060;

  public static final int ic_nine_unselected = 0x7f0c0061;

  public static final int ic_one_selected = 0x7f0c0062;

  public static final int ic_one_unselected = 0x7f0c0063;

  public static final int ic_progress = 0x7f0c0064;

  public static final int ic_right_press = 0x7f0c0065;

  public static final int ic_rightbottom_press = 0x7f0c0066;

  public static final int ic_righttop_press = 0x7f0c0067;

  public static final int ic_top_press = 0x7f0c0068;

  public static final int icon_add = 0x7f0c0069;

  public static final int icon_add2 = 0x7f0c006a;

  public static final int icon_add_person = 0x7f0c006b;

  public static final int icon_add_rose = 0x7f0c006c;

  public static final int icon_add_round = 0x7f0c006d;

  public static final int icon_album = 0x7f0c006e;

  public static final int icon_all_blue = 0x7f0c006f;

  public static final int icon_all_gray = 0x7f0c0070;

  public static final int icon_answer = 0x7f0c0071;

  public static final int icon_arrow_left_round = 0x7f0c0072;

  public static final int icon_arrow_left_round_big = 0x7f0c0073;

  public static final int icon_arrow_right_blue = 0x7f0c0074;

  public static final int icon_arrow_right_roud = 0x7f0c0075;

  public static final int icon_arrow_right_round_big = 0x7f0c0076;

  public static final int icon_bdc_blue = 0x7f0c0077;

  public static final int icon_bdc_gray = 0x7f0c0078;

  public static final int icon_biz_hb = 0x7f0c0079;

  public static final int icon_camera = 0x7f0c007a;

  public static final int icon_camera_green = 0x7f0c007b;

  public static final int icon_camera_green_circle = 0x7f0c007c;

  public static final int icon_camera_white = 0x7f0c007d;

  public static final int icon_center = 0x7f0c007e;

  /**
   * normal sorts before sel, so icon_check_rec_normal_blue is 0x007f and icon_check_rec_sel_blue
   * is 0x0080.
   */
  public static final int icon_check_rec_normal_blue = 0x7f0c007f;

  public static final int icon_check_rec_sel_blue = 0x7f0c0080;

  public static final int icon_choose_start_point = 0x7f0c0081;

  public static final int icon_cloud = 0x7f0c0082;

  public static final int icon_cloud_bg = 0x7f0c0083;

  public static final int icon_cloud_blue_circle = 0x7f0c0084;

  public static final int icon_cloud_query = 0x7f0c0085;

  public static final int icon_cloud_query_point = 0x7f0c0086;

  public static final int icon_cloud_query_polygon = 0x7f0c0087;

  public static final int icon_cloud_query_support_translucent = 0x7f0c0088;

  public static final int icon_cloudquery_finish = 0x7f0c0089;

  public static final int icon_comprehensive = 0x7f0c008a;

  public static final int icon_config = 0x7f0c008b;

  public static final int icon_contacts = 0x7f0c008c;

  public static final int icon_contacts2 = 0x7f0c008d;

  public static final int icon_create_workmate = 0x7f0c008e;

  public static final int icon_database = 0x7f0c008f;

  public static final int icon_databse_gray = 0x7f0c0090;

  public static final int icon_dcjz = 0x7f0c0091;

  public static final int icon_default = 0x7f0c0092;

  public static final int icon_delete = 0x7f0c0093;

  public static final int icon_dlrd = 0x7f0c0094;

  public static final int icon_edit = 0x7f0c0095;

  public static final int icon_expert_support = 0x7f0c0096;

  public static final int icon_finish_work = 0x7f0c0097;

  public static final int icon_focus_locate_translucent = 0x7f0c0098;

  /**
   * Each plain focus name is directly followed by its _red variant: normal 0x0099, normal_red
   * 0x009a, pressed 0x009b, pressed_red 0x009c.
   */
  public static final int icon_focus_normal = 0x7f0c0099;

  public static final int icon_focus_normal_red = 0x7f0c009a;

  public static final int icon_focus_pressed = 0x7f0c009b;

  public static final int icon_focus_pressed_red = 0x7f0c009c;

  public static final int icon_folder_blue = 0x7f0c009d;

  public static final int icon_friends_circle = 0x7f0c009e;

  public static final int icon_hb_person_enabled = 0x7f0c009f;

  public static final int icon_hb_person_not_enabled = 0x7f0c00a0;

  public static final int icon_head = 0x7f0c00a1;

  public static final int icon_head_normal = 0x7f0c00a2;

  public static final int icon_head_pressed = 0x7f0c00a3;

  public static final int icon_help = 0x7f0c00a4;

  public static final int icon_help2 = 0x7f0c00a5;

  public static final int icon_home_blue = 0x7f0c00a6;

  public static final int icon_img_list = 0x7f0c00a7;

  public static final int icon_land_sample = 0x7f0c00a8;

  public static final int icon_leader_back = 0x7f0c00a9;

  public static final int icon_loading = 0x7f0c00aa;

  public static final int icon_locate_blue_white = 0x7f0c00ab;

  public static final int icon_locate_myarea_blue_white = 0x7f0c00ac;

  public static final int icon_location_range = 0x7f0c00ad;

  public static final int icon_manualalarm = 0x7f0c00ae;

  public static final int icon_map_white = 0x7f0c00af;

  public static final int icon_modifypwd = 0x7f0c00b0;

  public static final int icon_more = 0x7f0c00b1;

  public static final int icon_new_contacts = 0x7f0c00b2;

  /**
   * Digits sort before the underscore, so icon_notice1 (0x00b3) and icon_notice2 (0x00b4) come
   * before icon_notice_red (0x00b5).
   */
  public static final int icon_notice1 = 0x7f0c00b3;

  public static final int icon_notice2 = 0x7f0c00b4;

  public static final int icon_notice_red = 0x7f0c00b5;

  public static final int icon_open = 0x7f0c00b6;

  public static final int icon_person = 0x7f0c00b7;

  public static final int icon_person_blue = 0x7f0c00b8;

  public static final int icon_person_enabled = 0x7f0c00b9;

  public static final int icon_person_not_enabled = 0x7f0c00ba;

  public static final int icon_person_offline = 0x7f0c00bb;

  public static final int icon_personinfo2 = 0x7f0c00bc;

  public static final int icon_platform = 0x7f0c00bd;

  public static final int icon_polygon_close = 0x7f0c00be;

  public static final int icon_polygon_open = 0x7f0c00bf;

  public static final int icon_qrcode = 0x7f0c00c0;

  public static final int icon_quick_snap = 0x7f0c00c1;

  public static final int icon_reslut_red_circle = 0x7f0c00c2;

  public static final int icon_reslut_yellow_circle = 0x7f0c00c3;

  public static final int icon_restore = 0x7f0c00c4;

  public static final int icon_sample_pic_leftbtn = 0x7f0c00c5;

  public static final int icon_sample_pic_rightbtn = 0x7f0c00c6;

  public static final int icon_scan = 0x7f0c00c7;

  public static final int icon_search_blue = 0x7f0c00c8;

  public static final int icon_search_lightblue = 0x7f0c00c9;

  public static final int icon_setting = 0x7f0c00ca;

  public static final int icon_sfz_blue = 0x7f0c00cb;

  public static final int icon_sfz_gray = 0x7f0c00cc;

  public static final int icon_sign_white = 0x7f0c00cd;

  public static final int icon_sobot2 = 0x7f0c00ce;

  public static final int icon_syn_img2 = 0x7f0c00cf;

  public static final int icon_take_photo = 0x7f0c00d0;

  /**
   * The thirteen icon_task fields fill 0x00d1 to 0x00dd without a break: 0xdd - 0xd1 + 1 = 13.
   */
  public static final int icon_task_cczyjg = 0x7f0c00d1;

  public static final int icon_task_cskjjc = 0x7f0c00d2;

  public static final int icon_task_gdbh = 0x7f0c00d3;

  public static final int icon_task_gjdc = 0x7f0c00d4;

  public static final int icon_task_gtdc = 0x7f0c00d5;

  public static final int icon_task_jyjy = 0x7f0c00d6;

  public static final int icon_task_lcsddc = 0x7f0c00d7;

  public static final int icon_task_lsyd = 0x7f0c00d8;

  public static final int icon_task_rcbg = 0x7f0c00d9;

  public static final int icon_task_sjjd = 0x7f0c00da;

  public static final int icon_task_tdwp = 0x7f0c00db;

  public static final int icon_task_trpc = 0x7f0c00dc;

  public static final int icon_task_zstg = 0x7f0c00dd;

  public static final int icon_test = 0x7f0c00de;

  public static final int icon_tuban_edit = 0x7f0c00df;

  public static final int icon_user_layer = 0x7f0c00e0;

  public static final int icon_user_qr = 0x7f0c00e1;

  public static final int icon_user_version = 0x7f0c00e2;

  public static final int icon_video_select = 0x7f0c00e3;

  public static final int icon_work_group = 0x7f0c00e4;

  public static final int icon_work_platform = 0x7f0c00e5;

  public static final int icon_workcircle_green = 0x7f0c00e6;

  public static final int icon_workmate = 0x7f0c00e7;

  public static final int icon_zs_blue = 0x7f0c00e8;

  public static final int icon_zs_gray = 0x7f0c00e9;

  public static final int invite = 0x7f0c00ea;

  public static final int item_task_child = 0x7f0c00eb;

  public static final int jc = 0x7f0c00ec;

  public static final int k_arrow_back = 0x7f0c00ed;

  public static final int land_sample_normal = 0x7f0c00ee;

  public static final int land_sample_pressed = 0x7f0c00ef;

  public static final int list_left = 0x7f0c00f0;

  public static final int list_right = 0x7f0c00f1;

  /**
   * The underscore sorts before letters, and 'i' before 'o'. That yields the order log_gzzjd
   * (0x00f2), log_logo_gzzjd (0x00f3), the login names (0x00f4 to 0x00f8), then logo3 (0x00f9).
   */
  public static final int log_gzzjd = 0x7f0c00f2;

  public static final int log_logo_gzzjd = 0x7f0c00f3;

  public static final int login_bg = 0x7f0c00f4;

  public static final int login_cloud = 0x7f0c00f5;

  public static final int login_cloud2 = 0x7f0c00f6;

  public static final int login_name = 0x7f0c00f7;

  public static final int login_name2 = 0x7f0c00f8;

  public static final int logo3 = 0x7f0c00f9;

  public static final int logo4 = 0x7f0c00fa;

  public static final int logo5 = 0x7f0c00fb;

  public static final int logo6 = 0x7f0c00fc;

  public static final int logo7 = 0x7f0c00fd;

  /**
   * logo3 to logo7 take 0x00f9 to 0x00fd, so logo_gzzjd comes right after them at 0x00fe, since
   * digits sort before the underscore.
   */
  public static final int logo_gzzjd = 0x7f0c00fe;

  public static final int logo_hbjc = 0x7f0c00ff;

  public static final int logo_sc = 0x7f0c0100;

  public static final int logo_sdldy = 0x7f0c0101;

  public static final int logo_sdldy2 = 0x7f0c0102;

  public static final int logo_sdldy_work = 0x7f0c0103;

  public static final int logo_tfdcy = 0x7f0c0104;

  public static final int logo_tfdcy2 = 0x7f0c0105;

  public static final int logo_xjhx = 0x7f0c0106;

  public static final int logo_xjhx_word = 0x7f0c0107;

  public static final int logo_yunnan = 0x7f0c0108;

  public static final int logo_yunnan_word = 0x7f0c0109;

  public static final int lux = 0x7f0c010a;

  public static final int lxing = 0x7f0c010b;

  public static final int map_layer_white = 0x7f0c010c;

  public static final int map_signin = 0x7f0c010d;

  public static final int map_user = 0x7f0c010e;

  public static final int map_user_on = 0x7f0c010f;

  public static final int map_user_zone_translucent = 0x7f0c0110;

  public static final int mark_point_new = 0x7f0c0111;

  public static final int merge_with_text = 0x7f0c0112;

  public static final int org = 0x7f0c0113;

  public static final int pai = 0x7f0c0114;

  public static final int progress_blue = 0x7f0c0115;

  public static final int ptz_control = 0x7f0c0116;

  public static final int red_warning = 0x7f0c0117;

  public static final int right_gray_arrow = 0x7f0c0118;

  public static final int rise = 0x7f0c0119;

  public static final int search = 0x7f0c011a;

  public static final int shadow_gap = 0x7f0c011b;

  public static final int sign_icon = 0x7f0c011c;

  public static final int sign_view_img = 0x7f0c011d;

  public static final int sort = 0x7f0c011e;

  public static final int spilt_switch_line = 0x7f0c011f;

  public static final int spilt_switch_polygon = 0x7f0c0120;

  public static final int splash_0 = 0x7f0c0121;

  public static final int splash_login = 0x7f0c0122;

  /**
   * Text ordering places star_10 at 0x7f0c0124, between star_1 (0x0123) and star_2 (0x0125), so
   * star_n + 1 gives star_(n+1) only from star_2 to star_8.
   */
  public static final int star_1 = 0x7f0c0123;

  public static final int star_10 = 0x7f0c0124;

  public static final int star_2 = 0x7f0c0125;

  public static final int star_3 = 0x7f0c0126;

  public static final int star_4 = 0x7f0c0127;

  public static final int star_5 = 0x7f0c0128;

  public static final int star_6 = 0x7f0c0129;

  public static final int star_7 = 0x7f0c012a;

  public static final int star_8 = 0x7f0c012b;

  public static final int star_9 = 0x7f0c012c;

  public static final int sy = 0x7f0c012d;

  public static final int top_search_bg = 0x7f0c012e;

  public static final int unadd = 0x7f0c012f;

  public static final int uncheckbox_selected = 0x7f0c0130;

  public static final int unjc = 0x7f0c0131;

  public static final int user = 0x7f0c0132;

  public static final int user_advert = 0x7f0c0133;

  public static final int user_pic = 0x7f0c0134;

  public static final int user_round_blue = 0x7f0c0135;

  /**
   * A name that is a prefix of another sorts first, so yt (0x0136) comes before yting (0x0137).
   */
  public static final int yt = 0x7f0c0136;

  public static final int yting = 0x7f0c0137;

  /**
   * Last in sort order, so it holds the highest value here, 0x7f0c0138. 0x138 is 312, its
   * zero-based position among the 313 fields.
   */
  public static final int yzdicon = 0x7f0c0138;

  /**
   * Private, so no code outside the class can create an instance; the fields are the class's only
   * use.
   */
  private R$mipmap() {
  }
}
