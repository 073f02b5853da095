package app.db2;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GalleryLogBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import app.log.LogUtils2;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Each method clears the caller's errorMsg first, returns false with a message on failure, and
 * fills caller-supplied lists as output.
 */
public class TaskDao {
	private static SQLiteDatabase db;
	private Context context;
	private Media3DTable helper;

	/**
	 * 获取需要上传的落宗工单的项目信息
	 *
	 * @param uploadType
	 *            WEI_UPLOAD/YI_UPLOAD
	 * @param lzgdPrjList
	 *            出参 保存查询结果
	 * @param errorMsg
	 *            出参 查询失败返回错误信息
	 * @return 查询是否成功
	 */
	public boolean getUploadLzgdPrjsFromDb(int uploadType, List<TaskLzgdPrj> lzgdPrjList, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串

		if (lzgdPrjList == null) {
			errorMsg.append("getUploadLzgdPrjsFromDb lzgdPrjList cannot be null");
			return false;
		}
		// Cleared so the result never mixes with what the caller passed in.
		lzgdPrjList.clear();
		Cursor cursor = null;
		try {
			String sql = "";
			if (uploadType == TaskUploadActivity.WEI_UPLOAD) {
				// The not-uploaded case filters on two state columns; the other case filters on
				// the submit state only.
				sql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d and f_status != %d", "tb_app_task_lzgd_prj",
						0, 0);
			} else {
				sql = String.format(Locale.getDefault(), "select * from %s where f_task_state_tj = %d", "tb_app_task_lzgd_prj",
						2);
			}
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				TaskLzgdPrj prj = new TaskLzgdPrj();
				prj.setId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_id")), "null",
						""));
				prj.setBizId(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_bizid")),
						"null", ""));
				prj.setTbbh(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbbh")), "null",
						""));
				prj.setXzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdm")),
						"null", ""));
				prj.setXzqmc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqmc")),
						"null", ""));
				prj.setFwzl(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_fwzl")), "null",
						""));
				prj.setXzqdmsys(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_xzqdmsys")),
						"null", ""));
				prj.setArea(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_tbmj")), "null",
						""));
				prj.setSffz(cursor.getInt(cursor.getColumnIndex("f_sffz")));
				prj.setSjpc(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_sjpc")), "null",
						""));
				prj.setState(cursor.getInt(cursor.getColumnIndex("f_status")));
				prj.setIsmycreate(cursor.getInt(cursor.getColumnIndex("f_ismycreate")) == 1);
				prj.setTjState(cursor.getInt(cursor.getColumnIndex("f_task_state_tj")));
				prj.setCreateTime(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_createtime")), "null",
						""));
				prj.setFromId(StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_fromid")), "null", ""));
				prj.setYhlevel(cursor.getInt(cursor.getColumnIndex("f_yhlevel")));
				prj.setYhxzqdm(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_yhxzqdm")),
						"null", ""));
				// These columns may be absent from the table; reading index -1 would throw and
				// fail the whole query.
				if (cursor.getColumnIndex("f_type") != -1)
					prj.setType(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_type")),
							"null", ""));
				if (cursor.getColumnIndex("f_mpjg") != -1)
					prj.setMpjg(cursor.getInt(cursor.getColumnIndex("f_mpjg")));
				if (cursor.getColumnIndex("f_result") != -1)
					prj.setResult(StringUtil.getStringIgnoreCase(cursor.getString(cursor.getColumnIndex("f_result")),
							"null", ""));
				lzgdPrjList.add(prj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg.append("getUploadLzgdPrjsFromDb error: ");
			errorMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "getUploadLzgdPrjsFromDb error: " + e.getMessage());
			// The list may already hold the rows read before the failure.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * 保存某条多媒体信息到数据库
	 *
	 * @param media
	 *            多媒体信息
	 * @param gallery
	 *            多媒体对应的图斑
	 * @param isUpload
	 *            为 true 时记录操作日志
	 * @param errorMsg
	 *            出参 保存失败返回错误信息
	 * @return 是否保存成功
	 */
	public boolean saveMediaToDb(Media media, Gallery gallery, boolean isUpload, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串

		try {
			// 获取并设置每个照片的大小(单位是KB)
			if (media.getMediaSize() == 0.00 && !TextUtils.isEmpty(media.getLocalPath())) {
				media.setMediaSize(FileUtil.getFileSize(media.getLocalPath()) / 1024);
			}

			// 删除该条多媒体的记录
			deleteMediaById(media.getId(), gallery, media.getGalleryOrDailyTaskId(), false, isUpload, errorMsg);

			// This string is only written to the gallery log at the end; the row itself is
			// inserted by the bound-argument statement below, so both must be kept in step when a
			// column is added.
			String sql = String.format(
					"insert into %s(f_id, f_galleryid, f_type, f_time, f_localpath,"
							+ "f_lon, f_lat, f_altitude, f_yuntai, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,"
							+ "f_mediatimelength,f_mediasize, f_mark, f_type_type, f_isApply, f_jym,f_sm3,f_roll,f_jdgd,f_35mmfocal,f_zsdm,f_psfyj,f_psry,f_psgd,f_dimwidth,f_dimheight)"
							+ "values ('%s','%s', %d, '%s', '%s', %f, %f, '%f' ," + "'%f', '%s', '%s', '%s', '%s', '%s',%d ,%f, %d ,%d, %d, '%s','%s','%s',%f ,%d"
							+ ",'%s','%s','%s','%s',%d,%d) ",
							"media", media.getId(), media.getGalleryOrDailyTaskId(), media.getType(), media.getTime(),
							media.getLocalPath(), media.getLon(), media.getLat(), media.getAltitude(), media.getYuntai(),
							media.getAzimuth(), media.getPitch(), media.getShape(), media.getVideorecord(), media.getServerpath(),
							media.getTimeLength(), media.getMediaSize(), media.isMark() ? 1 : 0, media.getTypeType(),
							media.isApplied() ? 1 : 0, StringUtil.getString(media.getCheckCode(), "null", ""), media.getHash_sm3(),
							media.getRoll(), media.getJdgd(), media.getFocusLength_35mm(), media.getZsdm(), media.getPsfyj(),
							media.getPsry(), media.getXdgd(), media.getDimWidth(), media.getDimHeight());
			String insertSql = "insert into media(f_id, f_galleryid, f_type, f_time, f_localpath,"
					+ "f_lon, f_lat, f_altitude, f_yuntai, f_azimuth, f_pitch, f_shape, f_videorecord,f_serverpath,"
					+ "f_mediatimelength,f_mediasize, f_mark, f_type_type, f_isApply, f_jym,f_sm3,f_roll,f_jdgd,f_35mmfocal,f_zsdm,f_psfyj,f_psry,f_psgd,f_dimwidth,f_dimheight)"
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// The 30 arguments must follow the column list order exactly; a shifted entry stores
			// values in the wrong columns without any error.
			db.execSQL(insertSql, new Object[] { String.valueOf(media.getId()),
					String.valueOf(media.getGalleryOrDailyTaskId()), media.getType(), String.valueOf(media.getTime()),
					String.valueOf(media.getLocalPath()), media.getLon(), media.getLat(),
					String.format("%f", media.getAltitude()), String.format("%f", media.getYuntai()),
					String.valueOf(media.getAzimuth()), String.valueOf(media.getPitch()),
					String.valueOf(media.getShape()), String.valueOf(media.getVideorecord()),
					String.valueOf(media.getServerpath()), media.getTimeLength(), media.getMediaSize(),
					media.isMark() ? 1 : 0, media.getTypeType(), media.isApplied() ? 1 : 0,
					String.valueOf(StringUtil.getString(media.getCheckCode(), "null", "")),
					String.valueOf(media.getHash_sm3()), String.valueOf(media.getRoll()), media.getJdgd(),
					media.getFocusLength_35mm(), String.valueOf(media.getZsdm()), String.valueOf(media.getPsfyj()),
					String.valueOf(media.getPsry()), String.valueOf(media.getXdgd()), media.getDimWidth(),
					media.getDimHeight() });

			//更新图斑或者任务xm的修改时间和单个照片拍摄的时间
			if(gallery != null){
				// Without a gallery an empty bizid is passed.
				updateLastModifyTimeById(gallery.getBizid(), media.getGalleryOrDailyTaskId(), media.getTime(), errorMsg);
			}else {
				updateLastModifyTimeById("", media.getGalleryOrDailyTaskId(), media.getTime(), errorMsg);
			}
			// 检查并更新所属图斑项目状态
			if (gallery != null && !TextUtils.isEmpty(gallery.getBizid())) {
				// Gallery, project and media list are reloaded from the database so the state
				// check sees the media just inserted.
				Gallery newGallery = getTaskByType(gallery.getBizid(), gallery.getId(), errorMsg);
				if (newGallery != null) {
					ArrayList<Media> mediaArrayList = new ArrayList<>();
					TaskPrj prj = loadPrjByType(newGallery.getBizid(), newGallery.getPrjid(), errorMsg);
					if (prj != null && loadMediaListByGalleryId(newGallery.getId(), mediaArrayList, errorMsg)
							&& Constant.checkTaskTbStateAfterInfoChange(newGallery, prj, mediaArrayList)) {
						updateTaskTbState(newGallery.getTaskState(), newGallery.getId(), newGallery.getBizid(),
								errorMsg);
						//根据业务类型更新提交状态
						if ("6".equals(newGallery.getBizid())) {
							updateDczfTjState(newGallery.getTjState(), newGallery.getId(), errorMsg);
						} else if ("-7".equals(newGallery.getBizid())) {
							// For this business type the project's submit state and id are used,
							// not the gallery's.
							updateLzgdTjState(prj.getTjState(), prj.getId(), errorMsg);
						}
					}
				}
			}
			// 记录操作日志
			if (isUpload) {
				OperRecord operRecord = new OperRecord();
				operRecord.setId(UUID.randomUUID().toString());
				operRecord.setObjType(3);
				operRecord.setObjId(media.getId());
				operRecord.setParentObjId(media.getGalleryOrDailyTaskId());
				operRecord.setOperTime(media.getTime());
				operRecord.setOperUserid((String) SharedPrefrencesUtil.getData(context, "user", "userId", ""));
				operRecord.setOperOri(1);
				operRecord.setOperType(1);
				operRecord.setData(StringUtil.getString(media.getOperJsonString(), ""));
				// A failed operation record is only logged and does not fail the save.
				if (!insertOperRecordToDb(operRecord, errorMsg)) {
					Log.e("haha", "saveMediaToDb: " + errorMsg);
				}
			}
			// 将此条数据库操作语句记入日志
			GalleryLogBean logBean = new GalleryLogBean(media.getGalleryOrDailyTaskId(), System.currentTimeMillis() + "", "添加媒体信息", sql);
			// The log insert result is not checked.
			GalleryLogDb.getInstance(context).insertLog(logBean, errorMsg);
		} catch (Exception e) {
			errorMsg.append("saveMediaToDb error: ");
			errorMsg.append(e.toString());
			LogUtils2.writeCrashLog(context, "saveMediaToDb error: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 根据图斑id删除图斑
	 * 
	 * @param id
	 *            图斑id
	 * @param errorMsg
	 *            出参 保存失败返回错误信息
	 * @return 是否成功 删除该图斑及其对应照片
	 */
	public boolean deleteGalleryByID(String id, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串
		try {
			String sql = String.format("delete from %s where f_id = ?", "basic");
			db.execSQL(sql, new Object[] { id });
			// Only an exception makes this return false; the result of deleting the media is not
			// checked.
			deleteMediaByGalleryId(id, errorMsg);
		} catch (Exception e) {
			errorMsg.append("deleteGalleryByID error: ");
			errorMsg.append(e.toString());
			LogUtils2.writeCrashLog(context, "deleteGalleryByID error: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 获取最新拍照或摄像的时间
	 *
	 * @param galleryId
	 *            图斑ID
	 * @param time
	 *            最新拍照或摄像的时间
	 * @param errorMsg
	 *            出参 保存失败返回错误信息
	 * @return 是否获取成功
	 */
	public boolean getLastPhotoOrVideosTime(String galleryId, StringBuffer time, StringBuffer errorMsg) {
		time.setLength(0);
		errorMsg.setLength(0);

		try {
			List<Media> mediaList = new ArrayList<>();
			if (getInstance(context).loadMediaListByGalleryId(galleryId, mediaList, errorMsg)) {
				List<Media> tempMediaList = new ArrayList<>();
				// Starts at "0" so any time string not sorting below it replaces it.
				String lastModifyTime = "0";
				for (Media media : mediaList) {
					if (media.getType() != 3) {
						tempMediaList.add(media);
						// Times are compared as strings, so they must share one fixed-width
						// format; "9" sorts after "20".
						if (lastModifyTime.compareTo(media.getTime()) < 0) {
							lastModifyTime = media.getTime();
						}
					}
				}
				// With no media other than type 3 the time stays empty, yet the method still
				// returns true.
				if (tempMediaList.size() != 0) {
					time.append(lastModifyTime);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			errorMsg.append(e.getMessage());
			LogUtils2.writeCrashLog(context, "getLastPhotoOrVideosTime error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 获取需要上传的日常巡查的项目信息
	 *
	 * @param uploadType
	 *            WEI_UPLOAD/YI_UPLOAD
	 * @param xcjgPrjList
	 *            出参 保存查询结果
	 * @param errorMsg
	 *            出参 查询失败返回错误信息
	 * @return 查询是否成功
	 */
	public boolean getUploadRcxcPrjsFromDb(int uploadType, List<TaskXcJgPrj> xcjgPrjList, StringBuffer errorMsg) {
		errorMsg.setLength(0); // 清空字符串

		if (xcjgPrjList == null) {
			errorMsg.append("getUploadRcxcPrjsFromDb xcjgPrjList cannot be null");
			return false;
		}
		xcjgPrjList.clear();

		List<TaskXcJgTb> xcjgTbList = new ArrayList<>();
		if (uploadType == TaskUploadActivity.WEI_UPLOAD) {
			List<Integer> upStates = new ArrayList<>();
			upStates.add(1);
			upStates.add(3);
			// Not-uploaded means parcels in state 1 or 3; otherwise state 2 is loaded.
			if (!loadRcxcTbsByState(null, upStates, xcjgTbList, errorMsg)) {
				return false;
			}
		} else {
			if (!loadRcxcTbs(null, 2, xcjgTbList, errorMsg)) {
				return false;
			}
		}
		// Each project is added once, however many parcels point to it; the check scans the whole
		// result list per parcel.
		for (TaskXcJgTb tb : xcjgTbList) {
			boolean isPrjIn = false;
			for (TaskXcJgPrj prj : xcjgPrjList) {
				if (prj.getId().equals(tb.getPrjid())) {
					isPrjIn = true;
				}
			}
			if (!isPrjIn) {
				TaskXcJgPrj xcjgPrj = new TaskXcJgPrj();
				// Any failed lookup stops the loop and returns false with the projects found so
				// far still in the list.
				if (!getRcxcPrjById(tb.getPrjid(), xcjgPrj, errorMsg)) {
					return false;
				}
				// A project whose lookup leaves the id empty is skipped, not treated as an error.
				if (!TextUtils.isEmpty(xcjgPrj.getId())) {
					xcjgPrjList.add(xcjgPrj);
				}
			}
		}
		return true;
	}

}
