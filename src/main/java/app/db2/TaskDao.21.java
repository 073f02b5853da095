package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.util.List;
import java.util.Locale;

/**
 * Data access for task tables on a single static SQLiteDatabase. Each method reports failure
 * through its return value and a message in the caller's StringBuffer rather than by throwing.
 */
public class TaskDao {


    private Context context;
    private Media3DTable helper;

    /**
     * Static and shared by all TaskDao instances. It must be open before any method here runs,
     * otherwise the call fails inside its try and returns its failure value.
     */
    private static SQLiteDatabase database;


    /**
     * Loads the newest row with f_ismain = '1' for prjId into taskDczfTb. Returns true even when
     * no row exists, and taskDczfTb is then left unchanged. Returns false with sbError set when an
     * argument is null or the read fails, and fields set before a failure stay set. sbError must
     * not be null, because it is cleared before any check.
     */
    public boolean loadLzgdTbMain(String prjId, TaskLzgdTb taskDczfTb, StringBuffer sbError) {
        sbError.setLength(0);
        if (prjId == null) {
            sbError.append("getLzgdTbMainByPrjIdFromDb prjId cannot be null");
            return false;
        }
        if (taskDczfTb == null) {
            sbError.append("getLzgdTbMainByPrjIdFromDb taskDczfTb cannot be null");
            return false;
        }

        Cursor cursor = null;
        try {
            String sql_main = String.format(Locale.getDefault(),
                    "select * from %s where f_prjid = ? and f_ismain = '1'" +
                            " order by f_createtime desc Limit 1", "tb_app_task_lzgd_zd");
            cursor = database.rawQuery(sql_main, new String[]{prjId});
            if (cursor.moveToNext()) {
                taskDczfTb.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskDczfTb.setBizid("-7"); //f_bizid字段内容固定不变
                taskDczfTb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_prjid")), "null", ""));
                taskDczfTb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));
                taskDczfTb.setTbmj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));
                // f_tbmj1 and f_needhc are read only if the table has them. For any other missing
                // column getColumnIndex returns -1, the read throws, and the method returns false.
                if (cursor.getColumnIndex("f_tbmj1") != -1) {
                    taskDczfTb.setTbmj1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj1")), "null", ""));
                }
                taskDczfTb.setDesc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wyjl")), "null", ""));
                taskDczfTb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
                taskDczfTb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
                taskDczfTb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
                // These flags are true only when stored as 2, while f_ismain and f_needhc below
                // use 1.
                taskDczfTb.setSfjyfw(cursor.getInt(cursor.getColumnIndex("f_sfjyfw")) == 2);
                taskDczfTb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlb")), "null", ""));
                taskDczfTb.setTdly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));
                taskDczfTb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
                taskDczfTb.setFwjzmj(cursor.getDouble(cursor.getColumnIndex("f_fwjzmj")));
                taskDczfTb.setCs(cursor.getInt(cursor.getColumnIndex("f_cs")));
                taskDczfTb.setJszk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszk")), "null", ""));
                taskDczfTb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));
                taskDczfTb.setJgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jgsj")), "null", ""));
                taskDczfTb.setFwsyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsyqk")), "null", ""));
                taskDczfTb.setFwjtyt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjtyt")), "null", ""));
                taskDczfTb.setWysm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_wysm")), "null", ""));
                taskDczfTb.setJszt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt")), "null", ""));
                taskDczfTb.setJszt_syzt_sfyz(cursor.getInt(cursor.getColumnIndex("f_jszt_syzt_sfyz")) == 2);
                taskDczfTb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_jszt_sfbccm")) == 2);
                taskDczfTb.setJszt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sfzh")), "null", ""));
                taskDczfTb.setJszt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_mz")), "null", ""));
                taskDczfTb.setJszt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zy")), "null", ""));
                taskDczfTb.setJszt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_sjh")), "null", ""));
                taskDczfTb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_zzmm")), "null", ""));
                taskDczfTb.setSyzt(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt")), "null", ""));
                taskDczfTb.setSyzt_bccm(cursor.getInt(cursor.getColumnIndex("f_syzt_bccm")) == 2);
                taskDczfTb.setSyzt_sfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sfzh")), "null", ""));
                taskDczfTb.setSyzt_mz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_mz")), "null", ""));
                taskDczfTb.setSyzt_zy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zy")), "null", ""));
                taskDczfTb.setSyzt_sjh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_sjh")), "null", ""));
                taskDczfTb.setSyzt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_zzmm")), "null", ""));
                taskDczfTb.setSyzt_qdfwfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_qdfwfs")), "null", ""));
                taskDczfTb.setSyzt_jszt_gx(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_syzt_jszt_gx")), "null", ""));
                taskDczfTb.setFwjsyj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwjsyj")), "null", ""));
                taskDczfTb.setXmjszgbm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmjszgbm")), "null", ""));
                taskDczfTb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));
                taskDczfTb.setJszt_tyshxydm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_tyshxydm")), "null", ""));
                taskDczfTb.setJszt_jszjly(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_jszjly")), "null", ""));
                taskDczfTb.setJszt_frdb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdb")), "null", ""));
                taskDczfTb.setJszt_frdbsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_frdbsfzh")), "null", ""));
                taskDczfTb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskDczfTb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));
                taskDczfTb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);
                taskDczfTb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
                taskDczfTb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
                taskDczfTb.setShapeB(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_b")), "null", ""));
                taskDczfTb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                taskDczfTb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                if (cursor.getColumnIndex("f_needhc") != -1) {
                    taskDczfTb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
                }
            }
            // 未查到主表记录也视为成功
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append("getLzgdTbMainByPrjIdFromDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getLzgdTbMainByPrjIdFromDb error: " + e.getMessage());
            return false;
        } finally {
            // Closing in finally releases the cursor on both the success and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fills wjbsPrjList with one page of projects whose f_bizid is '2', optionally narrowed by
     * name and by filterBean. Returns the total number of matches across all pages. Returns -1
     * with sbError set when the list is null or a query fails, and after a failure the list may
     * hold rows added before it. sbError must not be null.
     */
    public int loadWjbsPrjs(List<TaskWjbsPrj> wjbsPrjList, FilterBean filterBean,
                             String prjName, int currentPageNumber, StringBuffer sbError) {
        sbError.setLength(0);
        if (wjbsPrjList == null) {
            sbError.append("getWjbsPrjsFromDb wjbsPrjList cannot be null");
            return -1;
        }
        // Cleared up front so the list only holds this call's results.
        wjbsPrjList.clear();

        Cursor cursor = null;
        Cursor cursorPrjCount = null;
        try {
            String sql_query = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' ",
                    "tb_task_wjbs_prj", "2");
            String sql_count = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s' ",
                    "tb_task_wjbs_prj", "2");
            String[] nameArgs = null;
            if (!TextUtils.isEmpty(prjName)) {
                sql_query += " and f_name like ? ";
                sql_count += " and f_name like ? ";
                // The name is wrapped in % for a substring match. Any % or _ inside prjName also
                // acts as a LIKE wildcard.
                nameArgs = new String[]{"%" + prjName + "%"};
            }
            StringBuffer filterCondition = new StringBuffer();
            if (filterBean != null) {
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    // The project-type group opens without a leading space. The base query and
                    // sql_count both end with a space.
                    filterCondition.append("and (");
                    boolean bContain_stqlx = false; // 依据项目类型进行过滤
                    boolean bContain_tbzt = false; // 依据调查状态进行过滤
                    boolean bContain_comprj = false; // 依据新建来源进行过滤

                    for (String filterStr : filterBean.getFilters()) {
                        if (filterStr.equals("国家公园")) {
                            filterCondition.append(" f_stqlx like '%GJGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("自然保护区")) {
                            filterCondition.append(" f_stqlx like '%ZRBHQ%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("国家公园")) {
                            filterCondition.append(" f_stqlx like '%GJGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("风景名胜区")) {
                            filterCondition.append(" f_stqlx like '%FJMS%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("森林公园")) {
                            filterCondition.append(" f_stqlx like '%SLGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("地质公园")) {
                            filterCondition.append(" f_stqlx like '%DZGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("湿地公园")) {
                            filterCondition.append(" f_stqlx like '%SDGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("海洋公园等各类自然公园")) {
                            filterCondition.append(" f_stqlx like '%HYGY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("重要河道、湖泊管理范围")) {
                            filterCondition.append(" f_stqlx like '%HDHP%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("饮用水水源保护区")) {
                            filterCondition.append(" f_stqlx like '%YYSY%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("其他生态功能区")) {
                            filterCondition.append(" f_stqlx like '%QT%' ").append(" or");
                            bContain_stqlx = true;
                        } else if (filterStr.equals("未调查") || filterStr.equals("已调查")
                                || filterStr.equals("已提交")) {
                            bContain_tbzt = true;
                        } else if (filterStr.equals("外业新增") || filterStr.equals("信访转入")) {
                            bContain_comprj = true;
                        }
                    }
                    // Every type condition ends in " or", so these three deletions drop the last "
                    // or". With no type condition the buffer holds only "and (", and they leave
                    // "an", which the else branch below removes.
                    filterCondition.deleteCharAt(filterCondition.length() - 1);
                    filterCondition.deleteCharAt(filterCondition.length() - 1);
                    filterCondition.deleteCharAt(filterCondition.length() - 1);

                    if (bContain_stqlx) {
                        filterCondition.append(" ) ");
                    } else {
                        // No type filter matched, so delete the remaining "an". Nothing of the
                        // opening "and (" is left, and the later " and" clauses attach directly to
                        // the base WHERE.
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                    }

                    // Status filter: keep projects that have at least one tb_task_wjbs row, linked
                    // by f_prjid, whose f_task_state is one of the chosen values 0, 1 or 2.
                    if (bContain_tbzt) {
                        filterCondition.append(String.format(" and f_id in ( select f_prjid from %s where ",
                                "tb_task_wjbs"));
                        for (String filterStr : filterBean.getFilters()) {
                            if (filterStr.equals("未调查")) {
                                filterCondition.append(" f_task_state = ").append(0);
                                filterCondition.append(" or");
                            } else if (filterStr.equals("已调查")) {
                                filterCondition.append(" f_task_state = ").append(1);
                                filterCondition.append(" or");
                            } else if (filterStr.equals("已提交")) {
                                filterCondition.append(" f_task_state = ").append(2);
                                filterCondition.append(" or");
                            }
                        }
                        // At least one status condition was added, since only those three labels
                        // set bContain_tbzt. Stripping the last " or" therefore never cuts into "
                        // where ".
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.append(" ) ");
                    }

                    if (bContain_comprj) {
                        filterCondition.append(" and (");
                        for (String filterStr : filterBean.getFilters()) {
                            if (filterStr.equals("外业新增")) {
                                // A NULL f_comprjid matches neither = '' nor <> ''. Such rows are
                                // left out whenever a source filter is chosen.
                                filterCondition.append(" f_comprjid = '' ").append(" or");
                            } else if (filterStr.equals("信访转入")) {
                                filterCondition.append(" f_comprjid <> '' ").append(" or");
                            }
                        }
                        // At least one source condition exists here for the same reason, so only
                        // the trailing " or" is removed.
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.deleteCharAt(filterCondition.length() - 1);
                        filterCondition.append(" ) ");
                    }
                }
                // The count query takes the filter before the ordering and the Limit/Offset are
                // appended, so it counts every matching project, not just this page.
                sql_count += filterCondition.toString();

                // 添加排序依据
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        filterCondition.append(" order by f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        filterCondition.append(" order by f_createtime desc ");
                    }
                }
            }
            // Page size is 20 and pages start at 0, so page 3 gives Limit 20 Offset 60. A negative
            // page number adds no Limit, and all matching rows are read. This applies even when
            // filterBean is null.
            if (currentPageNumber >= 0) {
                filterCondition.append("  Limit ").append(String.valueOf(20)).append
                        (" Offset ").append(String.valueOf(currentPageNumber * 20));
            }
            sql_query += filterCondition.toString();
            // Both queries get the same arguments. They hold one placeholder when prjName is
            // non-empty and none otherwise, and in that case nameArgs stays null.
            cursor = database.rawQuery(sql_query, nameArgs);
            cursorPrjCount = database.rawQuery(sql_count, nameArgs);
            while (cursor.moveToNext()) {
                TaskWjbsPrj taskWjbsPrj = new TaskWjbsPrj();
                taskWjbsPrj.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                taskWjbsPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                taskWjbsPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                taskWjbsPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                taskWjbsPrj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));
                taskWjbsPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                taskWjbsPrj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));
                taskWjbsPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                taskWjbsPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                taskWjbsPrj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));
                loadTbState(taskWjbsPrj, sbError);
                wjbsPrjList.add(taskWjbsPrj);
            }
            int totalCount = 0;
            // count(*) yields one row, and only the first row is read. totalCount stays 0 if there
            // is none.
            while (cursorPrjCount.moveToNext()) {
                totalCount = cursorPrjCount.getInt(cursorPrjCount.getColumnIndex("num"));
                break;
            }
            return totalCount;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append("getWjbsPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getWjbsPrjsFromDb error: " + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorPrjCount != null) {
                cursorPrjCount.close();
            }
        }
    }


    /**
     * Sets f_code on the tb_task_dczf_prj row whose f_id is prjId. A null prjId counts as success
     * with no write. execSQL reports no row count, so an id that matches no row also returns true.
     */
    public boolean updateDczfPrjCode(String prjId, String code, StringBuffer sbError) {
        sbError.setLength(0);
        if (prjId == null) {
            return true;
        }
        try {
            String sql_update_prj = String.format(Locale.getDefault(),
                    "update %s set f_code = ? where f_id = ?",
                    "tb_task_dczf_prj");
            database.execSQL(sql_update_prj, new Object[]{StringUtil.getString(code, ""), prjId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            sbError.append("updateDczfPrjCode error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "updateDczfPrjCode error: " + e.getMessage());
            return false;
        }
    }

}
