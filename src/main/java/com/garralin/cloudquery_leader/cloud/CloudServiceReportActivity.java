/*
 * Screen for reporting errors on a list of cloud-query results passed in the intent under "list".
 * The user picks an error type in a dialog, types a description, and attaches up to six photos
 * taken with the camera or chosen in the picker. Photos live in imgs, with the takePhotos
 * placeholder kept as the last entry while there is room. Camera and picker results come back
 * through onActivityResult, are compressed into the temp cache and inserted at the front. Submit
 * checks login mode, network and the list, then uploads ids, user data, text and photo files
 * through OkhttpUtils on an IO thread. It shows a cancellable progress dialog, then a success
 * dialog that closes the screen.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_leader.help.PhotoAdapter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceReportAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ActivityCollector for its whole life: added in onCreate and removed in
 * onDestroy.
 */
public class CloudServiceReportActivity extends Activity {
    private View backView;//返回
    private Button commitLayout;//提交
    private View lyErrorType;
    private ImageView ivErrorType;
    private TextView tvErrorType;//错误类型
    private EditTextWithScrollView etProblemContent;//错误描述内容
    private RecyclerView cloudservicesRecycler;
    private CloudServiceReportAdapter cloudServiceAdapter;
    /**
     * Results being reported, read from the "list" extra; it may be null, which the submit handler
     * treats like an empty list.
     */
    private List<CloudServiceReportBean> cloudServiceList;
    private Context mContext;
    private RecyclerView photeRecycler;//照片控件
    private PhotoAdapter photoAdapter;//上传照片适配器
    /**
     * Attached photos plus, while fewer than six real ones exist, the takePhotos placeholder at
     * the end; new photos go in at index 0 so the placeholder stays last, and the upload loop and
     * the picker count rely on that position.
     */
    private List<QuestionAnswerPic> imgs = new ArrayList<QuestionAnswerPic>();//上传照片集合
    private final static int PHOTO_CODE = 112;//选择照片返回
    /**
     * Compared by identity (contains, !=), so only this exact instance marks the add slot; its
     * image fields are never filled.
     */
    private QuestionAnswerPic takePhotos = new QuestionAnswerPic();//拍照是添加的替换按钮
    /**
     * Set when the camera is launched and read when request code 31 returns; the camera app writes
     * the full-size picture into it.
     */
    private File tmpPicFile;//临时文件
    private ProgressDialog progressDialog;
    private ImageRefreshReceiver imgBordcast;
    /**
     * Held so the progress dialog's cancel listener and the observer callbacks can stop the
     * upload.
     */
    private Disposable disposable;
    private SurveyApp app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.cloud_service_report);
        mContext = this;
        app = (SurveyApp)getApplication();
        // The adapter below and the submit handler both use this same list object.
        cloudServiceList = (List<CloudServiceReportBean>) getIntent().getSerializableExtra("list");
        backView = findViewById(R.id.cloud_service_back);
        commitLayout = findViewById(R.id.ly_commit);
        lyErrorType = findViewById(R.id.ly_error_type);
        ivErrorType = findViewById(R.id.iv_error_type);

        tvErrorType = findViewById(R.id.tv_error_type);
        etProblemContent = findViewById(R.id.ets_problem_content);
        cloudservicesRecycler =  findViewById(R.id.recycler_cloudservices);
        cloudservicesRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        cloudServiceAdapter = new CloudServiceReportAdapter(mContext,cloudServiceList);
        cloudservicesRecycler.setAdapter(cloudServiceAdapter);

        photeRecycler =findViewById(R.id.phote_recycler);
        photeRecycler.setLayoutManager(new GridLayoutManager(mContext,3));
        // The placeholder is added first so the grid starts with only the add slot.
        imgs.add(takePhotos);
        photoAdapter = new PhotoAdapter(imgs);
        photeRecycler.setAdapter(photoAdapter);

        imgBordcast = new ImageRefreshReceiver();
        // Not exported, so only broadcasts from this app with the action "pic.xx" reach the
        // receiver; it is unregistered in onDestroy.
        ContextCompat.registerReceiver(this, imgBordcast,new IntentFilter("pic.xx"), ContextCompat.RECEIVER_NOT_EXPORTED);

       initClick();
    }

    private void initClick(){
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lyErrorType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setErrorTypeDialog();
            }
        });
        etProblemContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns when the length is exactly 500; nothing here cuts the text or blocks
                // further input.
                if (s.length() == 500) {
                    ToastUtil.showMsg(mContext, "最多输入500字");
                }
            }
        });
        photoAdapter.setClickListener(new PhotoAdapter.PhotoAdapterClickListener() {
            @Override
            public void onTakePhoto(int pos) {
                Intent cap_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cap_Intent.resolveActivity(mContext.getPackageManager()) != null) {  //确保有一个Activity来接收这个隐式的意图
                    // 创建临时文件
                    tmpPicFile = FileUtil.createFile(mContext, System.currentTimeMillis() + ".jpg");
                    // The file name is the current time in milliseconds; passing its Uri as
                    // EXTRA_OUTPUT makes the camera save the full picture there, and request code
                    // 31 routes the result to the camera branch of onActivityResult.
                    cap_Intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPicFile));
                    startActivityForResult(cap_Intent, 31);
                } else {
                    ToastUtil.showMsg(mContext, R.string.msg_no_camera);
                }
            }

            @Override
            public void onPhotoClick(int pos) {
                // Tapping the placeholder does nothing here; adding photos goes through
                // onTakePhoto and onPickPhotos instead.
                if (imgs.get(pos) != takePhotos) {
                    Intent showPicIntent = new Intent(mContext, PicShowActivity.class);
                    showPicIntent.putExtra("tag", 3);
                    showPicIntent.putExtra("pos", pos);
                    // The viewer gets the list through SurveyApp.setPicList rather than the
                    // intent, plus the tapped index and whether the placeholder is still in the
                    // list.
                    showPicIntent.putExtra("isContain", imgs.contains(takePhotos));
                    ((SurveyApp) getApplication()).setPicList(imgs);
                    startActivity(showPicIntent);
                }
            }

            @Override
            public void onPhotoRemove(int pos) {
            }

            @Override
            public void onPickPhotos(int pos) {
                Intent picIntent = new Intent(mContext, PhotoPickerActivity.class);
                picIntent.putExtra("is_show_camera", false);
                picIntent.putExtra("select_mode", 1);
                // Room left out of six, not counting the placeholder: two photos plus the
                // placeholder (size 3) give 6 - 2 = 4; six photos with no placeholder give 0.
                int maxNum = 6 - (imgs.contains(takePhotos) ? imgs.size() - 1 : imgs.size());
                picIntent.putExtra("max_num", maxNum);
                startActivityForResult(picIntent, PHOTO_CODE);
            }
        });
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three checks run in order and each returns before any dialog or request is
                // created.
                if(!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // A missing or empty list skips the upload and only shows a message.
                if(cloudServiceList == null || cloudServiceList.size() == 0){
                    ToastUtil.showMsgInCenterLong(mContext, "错误信息已上传");
                    return;
                }
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle("请稍后...");
                progressDialog.show();
                // Canceling the dialog disposes the request only while it is still active, so a
                // cancel after it has finished shows no message.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                            ToastUtil.showMsgInCenterLong(mContext,"上传已取消");
                        }
                    }
                });
                SurveyApp app = (SurveyApp)mContext.getApplicationContext();
                String earlyConsult = "";
                // Joins the ids with commas and then drops the trailing one: ids 12 and 30 give
                // "12,30," then "12,30". The size check above ensures at least one id, so the
                // substring end is never negative.
                for ( CloudServiceReportBean bean : cloudServiceList) {
                    earlyConsult+=bean.id+",";
                }
                earlyConsult=earlyConsult.substring(0,earlyConsult.length()-1);
                String appVersion = "";
                PackageInfo packageInfo = null;
                // If the package lookup fails, the version is sent as an empty string.
                try {
                    packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    appVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                List<File> imgFiles = new ArrayList<File>();
                // The upper bound skips the last entry when the placeholder is present, since it
                // has no image path; with three entries of which one is the placeholder, indexes 0
                // and 1 are uploaded.
                for (int i = 0; i < (imgs.contains(takePhotos)?imgs.size()-1:imgs.size()); i++) {
                    File file = new File(imgs.get(i).getImagePath());
                    imgFiles.add(file);
                }
                // Sent as shown in the view, so it is whatever the type dialog last set, or the
                // layout's initial text if nothing was chosen.
                String errorType = tvErrorType.getText().toString();
                String problemContent = etProblemContent.getText().toString();

                // Phone number stored under "phone_num" in the "user" preferences, or empty if it
                // was never saved.
                String tel = (String)SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
                // The request runs on the IO scheduler and every callback below runs on the main
                // thread, so they can work with views and dialogs directly.
                OkhttpUtils.getInstance().addCloudQueryErrorDesc( app, earlyConsult, app.getUserID(), app.getUserName(), appVersion,tel,errorType, problemContent,imgFiles)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Saved so the cancel listener and the later callbacks can dispose
                                // this subscription.
                                disposable = d;
                            }

                            @Override
                            public void onNext(String strResult) {
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }

                                // The left text is set empty so the dialog offers only the confirm
                                // button, and clicking it closes this screen.
                                TwoButtonDialog twoButtonDialog = new TwoButtonDialog(mContext, "","提交成功！ 谢谢您的报错！\n(相关记录及回复请到【问题反馈】查看)");
                                twoButtonDialog.show();
                                twoButtonDialog.setLeftButtonText("");
                                twoButtonDialog.setRightButtonText("确定");
                                twoButtonDialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                                    @Override
                                    public void onLeftButtonClick() {

                                    }

                                    @Override
                                    public void onRightButtonClick() {
                                        finish();
                                    }
                                });
                                // Stretches the success dialog window to the full display width.
                                WindowManager.LayoutParams params= twoButtonDialog.getWindow().getAttributes();
                                params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
                                twoButtonDialog.getWindow().setAttributes(params);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                                // Shows the throwable's message; the dispose that follows only
                                // acts if the subscription is still active.
                                Toast.makeText(mContext, "上传失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Releases the subscription once the upload stream has finished.
                                if (disposable != null && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                            }
                        });


            }
        });
    }

    /**
     * The chosen value replaces the error type text, and that text is what the submit handler
     * sends as the error type.
     */
    private void setErrorTypeDialog(){
        TypeSelectDialog dialog = new TypeSelectDialog(this, R.style.ActionSheetDialogStyle);
        dialog.setSelection(7,tvErrorType.getText().toString().trim());
        dialog.setOnSelectListener(new TypeSelectDialog.OnSelectListener() {

            @Override
            public void onSelect(int position, String value) {
                tvErrorType.setText(value);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍照
        if (requestCode == 31 && resultCode == Activity.RESULT_OK) {
            if (tmpPicFile == null) {
                ToastUtil.showMsg(mContext, "抱歉，拍照失败，请重新拍照！");
                return;
            }
            if (imgs.size() == 6) {
                // 已满6项时移除末尾的添加按钮
                imgs.remove(imgs.size()-1);
            }
            QuestionAnswerPic qap = new QuestionAnswerPic();
            File f = new File(tmpPicFile.getAbsolutePath());
            // The compressed copy goes to imgCasch under SurveyApp.TEMP_PATH with the same file
            // name; if that file already exists, compression is skipped and the existing copy is
            // reused.
            String NewPath = SurveyApp.TEMP_PATH+ File.separator+"imgCasch"+File.separator+f.getName();
            File file = new File(NewPath);
            if (!file.exists()) {
                ImgCompressUtil.compressImage(tmpPicFile.getAbsolutePath(), NewPath, 30);
            }
            // The compressed file is decoded and encoded again as JPEG at quality 40; the item
            // keeps both the file path, which the upload uses, and these bytes.
            Bitmap bitmap = BitmapFactory.decodeFile(NewPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,40,out);
            byte[] bytes= out.toByteArray();
            qap.setImagePath(NewPath);
            qap.setImageBytes(bytes);
            // Inserted at index 0 so the placeholder, if present, stays the last entry.
            imgs.add(0, qap);
            photoAdapter.notifyDataSetChanged();
        }

        if (requestCode == PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，选择照片失败，请重新选择！");
                return;
            }
            ArrayList<String> picList = data.getStringArrayListExtra("picker_result");
            // Without a result list, super is called here and the method returns, so the final
            // super call is not reached a second time.
            if(picList==null){
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            for (String imgPath : picList) {
                // Checked before each picked path, so the entry at the end is dropped whenever the
                // list already holds six items.
                if (imgs.size() == 6) {
                    imgs.remove(imgs.size()-1);
                }
                QuestionAnswerPic qap = new QuestionAnswerPic();
                File f = new File(imgPath);
                String NewPath = SurveyApp.TEMP_PATH	+ File.separator+"imgCasch"+File.separator+f.getName();
                File file = new File(NewPath);
                if (!file.exists()) {
                    ImgCompressUtil.compressImage(imgPath, NewPath, 30);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(NewPath);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG,40,out);
                byte[] bytes= out.toByteArray();
                qap.setImagePath(NewPath);
                qap.setImageBytes(bytes);
                imgs.add(0, qap);
            }
            photoAdapter.notifyDataSetChanged();
        }
        // Reached for every other request or result code, and after both handled branches.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Puts the placeholder back at the end if it is missing and refreshes the grid; it is
     * triggered by the app-local "pic.xx" broadcast.
     */
    private class ImageRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(photoAdapter != null){
                if (!imgs.contains(takePhotos)) {
                    imgs.add(takePhotos);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        if(imgBordcast != null){
            unregisterReceiver(imgBordcast);
        }
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
