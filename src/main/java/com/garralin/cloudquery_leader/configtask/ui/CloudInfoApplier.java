/*
 * Merges field values fetched from the cloud into the current record's task fields on the UI
 * thread, saves the record and refreshes the screen. CloudInfoFetcher builds this runnable with
 * the fetch result, and run() reaches everything else through fetcher.mgr: the progress dialog,
 * the task fields of configTaskTuban, the data manager, the fragments and the error. The mine and
 * shared flags decide which fields count. A first pass checks whether any counted field has a
 * non-empty cloud value, and in mine-and-shared mode two more passes check each side on its own.
 * Only then does a final pass convert and overwrite the fields and save them, and a toast reports
 * the outcome.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.Map;
import java.util.Set;

// 在 UI 线程中应用获取到的数据

class CloudInfoApplier implements Runnable{
    /**
     * Cloud values keyed by field name; keys are matched against each TaskField's f_fieldname, and
     * each value is read as a CharSequence or via toString().
     */
    private final Map values;
    private final boolean success;

    /**
     * Supplies the mine and shared flags and the mgr through which all UI, database and error
     * state is reached.
     */
    CloudInfoFetcher fetcher;

    CloudInfoApplier(CloudInfoFetcher fetcher, boolean success, Map values){
        this.fetcher=fetcher;
        this.success = success;
        this.values = values;
    }

    @Override
    public void run() {
        // The dialog is dismissed before any branching, so it closes on success, failure and empty
        // results alike.
        if(fetcher.mgr.mProgressDialog!=null && fetcher.mgr.mProgressDialog.isShowing()){
            fetcher.mgr.mProgressDialog.dismiss();
        }
        String msg = "";
        if(success){
            if(!values.isEmpty()){
                // Stays true unless some counted field has a non-empty cloud value; this decides
                // whether anything is written at all.
                boolean isAllNull = true;

                Set<String> set = values.keySet();
                for(String k : set){
                    // These two keys are skipped in every pass, so they never count as data and
                    // are never applied.
                    if(k.equals("f_status") || k.equals("f_ismy")) continue;
                    boolean shouldCheck = false;
                    // Linear search for the field named k; a key with no matching field leaves
                    // shouldCheck false and is ignored.
                    for(TaskField field : fetcher.mgr.configTaskTuban.getTaskFields()){
                        if(field.f_fieldname.equals(k)){
                            int sysControlEnd = field.f_fieldinneroutersys;
                            // A non-zero f_fieldinneroutersys picks the side: 1, 3, 5 and 7 count
                            // when mine is set, and 2, 3, 6 and 7 count when it is not, so 3 and 7
                            // count either way. With mine and shared both set, every matched field
                            // counts, even a value such as 4.
                            if(sysControlEnd!=0){
                                if((fetcher.mine && fetcher.shared) ||
                                        (fetcher.mine && (sysControlEnd==1 || sysControlEnd==3 || sysControlEnd==5 || sysControlEnd==7))
                                        || (!fetcher.mine && (sysControlEnd==2 || sysControlEnd==3 || sysControlEnd==6 || sysControlEnd==7))){
                                    shouldCheck=true;
                                }
                            }else{
                                // With f_fieldinneroutersys zero, f_isoutwork picks the side: any
                                // value other than 1 belongs to the mine side, and 1 belongs to
                                // the other side.
                                if((fetcher.mine && fetcher.shared) ||
                                        (fetcher.mine && field.f_isoutwork!=1)
                                        || (!fetcher.mine && field.f_isoutwork==1)){
                                    shouldCheck=true;
                                }
                            }

                            break;
                        }
                    }
                    if(shouldCheck){
                        if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))){
                            isAllNull = false;
                            // The first non-empty counted value is enough, so this leaves the
                            // whole key loop.
                            break;
                        }
                    }
                }

                // Both flags are computed only in mine-and-shared mode. Otherwise they stay true,
                // but they are read only under that same condition.
                boolean isMyAllNull = true;
                boolean isOtherAllNull = true;
                if(fetcher.mine && fetcher.shared){
                    for(String k : set){
                        if(k.equals("f_status") || k.equals("f_ismy")) continue;
                        for(TaskField field : fetcher.mgr.configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals(k)){
                                int sysControlEnd = field.f_fieldinneroutersys;
                                boolean shouldCheck = false;
                                if(sysControlEnd!=0){
                                    if(sysControlEnd==1 || sysControlEnd==3 || sysControlEnd==5 || sysControlEnd==7){
                                        shouldCheck=true;
                                    }
                                }else{
                                    if(field.f_isoutwork!=1){
                                        shouldCheck=true;
                                    }
                                }

                                if(shouldCheck){
                                    if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))){
                                        isMyAllNull = false;
                                        // This break ends only the field search for this key, so
                                        // the remaining keys are still scanned; the flag, once
                                        // false, stays false.
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    for(String k : set){
                        if(k.equals("f_status") || k.equals("f_ismy")) continue;
                        for(TaskField field : fetcher.mgr.configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals(k)){
                                int sysControlEnd = field.f_fieldinneroutersys;
                                boolean shouldCheck = false;
                                if(sysControlEnd!=0){
                                    if(sysControlEnd==2 || sysControlEnd==3 || sysControlEnd==6 || sysControlEnd==7){
                                        shouldCheck=true;
                                    }
                                }else{
                                    if(field.f_isoutwork==1){
                                        shouldCheck=true;
                                    }
                                }

                                if(shouldCheck){
                                    if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))){
                                        isOtherAllNull = false;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }


                // Local fields are overwritten and saved only when at least one counted cloud
                // value is non-empty.
                if(!isAllNull){
                    for(String k : set){
                        if(k.equals("f_status") || k.equals("f_ismy")) continue;
                        for(TaskField field : fetcher.mgr.configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals(k)){
                                int sysControlEnd = field.f_fieldinneroutersys;
                                boolean shouldCheck = false;
                                // These record which side or sides the field belongs to, whatever
                                // mine is; they drive the per-side skip below.
                                boolean iMFlag = false;
                                boolean oMFlag = false;

                                if(sysControlEnd!=0){
                                    if((fetcher.mine && fetcher.shared) || (fetcher.mine && (sysControlEnd==1 || sysControlEnd==3 || sysControlEnd==5 || sysControlEnd==7))
                                            || (!fetcher.mine && (sysControlEnd==2 || sysControlEnd==3 || sysControlEnd==6 || sysControlEnd==7))){
                                        shouldCheck=true;
                                    }
                                    if(sysControlEnd==1 || sysControlEnd==3 || sysControlEnd==5 || sysControlEnd==7){
                                        iMFlag=true;
                                    }
                                    if(sysControlEnd==2 || sysControlEnd==3 || sysControlEnd==6 || sysControlEnd==7){
                                        oMFlag=true;
                                    }
                                }else{
                                    if((fetcher.mine && fetcher.shared) ||
                                            (fetcher.mine && field.f_isoutwork!=1)
                                            || (!fetcher.mine && field.f_isoutwork==1)){
                                        shouldCheck=true;
                                    }
                                    if(field.f_isoutwork!=1){
                                        iMFlag=true;
                                    }
                                    if(field.f_isoutwork==1){
                                        oMFlag=true;
                                    }
                                }

                                if(shouldCheck){
                                    // In mine-and-shared mode, an empty side keeps its local
                                    // values. Example: if every mine-side value is empty but an
                                    // other-side value is "x", a field with f_fieldinneroutersys 1
                                    // is left alone, while one with 2 is overwritten. A field with
                                    // neither flag, such as 4, is always applied.
                                    if(fetcher.mine && fetcher.shared) {
                                        if (iMFlag && oMFlag) {
                                            //同时为内外控制  内外两项云端值均为空时不覆盖本地属性
                                            if (isMyAllNull && isOtherAllNull) {
                                                // The continue advances the TaskField search, so
                                                // this field keeps its local value.
                                                continue;
                                            }
                                        } //内控制 云端值为空时不覆盖本地属性
                                        else if (iMFlag) {
                                            if (isMyAllNull) {
                                                continue;
                                            }
                                        }//外控制 云端值为空时不覆盖本地属性
                                        else if (oMFlag) {
                                            if (isOtherAllNull) {
                                                continue;
                                            }
                                        }
                                    }
                                    // Starts as "", so an empty cloud value for a varchar, text or
                                    // other-typed field writes an empty string.
                                    Object setValue = "";
                                    switch (field.f_fieldtype){
                                        case "int":
                                        case "int4":{
                                            // An empty cloud value is not skipped here; it writes
                                            // 0. Example: "12" gives 12 and "" gives 0.
                                            int tempValue=0;
                                            if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))) {
                                                // A non-numeric string leaves the field's local
                                                // value in place; parseDouble below behaves the
                                                // same.
                                                try {
                                                    tempValue = Integer.parseInt(values.get(k).toString());
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                            }
                                            setValue=tempValue;
                                        }
                                        break;
                                        case "double":
                                        case "decimal":{
                                            // Same rules as the int case: "3.5" gives 3.5 and ""
                                            // gives 0.0.
                                            double tempValue=0.0;
                                            if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))) {
                                                try {
                                                    tempValue = Double.parseDouble(values.get(k).toString());
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                            }
                                            setValue=tempValue;
                                        }
                                        break;
                                        case "varchar":
                                        case "text":{
                                            if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))) {
                                                setValue = values.get(k).toString();
                                            }
                                        }
                                        break;
                                        // Any other field type is stored as the value's string
                                        // form.
                                        default:{
                                            if(!android.text.TextUtils.isEmpty((CharSequence) values.get(k))) {
                                                setValue = values.get(k).toString();
                                            }
                                        }
                                        break;
                                    }
                                    // This only changes the in-memory field on configTaskTuban; it
                                    // reaches the database through updateData below.
                                    field.setValue(setValue);
                                }
                                break;
                            }
                        }
                    }

                    // Saves the whole configTaskTuban to the row whose f_id is the one the fetcher
                    // queried.
                    if(fetcher.mgr.dataManager.updateData(fetcher.mgr.configTaskTuban,"f_id=?",new String[]{fetcher.mgr.tuBanKeyValue.get("f_id")})){
                        // The list is refreshed whenever the save succeeds, whatever the flags.
                        fetcher.mgr.refreshListDatas();
                        if(fetcher.mine){
                            // 刷新记录图斑
                            fetcher.mgr.m_vdsPolygon.clear();
                            fetcher.mgr.showLayerData();

                            // 定位图斑
                            if(!fetcher.mgr.focusAndZoomToGalleryShape()){
                                fetcher.mgr.locate(false);
                            }
                            // Only these four fragment types reload the basic-info data; any other
                            // jbxxFragment type is left as it is.
                            if (fetcher.mgr.jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                ((ConfigTaskAutoJbxxFragment)fetcher.mgr.jbxxFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }
                            else if(fetcher.mgr.jbxxFragment instanceof ConfigZjdJbxxFragment){
                                ((ConfigZjdJbxxFragment)fetcher.mgr.jbxxFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }
                            else if(fetcher.mgr.jbxxFragment instanceof ConfigGdzldjJbxxFragment){
                                ((ConfigGdzldjJbxxFragment)fetcher.mgr.jbxxFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }
                            else if(fetcher.mgr.jbxxFragment instanceof ConfigGdhcJbxxFragment){
                                ((ConfigGdhcJbxxFragment)fetcher.mgr.jbxxFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }
                        }

                        // The situation fragments are reloaded only when shared is set.
                        if(fetcher.shared){
                            if(fetcher.mgr.situationFragment instanceof ConfigTaskAutoWyxxFragment){
                                ((ConfigTaskAutoWyxxFragment)fetcher.mgr.situationFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }else if(fetcher.mgr.situationFragment instanceof ConfigZjdWy3Fragment){
                                ((ConfigZjdWy3Fragment)fetcher.mgr.situationFragment).initDatas(fetcher.mgr.configTaskTuban);


                                for(TaskField field : fetcher.mgr.configTaskTuban.getTaskFields()){
                                    // After initDatas, setZs is called with true only when the
                                    // f_sfydjzl value's string form is exactly "1". Any other
                                    // form, such as "2" or "1.0", gives false, and the search
                                    // stops at the first field with that name.
                                    if ("f_sfydjzl".equals(field.f_fieldname)) {
                                        if (!android.text.TextUtils
                                                .isEmpty(String.valueOf(field.getValue()))) {
                                            String strResult = String.valueOf(field.getValue());
                                            strResult = strResult.equals("1") ? "1" : "2";
                                            ((ConfigZjdWy3Fragment)fetcher.mgr.situationFragment).setZs(strResult.equals("1"));
                                        }
                                        break;
                                    }
                                }
                            }else if(fetcher.mgr.situationFragment instanceof ConfigGdzldjSwdyxFragment){
                                ((ConfigGdzldjSwdyxFragment)fetcher.mgr.situationFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }else if(fetcher.mgr.situationFragment instanceof ConfigGdhcTrxxFragment){
                                ((ConfigGdhcTrxxFragment)fetcher.mgr.situationFragment).initDatas(fetcher.mgr.configTaskTuban);
                            }
                            // situation2Fragment is reloaded independently of which
                            // situationFragment type matched.
                            if(fetcher.mgr.situation2Fragment!=null && fetcher.mgr.situation2Fragment instanceof ConfigGdzldjTrxxFragment){
                                ((ConfigGdzldjTrxxFragment)fetcher.mgr.situation2Fragment).initDatas(fetcher.mgr.configTaskTuban);
                            }
                        }

                        msg = "信息同步成功";
                    }else{
                        // The save failed, so the toast reports mgr.error as text; the fields in
                        // memory have already been changed.
                        msg = "更新本地数据库失败："+fetcher.mgr.error.toString();
                    }
                }
                else{
                    // The cloud returned keys, but every counted value was empty, so nothing was
                    // changed or saved.
                    msg = "云端无信息";
                }
            }
            else {
                // The fetch succeeded but returned an empty map.
                msg="云端无信息";
            }
        }else{
            // Reports mgr.error, the same object the fetcher passed to getCloudTaskInfo.
            msg="获取信息失败："+fetcher.mgr.error.toString();
        }

        // A centred long toast is shown for every outcome, including success.
        Context context = fetcher.mgr.mContext;
        ToastUtil.showMsgInCenterLong(context,msg);
    }
}
