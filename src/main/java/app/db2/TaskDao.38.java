package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data access for the gallery table "basic" and the task project tables, over the static db. Each
 * method clears its StringBuffer first and, on failure, puts the error text there; the return
 * value says whether it worked.
 */
public class TaskDao {
    //相册信息
    private static final String TABLE_GALLERY = "basic";
    private static final String GALLERY_CREATETIME = "f_createtime";

    private static final String TABLE_TASK_PRJ = "tb_app_task_prj";
    private static final String TP_ID = "f_id";
    private static final String TP_BIZID = "f_bizid";
    private static final String TP_NAME = "f_name";
    private static final String TP_NUM = "f_num";
    private static final String TP_MJ = "f_mj";
    private static final String TP_CREATETIME = "f_createtime";
    private static final String TP_ASSIGNTIME = "f_assigntime";
    private static final String TP_USERID = "f_userid";

    private static SQLiteDatabase db;

    private Media3DTable helper;

    private Context context;


    /**
     * Updates the row with f_id = tbid in tb_app_task_lzgd_prj. When tbid or xzqCode is empty,
     * nothing is written and the method still returns true.
     */
    public boolean updateJflzXzqdmAndFwzl(String tbid, String xzqdm, String xzqmc, String xzqCode, String fwzlStr, StringBuffer info) {
        info.setLength(0);
        String sql = "";
        try {

            if (!TextUtils.isEmpty(tbid) && !TextUtils.isEmpty(xzqCode)) {
                sql = String.format(Locale.getDefault(), "update %s set f_xzqdm = ?, f_xzqmc = ?, f_xzqdmsys = ?, f_fwzl = ? where f_id = ?", "tb_app_task_lzgd_prj");

                // String.valueOf turns a null xzqdm, xzqmc or fwzlStr into the text "null", not
                // SQL NULL. xzqCode and tbid are bound as they are.
                db.execSQL(sql, new Object[]{String.valueOf(xzqdm), String.valueOf(xzqmc), xzqCode, String.valueOf(fwzlStr), tbid});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            info.append("updateJflzXzqdmAndFwzl error: ");
            info.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "updateJflzXzqdmAndFwzl error: " + e.getMessage());

            return false;
        }
    }

