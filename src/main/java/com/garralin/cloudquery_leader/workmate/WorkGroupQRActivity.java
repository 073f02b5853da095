/*
 * Shows a work group's name and ID, fetches that group's QR code image from the server as raw
 * bytes, and lets the user save a picture of the whole card to the media folder. start passes the
 * name and id in the intent. onCreate prepares the progress dialog and the disposable container,
 * binds the views, reads the extras, then requests the QR code, in that order, because getQr needs
 * the views from initView and groupid from initWorkGroupInfo. A successful response loads the
 * image and reveals the save button, and an error shows its message instead. Saving renders the
 * card layout to a bitmap, writes it to a temp file, copies it to the media path and asks the
 * media scanner to index the copy.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

import io.reactivex.functions.Consumer;

public class WorkGroupQRActivity extends BaseActivity {
    private PubDef.GwBytes bytes = new PubDef.GwBytes();
    private StringBuffer strErr = new StringBuffer();
    private boolean m_bResult = false;
    private TextView tv_username;
    private TextView tv_userid;
    private TextView tv_save;
    private TextView tv_error;
    private ImageView iv_qr;
    private RelativeLayout ly_qr;
    private ImageView iv_icon;

    private String groupName;
    private String groupid;
    /**
     * Holds every network subscription so that onDestroy can dispose of pending requests and keep
     * their callbacks from touching views after the activity is gone.
     */
    private CompositeDisposable compositeDisposable;
    private ProgressDialog mProgressDialog;
    private final static int SERVER_QR = 1;

    /**
     * The name is only displayed, while the id is both displayed and sent as the workGroupId query
     * parameter, so an empty id shows the card but makes no request.
     */
    public static void start(Context context, String name, String id) {
        Intent intent = new Intent(context, WorkGroupQRActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_qr);
        setTitle("工作组二维码名片");
        mProgressDialog = new ProgressDialog(this, 2);
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setMessage("正在生成二维码...");
        mProgressDialog.setTitle("");
        compositeDisposable = new CompositeDisposable();
        initView();
        initWorkGroupInfo();
        getQr();
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    private void getQr() {
        // Three guards run in order: online login, network availability, then a non-empty group
        // id. Any failure returns before the progress dialog is shown, so there is nothing to
        // dismiss.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (TextUtils.isEmpty(groupid)) return;

        mProgressDialog.show();
        // requestBytes joins this path to the prefix from SurveyLogic; for example, an id of 12
        // gives a path ending in workGroupId=12.
        String url = "/workGroup/getQRCodeOfWorkGroup.action?workGroupId="+groupid;
        Disposable subscribe =
                OkhttpUtils.getInstance()
                        .requestBytes(SurveyLogic.getUrlPrefix(), url)
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bytes) throws Exception {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                // A null or empty body counts as a failure, but unlike the error
                                // callback it leaves tv_save and tv_error as they were.
                                if (bytes == null || bytes.length == 0) {
                                    ToastUtil.showMsg(mContext, "获取二维码失败");
                                    return;
                                }
                                // Glide decodes the byte array into the ImageView asynchronously,
                                // so the save button becomes visible when the bytes arrive, before
                                // decoding may have finished.
                                Glide.with(mContext).asBitmap().load(bytes).into(iv_qr);
                                tv_save.setVisibility(View.VISIBLE);
                                tv_error.setVisibility(View.GONE);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                // On error the save button is hidden and the throwable's message
                                // is shown in place of the image.
                                tv_save.setVisibility(View.GONE);
                                tv_error.setVisibility(View.VISIBLE);
                                tv_error.setText(throwable.getMessage());
                            }
                        });
        compositeDisposable.add(subscribe);
    }

    private void initView() {
        ly_qr = (RelativeLayout)findViewById(R.id.ly_qr);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_error = (TextView) findViewById(R.id.tv_error);
        // Cleared at start so the error view shows no text until a request fails.
        tv_error.setText("");
        tv_username = (TextView) findViewById(R.id.activity_qr_username);
        tv_userid = (TextView) findViewById(R.id.activity_qr_userid);
        iv_qr = (ImageView) findViewById(R.id.activity_qr_iv);
        tv_save = (TextView) findViewById(R.id.activity_qr_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveQr();
            }
        });
    }

    private void initWorkGroupInfo() {
        Intent intent = getIntent();
        groupName = intent.getStringExtra("name");
        groupid = intent.getStringExtra("id");

        tv_username.setText( groupName);
        tv_userid.setText("ID："+ groupid);
    }

    /**
     * 保存二维码
     */
    private void saveQr() {
        // The millisecond clock gives each save a distinct name; a value of 1234, for example,
        // gives 1234.jpg inside TEMP_PATH.
        String fileName=System.currentTimeMillis()+".jpg";
        String path=SurveyApp.TEMP_PATH+File.separator+fileName;
        File dir=new File(SurveyApp.TEMP_PATH);
        // The temp directory must exist before saveBitmap writes into it.
        if(!dir.exists()) dir.mkdirs();
        File fileSrc=new File(SurveyApp.TEMP_PATH,fileName);
        ly_qr.invalidate();
        // The snapshot is taken of ly_qr rather than iv_qr, so the saved image includes the whole
        // card and not just the QR code.
        Bitmap localBitmap = ScreenShotUtil.getViewBitmap(ly_qr);
        boolean flag= ScreenShotUtil.saveBitmap(localBitmap,path);
        if(!flag){
            ToastUtil.showMsgInCenterShort(mContext, "保存失败！");
        }
        // Whether the copy runs depends on the file being on disk, and not on the flag returned by
        // saveBitmap.
        if(fileSrc.exists()){
            StringBuffer msg= new StringBuffer();
            // Copies from the temp directory to SAVE_MEDIAS_PATH under the same name, and msg
            // collects any failure text shown in the toast below.
            boolean result= FileUtil.copyFile(fileSrc.getParent(),fileSrc.getName(), SurveyApp.SAVE_MEDIAS_PATH,fileSrc.getName(),null,msg);
            if(result){
                // The scanner broadcast makes the copied image visible to gallery apps. The temp
                // file is deleted only after a successful copy, so after a failure it remains in
                // TEMP_PATH.
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH,fileSrc.getName()))));
                ToastUtil.showMsg(mContext, "保存成功！");
                fileSrc.delete();
            }else{
                ToastUtil.showMsg(mContext, "保存失败："+msg);
            }
        }else{
            ToastUtil.showMsg(mContext, "保存失败：文件不存在！");
        }
    }
}
