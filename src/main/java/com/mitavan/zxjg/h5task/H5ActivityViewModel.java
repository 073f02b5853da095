/*
 * Writes one captured photo or video into the database table named by its TakeRecordBean. The
 * bean's takeparams JSON is parsed into a TakePhotoBean: its values give fixed column data, and
 * its fields give the column names. The file bytes, their hash, location JSON, type, time and a
 * generated name fill the other columns. The source file is deleted after a successful insert;
 * each failure shows a toast and keeps the file.
 */
package com.mitavan.zxjg.h5task;

import android.app.Application;
import android.content.ContentValues;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mitavan.onemap.db.base.TakeRecordBean;
import com.mitavan.onemap.multimedia.utils.CameraSecurityHelper;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.business.data.FiveParams;
import com.mitavan.zxjg.h5task.base.TakePhotoBean;

import app.util.DateUtils;
import app.util.FileUtil2;
import app.util.FileUtils2;
import app.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import app.db.DbManager;

import event.CaptureSavedEvent;

import com.orhanobut.logger.Logger;

public class H5ActivityViewModel extends AndroidViewModel {

    /**
     * Produces a fourteen-digit year-to-second timestamp for generated attachment names.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private Gson gson;

    public H5ActivityViewModel(Application application) {
        super(application);
        // HTML escaping affects only JSON output, and this Gson is used here only for parsing.
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public void saveMediaRecord(CaptureSavedEvent captureSavedEvent, TakeRecordBean bean) {
        TakePhotoBean takephotobean = null;
        try {
            // A parse failure is caught and leaves the bean null, which is handled below.
            takephotobean = gson.fromJson(bean.getTakeparams(), TakePhotoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (takephotobean == null) {
            ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，参数为空");
            return;
        }

        byte[] fileBlob = FileUtils2.readFileBytesByPath(captureSavedEvent.getFilePath());
        if (fileBlob == null) {
            ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，文件为空");
            return;
        }

        ContentValues sqlColumns = new ContentValues();

        JsonObject vals = takephotobean.getValues();
        // Every key in values becomes a column with its value stored as a string.
        for (String val : vals.keySet()) {
            sqlColumns.put(val, vals.get(val).getAsString());
        }

        // The same hash fills the key column and becomes part of the attachment name.
        String md5Code = CameraSecurityHelper.getHash(fileBlob);
        sqlColumns.put(takephotobean.getFields().getFJKEY(), md5Code);
        sqlColumns.put(takephotobean.getFields().getFJBLOB(), fileBlob);

        String jymCode = captureSavedEvent.getJymCode();
        if (!TextUtils.isEmpty(jymCode)) {
            sqlColumns.put(takephotobean.getFields().getFJJYM(), jymCode);
        }
        //文件路径
        sqlColumns.put(takephotobean.getFields().getFJPATH(), captureSavedEvent.getFilePath());

        List<FiveParams> locationList = captureSavedEvent.getLocations();
        String locationStr = FiveParams.locationsToJson(locationList).toString();
        sqlColumns.put(takephotobean.getFields().getFJLOCATION(), locationStr);

        // Images are stored as "IMAGE" with subtype "1", and everything else as "VIDEO" with
        // subtype "5".
        sqlColumns.put(takephotobean.getFields().getFJTYPE(), captureSavedEvent.isImage() ? "IMAGE" : "VIDEO");
        sqlColumns.put(takephotobean.getFields().getFJSUBTYPE(), captureSavedEvent.isImage() ? "1" : "5");

        // The capture time is taken from the first recorded location, so the event must carry at
        // least one.
        String datetime = locationList.get(0).getDatetime();
        sqlColumns.put(takephotobean.getFields().getFJTIME(), datetime);
        String nowtime = DateUtils.format(dateFormat);
        String fjName = takephotobean.getFields().getFJNAME();
        // The name is "<timestamp>_<hash>" with ".png" for images or ".mp4" for videos.
        String pname = captureSavedEvent.isImage() ? (nowtime + "_" + md5Code + ".png") : (nowtime + "_" + md5Code + ".mp4");
        sqlColumns.put(fjName, pname);

        sqlColumns.put(takephotobean.getFields().getEXIF(), captureSavedEvent.getExif());
        try {
            long count = DbManager.getInstance().insert(bean.getDbpath(), bean.getDbtable(), sqlColumns);
            // A zero count keeps the source file without any message; a thrown error is logged and
            // shown as a toast.
            if (count > 0) {
                FileUtil2.deleteFile(captureSavedEvent.getFilePath());
            }
        } catch (Exception e) {
            Logger.t("H5ActivityViewModel").d("" + e.getMessage());
            ToastUtils.showCenterShort(ActivityTracker.currentActivity, "附件入库失败，写入异常");
        }

    }
}
