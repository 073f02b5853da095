/*
 * Hosts a TbsReaderView that fills this frame and opens one local document in it. Each displayFile
 * overload rejects an empty input, makes sure a TbsReaderTemp folder exists under external
 * storage, and packs the file path and that temp path into a Bundle. It then shows a progress
 * dialog and calls preOpen with the file's extension on a new background thread. The result is
 * stored in the application's tbsEnable flag, and back on the UI thread the dialog is dismissed
 * and either openFile runs or a failure toast appears. show() hands this view to a registered
 * listener, which can then call displayFile; onStopDisplay stops the reader.
 */
package com.garralin.cloudquery_leader.repository;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class SuperFileView extends FrameLayout implements TbsReaderView.ReaderCallback {

    private static String TAG = "SuperFileView";

    private Context context;
    private TbsReaderView mTbsReaderView;
    private OnGetFilePathListener mOnGetFilePathListener;
    private ProgressDialog mProgressDialog;
    private int saveTime = -1;

    public SuperFileView(Context context) {
        this(context, null);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperFileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The reader is built once here with this view as its ReaderCallback, so the null checks
        // in displayFile only matter if the field is cleared later.
        mTbsReaderView = new TbsReaderView(context, this);
        addView(mTbsReaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.context = context;
    }

    /**
     * 获取文件后缀名
     *
     * @return 返回文件的格式，无后缀时返回空串
     */
    private String getFileType(String fileStr) {
        // Returns the text after the last dot, e.g. "report.v2.pdf" gives "pdf", while "README"
        // (no dot) and "notes." (dot at the end) both give "".
        if (TextUtils.isEmpty(fileStr)) return "";
        int index = fileStr.lastIndexOf('.');
        if (index <= -1) return "";
        return fileStr.substring(index + 1);
    }

    /**
     * 获取TBSReaderView实体
     */
    private TbsReaderView getTbsReaderView(Context context) {
        return new TbsReaderView(context, this);
    }

    /**
     * 显示文件
     *
     * @param mFile 文件
     */
    public void displayFile(final File mFile) {
        // A null file gives the message "文件为空"; a file whose path string is empty gives the
        // message with that empty name. Either way nothing is opened and no dialog is shown.
        if (mFile == null || TextUtils.isEmpty(mFile.toString())) {
            String errorMsg = "文件为空";
            if (mFile != null) {
                errorMsg = "文件名为：" + mFile.toString();
            }
            Toast.makeText(getContext(), "文件解析失败，" + errorMsg, Toast.LENGTH_LONG).show();
            return;
        }
        // mkdir creates only the last folder level and its result is not checked, so openFile may
        // still get a temp path that does not exist.
        File mTempBaseFile = new File(Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");

        if (!mTempBaseFile.exists()) {
            mTempBaseFile.mkdir();
        }
        // The Bundle is final so the UI-thread runnable below can pass it to openFile; the keys
        // "filePath" and "tempPath" are the ones the reader reads.
        final Bundle localBundle = new Bundle();
        localBundle.putString("filePath", mFile.toString());
        localBundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
        if (mTbsReaderView == null) {
            mTbsReaderView = getTbsReaderView(context);
        }
        // A new dialog replaces the field on every call. The runnable dismisses whatever the field
        // holds when it runs.
        mProgressDialog = new ProgressDialog(getContext());
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("文件打开中");
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // preOpen runs off the UI thread, and its result decides both the app-wide
                // tbsEnable flag and which UI branch runs next.
                final boolean opened = mTbsReaderView.preOpen(getFileType(mFile.toString()), false);
                ((SurveyApp)context.getApplicationContext()).tbsEnable = opened;
                // Posting back is needed because dismissing the dialog, opening the file in the
                // view and showing a toast all touch the UI.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (opened) {
                            mProgressDialog.dismiss();
                            mTbsReaderView.openFile(localBundle);
                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(getContext(), "文件打开失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 显示文件
     *
     * @param mFilePath 文件路径
     */
    public void displayFile(final String mFilePath) {
        // Same flow as the File overload, except that the path is used as given and the failure
        // toast includes it.
        if (TextUtils.isEmpty(mFilePath)) {
            Toast.makeText(getContext(), "文件解析失败，文件路径为空", Toast.LENGTH_LONG).show();
            return;
        }
        File mTempBaseFile = new File(Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");

        if (!mTempBaseFile.exists()) {
            mTempBaseFile.mkdir();
        }
        final Bundle localBundle = new Bundle();
        localBundle.putString("filePath", mFilePath);
        localBundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/" + "TbsReaderTemp");
        if (mTbsReaderView == null) {
            mTbsReaderView = getTbsReaderView(context);
        }
        mProgressDialog = new ProgressDialog(getContext());
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setTitle("文件打开中");
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = mTbsReaderView.preOpen(getFileType(mFilePath), false);
                ((SurveyApp)context.getApplicationContext()).tbsEnable = opened;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (opened) {
                            mProgressDialog.dismiss();
                            mTbsReaderView.openFile(localBundle);
                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(getContext(), "文件打开失败，文件路径为" + mFilePath, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reader events are received but ignored.
     */
    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {

    }

    /**
     * Safe to call before any file was shown, because the reader null check skips the stop.
     */
    public void onStopDisplay() {
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }

    /**
     * Lets the hosting screen decide which path to show once show() is called.
     */
    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView mSuperFileView);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener mOnGetFilePathListener) {
        this.mOnGetFilePathListener = mOnGetFilePathListener;
    }

    /**
     * With no listener set, show() does nothing.
     */
    public void show() {
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

}
