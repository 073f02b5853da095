package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Task and gallery record queries, updates and inserts against the local database.
public class TaskDao {

    /**
     * Static, so every TaskDao instance shares one database handle.
     */
    private static SQLiteDatabase db;
    private Context context;
    private Media3DTable helper;

    private String taskNameColumn = "f_taskname";

    /**
     * 更新 f_reset 状态
     *
     * @param reset  状态
     * @param tbId tb表主键
     * @param message  错误信息
     * @return true-成功 false-失败
     */
    public boolean updateJflzReset(int reset, String tbId, StringBuffer message) {
        message.setLength(0);
        try {
            // reset is an int written into the statement with %d. Only the id is bound as a
            // parameter.
            String sql = String.format(Locale.getDefault(), "update %s set f_reset = %d where f_id = ?",
                    "tb_app_task_lzgd_zd", reset);
            // execSQL reports no row count, so true means the statement ran, not that a row with
            // this id existed.
            db.execSQL(sql, new Object[]{String.valueOf(tbId)});
        } catch (Exception e) {
            e.printStackTrace();
            message.append("updateJflzReset error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "updateJflzReset error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 判断影像是否存在
     *
     * @return true-存在 false-不存在
     */
    public boolean hasGallery(String id) {
        return helper.has3DMedia(id);
    }

    /**
     * 根据id获取影像
     *
     * @param message 错误信息
     * @return true-成功 false-失败
     */
    public boolean getGalleryByIdFromDb(Gallery gallery, StringBuffer message) {
        Cursor cursor = null;
        message.setLength(0);
        String sql = String.format("select  f_name, f_createtime, f_lastmodifytime, f_syntime, f_deletetime, f_type, f_desc, f_shape, f_issyned, f_isdeled, f_iscollect ," +
                                "f_isapply  ,f_cloudId,f_vipCloudId, f_webCloudId, f_isDrawShape, f_enableDrawShape, f_GalleryName," +
                                "f_isMyCreate ,f_lon ,f_lat,f_fromId ,f_gallery_type,f_tbbh, f_tbmj,f_xzqdm ,f_xzqmc," +
                                "f_tasktype,f_assigntime,f_state,f_taskname,f_tblx, oriType, oriId, f_requestid, f_mj from %s where f_id=  ?",
                "basic");
        try {
            // If no row has this id, the loop does not run and the method still returns true with
            // the gallery unchanged. If several rows match, the last one wins.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(gallery.getId())});
            while (cursor.moveToNext()) {
                // The cursor indices follow the column order of the select above. Adding or
                // removing a column means renumbering every later index.
                gallery.setName(cursor.getString(0));
                String createTime = cursor.getString(1);
                // 非毫秒值时按日期字符串解析
                if (StringUtil.getLong(createTime, 0L) == 0) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date date = sdf.parse(createTime);
                        createTime = String.valueOf(date.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparsable or null time falls back to this fixed millisecond value
                        // rather than failing the whole read.
                        createTime = "1546142400000";
                    }
                }
                gallery.setCreatTime(createTime);
                gallery.setLastModifyTime(cursor.getString(2));
                gallery.setSynTime(cursor.getString(3));
                gallery.setDeleteTime(cursor.getString(4));
                gallery.setType(cursor.getString(5));
                gallery.setDesc(cursor.getString(6));
                gallery.setShape(cursor.getString(7));
                gallery.setSyn(cursor.getInt(8) == 1);
                gallery.setDel(cursor.getInt(9) == 1);
                gallery.setCollect(cursor.getInt(10) == 1);
                gallery.setApply(cursor.getInt(11) == 1);
                
                gallery.setCloudId(StringUtil.getString(cursor.getString(12), "null", ""));
                gallery.setVipCloudId(StringUtil.getString(cursor.getString(13), "null", ""));
                gallery.setWebCloudId(StringUtil.getString(cursor.getString(14), "null", ""));
                gallery.setDrawShape(cursor.getInt(15) == 1);
                gallery.setEnableDrawShape(cursor.getInt(16) == 1);
                // A failure reported by loadLastPicPath ends the read with false. Fields after
                // this point are then left unset.
                if (!loadLastPicPath(gallery, message)) {
                    return false;
                }

                gallery.setGalleryName(cursor.getString(17));
                gallery.setMyCreate(cursor.getInt(18) == 1);

                gallery.setLon(cursor.getDouble(19));
                gallery.setLat(cursor.getDouble(20));
                gallery.setFromId(StringUtil.getString(cursor.getString(21), "null", ""));
                // A null or non-numeric f_gallery_type throws here. The catch then turns it into a
                // false return.
                gallery.setGalleryType(Integer.valueOf(cursor.getString(22)));
                gallery.setTbbh(StringUtil.getString(cursor.getString(23),"null",""));
                gallery.setTbmj(StringUtil.getString(cursor.getString(24),"null",""));

                gallery.setXzqdm(StringUtil.getString(cursor.getString(25),"null",""));
                gallery.setXzqmc(StringUtil.getString(cursor.getString(26),"null",""));

                gallery.setTaskType(StringUtil.getString(cursor.getString(27),"null",""));
                gallery.setAssigntime(StringUtil.getString(cursor.getString(28),"null",""));
                gallery.setStatu(cursor.getInt(29));
                gallery.setTaskName(StringUtil.getString(cursor.getString(30),"null",""));
                gallery.setTblx(StringUtil.getString(cursor.getString(31),"null",""));
                gallery.setOriType(StringUtil.getString(cursor.getString(32),"null",""));
                gallery.setOriId(StringUtil.getString(cursor.getString(33),"null",""));
                gallery.setRequestId(StringUtil.getString(cursor.getString(34),"null",""));

                // This looks up the server id by the gallery id. It runs on each row, inside the
                // same try, so its errors also end in the catch.
                String serverId = getGalleryServerId(gallery.getId(),message);
                gallery.setMj(StringUtil.getString(cursor.getString(35),"null",""));
                gallery.setServerId(StringUtil.getString(serverId,"null",""));
            }
            return true;
        } catch (Exception e) {
            message.append("getGalleryByIDFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, message.toString());
            // The message gets both the short text that was logged and the full exception string.
            message.append(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 获取操作记录
     *
     * @param objRecordList 操作记录集合
     * @param message       错误信息
     * @return true-数据库操作成功 false-数据库操作不成功
     */
    public boolean getOperRecordsFromDb(List<OperRecord> objRecordList, StringBuffer message) {
        Cursor cursor = null;
        message.setLength(0);
        if (objRecordList != null) {
            objRecordList.clear();
        }
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s",
                    "operrecord");
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                OperRecord record = new OperRecord();
                record.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), ""));
                // Rows with a null or empty f_id are skipped, so every returned record has an id.
                if (!TextUtils.isEmpty(record.getId())) {
                    record.setObjType(cursor.getInt(cursor.getColumnIndex("f_objtype")));
                    record.setObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_objid")), ""));
                    record.setParentObjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_parentobjid")), ""));
                    record.setOperTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_opttime")), ""));
                    record.setOperUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_optuserid")), ""));
                    record.setOperOri(cursor.getInt(cursor.getColumnIndex("f_optori")));
                    record.setOperType(cursor.getInt(cursor.getColumnIndex("f_opttype")));
                    record.setData(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_data")), ""));
                    objRecordList.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getOperRecordsFromDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "getOperRecordsFromDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    //region 兴测

    /**
     * 获取兴测项目
     *
     * @param xcjgPrjList 兴测项目集合
     * @param filter      过滤项
     * @param queryStr    查询条件
     * @param currentPage   分页码  -1 则代表不分页
     * @param message     错误信息
     * @return 值>=0 代表数据库操作成功 值=-1 代表数据库操作不成功
     */
    public int getXmjgPrjsFromDb(List<TaskXcJgPrj> xcjgPrjList, FilterBean filter, String queryStr, int currentPage, StringBuffer message) {

        Cursor cursor = null;
        Cursor cursorCount = null;
        message.setLength(0);
        // The list is the output, so a null list is refused before any query runs. Otherwise it is
        // always cleared first, so results never mix with an earlier call.
        if (xcjgPrjList == null) {
            message.append("getXmjgPrjsFromDb xcjgPrjList cannot be null");
            return -1;
        }
        xcjgPrjList.clear();
        try {
            String sql;
            String countSql;        // 总记录数查询
            {
                sql = String.format(Locale.getDefault(), "select * from %s where f_bizid = '%s'",
                        "tb_task_xmjg_prj", "4");
                countSql = String.format(Locale.getDefault(), "select count(*) as num from %s where f_bizid = '%s'",
                        "tb_task_xmjg_prj", "4");

                if (!TextUtils.isEmpty(queryStr)) {
                    // 转义单引号，防止拼接进 SQL
                    String escapedQuery = queryStr.replace("'", "''");
                    sql += " and f_name like '%" + escapedQuery + "%' ";
                    countSql += " and f_name like '%" + escapedQuery + "%' ";
                }
            }
            {
                StringBuffer sb = new StringBuffer();
                if (filter != null) {
                    if (filter.getFilters() != null && filter.getFilters().size() > 0) {
                        sb.append("and (");
                        boolean hasType = false;
                        boolean hasState = false;

                        for (String item : filter.getFilters()) {
                            if (item.equals("土地整治项目")) {
                                hasType = true;
                                // The match is a substring test, so a project whose f_xclx holds
                                // several type digits matches each of them.
                                sb.append(" f_xclx like '%1%' ");
                                sb.append(" or");
                            } else if (item.equals("批后监管项目")) {
                                hasType = true;
                                sb.append(" f_xclx like '%2%' ");
                                sb.append(" or");
                            } else if (item.equals("农民建房项目")) {
                                hasType = true;
                                sb.append(" f_xclx like '%3%' ");
                                sb.append(" or");
                            }
                            if (Gallery.getStateCode(item) != -1) {
                                hasState = true;
                            }
                        }
                        // These three deletions drop the trailing " or" left by the last type
                        // clause. If no type matched, they cut "d (" from "and (" instead, and the
                        // two deletions below remove the rest, leaving the buffer empty.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(sb.length() - 1);
                        if (hasType) {
                            sb.append(" ) ");
                        } else {
                            sb.deleteCharAt(sb.length() - 1);   // 去掉 "and ("
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        if (hasState) {
                            // Only items for which Gallery.getStateCode gives a value other than
                            // -1 get here. They are ORed inside a subquery, so a project qualifies
                            // if any of its tb_task_xmjg rows has one of the chosen states.
                            sb.append(String.format(" and f_id in ( select f_prjid from %s where ", "tb_task_xmjg"));
                            for (String item : filter.getFilters()) {
                                int value = Gallery.getStateCode(item);
                                if (value != -1) {
                                    sb.append(" f_task_state = ");
                                    sb.append(value);
                                    sb.append(" or");
                                }
                            }
                            // This drops the trailing " or" after the last state condition.
                            // hasState guarantees at least one was appended.
                            sb.deleteCharAt(sb.length() - 1);
                            sb.deleteCharAt(sb.length() - 1);
                            sb.deleteCharAt(sb.length() - 1);
                            sb.append(" ) ");
                        }
                    }
                    // The count query takes only the filter clauses, and it must take them before
                    // the sort and paging text is added to the same buffer. Otherwise the total
                    // would be limited to one page or carry an order by.
                    countSql += sb.toString();

                    String sortField = filter.getSortField();
                    if (sortField != null) {
                        if (filter.getSort() == FilterBean.SortInfo.ASC) {
                            sb.append(" order by f_createtime ");
                        } else if (filter.getSort() == FilterBean.SortInfo.DESC) {
                            sb.append(" order by f_createtime desc ");
                        }
                    }
                }

                // 分页
                if (currentPage >= 0) {
                    // Pages hold 20 rows and are numbered from 0, so page 2 reads rows 40 to 59.
                    // Any negative page number returns every matching row.
                    sb.append("  Limit " + String.valueOf(20)
                            + " Offset " + String.valueOf(currentPage * 20));
                }
                sql += sb.toString();
            }

            cursor = db.rawQuery(sql, null);
            cursorCount = db.rawQuery(countSql, null);
            while (cursor.moveToNext()) {
                TaskXcJgPrj temp = new TaskXcJgPrj();
                // Columns are looked up by name here because the query uses select *, so column
                // order in the table does not matter.
                temp.setId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));
                temp.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));
                temp.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));
                temp.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));
                temp.setZone(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zone")), "null", ""));
                temp.setXclx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_xclx")), "null", ""));
                temp.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));
                temp.setBz(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bz")), "null", ""));
                temp.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
                temp.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));
                loadTbState(temp, message);
                xcjgPrjList.add(temp);
            }
            int search_size = 0;
            if (cursorCount.moveToNext()) {
                search_size = cursorCount.getInt(cursorCount.getColumnIndex("num"));
            }
            // This is the number of rows matching the name and filter conditions, not the size of
            // the page just loaded. A caller can compare it with the list size to tell whether
            // more pages remain.
            return search_size;
        } catch (Exception e) {
            e.printStackTrace();
            message.append("getXmjgPrjsFromDb error: " + e.getMessage());
            LogUtils2.writeCrashLog(context, "getXmjgPrjsFromDb error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorCount != null){
                cursorCount.close();
            }
        }
        return -1;
    }

    /**
     * 添加兴测图斑
     *
     * @param xcjgTb  兴测图斑
     * @param message 错误信息
     * @return true-成功 false-失败
     */
    public boolean insertRcxcTbToDb(TaskXcJgTb xcjgTb, StringBuffer message) {
        // 根据id查询，然后判断要做更新还是添加
        message.setLength(0);
        // A null item counts as nothing to store and reports success. A null id is an error,
        // because the id decides between insert and update.
        if (xcjgTb == null) {
            return true;
        }
        if (xcjgTb.getId() == null) {
            message.append("insertRcxcTbToDb id cannot be null");
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where f_id = ?",
                    "tb_task_rcxc");
            cursor = db.rawQuery(sql, new String[]{xcjgTb.getId()});
            boolean isAdd = true;
            // Any matching row switches to update. Reading the first row is enough.
            while (cursor.moveToNext()) {
                isAdd = false;
                break;
            }

            Object[] args;
            if (isAdd) {
                sql = String.format(Locale.getDefault(),
                        "insert into %s (f_id, f_bizid, f_prjid, f_wyjg, f_wylx, f_wyjl, f_sign, f_createtime," +
                                " f_assigntime, f_shape, f_shape1, f_mj, f_cloudid, f_vipcloudid, f_webcloudid, f_task_state,f_ismycreate, f_requestid," +
                        "f_task_to_task_from_type,f_task_to_task_orgid" +
                                ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?,?,?)",
                        "tb_task_rcxc");
                // The value order must match the insert column list one to one, 20 values for 20
                // placeholders. isMyCreate is stored as 1 or 0.
                args = new Object[]{StringUtil.getString(xcjgTb.getId(), ""),
                        StringUtil.getString(xcjgTb.getBizid(), ""), StringUtil.getString(xcjgTb.getPrjid(), ""),
                        StringUtil.getString(xcjgTb.getWyjg(), ""), StringUtil.getString(xcjgTb.getWylx(), ""),
                        StringUtil.getString(xcjgTb.getWyjl(), ""), StringUtil.getString(xcjgTb.getSign(), ""),
                        StringUtil.getString(xcjgTb.getCreatTime(), ""), StringUtil.getString(xcjgTb.getAssigntime(), ""),
                        StringUtil.getString(xcjgTb.getShape(), ""), StringUtil.getString(xcjgTb.getShape1(), ""),
                        StringUtil.getString(xcjgTb.getMj(), ""), StringUtil.getString(xcjgTb.getCloudId(), ""),
                        StringUtil.getString(xcjgTb.getVipCloudId(), ""), StringUtil.getString(xcjgTb.getWebCloudId(), ""),
                        xcjgTb.getTaskState(), xcjgTb.isMyCreate() ?  1 : 0, StringUtil.getString(xcjgTb.getRequestId(), ""),
                        xcjgTb.getTask2TaskfromType(),
                        StringUtil.getString(xcjgTb.getTask2Taskorgid(), "")};
            } else {
                sql = String.format(Locale.getDefault(), "update %s set f_bizid = ?, f_prjid = ?, f_wyjg = ?, f_wylx = ?," +
                                " f_wyjl = ?, f_sign = ?, f_createtime = ?, f_assigntime = ?, " +
                                "f_shape = ?, f_shape1 = ?, f_mj = ?, f_cloudid = ?, f_vipcloudid = ?, f_webcloudid = ?," +
                                " f_task_state = ? , f_ismycreate = ?, f_requestid = ? ,f_task_to_task_from_type = ? ,f_task_to_task_orgid = ? where f_id = ?",
                        "tb_task_rcxc");
                // Same values as the insert minus the id, which moves to the end to fill the where
                // placeholder.
                args = new Object[]{StringUtil.getString(xcjgTb.getBizid(), ""),
                        StringUtil.getString(xcjgTb.getPrjid(), ""), StringUtil.getString(xcjgTb.getWyjg(), ""),
                        StringUtil.getString(xcjgTb.getWylx(), ""), StringUtil.getString(xcjgTb.getWyjl(), ""),
                        StringUtil.getString(xcjgTb.getSign(), ""), StringUtil.getString(xcjgTb.getCreatTime(), ""),
                        StringUtil.getString(xcjgTb.getAssigntime(), ""), StringUtil.getString(xcjgTb.getShape(), ""),
                        StringUtil.getString(xcjgTb.getShape1(), ""), StringUtil.getString(xcjgTb.getMj(), ""),
                        StringUtil.getString(xcjgTb.getCloudId(), ""), StringUtil.getString(xcjgTb.getVipCloudId(), ""),
                        StringUtil.getString(xcjgTb.getWebCloudId(), ""), xcjgTb.getTaskState(),
                        xcjgTb.isMyCreate() ?  1 : 0, StringUtil.getString(xcjgTb.getRequestId(), ""),
                        xcjgTb.getTask2TaskfromType(),StringUtil.getString(xcjgTb.getTask2Taskorgid(), ""),
                        StringUtil.getString(xcjgTb.getId(), "")};
            }
            db.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            message.append("insertRcxcTbToDb error: ").append(e.getMessage());
            LogUtils2.writeCrashLog(context, "insertRcxcTbToDb error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

}
