package app.db2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.log.LogUtils2;

public class TaskDao {
    private static TaskDao instance;
    public SQLiteDatabase database = null;
    private static SQLiteDatabase db = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String fieldBz = "f_bz";
    private String fieldXsxg = "f_xsxg";
    private String fieldColor = "f_color";
    private String fieldTaskId = "f_taskid";
    private String fieldTaskName = "f_taskname";
    private Context context;
    private Media3DTable helper;
    private Media2DTable taskHelper;

    private TaskDao(Context context)
    {
        this.context = context;
        StringBuffer outErrorInfo = new StringBuffer();
        if (!initDb(context, SurveyApp.GALLERY_DB_PATH, outErrorInfo))
        {
            instance = null;
        }
        else
        {
            helper = new Media3DTable(this.context, db);
            taskHelper = new Media2DTable(this.context, db);
            if (!ensureOperRecordTable(outErrorInfo))
                instance = null;
            if (!checkAndCreateRecordTable(outErrorInfo))
                instance = null;
            if (!ensureBasicColumns(outErrorInfo))
                instance = null;
            if (!checkAndCreateTables(outErrorInfo))
                instance = null;
            if (!ensureMediaColumns(outErrorInfo))
                instance = null;
            helper.checkTable(outErrorInfo);
            taskHelper.checkTable(outErrorInfo);
            if (db != null)
            {
                fixCreateTimes(outErrorInfo);
                ensureBasicDrawShapeColumn(outErrorInfo);
                handleOldDczfOwnState(outErrorInfo);
                updateDczfLevel(outErrorInfo);
                handleOldDczfXztb(outErrorInfo);
                updateJflzFwCenterPoint(outErrorInfo);
                handleJflzSfbccm(outErrorInfo);
            }
            if (db != null)
            {
                ensureTaskLayerTable(outErrorInfo);
                ensureTaskLoadRecordTable(outErrorInfo);
            }
        }
    }

