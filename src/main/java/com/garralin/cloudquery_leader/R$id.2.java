package com.garralin.cloudquery_leader;

/**
 * Holds the view id constants for this package, one public static final int per name, so code can
 * refer to a view by name rather than by number. Within this class each value is one more than the
 * one before it, and the names run in plain character-code order. In that order capitals sort
 * before the underscore, and the underscore sorts before lowercase letters. So etAddress
 * (0x7f08045e) comes before et_Chao1zs (0x7f08046b), and that comes before et_angle (0x7f08046e).
 * Adding or removing a name in the middle moves every later value by one. Code must therefore use
 * these fields and never copy the numbers by hand.
 */
public final class R$id {
  /**
   * Every field here is a compile-time constant, so javac copies the number into each class that
   * reads it. If a value changes but a class that uses it is not rebuilt, that class keeps the old
   * number and will look up the wrong view or find none.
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
  public static final int cloudservice_bh_iv = 0x7f080340;
  public static final int cloudservice_detail_photo_frame = 0x7f080341;
  public static final int cloudservice_detail_pic_content = 0x7f080342;
  public static final int cloudservice_detail_pic_legend = 0x7f080343;
  public static final int cloudservice_detail_pic_legend_gv = 0x7f080344;
  public static final int cloudservice_detail_pic_legend_hsv = 0x7f080345;
  public static final int cloudservice_detail_pic_legend_top = 0x7f080346;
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
  public static final int cloudservice_sort_bh = 0x7f080368;
  public static final int cloudservice_sort_def = 0x7f080369;
  public static final int cloudservice_sort_max2min = 0x7f08036a;
  public static final int cloudservice_sort_min2max = 0x7f08036b;
  public static final int cloudservice_time = 0x7f08036c;
  public static final int cloudservice_time_iv = 0x7f08036d;
  public static final int cloudservices_report = 0x7f08036e;
  public static final int cloudservices_right = 0x7f08036f;
  public static final int cloudservices_right_iv = 0x7f080370;
  public static final int cloudservices_right_tv = 0x7f080371;
  public static final int cloudservices_title = 0x7f080372;
  /**
   * Names are matched exactly, case and spelling included, against the id names used where the
   * views are declared. camelCase names such as this one sit beside snake_case ones, and both must
   * be kept as they stand. Renaming a field here without renaming the matching id breaks every
   * lookup that uses it.
   */
  public static final int collapseActionView = 0x7f080373;
  public static final int collect_iv = 0x7f080374;
  public static final int collect_statu_ll = 0x7f080375;
  public static final int collect_zt_img = 0x7f080376;
  /**
   * The five color_N ids and their color_N_sgin partners take alternating values, 0x7f080377 to
   * 0x7f080380. Each colour entry is directly followed by its _sgin entry because of the name
   * order, not because of any link between the two. Code that steps from one id to another by
   * adding 1 would depend on that order and break once a name is added between them.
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
  public static final int confirm_button = 0x7f08039d;
  public static final int container = 0x7f08039e;
  /**
   * Very short names such as content, container, custom, end and error are each declared once
   * here, so every layout that uses the same name shares one number. When findViewById is given
   * this value, it returns the first match in the view tree searched, or null if that tree holds
   * no such id.
   */
  public static final int content = 0x7f08039f;
  public static final int contentPanel = 0x7f0803a0;
  public static final int content_container = 0x7f0803a1;
  public static final int content_layout = 0x7f0803a2;
  public static final int content_rl = 0x7f0803a3;
  public static final int content_snap_type = 0x7f0803a4;
  public static final int content_tv = 0x7f0803a5;
  public static final int contiguous = 0x7f0803a6;
  public static final int coordinator = 0x7f0803a7;
  public static final int cos = 0x7f0803a8;
  public static final int counterclockwise = 0x7f0803a9;
  public static final int cover = 0x7f0803aa;
  public static final int cscs_tv = 0x7f0803ab;
  public static final int current_time = 0x7f0803ac;
  public static final int custom = 0x7f0803ad;
  public static final int customPanel = 0x7f0803ae;
  public static final int cut = 0x7f0803af;
  /**
   * This shows the sort rule at work: dataBinding (0x7f0803b0) comes before data_submit_back
   * (0x7f0803b1) because 'B' has a lower character code than '_'.
   */
  public static final int dataBinding = 0x7f0803b0;
  public static final int data_submit_back = 0x7f0803b1;
  public static final int data_wei_submit_elv = 0x7f0803b2;
  public static final int data_wei_upload_lv = 0x7f0803b3;
  public static final int data_yi_submit_elv = 0x7f0803b4;
  public static final int data_yi_upload_lv = 0x7f0803b5;
  public static final int datePicker = 0x7f0803b6;
  public static final int date_picker_actions = 0x7f0803b7;
  public static final int date_picker_cancle = 0x7f0803b8;
  public static final int date_picker_ok = 0x7f0803b9;
  /**
   * datePicker (0x7f0803b6) and datepicker (0x7f0803ba) differ only in case and are separate ids
   * with separate values. Using one where the other is meant gives a different view, or null.
   */
  public static final int datepicker = 0x7f0803ba;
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
  /**
   * Misspelled-looking names in this class, such as this one, downlode_tv, comform_tv,
   * date_picker_cancle and the _sgin fields, are the real names. They must be written exactly as
   * they are here in both Java and layout files.
   */
  public static final int display_iamge = 0x7f0803e6;
  public static final int div_left = 0x7f0803e7;
  public static final int div_right = 0x7f0803e8;
  public static final int diver = 0x7f0803e9;
  public static final int divider1 = 0x7f0803ea;
  public static final int divider2 = 0x7f0803eb;
  public static final int divider_base = 0x7f0803ec;
  public static final int divider_data_load = 0x7f0803ed;
  public static final int divider_glxx = 0x7f0803ee;
  public static final int divider_jbxx = 0x7f0803ef;
  public static final int divider_qt = 0x7f0803f0;
  public static final int divider_sfz = 0x7f0803f1;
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
  public static final int dlg_data_export_title = 0x7f0803fe;
  public static final int dlg_data_export_title_tv = 0x7f0803ff;
  public static final int dlg_data_export_title_type_tv = 0x7f080400;
  public static final int dlg_data_export_tv_downloadedsize = 0x7f080401;
  public static final int dlg_data_export_tv_percent = 0x7f080402;
  public static final int dlg_data_export_tv_totalsize = 0x7f080403;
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
  public static final int dlrd_tv = 0x7f080430;
  public static final int dm_rl_bg = 0x7f080431;
  public static final int dm_rl_bg2 = 0x7f080432;
  public static final int dm_tv_txt = 0x7f080433;
  public static final int dm_tv_txt2 = 0x7f080434;
  public static final int done = 0x7f080435;
  public static final int downlode_tv = 0x7f080436;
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
  public static final int dwTv = 0x7f080442;
  public static final int dwTv1 = 0x7f080443;
  public static final int dzzhyhxc_tv = 0x7f080444;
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
   * editl1 and editl12 are two separate ids, not a numbered series. editl12 takes the very next
   * value only because it is next in name order.
   */
  public static final int editl1 = 0x7f08044e;
  public static final int editl12 = 0x7f08044f;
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
   * Capital letters after et_ place et_Chao1zs, et_Shannonzs and et_Simpsonzs before every
   * lowercase et_ name. So these three take the lowest values of the et_ group, 0x7f08046b to
   * 0x7f08046d.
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
  public static final int et_lat1 = 0x7f0804a2;
  public static final int et_lat2 = 0x7f0804a3;
  public static final int et_lat3 = 0x7f0804a4;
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
   * ets_ names come after all et_ names because 's' sorts after '_'. That makes ets_content and
   * ets_desc the last two values in this class, 0x7f0804eb and 0x7f0804ec.
   */
  public static final int ets_content = 0x7f0804eb;
  public static final int ets_desc = 0x7f0804ec;
}
