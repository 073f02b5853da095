package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import app.log.LogUtils2;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TransUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads task, project and gallery rows through one database handle that every instance shares. The
 * context is only passed to the crash log.
 */
public class TaskDao {

    //数据库句柄
    private static SQLiteDatabase database;

    private Context context;

    private Media3DTable helper;


    /**
     * Fills galleryList with the galleries of one business type and returns false only on failure,
     * with the reason in tipInfo. The list is cleared first. A null task, an empty id or an id
     * other than "1" to "6" returns true with an empty list.
     */
    public boolean getBizGallerysFromDb(TaskBiz task, int taskState, List<Gallery> galleryList, StringBuffer tipInfo) {
        tipInfo.setLength(0);

        //放回结果为空
        if (galleryList == null) {
            tipInfo.append("getBizGallerysFromDb galleryList cannot be null");
            return false;
        }
        else {
            galleryList.clear();
        }

        //业务类型为空
        if (task == null || TextUtils.isEmpty(task.getId())) {
            // A missing business type is not an error and leaves the list empty.
            return true;
        }

        int result = 0;

        if (task.getId().equals("1")) {

            TaskState ts = new TaskState();
            ts.setState(taskState);

            // Only this branch reports failure as -1. The other branches return false from their
            // loaders.
            result = queryGalleriesFromDb(null, null, ts, null, -1, galleryList, tipInfo);

            if (result == -1) {
                return false;
            }

        }
        else if (task.getId().equals("3")) {
            List<TaskXcJgTb> taskXcJgTbs = new ArrayList<>();

            boolean res = loadRcxcTbs(null, taskState, taskXcJgTbs, tipInfo);

            if (!res) {
                return false;
            }

            // Results are collected in a separate list and appended only after a successful load,
            // so a failed load leaves galleryList empty.
            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.XcJgTbsToGrallerys(taskXcJgTbs, grallerys);

            galleryList.addAll(grallerys);

        }
        else if (task.getId().equals("2")) {
            List<TaskWjbsTb> taskWjbsTbs = new ArrayList<>();

            boolean res = queryWjbsTbs(null, taskState, taskWjbsTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.WjbsTbsToGrallerys(taskWjbsTbs, grallerys);

            galleryList.addAll(grallerys);

        }
        else if (task.getId().equals("4")) {
            List<TaskXcJgTb> taskXcJgTbs = new ArrayList<>();

            // Business "4" uses the same row type and converter as "3". Only the loader differs.
            boolean res = loadXmjgTbs(null, taskState, taskXcJgTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.XcJgTbsToGrallerys(taskXcJgTbs, grallerys);

            galleryList.addAll(grallerys);

        }
        else if (task.getId().equals("5")) {
            List<TaskXfjbTb> taskXfjbTbs = new ArrayList<>();

            boolean res = loadXfjbTbs(null, taskState, taskXfjbTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.XfjbTbsToGallerys(taskXfjbTbs, grallerys);

            galleryList.addAll(grallerys);
        }
        else if (task.getId().equals("6")) {
            List<TaskDczfTb> taskDczfTbs = new ArrayList<>();

            boolean res = queryDczfTbs(null, taskState, taskDczfTbs, tipInfo);

            if (!res) {
                return false;
            }

            List<Gallery> grallerys = new ArrayList<>();

            //转换成Galleries
            TransUtil.DczfTbsToGallerys(taskDczfTbs, grallerys);

            galleryList.addAll(grallerys);
        }

        return true;
    }

    //获取地图图斑列表信息
    public int getLzgdPrjs(List<TaskLzgdPrj> rzgdPrjList, FilterBean filterBean, List<BatchFilterBean> listData,
                           String tbbh, int page, StringBuffer tipInfo) {

        tipInfo.setLength(0);

        //放回结果为空
        if (rzgdPrjList == null) {
            tipInfo.append("getLzgdPrjsFromDb rzgdPrjList cannot be null");
            return -1;
        }
        else {
            rzgdPrjList.clear();
        }

        //查询到的行数
        int rawsOfQuery = 0;

        Cursor cursor = null;

        Cursor countCursor = null;

        try {

            // Table name and business id are formatted into the SQL text, because SQLite can bind
            // only values, not identifiers.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' ", "tb_app_task_lzgd_prj", "-7");

            String countSql = String.format(Locale.getDefault(),
                    "select count(*) as num from %s where f_bizid = '%s' ", "tb_app_task_lzgd_prj", "-7");

            //两条语句共用的绑定参数
            List<String> queryArgs = new ArrayList<>();

            // An empty tbbh adds no condition. Otherwise it is a substring match, e.g. "12"
            // becomes "%12%".
            if(!TextUtils.isEmpty(tbbh)){
                sql = sql + " and f_tbbh like ? ";

                countSql = countSql + " and f_tbbh like ? ";

                queryArgs.add("%" + tbbh + "%");
            }

            StringBuffer stringBuffer = new StringBuffer();

            // Only selected batches count. A null or empty list, or nothing selected, adds no
            // batch condition.
            if(listData != null && listData.size()>0){

                List<BatchFilterBean> listSelectData = new ArrayList<>();

                //判断选择了哪些批次
                for(BatchFilterBean bfb : listData){

                    if(bfb.isSelect()){
                        listSelectData.add(bfb);
                    }

                }

                if(listSelectData.size()>0){
                    if(listSelectData.size() == 1){

                        // "其他" stands for rows with an empty or null batch. It is matched as
                        // literal SQL, so no value is added to queryArgs.
                        if(listSelectData.get(0).getBatch().equals("其他")){
                            stringBuffer.append(" and (f_sjpc = '' or f_sjpc is null) ");
                        }
                        else{
                            stringBuffer.append(" and f_sjpc = ? ");

                            queryArgs.add(listSelectData.get(0).getBatch());
                        }

                    }else {
                        // Several batches are wrapped in one parenthesised OR group so they do not
                        // escape the preceding AND conditions.
                        stringBuffer.append(" and ( ");

                        for(BatchFilterBean lfb : listSelectData){

                            if(lfb.getBatch().equals("其他")){
                                stringBuffer.append(" f_sjpc = '' or f_sjpc is null or");
                            }
                            else{
                                stringBuffer.append(" f_sjpc = ? ");

                                queryArgs.add(lfb.getBatch());

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        // The three deletions above strip the trailing " or" (space, o, r) that
                        // every branch ends with. For example, " f_sjpc = ?  or f_sjpc = ?  or"
                        // becomes " f_sjpc = ?  or f_sjpc = ? ".
                        stringBuffer.append(" ) ");
                    }

                }

            }

            //条件不为空
            if (filterBean != null) {

                //筛选条件不为空,组合查询sql
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {

                    //是否包含我的
                    if (filterBean.getFilters().contains("我的")) {
                        // "我的" keeps rows created by this user or any row whose status is not 0.
                        stringBuffer.append(" and ( f_ismycreate = 1 or f_status <> ");

                        stringBuffer.append(0);

                        stringBuffer.append(" ) ");
                    }

                    //是否包含下发 新增
                    boolean exsitXf = false;

                    //是否包含调查状态
                    boolean existDc = false;

                    //是否包含f_task_state_tj状态
                    boolean existTj = false;

                    //是否包含图班房屋
                    boolean existType = false;

                    // The first pass only detects which filter groups are present, so that each
                    // group is opened once. Groups are ANDed together, and terms inside a group
                    // are ORed.
                    for (String fit : filterBean.getFilters()) {
                        if (fit.contains("下发") || fit.contains("新增")) {
                            exsitXf = true;
                        }

                        // -1 means the label is not a survey status.
                        if (Gallery.getDcStateCode(fit) != -1) {
                            existDc = true;
                        }

                        if(Gallery.getTjStateCode(fit) != -1){
                            existTj = true;
                        }

                        if (fit.contains("图斑") || fit.contains("房屋")) {
                            existType = true;
                        }
                    }

                    //包含状态筛选
                    if (existDc) {

                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            int fitCode = Gallery.getDcStateCode(fit);

                            if (fitCode != -1) {
                                stringBuffer.append(" f_status = ");

                                stringBuffer.append(fitCode);

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");

                    }

                    //包含状态筛选
                    if (existTj) {

                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            int fitCode = Gallery.getTjStateCode(fit);

                            if (fitCode != -1) {
                                stringBuffer.append(" f_task_state_tj = ");

                                stringBuffer.append(fitCode);

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");
                    }

                    //包含下发 新增筛选
                    if (exsitXf) {
                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            // One label may contain both words and then adds both terms.
                            if (fit.contains("下发")) {

                                stringBuffer.append(" f_ismycreate <> 1");

                                stringBuffer.append(" or");

                            }

                            if (fit.contains("新增")) {
                                stringBuffer.append(" f_ismycreate = 1");

                                stringBuffer.append(" or");
                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");

                    }

                    //包含图斑 房屋筛选
                    if (existType) {
                        stringBuffer.append(" and ( ");

                        for (String fit : filterBean.getFilters()) {
                            if (fit.contains("图斑")) {

                                stringBuffer.append(" f_type = 'TB'");

                                stringBuffer.append(" or");

                            }

                            if (fit.contains("房屋")) {

                                stringBuffer.append(" f_type = 'FW'");

                                stringBuffer.append(" or");

                            }
                        }

                        //删除or,最后一个
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

                        stringBuffer.append(")");
                    }

                }

                //添加排序信息
                if (filterBean.getSortField() != null) {
                    //时间排序
                    if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                        stringBuffer.append(" order by " + "f_createtime ");
                    } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                        stringBuffer.append(" order by " + "f_createtime desc ");
                    }
                }

            }

            // The count statement takes the conditions before LIMIT is appended, so it counts
            // every match. ORDER BY, if present, is carried over too.
            String realCountSql = countSql;
            realCountSql += stringBuffer.toString();

            //是否分页查询
            if (page >= 0) {

                // The page size is 20. Page 0 gives offset 0, and page 2 gives offset 40. A
                // negative page returns all rows.
                stringBuffer.append("  " + "Limit " + String.valueOf(20) + " Offset " + String.valueOf(page * 20));

            }

            sql += stringBuffer.toString();

            String[] args = queryArgs.toArray(new String[0]);

            cursor = database.rawQuery(sql, args);

            // Reusing args is valid only because both statements carry the same placeholders in
            // the same order.
            countCursor = database.rawQuery(realCountSql, args);

            while (cursor.moveToNext()) {

                TaskLzgdPrj lzgdPrj = new TaskLzgdPrj();

                lzgdPrj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));

                lzgdPrj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));

                lzgdPrj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null", ""));

                lzgdPrj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")), "null", ""));

                lzgdPrj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")), "null", ""));

                lzgdPrj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));

                lzgdPrj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")), "null", ""));

                lzgdPrj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null", ""));

                lzgdPrj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));

                lzgdPrj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));

                lzgdPrj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));

                lzgdPrj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);

                lzgdPrj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));

                lzgdPrj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));

                lzgdPrj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));

                lzgdPrj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));

                lzgdPrj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")), "null", ""));


                // getColumnIndex returns -1 for an absent column, so tables without these optional
                // columns still load. The fields are then left unset.
                if (cursor.getColumnIndex("f_type") != -1) {

                    lzgdPrj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")), "null", ""));
                }

                if (cursor.getColumnIndex("f_mpjg") != -1) {

                    lzgdPrj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
                }

                if (cursor.getColumnIndex("f_result") != -1) {

                    lzgdPrj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")), "null", ""));
                }

                rzgdPrjList.add(lzgdPrj);

            }

            // A count query yields one row. No row is treated as 0.
            if (countCursor.moveToNext()) {
                rawsOfQuery = countCursor.getInt(countCursor.getColumnIndex("num"));
            }
            else{
                rawsOfQuery = 0;
            }

            // The cursors are closed here and again in finally on every path.
            cursor.close();

            countCursor.close();

            return rawsOfQuery;

        } catch (Exception e) {
            e.printStackTrace();

            tipInfo.append("getLzgdPrjsFromDb error: ");

            tipInfo.append(e.getMessage());

            LogUtils2.writeCrashLog(context, "getLzgdPrjsFromDb error: " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (countCursor != null) {
                countCursor.close();
            }
        }

        // This is reached only after an exception, once tipInfo and the crash log have been
        // written.
        return -1;

    }

    //根据f_comprjid 得到wjbs prj
    public TaskWjbsPrj getWjbsPrjByXfjbPrjid(String xfjbPrjid, StringBuffer tipInfo) {

        tipInfo.setLength(0);

        Cursor cursor = null;

        try {

            String sql = String.format(Locale.getDefault(),
                    "select * from %s where f_bizid = '%s' and f_comprjid = ?", "tb_task_wjbs_prj", "2");

            // String.valueOf turns a null id into the text "null", which is then bound as the
            // value to match.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(xfjbPrjid)});

            String id;

            while (cursor.moveToNext()) {

                id = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_id")), "null", "");

                // Rows with an empty id are skipped and the scan continues to the next row.
                if (!TextUtils.isEmpty(id)) {

                    TaskWjbsPrj wjbsPrj = new TaskWjbsPrj();

                    wjbsPrj.setId(id);

                    wjbsPrj.setBizId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_bizid")), "null", ""));

                    wjbsPrj.setPrjName(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_name")), "null", ""));

                    wjbsPrj.setPrjNum(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_num")), "null", ""));

                    wjbsPrj.setZl(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_zl")), "null", ""));

                    wjbsPrj.setArea(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_mj")), "null", ""));

                    wjbsPrj.setStqlx(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_stqlx")), "null", ""));

                    wjbsPrj.setCreateTime(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));

                    wjbsPrj.setUserid(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_userid")), "null", ""));

                    wjbsPrj.setXfjbPrjId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_comprjid")), "null", ""));

                    // The cursor is closed before the early return. The finally block closes it
                    // again.
                    cursor.close();

                    return wjbsPrj;

                }

            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

            tipInfo.append("getWjbsPrjByXfjbPrjid error: " + e.getMessage());

            LogUtils2.writeCrashLog(context, "getWjbsPrjByXfjbPrjid error: " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;

    }

    public void saveMedia(Media media) {
        helper.update3DMedia(media);
    }
}
