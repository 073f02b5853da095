package com.garralin.cloudquery_leader;

/**
 * Each constant is a view id in the form 0xPPTTEEEE: package byte 0x7f, type byte 0x08 for this
 * table, and a 16-bit entry index. The values have to match the resource table packed with the
 * app. Since they are static final int compile-time constants, Java inlines them into every class
 * that reads them. A class compiled against different values keeps its old numbers until it is
 * recompiled.
 */
public final class R$id {
    /**
     * The first entry here is index 0x0f29 (3881). From here to the end, each id is exactly one
     * more than the one before it, with no gaps. The 434 entries run through 0x10da: 0x10da -
     * 0x0f29 = 433, plus one.
     */
    public static final int tv_jflz_ytb           = 0x7f080f29;
    /**
     * Ids are given out in ascending name order. Adding, removing or renaming an id shifts the
     * number of every id that sorts after it.
     */
    public static final int tv_jfyy               = 0x7f080f2a;
    public static final int tv_jgsj               = 0x7f080f2b;
    public static final int tv_job_name           = 0x7f080f2c;
    /**
     * tv_join1 to tv_join4 take four adjacent values. Like the other numbered groups, they stay
     * adjacent only while no new name sorts among them.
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
     * tv_lenght2 sorts before tv_length1 because names compare character by character and 'h'
     * comes before 't'. The digit suffixes have no effect on their order.
     */
    public static final int tv_lenght2            = 0x7f080f51;
    public static final int tv_length1            = 0x7f080f52;
    public static final int tv_list               = 0x7f080f53;
    public static final int tv_list_title         = 0x7f080f54;
    public static final int tv_loc                = 0x7f080f55;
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
    public static final int tv_msg_fri_req_content = 0x7f080f60;
    public static final int tv_msg_fri_req_num    = 0x7f080f61;
    public static final int tv_msg_fri_req_time   = 0x7f080f62;
    public static final int tv_msg_name           = 0x7f080f63;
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
     * tv_num0 through tv_num9 happen to be ten consecutive values, 0x7f080f8c to 0x7f080f95.
     * Indexing them as tv_num0 + i holds only while no name sorts between them. Any name starting
     * "tv_num0" followed by more characters would land inside the run and shift tv_num1 through
     * tv_num9 up by one.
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
     * tv_picNum comes before tv_pic_from_name because uppercase 'N' (0x4E) is lower than '_'
     * (0x5F) in the character ordering. Mixed-case names therefore do not sort where a
     * case-insensitive reading would put them.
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
     * The same rule as tv_picNum applies here: 'T' (0x54) is below '_' (0x5F), so tv_rejectTime
     * precedes tv_reject_num.
     */
    public static final int tv_rejectTime         = 0x7f080fd4;
    public static final int tv_reject_num         = 0x7f080fd5;
    public static final int tv_remark             = 0x7f080fd6;
    public static final int tv_rest_state         = 0x7f080fd7;
    public static final int tv_restart            = 0x7f080fd8;
    public static final int tv_result             = 0x7f080fd9;
    /**
     * tv_result1 to tv_result4 are consecutive only because nothing else sorts among them.
     * tv_result_name follows them because '_' is higher than every digit.
     */
    public static final int tv_result1            = 0x7f080fda;
    public static final int tv_result2            = 0x7f080fdb;
    public static final int tv_result3            = 0x7f080fdc;
    public static final int tv_result4            = 0x7f080fdd;
    public static final int tv_result_name        = 0x7f080fde;
    public static final int tv_rname              = 0x7f080fdf;
    public static final int tv_role               = 0x7f080fe0;
    public static final int tv_rotate_anticlockwise = 0x7f080fe1;
    public static final int tv_rotate_clockwise   = 0x7f080fe2;
    /**
     * tv_round1 to tv_round4 form an unbroken run, 0x7f080fe3 to 0x7f080fe6. Any arithmetic over
     * them depends on the run staying unbroken.
     */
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
     * tv_share holds entry 0x0fff (4095), the largest index that fits in the low 12 bits.
     */
    public static final int tv_share              = 0x7f080fff;
    /**
     * The entry index carries from 0x0fff to 0x1000 (4096) here, so the third byte of the value
     * changes from 0x0f to 0x10. This is still the same type byte 0x08. Only the 16-bit entry
     * index grew, so the prefix 0x7f08 still marks every id in this table.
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
    public static final int tv_sign               = 0x7f081016;
    /**
     * tv_signNum and tv_sign_num differ only in case and separator, yet they are two separate ids
     * with two separate values. Swapping one for the other points at a different view.
     */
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
     * tv_tab1 to tv_tab3 are consecutive, 0x7f08103d to 0x7f08103f. A name that sorts between
     * "tv_tab1" and "tv_tab3" would break that run.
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
     * Entries whose names do not start with "tv_" continue the same sequence with no break. tx_tx
     * follows tv_zyqk_zyyjjbntmj because 'x' sorts after 'v'.
     */
    public static final int tx_tx                 = 0x7f0810cc;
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
    /**
     * This is the highest index in the table, 0x10da (4314). Every value is distinct, which a view
     * lookup by id needs in order to tell two views apart. The package byte 0x7f keeps the sign
     * bit clear, so every id here is a positive int.
     */
    public static final int type_sort_img         = 0x7f0810da;
}
