package com.garralin.cloudquery_leader;

/**
 * Identifier table for views and view tags in this package. Each value follows the standard
 * Android resource id layout 0xPPTTEEEE: package 0x7f, type 0x08, then an entry index. Entries run
 * in byte-wise name order with no gaps, so adding or removing one name renumbers every later
 * entry. Never persist these values or copy the hex literals elsewhere. Always look them up
 * through these fields.
 */
public final class R$id {

  /**
   * The private constructor stops instantiation. The class only holds constants.
   */
  private R$id() {
  }

  /**
   * This is the first entry shown, at index 0x10db (4315). The last, zzxmgz_tv, is at 0x12a3
   * (4771). Those 456 steps cover 457 names, so the entries are consecutive. Each field is a
   * compile-time constant, so Java copies its value into every class that reads it. A class
   * compiled against an older table keeps the old number until it is recompiled.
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

  public static final int useLogo=0x7f0810f0;

  public static final int use_height=0x7f0810f1;

  public static final int use_padding_top=0x7f0810f2;

  /**
   * The capital Q is 0x51 in ASCII, below lowercase a (0x61). That is why user_QR sorts ahead of
   * user_about. Renaming it to lowercase would move it and shift the entries between.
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

  public static final int user_id_copy_tv=0x7f0810fd;

  public static final int user_id_tv=0x7f0810fe;

  public static final int user_id_tv_tip=0x7f0810ff;

  /**
   * Going from 0x10ff to 0x1100 is only a carry inside the entry index. The package and type bytes
   * stay the same, so the id is still in the same table.
   */
  public static final int user_indoorloc_toggle=0x7f081100;

  public static final int user_level_p=0x7f081101;

  public static final int user_logoff=0x7f081102;

  public static final int user_logoff_btn=0x7f081103;

  public static final int user_manual=0x7f081104;

  public static final int user_message=0x7f081105;

  /**
   * The name is spelled with three s's, and layouts and code must match it letter for letter.
   * Correcting the spelling here alone would break those lookups.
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
   * A name that is a prefix of another sorts first. So view comes before view1 through view6, and
   * those before viewMpjg.
   */
  public static final int view=0x7f081129;

  public static final int view1=0x7f08112a;

  public static final int view2=0x7f08112b;

  public static final int view3=0x7f08112c;

  public static final int view4=0x7f08112d;

  public static final int view5=0x7f08112e;

  public static final int view6=0x7f08112f;

  /**
   * In byte order, uppercase letters come before the underscore (0x5F), and the underscore comes
   * before lowercase. That gives viewMpjg, viewResult and viewStub* ahead of view__choose_tips,
   * which is ahead of view_account_info.
   */
  public static final int viewMpjg=0x7f081130;

  public static final int viewResult=0x7f081131;

  public static final int viewSffz=0x7f081132;

  public static final int viewStubHorizontal=0x7f081133;

  public static final int viewStubVertical=0x7f081134;

  /**
   * The double underscore sorts before any single-underscore name that follows with a letter. That
   * keeps this entry first among the view_ names.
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
   * These four ids carry the view_tree_ prefix of keys under which owner objects are attached to a
   * view hierarchy. Keep the names as they are, since anything that looks them up depends on the
   * exact spelling.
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

  public static final int viewfinder_view=0x7f081226;

  public static final int viewpager=0x7f081227;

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

  /**
   * This name ends in _tag, and its id serves as a view tag key rather than a layout element id. A
   * tag id must stay distinct from every other id so that tag slots don't collide.
   */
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
   * Two-letter name whose use is not shown here. The value is ordinary, sitting between
   * vp_sublandsamplepic_type and waitMsgView in byte order.
   */
  public static final int vv=0x7f08124b;

  public static final int waitMsgView=0x7f08124c;

  public static final int waiting=0x7f08124d;

  public static final int waterMark=0x7f08124e;

  public static final int water_drop=0x7f08124f;

  public static final int web=0x7f081250;

  public static final int web_view=0x7f081251;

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
   * The lowercase x followed by an uppercase R still sorts by the first differing byte. So
   * xRecyclerview comes before xf_view, because R (0x52) is below f (0x66).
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
   * Et/Tv pairs such as zdczmjEt and zdczmjTv sit next to each other only because E (0x45) sorts
   * before T (0x54). Nothing else here ties the two entries together.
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

  public static final int zsName=0x7f081298;

  public static final int zsbhEt=0x7f081299;

  /**
   * The digit suffix sorts after the bare name, so zsbhEt comes before zsbhEt1. Then zsbhTv and
   * zsbhTv1 follow, because E is below T.
   */
  public static final int zsbhEt1=0x7f08129a;

  public static final int zsbhTv=0x7f08129b;

  public static final int zsbhTv1=0x7f08129c;

  public static final int zsbhl=0x7f08129d;

  public static final int zsbhl1=0x7f08129e;

  public static final int zslxLL=0x7f08129f;

  /**
   * The name is spelled Recylcer, with the letters transposed. Any reference must use this exact
   * spelling.
   */
  public static final int zslxRecylcer=0x7f0812a0;

  public static final int zslxTv=0x7f0812a1;

  public static final int zszl_tv=0x7f0812a2;

  /**
   * This is the last entry at 0x12a3. Any name that sorts after it would take 0x12a4. Anything
   * sorting earlier pushes this value up by one.
   */
  public static final int zzxmgz_tv=0x7f0812a3;
}