    /**
     * Fills gallerys with one page and returns the total number of matching rows across all pages,
     * or -1 on error. homeCurrentId picks the f_gallery_type rule: 1009 excludes '908', 1008 keeps
     * '909', 1007 keeps '908', 1006 keeps '907' with a non-empty f_fromId. A single "我的" or "分享"
     * filter overrides it.
     */
    public int getGalleryListFromDb(int homeCurrentId, List<Gallery> gallerys, long dddd, long ddm1, FilterBean filters, String KeyWord, boolean flag, int pageIndex, StringBuffer info) {

        info.setLength(0);
        gallerys.clear();
        Cursor csr = null;
        Cursor csrCount = null;
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlCount = new StringBuilder();

        String value = "";

        // The column order here fixes the cursor indices 0 to 37 read below; adding, removing or
        // moving a column means renumbering every getter.
        sql.append("select f_id, f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ,f_isapply,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape,f_GalleryName,f_isMyCreate ,f_lon ,f_lat,f_fromId,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc,f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj, f_step_index");
        // Both bounds are strict, so rows created exactly at dddd or ddm1 are left out. The list
        // query and the count query get the same window, so their totals agree.
        sql.append(String.format(Locale.getDefault(), " from %s where (%s > %s and %s < %s) ", TABLE_GALLERY, GALLERY_CREATETIME, String.valueOf(dddd), GALLERY_CREATETIME, String.valueOf(ddm1)));
        sqlCount.append(String.format(Locale.getDefault(), "select count(*) as num from %s where (%s > %s and %s < %s) ", TABLE_GALLERY, GALLERY_CREATETIME, String.valueOf(dddd), GALLERY_CREATETIME, String.valueOf(ddm1)));
        StringBuffer sb = new StringBuffer();
        // Filters fall into three groups: ownership ("我的", "分享"), status (the five state labels),
        // and everything else, which is treated as a type.
        if (filters != null && filters.getFilters() != null && filters.getFilters().size() > 0) {
            List<String> typeFilters = new ArrayList<>();
            List<String> finishFilters = new ArrayList<>();
            List<String> meFilters = new ArrayList<>();

            for (String filter : filters.getFilters()) {
                if (!filter.equals("我的") && !filter.equals("分享")) {
                    if (filter.equals("已提交") || filter.equals("未提交") || filter.equals("办理中") || filter.equals("已驳回") || filter.equals("已办结")) {
                        finishFilters.add(filter);
                    } else {
                        typeFilters.add(filter);
                    }
                } else {
                    meFilters.add(filter);
                }
            }


            // With 1009, types match f_type. With 1007 they match f_tasktype. Any other id adds no
            // type clause at all.
            if (homeCurrentId == 1009) {
                if (typeFilters.size() != 0) {
                    sb.append("and (");
                    //筛选类型
                    for (int i = 0; i < typeFilters.size(); i++) {
                        // "其他" means none of the listed f_type values. When it is mixed with other
                        // types, it is wrapped in parentheses so its AND chain stays one
                        // alternative among the ORs.
                        if (typeFilters.get(i).equals("其他")) {
                            if (typeFilters.size() > 1) {
                                sb.append(" (");
                            }
                            sb.append(" f_type != '实地调研' and  f_type != '检查督导' and f_type !='农房审批' and f_type !='批后监管' and f_type != '耕地保护' and f_type != '整治项目跟踪'" +
                                    "and f_type != '土地违法巡查'and f_type != '矿山违法巡查'and f_type != '地质灾害隐患点巡查'and f_type != '测量标志点巡查'");
                            if (typeFilters.size() > 1) {
                                sb.append(" )");
                            }
                        } else {
                            sb.append(" f_type= '");
                            // Doubling single quotes keeps the value inside the SQL string
                            // literal.
                            sb.append(typeFilters.get(i).replace("'", "''"));
                            sb.append("'");
                        }

                        if (i != typeFilters.size() - 1) {
                            sb.append(" or ");
                        }
                    }

                    sb.append("  ) ");
                }
            } else {
                if (homeCurrentId == 1007) {
                    if (typeFilters.size() != 0) {
                        sb.append("and (");
                        //筛选类型
                        for (int i = 0; i < typeFilters.size(); i++) {
                            sb.append(" f_tasktype= '");
                            sb.append(typeFilters.get(i).replace("'", "''"));
                            sb.append("'");
                            if (i != typeFilters.size() - 1) {
                                sb.append(" or ");
                            }
                        }

                        sb.append("  ) ");
                    }
                }

            }


            StringBuffer sb2 = new StringBuffer();
            // Only "已提交" and "未提交" add a condition. "未提交" matches both 0 and NULL in f_isapply.
            // The other status labels are collected but add nothing.
            if (finishFilters.size() != 0) {
                //筛选完成状态
                for (String finish : finishFilters) {
                    if (finish.equals("已提交")) {
                        if (sb2.length() == 0) {
                            sb2.append(" f_isapply =1 ");
                        } else {
                            sb2.append(" or f_isapply =1 ");
                        }
                    } else if (finish.equals("未提交")) {
                        if (sb2.length() == 0) {
                            sb2.append(" f_isapply =0 or f_isapply isNull ");
                        } else {
                            sb2.append(" or f_isapply =0 or f_isapply isNull ");
                        }

                    }
                }
            }

            // The override only applies when exactly one ownership filter is chosen: "我的" gives
            // 1008, "分享" gives 1006. With both chosen, the caller's id stays.
            if (meFilters.size() != 0) {
                if (meFilters.size() == 1) {
                    for (int i = 0; i < meFilters.size(); i++) {
                        if (meFilters.get(i).equals("我的")) {
                            homeCurrentId = 1008;
                        } else {
                            homeCurrentId = 1006;
                        }
                    }
                }
            }

            if (sb2.length() != 0) {

                sb.append(" and (");
                sb.append(sb2);
                sb.append(")");

            }

            //筛选收藏
            if (flag) {
                sb.append(" and f_iscollect=1 ");
            }

            if (!TextUtils.isEmpty(KeyWord)) {
                sb.append(" and f_GalleryName like '%");
                sb.append(KeyWord.replace("'", "''"));
                sb.append("%' ");
            }
        } else {

            if (!TextUtils.isEmpty(KeyWord)) {
                sb.append(" and f_GalleryName like '%");
                sb.append(KeyWord.replace("'", "''"));
                sb.append("%' ");
                if (flag) {
                    sb.append(" and f_iscollect=1 ");
                }
            } else {
                if (flag) {
                    sb.append(" and f_iscollect=1 ");
                }
            }

        }

        // The count query takes the conditions before ORDER BY and LIMIT are added, so it counts
        // every page.
        sqlCount.append(sb.toString());

        //排序的条件
        if (filters != null && filters.getSortField() != null) {
            // The sort field text is appended as given. A sort value other than ASC or DESC adds
            // no ordering.
            if (filters.getSort() == FilterBean.SortInfo.ASC) {
                sb.append(" order by " + filters.getSortField());
            } else if (filters.getSort() == FilterBean.SortInfo.DESC) {
                sb.append(" order by " + filters.getSortField() + " desc ");
            }
        }


        //page从0开始
        if (pageIndex >= 0) {
            sb.append("  Limit " + String.valueOf(20) + " Offset " + String.valueOf(pageIndex * 20));
        }
        sql.append(sb.toString());

        if (homeCurrentId == 1009) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type != '908'"));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type != '908'"));
                }
            } else {
                // The gallery type condition goes right after "where", ahead of the time window.
                // Both queries get the same condition.
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type != '908' and "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type != '908' and "));
            }
        } else if (homeCurrentId == 1008) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type = '909'"));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type = '909'"));
                }
            } else {
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type = '909' and "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type = '909' and "));
            }
        } else if (homeCurrentId == 1007) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type = '908'"));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type = '908'"));
                }
            } else {
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type = '908' and "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type = '908' and "));
            }
        } else if (homeCurrentId == 1006) {
            if (!sql.toString().contains("where")) {
                if (sql.toString().contains("basic")) {
                    sql = new StringBuilder(sql.toString().replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' "));
                    sqlCount = new StringBuilder(sqlCount.toString().replace("basic", "basic where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' "));
                }
            } else {
                sql = new StringBuilder(sql.toString().replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  "));
                sqlCount = new StringBuilder(sqlCount.toString().replace("where", " where f_gallery_type = '907' and f_fromId is not null and f_fromId !='' and  "));
            }
        }

        Log.i("sql", sql.toString());
        Log.i("sql", sqlCount.toString());
        try {
            csr = db.rawQuery(sql.toString(), null);
            csrCount = db.rawQuery(sqlCount.toString(), null);
            Gallery gallery;
            while (csr.moveToNext()) {

                gallery = new Gallery();
                gallery.setId(csr.getString(0));//0
                gallery.setName(StringUtil.getString(csr.getString(1), "null", ""));//1
                value = csr.getString(2);
                // f_createtime can hold epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text. When
                // StringUtil.getLong yields 0, the text is parsed as a date in the default time
                // zone. If that parse fails, a fixed fallback timestamp is used.
                if (StringUtil.getLong(value, 0L) == 0L) {
                    try {
                        value = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        value = "1546142400000";
                    }
                }
                gallery.setCreatTime(value);//2
                gallery.setLastModifyTime(csr.getString(3));//3
                gallery.setSynTime(csr.getString(4));//4
                gallery.setDeleteTime(csr.getString(5));//5
                gallery.setType(csr.getString(6));//6
                gallery.setDesc(csr.getString(7));//7
                gallery.setShape(csr.getString(8));//8
                gallery.setSyn(csr.getInt(9) == 1);//9
                gallery.setDel(csr.getInt(10) == 1);//10
                gallery.setCollect(csr.getInt(11) == 1);//11
                gallery.setApply(csr.getInt(12) == 1);//12
                gallery.setCloudId(StringUtil.getString(csr.getString(13), "null", ""));//13
                gallery.setVipCloudId(StringUtil.getString(csr.getString(14), "null", ""));//14
                gallery.setWebCloudId(StringUtil.getString(csr.getString(15), "null", ""));//15
                gallery.setDrawShape(csr.getInt(16) == 1);//16
                gallery.setEnableDrawShape(csr.getInt(17) == 1);//17

                // A failure here returns -1 at once. By then gallerys may already hold the
                // galleries read before this row.
                if (!loadLastPicPath(gallery, info)) {
                    csr.close();
                    if (csrCount != null) {
                        csrCount.close();
                    }
                    return -1;
                }
                gallery.setGalleryName(StringUtil.getString(csr.getString(18), "null", ""));//18
                gallery.setMyCreate(csr.getInt(19) == 1);//19
                gallery.setLon(csr.getDouble(20));//20
                gallery.setLat(csr.getDouble(21));//21
                gallery.setFromId(StringUtil.getString(csr.getString(22), "null", ""));//22
                // A null or non-numeric f_gallery_type throws here. That ends in the catch below
                // and returns -1.
                gallery.setGalleryType(Integer.valueOf(csr.getString(23)));//23
                gallery.setTbbh(StringUtil.getString(csr.getString(24), "null", ""));//24
                gallery.setTbmj(StringUtil.getString(csr.getString(25), "null", ""));//25
                gallery.setXzqdm(StringUtil.getString(csr.getString(26), "null", ""));//26
                gallery.setXzqmc(StringUtil.getString(csr.getString(27), "null", ""));//27
                gallery.setTaskType(StringUtil.getString(csr.getString(28), "null", ""));//28
                gallery.setAssigntime(StringUtil.getString(csr.getString(29), "null", ""));//29
                gallery.setStatu(csr.getInt(30));//30
                gallery.setTaskName(StringUtil.getString(csr.getString(31), "null", ""));//31
                gallery.setTblx(StringUtil.getString(csr.getString(32), "null", ""));//32
                gallery.setOriType(StringUtil.getString(csr.getString(33), "null", ""));//33
                gallery.setOriId(StringUtil.getString(csr.getString(34), "null", ""));//34
                gallery.setRequestId(StringUtil.getString(csr.getString(35), "null", ""));//35
                gallery.setMj(StringUtil.getString(csr.getString(36), "null", ""));//36
                gallery.setStepIndex(csr.getInt(37));//37

                gallery.setServerId(StringUtil.getString(getGalleryServerId(gallery.getId(), info), "null", ""));

                gallerys.add(gallery);
            }

            // The count is read through the alias "num" and is 0 when no row comes back.
            int num = csrCount.moveToNext() ? csrCount.getInt(csrCount.getColumnIndex("num")) : 0;

            return num;
        } catch (Exception e) {
            info.append("getGalleryListFromDb error: ");
            info.append(e.getMessage());

            LogUtils2.writeCrashLog(context, info.toString());
            return -1;
        } finally {
            if (csrCount != null) {
                csrCount.close();
            }

            if (csr != null) {
                csr.close();
            }
        }
    }

    /**
     * 根据业务id获取项目列表(本地sqlite)
     */
    public boolean getPrjsByBizIdFromDb(String bizId, List<TaskPrj> prjList, StringBuffer sb) {
        // Picks a loader by bizId "1" to "6" and puts its projects into prjList. A null prjList
        // returns false. A null or unknown bizId leaves the list empty and returns true.
        sb.setLength(0);
        if (prjList == null) {
            sb.append("getPrjsByBizIdFromDb prjList cannot be null");
            return false;
        }

        prjList.clear();

        if (bizId == null) {
            return true;
        }

        if (bizId.equals("1")) {
            // For "1" the loader fills prjList itself. The other branches load into a typed list
            // first and add it only when the loader does not return -1.
            return loadYbrwPrjs(prjList, sb);
        } else if (bizId.equals("2")) {
            List<TaskWjbsPrj> wjbsPrjList = new ArrayList<>();
            if (loadWjbsPrjs(wjbsPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(wjbsPrjList);
            }
        } else if (bizId.equals("3")) {
            List<TaskXcJgPrj> taskPrjList = new ArrayList<>();
            if (loadRcxcPrjs(taskPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(taskPrjList);
            }
        } else if (bizId.equals("4")) {
            List<TaskXcJgPrj> xmjgPrjList = new ArrayList<>();
            if (getXmjgPrjsFromDb(xmjgPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(xmjgPrjList);
            }
        } else if (bizId.equals("5")) {
            List<TaskXfjbPrj> xfjbPrjList = new ArrayList<>();
            if (loadXfjbPrjs(xfjbPrjList, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(xfjbPrjList);
            }
        } else if (bizId.equals("6")) {
            List<TaskDczfPrj> dczfPrjList = new ArrayList<>();
            if (getDczfPrjsFromDb(dczfPrjList, null, null, null, 0, sb) == -1) {
                return false;
            } else {
                prjList.addAll(dczfPrjList);
            }
        }

        return true;
    }

    /**
     * Looks up one project with f_bizid '1' by f_id, with prjid bound as a parameter. When no row
     * matches, prj is left as it was and true is returned. When several rows match, prj ends up
     * holding the last one.
     */
    public boolean getYbrwPrjByPrjid(String prjid, TaskPrj prj, StringBuffer sb) {
        sb.setLength(0);
        Cursor res = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where %s = '%s' and %s = ?", TABLE_TASK_PRJ, TP_BIZID, "1", TP_ID);
            res = db.rawQuery(sql, new String[]{String.valueOf(prjid)});
            while (res.moveToNext()) {
                prj.setId(StringUtil.getString(res.getString(res.getColumnIndex(TP_ID)), "null", ""));
                prj.setBizId(StringUtil.getString(res.getString(res.getColumnIndex(TP_BIZID)), "null", ""));
                prj.setPrjName(StringUtil.getString(res.getString(res.getColumnIndex(TP_NAME)), "null", ""));
                prj.setPrjNum(StringUtil.getString(res.getString(res.getColumnIndex(TP_NUM)), "null", ""));
                prj.setArea(StringUtil.getString(res.getString(res.getColumnIndex(TP_MJ)), "null", ""));
                prj.setCreateTime(StringUtil.getString(res.getString(res.getColumnIndex(TP_CREATETIME)), "null", ""));
                prj.setAssignTime(StringUtil.getString(res.getString(res.getColumnIndex(TP_ASSIGNTIME)), "null", ""));
                prj.setUserid(StringUtil.getString(res.getString(res.getColumnIndex(TP_USERID)), "null", ""));
                // The result of loadTbState is not checked. Only a setTbNumToPrj failure makes the
                // method return false.
                loadTbState(prj, sb);

                if (!setTbNumToPrj(prj, sb)) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            sb.append("getYbrwPrjByPrjid error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getYbrwPrjByPrjid error: " + e.getMessage());
            return false;
        } finally {
            // This also closes the cursor on the early false return above.
            if (res != null) {
                res.close();
            }
        }
    }
}
