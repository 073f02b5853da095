/*
 * Launches an installed external flight-control app for drawn polygons. It writes the geometry to
 * a timestamped text file under PubDef.SHAPE_PATH, then opens the app through a deep-link intent
 * bound to that app's package. Each callUAV overload first finds which of four known packages are
 * installed and stops with a toast when none is or when geometry is missing. With one installed
 * app it launches directly; otherwise an AppChooserDialog launches the picked one. The
 * goToThirdApp overloads build the URI from the package's scheme, and the optional AfterGotoApp
 * callback runs only after a launch.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.view.AppChooserDialog;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UAVutil {

    /**
     * Shared formatter for the geometry file names; each name is the current time down to
     * milliseconds plus ".txt".
     */
    private final static SimpleDateFormat sdf =
            new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.getDefault());

    /**
     * 调用无人机应用
     * @param context
     * @param data
     */
    public static void callUAV(final Context context, Gallery data, AfterGotoApp app) {
        // Uses shape1 and taskName unless they are empty, falling back to shape and galleryName;
        // tag, bizId and bizName are null, so the tag-less URI form is built.
        callUAV(context,
                data.getId(),
                TextUtils.isEmpty(data.getShape1())?data.getShape():data.getShape1(),
                null,
                TextUtils.isEmpty(data.getTaskName())?data.getGalleryName():data.getTaskName(),
                app,
                null,
                null);
    }

    /**
     * Single-polygon path: the shape text is written to the file almost as-is, while id, tag and
     * name travel in the URI.
     */
    public static void callUAV(final Context context, String id, String shape, String tag,
                               String name, AfterGotoApp app, String bizId, String bizName) {
        // Maps each supported package to the URI scheme it is launched with; the key is also
        // passed to Intent.setPackage so only that app receives the intent.
        Map<String, String> packages = new HashMap<>();
        packages.put("com.tescomm.sofly0", "tudou");
        packages.put("com.ztsw.uav.zngl","ztsw");
        packages.put("com.mitavan.drone.module","mitavan");
        packages.put("com.garralin.autopilot", "garralin");

        // HashMap iteration order is unspecified, so the order of appPkgs, and of the chooser
        // entries, is not fixed.
        List<String> appPkgs = new ArrayList<>();
        for(String pkg : packages.keySet()) {
            if(ShareFileDialog.isAppInstalled(context, pkg)) {
                appPkgs.add(pkg);
            }
        }

        if(CollectionUtil.isEmpty(appPkgs)) {
            ToastUtil.showMsgInCenterLong(context,"请先安装飞控应用");
            return;
        }

        // Checked after the install check, so with no app installed the user sees the install
        // prompt even when the shape is empty.
        if(TextUtils.isEmpty(shape)) {
            ToastUtil.showMsgInCenterLong(context,"请先勾绘图斑");
            return;
        }

        // Collapses ", " to ",", e.g. "1 2, 3 4" becomes "1 2,3 4".
        String str = shape.replace(", ", ",");
        String fileName = sdf.format(new Date()) + ".txt";
        // The file is written before any app is picked, and both launch paths use this same file
        // name.
        if(!FileUtil.writeStrToFile(str, PubDef.SHAPE_PATH, fileName)) {
            ToastUtil.showMsgInCenterLong(context,"图斑边界信息写入本地失败!");
            return;
        }

        // 多个app包需要选择
        if(appPkgs.size() == 1) {
            goToThirdApp(context, id, tag, name, packages, appPkgs.get(0), str, fileName, bizId, bizName);
            if(app != null) {
                app.afterGotoApp();
            }
        }
        else {
            // The chooser's callback captures str and fileName from above, so the picked app gets
            // the file already written.
            AppChooserDialog dialog = new AppChooserDialog(context, appPkgs);
            dialog.setChoiceListener(new AppChooserDialog.OnAppChosenListener() {

                @Override
                public void choice(String appPkg) {
                    // Launches first, then dismisses, then calls afterGotoApp; dismissing the
                    // dialog without a pick skips both the launch and the callback.
                    goToThirdApp(context, id, tag, name, packages, appPkg, str, fileName, bizId, bizName);
                    dialog.dismiss();
                    if(app != null) {
                        app.afterGotoApp();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
            dialog.setWidthPercent(0.5);
        }
    }

    /**
     * 调用无人机应用
     * @param context
     */
    public static void callUAV(final Context context, List<ConfigTaskTuban> tubans, String labelField, String tag,
                               AfterGotoApp app, String bizId, String bizName) {
        // Multi-polygon path: each ConfigTaskTuban contributes one JSON object with id, wkt and
        // tag, and the serialized array becomes the file content.
        if(CollectionUtil.isEmpty(tubans)) {
            ToastUtil.showMsgInCenterLong(context,"请先选择图斑");
            return;
        }

        Map<String, String> packages = new HashMap<>();
        packages.put("com.tescomm.sofly0", "tudou");
        packages.put("com.ztsw.uav.zngl","ztsw");
        packages.put("com.mitavan.drone.module","mitavan");
        packages.put("com.garralin.autopilot", "garralin");

        List<String> appPkgs = new ArrayList<>();
        for(String pkg : packages.keySet()) {
            if(ShareFileDialog.isAppInstalled(context, pkg)) {
                appPkgs.add(pkg);
            }
        }

        if(CollectionUtil.isEmpty(appPkgs)) {
            ToastUtil.showMsgInCenterLong(context,"请先安装飞控应用");
            return;
        }

        // The second array also carries "name" and is chosen only for the package that also
        // receives user and business fields in the URI.
        JSONArray tubanPositions = new JSONArray();
        JSONArray tubanPositions2 = new JSONArray();//带名称

        for(ConfigTaskTuban tuban : tubans) {

            String wkt = null;
            String id = null;
            String name = "";
            // index counts matched fields so the scan can stop once shape, id and label are all
            // found; with an empty labelField it never reaches 3 and every field is scanned.
            int index = 0;
            for(TaskField field : tuban.getTaskFields()) {

                if(field.f_fieldname.equals("f_shape")) {
                    wkt = field.getValue() == null ? null : String.valueOf(field.getValue());
                    index++;
                }

                else if(field.f_fieldname.equals("f_id")) {
                    id = field.getValue() == null ? null : String.valueOf(field.getValue());
                    index++;
                }

                else if(!TextUtils.isEmpty(labelField) && field.f_fieldname.equals(labelField)) {
                    // String.valueOf turns a null show text into the string "null".
                    name = String.valueOf(field.getShowText());
                    index++;
                }

                if(index == 3) {
                    break;
                }
            }

            // One polygon without shape or id aborts the whole call: no file is written and no app
            // is launched.
            if(TextUtils.isEmpty(wkt)) {
                ToastUtil.showMsgInCenterLong(context,"请先勾绘图斑");
                return;
            }

            if(TextUtils.isEmpty(id)) {
                ToastUtil.showMsgInCenterLong(context, "图斑没有主键");
                return;
            }

            JSONObject json = new JSONObject();
            JSONObject json2 = new JSONObject();
            try {
                json.put("id", id);
                // Normalises separators per polygon, the same way as the single-shape path.
                json.put("wkt", wkt.replace(", ", ","));
                json.put("tag", tag);
                tubanPositions.put(json);

                json2.put("id", id);
                json2.put("wkt", wkt.replace(", ", ","));
                json2.put("name", name);
                json2.put("tag", tag);
                tubanPositions2.put(json2);
            } catch (JSONException e) {
                ToastUtil.showMsgInCenterLong(context,"构造json失败");
                e.printStackTrace();
                return;
            }
        }

        if(appPkgs.size() == 1) {
            // The JSON variant depends on the package, which is why the multi-app branch builds
            // its file only after the pick.
            String str = ("com.garralin.autopilot".equals(appPkgs.get(0))?tubanPositions2:tubanPositions).toString();

            if(TextUtils.isEmpty(str)) {
                ToastUtil.showMsgInCenterLong(context,"请先勾绘图斑");
                return;
            }

            // Runs on the serialized JSON, so ", " inside name or tag values is collapsed too.
            String tmp = str.replace(", ", ",");
            String fileName = sdf.format(new Date()) + ".txt";
            if(!FileUtil.writeStrToFile(tmp, PubDef.SHAPE_PATH, fileName)) {
                ToastUtil.showMsgInCenterLong(context,"图斑边界信息写入本地失败!");
                return;
            }

            // This overload puts no id, tag or name in the URI; they reach the app only through
            // the file.
            goToThirdApp(context, packages, appPkgs.get(0), fileName, bizId, bizName);
            if(app != null) {
                app.afterGotoApp();
            }
        }
        else {
            AppChooserDialog dialog = new AppChooserDialog(context, appPkgs);
            dialog.setChoiceListener(new AppChooserDialog.OnAppChosenListener() {

                @Override
                public void choice(String appPkg) {
                    // Same selection as the single-app branch, evaluated for the picked package.
                    String str = ("com.garralin.autopilot".equals(appPkg)?tubanPositions2:tubanPositions).toString();

                    if(TextUtils.isEmpty(str)) {
                        ToastUtil.showMsgInCenterLong(context,"请先勾绘图斑");
                    }
                    else {
                        String tmp = str.replace(", ", ",");
                        String fileName = sdf.format(new Date()) + ".txt";
                        // On success this returns right after its own dismiss; on failure the
                        // toast shows and the dismiss below still closes the dialog.
                        if(FileUtil.writeStrToFile(tmp, PubDef.SHAPE_PATH, fileName)) {
                            goToThirdApp(context, packages, appPkg, fileName, bizId, bizName);
                            dialog.dismiss();
                            if(app != null) {
                                app.afterGotoApp();
                            }
                            return;
                        }
                        else {
                            ToastUtil.showMsgInCenterLong(context,"图斑边界信息写入本地失败!");
                        }
                    }

                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
            dialog.setWidthPercent(0.5);
        }
    }

    /**
     * 唤醒第三方飞控app
     * @param context
     */
    private static void goToThirdApp(final Context context, String id, String tag, String name, Map<String, String> packages, String appPkg, String wkt, String shapeFileName, String bizId, String bizName) {
        Intent intent = new Intent();
        // Real name and user id come from the "user" preferences, defaulting to "" when absent.
        String realName = (String)SharedPrefrencesUtil.getData(context,"user","rname","");
        // Casts the application context to SurveyApp to read the account token, so the cast fails
        // if the application is another class.
        String token = StringUtil.getString(((SurveyApp)context.getApplicationContext()).getMyAccount().token, "null", "");
        String userID = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        String appKey = "YOUR_APP_KEY";
        String uri = null;
        if(TextUtils.isEmpty(tag)) {
            if ("com.garralin.autopilot".equals(appPkg)) {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&shapefile=%s&userid=%s&username=%s&token=%s&&appkey=%s&&name=%s&&bizId=%s&&bizName=%s", packages.get(appPkg), "0", Uri.encode(id), "", PubDef.SHAPE_PATH + File.separator + shapeFileName, Uri.encode(userID), Uri.encode(realName), Uri.encode(token), appKey, Uri.encode(name), Uri.encode(bizId), Uri.encode(bizName));
            } else {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&shapefile=%s", packages.get(appPkg), "0", Uri.encode(id), "", PubDef.SHAPE_PATH + File.separator + shapeFileName);
            }
        }
        else {
            if ("com.garralin.autopilot".equals(appPkg)) {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&tag=%s&&shapefile=%s&userid=%s&username=%s&token=%s&&appkey=%s&&name=%s&&bizId=%s&&bizName=%s", packages.get(appPkg), "0", Uri.encode(id), "", Uri.encode(tag), PubDef.SHAPE_PATH + File.separator + shapeFileName, Uri.encode(userID), Uri.encode(realName), Uri.encode(token), appKey, Uri.encode(name), Uri.encode(bizId), Uri.encode(bizName));
            } else {
                uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&id=%s&&shape=%s&&tag=%s&&shapefile=%s", packages.get(appPkg), "0", Uri.encode(id), "", Uri.encode(tag), PubDef.SHAPE_PATH + File.separator + shapeFileName);
            }
        }
        // setPackage limits delivery to the chosen app; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // context start it, and startActivity throws ActivityNotFoundException if nothing in that
        // package handles the URI.
        intent.setData(Uri.parse(uri));
        intent.setPackage(appPkg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 唤醒第三方飞控app
     * @param context
     */
    private static void goToThirdApp(final Context context, Map<String, String> packages, String appPkg, String shapeFileName, String bizId, String bizName) {
        Intent intent = new Intent();
        String realName = (String)SharedPrefrencesUtil.getData(context,"user","rname","");
        String token = StringUtil.getString(((SurveyApp)context.getApplicationContext()).getMyAccount().token, "null", "");
        String userID = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        String appKey = "YOUR_APP_KEY";
        String uri = null;
        if ("com.garralin.autopilot".equals(appPkg)) {
            uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&shapefile=%s&userid=%s&username=%s&token=%s&&appkey=%s&&bizId=%s&&bizName=%s", packages.get(appPkg), "0", PubDef.SHAPE_PATH + File.separator + shapeFileName, Uri.encode(userID), Uri.encode(realName), Uri.encode(token), appKey, Uri.encode(bizId), Uri.encode(bizName));
        } else {
            uri = String.format(Locale.getDefault(), "%s://flydata/task?businesstype=%s&&shapefile=%s", packages.get(appPkg), "0", PubDef.SHAPE_PATH + File.separator + shapeFileName);
        }

        intent.setData(Uri.parse(uri));
        intent.setPackage(appPkg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Run after a successful launch so the caller can react, for example by closing its own
     * screen.
     */
    public interface AfterGotoApp {
        void afterGotoApp();
    }
}