	//经纬度为空时 取f_shape中的第一个坐标作为经纬度
	private boolean updateJflzFwCenterPoint(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);		
		try {
			// Takes the first coordinate pair of f_shape as lon/lat. Example: 'POLYGON((116.5
			// 39.9,116.6 39.9,...))' has '((1' at 8, so the pair starts at 10 with length
			// 20-8-2=10, giving '116.5 39.9'. lon is the text before the space ('116.5') and lat
			// the text after it ('39.9'). Only shapes where '((' is directly followed by the digit
			// 1 are touched. The first comma in f_shape must end that pair.
			String sql = String.format(Locale.getDefault(), "update %s set f_lon = " +
							"SUBSTR(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2), 1, "
							+ "instr(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2),' ') -1 ), "
							+ "f_lat = SUBSTR(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2), "
							+ "instr(SUBSTR(f_shape, instr(f_shape,'((1') + 2, instr(f_shape,',') - instr(f_shape,'((1') - 2),' ') + 1) where instr(f_shape,'((1') > 0 and "
							+ "(f_lon = 0 or f_lat = 0 or f_lon ='' or f_lat = '' or f_lon is null or f_lat is null)",
					"tb_app_task_lzgd_zd");
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("updateJflzFwCenterPoint error: ");
			outErrorInfo.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "updateJflzFwCenterPoint error: " + e.getMessage());
		}
		return false;
	}

	//f_sfbccm 值为5的更新为4
	private boolean handleJflzSfbccm(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);		
		try {
			// The update is idempotent, so it can run on every start.
			String sql = String.format(Locale.getDefault(), "update %s set f_sfbccm = 4 where f_sfbccm = 5", "tb_app_task_lzgd_zd");
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("handleJflzSfbccm error: ");
			outErrorInfo.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "handleJflzSfbccm error: " + e.getMessage());
		}
		return false;
	}

	//requestid为空时 用cloudid或webcloudid补上
	private boolean updateTaskRequestId(String table, StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		Cursor cursor = null;
		try {
			String sql = String.format(Locale.getDefault(), "select count(*) from %s where ((f_cloudid is not null and f_cloudid <> '') or (f_webcloudid is not null and f_webcloudid <> '')) " +
							"and (f_requestid is null or f_requestid = '')", table);
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext())
			{
				int number = cursor.getInt(0);
				// The count only avoids the two updates when no row needs them. Running the
				// updates anyway would give the same result.
				if (number > 0)
				{
					// The cloudid update runs first, so rows that have both ids get f_cloudid. The
					// webcloudid update then fills only rows still empty. Rows where both ids are
					// blank stay blank.
					sql = String.format(Locale.getDefault(), "update %s set f_requestid = f_cloudid where (f_cloudid is not null and f_cloudid <> '') and (f_requestid is null or f_requestid = '')", table);
					db.execSQL(sql);
					sql = String.format(Locale.getDefault(), "update %s set f_requestid = f_webcloudid where (f_webcloudid is not null and f_webcloudid <> '' ) and (f_requestid is null or f_requestid = '')", table);
					db.execSQL(sql);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("updateTaskRequestId error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, outErrorInfo.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	//自建的数据 将对应项目标记为我的任务
	private boolean handleOldDczfOwnState(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		Cursor cursor = null;
		try
		{
			List<String> prjIds = new ArrayList<>();
			// Every project with at least one self-created record gets f_ismytask = 1. The code
			// never resets the flag to 0.
			String sql = String.format(Locale.getDefault(), "select f_prjid from %s where f_ismycreate = 1", "tb_task_dczf");
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				String prjid = cursor.getString(cursor.getColumnIndex("f_prjid"));
				if (!TextUtils.isEmpty(prjid))
				{
					prjIds.add(prjid);
				}
			}
			// A project id seen several times is updated several times to the same value, which is
			// harmless.
			if (prjIds.size() > 0)
			{
				for (String prjid : prjIds)
				{
					sql = String.format(Locale.getDefault(), "update %s set f_ismytask = 1 where f_id = ?", "tb_task_dczf_prj");
					db.execSQL(sql, new Object[]{prjid});
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			outErrorInfo.append("handleOldDczfOwnState error: ");
			outErrorInfo.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "handleOldDczfOwnState error: " + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	//根据项目id去重 将重复存储的数据进行合并
	private boolean handleOldDczfXztb(StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		Cursor cursor = null;
		try
		{
			List<String> prjIds = new ArrayList<>();
			// Only project ids stored more than once are merged. Blank ids are skipped.
			String sql = String.format(Locale.getDefault(), "select f_prjid from %s GROUP BY f_prjid HAVING count(*) > 1", "tb_task_dczf");
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				String tmp = StringUtil.getString(cursor.getString(0), "null", "");
				if (!TextUtils.isEmpty(tmp))
				{
					prjIds.add(tmp);
				}
			}
			if (CollectionUtil.isNotEmpty(prjIds))
			{
				for (String _prjid : prjIds)
				{
					TaskDczfTb tb = new TaskDczfTb();
					// The row loaded by project id is re-inserted under the id of another row that
					// shares the project id. The row keyed by the project id is deleted only if
					// that insert succeeds. Project ids whose load fails or yields no id are left
					// as they are.
					if (loadDczfTbById(_prjid, tb, outErrorInfo))//先拿全
					{
						if (TextUtils.isEmpty(tb.getId()))
							continue;
						// Only the first row whose f_id differs from f_prjid is used. If every
						// duplicate has f_id equal to f_prjid, nothing is merged.
						sql = String.format(Locale.getDefault(), "select f_id from %s where f_prjid = ? and  f_id <> f_prjid", "tb_task_dczf");
						Cursor cursorT = db.rawQuery(sql, new String[]{_prjid});
						String id = null;
						while (cursorT.moveToNext())//然后再将单次就业数据id对应上
						{
							id = StringUtil.getString(cursorT.getString(0), "null", "");
							break;
						}
						cursorT.close();
						if (!TextUtils.isEmpty(id))
						{
							tb.setId(id);
							if (insertDczfTb(tb, false, outErrorInfo))//重新插入后删除原记录
								delTbById(_prjid, "6", outErrorInfo);
						}
					}
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			outErrorInfo.append("handleOldDczfXztb error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, outErrorInfo.toString());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

    private boolean updateTaskTbUploaded(String table, StringBuffer outErrorInfo)
	{
		outErrorInfo.setLength(0);
		try {
			// Rows with f_task_state 2 are flagged as uploaded. Other states are not cleared.
			String sql = String.format(Locale.getDefault(), "update %s set f_isuploaded = 1 where f_task_state = %d", table, 2);
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			outErrorInfo.append("updateTaskTbUploaded " + table + " error: " + e.getMessage());
			LogUtils2.writeCrashLog(context, "updateTaskTbUploaded error: " + e.getMessage());
		}
		return false;
	}

    Map<String, String> cache = new HashMap<>();

    private void fillJflzFw(TaskJflzFw tb, Cursor cursor, StringBuffer outErrorInfo)
    {
        // Maps tb_app_task_lzgd_zd-style columns onto a TaskJflzFw. Several names differ, for
        // example f_tbid goes to prjid, f_fwbh to tbbh and f_grsf to zzmm. Columns read without a
        // -1 check must be present in the cursor.
        tb.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null", ""));

        // The bizid is always "7" for this type, whatever the row holds.
        tb.setBizid("7");
        tb.setPrjid(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbid")), "null", ""));
        tb.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwbh")), "null", ""));
        tb.setFwmj(cursor.getDouble(cursor.getColumnIndex("f_fwmj")));
        tb.setSign(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sign")), "null", ""));
        tb.setJslx(cursor.getInt(cursor.getColumnIndex("f_jslx")));
        tb.setFwxs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwlx")), "null", ""));
        tb.setTdqdfs(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tdly")), "null", ""));

        tb.setJfyy(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jfyy")), "null", ""));
        tb.setKgsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_kgsj")), "null", ""));

        // f_fwyt, f_shape1 and f_needhc are optional. When a column is absent, the field keeps
        // whatever tb already held.
        if (cursor.getColumnIndex("f_fwyt") != -1)
        {
            tb.setFwlb(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwyt")), "null", ""));
        }

        tb.setJszt_sfbccm(cursor.getInt(cursor.getColumnIndex("f_sfbccm")));
        tb.setJszt_zzmm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grsf")), "null", ""));
        tb.setJszt_xz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jszt_xz")), "null", ""));


        tb.setSffhyhyzzc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhyhyz")), "null", ""));
        tb.setSfcz(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwsfcs")), "null", ""));
        tb.setQztdmj(cursor.getDouble(cursor.getColumnIndex("f_fwzdmj")));
        tb.setZygdmj(cursor.getDouble(cursor.getColumnIndex("f_zygdmj")));
        tb.setCgbdqfddzjdmj(cursor.getDouble(cursor.getColumnIndex("f_ccbdqzjdmzmj")));
        tb.setFhcxghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhcxgh")), "null", ""));
        tb.setFhtdlyztghqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sffhtdlyztghqk")), "null", ""));

        tb.setSfbxzcf(cursor.getInt(cursor.getColumnIndex("f_sfzcxzcf")));
        tb.setSfss(cursor.getInt(cursor.getColumnIndex("f_sfsqfyqzzx")));
        tb.setBcsm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bcsm")), "null", ""));
        tb.setSffpxm(cursor.getInt(cursor.getColumnIndex("f_sffpxm")));

        tb.setDcrymc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcrymc")), "null", ""));
        tb.setDcsj(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dcsj")), "null", ""));

        tb.setCreatTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null", ""));
        tb.setUpdatetime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_updatetime")), "null", ""));
        tb.setSubmittime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_submittime")), "null", ""));
        tb.setRequestId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_requestid")), "null", ""));

        // Only the value 1 counts as main. By contrast, f_reset treats any nonzero value as true.
        tb.setIsmain(cursor.getInt(cursor.getColumnIndex("f_ismain")) == 1);

        if (cursor.getColumnIndex("f_shape1") != -1)
        {
            tb.setShape1(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape1")), "null", ""));
        }
        tb.setShape(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape")), "null", ""));
        tb.setShapeG(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_shape_g")), "null", ""));
        tb.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
        tb.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));

        if (cursor.getColumnIndex("f_needhc") != -1)
        {
            tb.setNeedhc(cursor.getInt(cursor.getColumnIndex("f_needhc")) == 1);
        }
        tb.setXmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xmmc")), "null", ""));
        tb.setBmmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bmmc")), "null", ""));

        tb.setZyyjjbntmj(cursor.getDouble(cursor.getColumnIndex("f_zyyjjbntmj")));
        tb.setYhdzyy(cursor.getInt(cursor.getColumnIndex("f_yhdzyy")));
        tb.setZygdlx(cursor.getInt(cursor.getColumnIndex("f_zygdlx")));


        tb.setYdsxqk(cursor.getInt(cursor.getColumnIndex("f_ydsxqk")));
        tb.setMyhfhgydsxyy(cursor.getInt(cursor.getColumnIndex("f_myhfhgydsxyy")));

        tb.setFysfsl(cursor.getInt(cursor.getColumnIndex("f_fysfsl")));
        tb.setSfsjbmymqyq(cursor.getInt(cursor.getColumnIndex("f_sfsjbmymqyq")));
        tb.setLyqk(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_lyqk")), "null", ""));

        tb.setYbcncpdscxg(cursor.getInt(cursor.getColumnIndex("f_ybcncpdscxg")));
        tb.setHsjg(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_hsjg")), "null", ""));

        tb.setSjbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjbh")), "null", ""));
        tb.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null", ""));
        tb.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));

        tb.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null", ""));
        tb.setGrxm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_grxm")), "null", ""));
        tb.setDwmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_dwmc")), "null", ""));
        tb.setJsztmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_jsztmc")), "null", ""));
        tb.setGrsfzh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_idcard")), "null", ""));

        tb.setTaskState(cursor.getInt(cursor.getColumnIndex("f_taskState")));
        tb.setTjState(cursor.getInt(cursor.getColumnIndex("f_tjState")));

        tb.setChangeshape(cursor.getInt(cursor.getColumnIndex("f_changeshape")));
        tb.setReset(cursor.getInt(cursor.getColumnIndex("f_reset")) != 0);
    }
}
