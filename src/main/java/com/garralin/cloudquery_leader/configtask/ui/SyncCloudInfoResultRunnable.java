/*
 * Applies a cloud fetch result to the current item's fields. The progress dialog is closed first,
 * and the result then falls into one of three cases. A failed fetch shows the error text. An empty
 * map, or one in which no field visible in the current mode has a value, shows a no-information
 * toast. Otherwise each visible key's text is converted by its field's type and set on the
 * matching TaskField. The record is then updated by f_id, and the list, the tab and, in layerMode,
 * the map layer are refreshed. layerMode and outerMode decide which fields count as visible.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SyncCloudInfoResultRunnable implements Runnable {
    final boolean success;

    /**
     * Keys are field names, plus f_status and f_ismy, which every scan skips; values are the cloud
     * text, read through String casts.
     */
    final Map info;

    final FetchCloudInfoRunnable fetchRunnable;

    SyncCloudInfoResultRunnable(FetchCloudInfoRunnable fetchRunnable, boolean success, Map info) {
        this.fetchRunnable = fetchRunnable;
        this.success = success;
        this.info = info;
    }

    @Override
    public void run() {
        Context context;
        StringBuilder messageBuilder;
        String errorText;
        String message;
        // Closed before any branch runs; every branch below ends in a toast.
        if (this.fetchRunnable.manager.mProgressDialog != null && this.fetchRunnable.manager.mProgressDialog.isShowing())
            this.fetchRunnable.manager.mProgressDialog.dismiss();
        if (this.success) {
            if (!this.info.isEmpty()) {
                // The four scans below each walk this same key set again, only reading it.
                Set<String> keys = this.info.keySet();
                // stays true while no visible field carries a cloud value
                boolean hasData = true;
                // First scan: find whether any visible field has a non-empty cloud value. A key
                // matches the first TaskField with the same f_fieldname; a key with no such field
                // stays invisible.
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    if (!key.equals("f_status") && !key.equals("f_ismy")) {
                        boolean isvisible = false;
                        for (TaskField field : this.fetchRunnable.manager.configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals(key)) {
                                // A non-zero f_fieldinneroutersys decides the side. The values 1,
                                // 3, 5 and 7 count as inner, and 2, 3, 6 and 7 as outer, so 3 and
                                // 7 are both and 4 or any unlisted value is neither. With both
                                // modes, every matched field is visible; with only layerMode, the
                                // inner set is visible; otherwise the outer set is visible,
                                // whatever outerMode is.
                                if (field.f_fieldinneroutersys != 0) {
                                    isvisible = (this.fetchRunnable.layerMode && this.fetchRunnable.outerMode) ? true : ((this.fetchRunnable.layerMode) ? ((field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7)) : ((field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7)));
                                } else {
                                    // A zero code falls back to f_isoutwork, where 1 means outer
                                    // and any other value inner, under the same mode rule.
                                    isvisible = (this.fetchRunnable.layerMode && this.fetchRunnable.outerMode) ? true : ((this.fetchRunnable.layerMode) ? ((field.f_isoutwork != 1)) : ((field.f_isoutwork == 1)));
                                }
                                break;
                            }
                        }
                        // Example: in layerMode alone, a field coded 2 with text "x" is not
                        // visible and leaves hasData true; the same field coded 1 clears hasData
                        // and ends the scan.
                        if (isvisible && !TextUtils.isEmpty((CharSequence) this.info.get(key))) {
                            hasData = false;
                            break;
                        }
                    }
                }
                // These record whether the inner side and the outer side each lack any non-empty
                // value. They are computed only when both modes are on; otherwise they keep true,
                // and the skip check that reads them is not reached.
                boolean inIsEmpty = true;
                boolean outIsEmpty = true;
                if (this.fetchRunnable.layerMode && this.fetchRunnable.outerMode) {
                    // Inner scan: applies the inner rule alone, ignoring the mode flags.
                    for (Iterator<String> iterator1 = keys.iterator(); iterator1.hasNext(); ) {
                        String key = iterator1.next();
                        if (!key.equals("f_status") &&
                                !key.equals("f_ismy")) {
                            boolean isvisible = false;
                            for (TaskField field : this.fetchRunnable.manager.configTaskTuban.getTaskFields()) {
                                if (field.f_fieldname.equals(key)) {
                                    if (field.f_fieldinneroutersys != 0) {
                                        isvisible = (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7);
                                    } else {
                                        isvisible = (field.f_isoutwork != 1);
                                    }
                                    if (isvisible && !TextUtils.isEmpty((CharSequence) this.info.get(key))) {
                                        inIsEmpty = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Outer scan: the same walk, using the outer rule.
                    for (Iterator<String> iterator1 = keys.iterator(); iterator1.hasNext(); ) {
                        String key = iterator1.next();
                        if (!key.equals("f_status") && !key.equals("f_ismy")) {
                            boolean isvisible = false;
                            for (TaskField field : this.fetchRunnable.manager.configTaskTuban.getTaskFields()) {
                                if (field.f_fieldname.equals(key)) {
                                    if (field.f_fieldinneroutersys != 0) {
                                        isvisible = (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7);
                                    } else {
                                        isvisible = (field.f_isoutwork == 1);
                                    }
                                    if (isvisible && !TextUtils.isEmpty((CharSequence) this.info.get(key))) {
                                        outIsEmpty = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Write phase, reached only when the first scan found at least one visible value.
                if (!hasData) {
                    for (Iterator<String> iterator1 = keys.iterator(); iterator1.hasNext(); ) {
                        Object value2;
                        String key = iterator1.next();
                        if (!key.equals("f_status") && !key.equals("f_ismy")) {
                            boolean isvisible = false;
                            for (TaskField field : this.fetchRunnable.manager.configTaskTuban.getTaskFields()) {
                                if (field.f_fieldname.equals(key)) {
                                    // inner and outer classify the field by the same rules as the
                                    // two side scans, independent of the modes.
                                    boolean inner = false;
                                    boolean outer = false;
                                    if (field.f_fieldinneroutersys != 0) {
                                        isvisible = (this.fetchRunnable.layerMode && this.fetchRunnable.outerMode) ? true : ((this.fetchRunnable.layerMode) ? ((field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7)) : ((field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7)));
                                        outer = (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7);
                                        inner = (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7);
                                    } else {
                                        isvisible = (this.fetchRunnable.layerMode && this.fetchRunnable.outerMode) ? true : ((this.fetchRunnable.layerMode) ? ((field.f_isoutwork != 1)) : ((field.f_isoutwork == 1)));
                                        outer = (field.f_isoutwork == 1);
                                        inner = (field.f_isoutwork != 1);
                                    }
                                    if (isvisible) {
                                        // skip fields whose inner/outer side came back empty from the cloud
                                        if (this.fetchRunnable.layerMode & this.fetchRunnable.outerMode) {
                                            // A field on both sides is skipped only if both sides
                                            // came back empty; a one-sided field is skipped when
                                            // its own side is empty. Example: with inIsEmpty true
                                            // and outIsEmpty false, code 1 is skipped while codes
                                            // 2 and 3 are written. The continue resumes the scan
                                            // of the remaining task fields rather than moving to
                                            // the next key, so a later field with the same
                                            // f_fieldname could still match.
                                            if ((inner && outer) ? (inIsEmpty && outIsEmpty) : ((inIsEmpty && inner) || (outIsEmpty && outer)))
                                                continue;
                                        }
                                        // f_fieldtype is matched as text, so both names such as
                                        // "int" and number codes such as "8" appear; unlisted
                                        // types are stored the same way as text.
                                        switch (field.f_fieldtype) {
                                            case "geometry":
                                            case "1":
                                            case "text":
                                            case "varchar":
                                            case "10":
                                            case "2":
                                            case "6":
                                                // Empty or null text is stored as an empty string,
                                                // so the local value is cleared rather than kept.
                                                if (TextUtils.isEmpty((CharSequence) this.info.get(key))) {
                                                    value2 = "";
                                                    field.setValue(value2);
                                                    break;
                                                }
                                                value2 = this.info.get(key);
                                                field.setValue(value2);
                                                break;
                                            case "int":
                                            case "int4":
                                            case "8":
                                                // Empty gives 0. A value that is not integer text,
                                                // such as "3.5", leaves the field's local value.
                                                try {
                                                    // Example: "42" is stored as Integer 42.
                                                    value2 = TextUtils.isEmpty((CharSequence) this.info.get(key)) ? 0 : Integer.parseInt((String) this.info.get(key));
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                                field.setValue(value2);
                                                break;
                                            case "double":
                                                // Empty gives 0.0. Non-numeric text leaves the
                                                // field's local value.
                                                try {
                                                    value2 = TextUtils.isEmpty((CharSequence) this.info.get(key)) ? 0.0D : Double.parseDouble((String) this.info.get(key));
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                                field.setValue(value2);
                                                break;
                                            case "timestamp":
                                            case "5":
                                                // Text that StringUtil.isNumeric rejects is stored
                                                // as received. Accepted text is parsed as a long and
                                                // replaced by the result of TimeUtil.stampToDate.
                                                value2 = this.info.get(key);
                                                if (TextUtils.isEmpty((String) value2)) {
                                                    value2 = "";
                                                    field.setValue(value2);
                                                    break;
                                                }
                                                if (StringUtil.isNumeric((String) value2))
                                                    value2 = TimeUtil.stampToDate(Long.parseLong((String) value2));
                                                field.setValue(value2);
                                                break;
                                            case "4":
                                                // The same as the timestamp case, except that the
                                                // conversion is given a "yyyy-MM-dd"
                                                // SimpleDateFormat in the default locale.
                                                value2 = this.info.get(key);
                                                if (TextUtils.isEmpty((String) value2)) {
                                                    value2 = "";
                                                    field.setValue(value2);
                                                    break;
                                                }
                                                if (StringUtil.isNumeric((String) value2))
                                                    value2 = TimeUtil.stampToDate(Long.parseLong((String) value2), new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                                                field.setValue(value2);
                                                break;
                                            case "decimal":
                                            case "7":
                                            case "3":
                                                // Parsed like the double case: empty gives 0.0,
                                                // "12.50" gives 12.5, and unparsable text keeps the
                                                // local value through the continue.
                                                try {
                                                    value2 = TextUtils.isEmpty((CharSequence) this.info.get(key)) ? 0.0D : Double.parseDouble((String) this.info.get(key));
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                                field.setValue(value2);
                                                break;
                                            default:
                                                if (TextUtils.isEmpty((CharSequence) this.info.get(key))) {
                                                    value2 = "";
                                                    field.setValue(value2);
                                                    break;
                                                }
                                                value2 = this.info.get(key);
                                                field.setValue(value2);
                                                break;
                                        }
                                    }
                                    // Only the first matching field is written for a key, unless a
                                    // continue above passed over it.
                                    break;
                                }
                            }
                        }
                    }

                    // All of configTaskTuban is saved in one update of the row whose f_id matches
                    // the item's key. The in-memory fields already hold the new values whether or
                    // not this update succeeds.
                    if (this.fetchRunnable.manager.dataManager.updateData(this.fetchRunnable.manager.configTaskTuban, "f_id=?", new String[]{this.fetchRunnable.manager.tuBanKeyValue.get("f_id")})) {
                        // On success the list is reloaded. In layerMode the polygon overlay is
                        // cleared and redrawn, and when focusing on the item's shape returns
                        // false, the view falls back to locate(false).
                        this.fetchRunnable.manager.refreshListDatas();
                        if (this.fetchRunnable.layerMode) {
                            this.fetchRunnable.manager.m_vdsPolygon.clear();
                            this.fetchRunnable.manager.showLayerData();
                            if (!this.fetchRunnable.manager.focusAndZoomToGalleryShape())
                                this.fetchRunnable.manager.locate(false);
                        }
                        // Both branches refresh the tab fragment and show the same success toast.
                        if (this.fetchRunnable.outerMode) {
                            this.fetchRunnable.manager.refreshTabFrg();
                            ToastUtil.showMsgInCenterLong(this.fetchRunnable.manager.mContext, "信息同步成功");
                        } else {
                            this.fetchRunnable.manager.refreshTabFrg();
                            ToastUtil.showMsgInCenterLong(this.fetchRunnable.manager.mContext, "信息同步成功");
                        }
                    } else {
                        // The failure text appends the manager's shared error buffer, the same
                        // object the fetch wrote into.
                        context = this.fetchRunnable.manager.mContext;
                        messageBuilder = new StringBuilder();
                        errorText = "更新本地数据库失败：";
                        message = messageBuilder.append(errorText).append(this.fetchRunnable.manager.error.toString()).toString();
                        ToastUtil.showMsgInCenterLong(context, message);
                    }
                } else {
                    // Reached when every value belonged to an invisible or unknown field, or was
                    // empty.
                    context = this.fetchRunnable.manager.mContext;
                    ToastUtil.showMsgInCenterLong(context, "云端无信息");
                }
            } else {
                // An empty map from a successful fetch gets the same toast as a map with no
                // visible data.
                context = this.fetchRunnable.manager.mContext;
                ToastUtil.showMsgInCenterLong(context, "云端无信息");
            }
        } else {
            // getCloudTaskInfo returned false; its message is taken from the shared error buffer.
            context = this.fetchRunnable.manager.mContext;
            messageBuilder = new StringBuilder();
            errorText = "获取信息失败：";
            message = messageBuilder.append(errorText).append(this.fetchRunnable.manager.error.toString()).toString();
            ToastUtil.showMsgInCenterLong(context, message);
        }
    }
}
