/*
 * Offers up to three share targets as icons and sends one or more local files to the chosen app
 * through a system chooser. One constructor takes a single path and the other a list. shareTo
 * builds an ACTION_SEND intent for one file or ACTION_SEND_MULTIPLE for several, pins it to the
 * component for the tapped icon, and starts the chooser from the stored context. onCreate hides
 * each icon whose package isAppInstalled does not find, and each tap shares and then dismisses.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文件分享dialog
 *
 */
public class ShareFileDialog extends Dialog {
    private Context context;
    private String filePath;
    /**
     * Set only by the list constructor; filePath is checked first in shareTo, so a single path
     * always takes that branch.
     */
    private List<String> filePaths;

    public ShareFileDialog(Context context, String filePath) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.filePath = filePath;
    }

    public ShareFileDialog(Context context, List<String> filePaths) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.filePaths = filePaths;
    }

    /**
     * Walks every installed package, logs each name and compares it with equals; returns false
     * when the list is null or no name matches.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                Log.d("testt", pn);
                if (packageName.equals(pn))
                    return true;
            }
        }
        return false;
    }

    /**
     * flag {1qq 2微信 3 qq高清包}
     *
     */
    private void shareTo(int flag) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);// 启用分享发送的属性
        // Branch order: a single path, then a one-item list sent like a single file, then a longer
        // list as a Uri list. An empty list, or no paths at all, leaves the intent with no
        // EXTRA_STREAM.
        if (filePath != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        } else if (filePaths != null && filePaths.size() == 1) {
            Uri u = Uri.fromFile(new File(filePaths.get(0)));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, u);
        } else if (filePaths != null && filePaths.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String path : filePaths) {
                uris.add(Uri.fromFile(new File(path)));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);// 多文件分享
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The wildcard type lets any kind of file be offered to the target.
        intent.setType("*/*");
        // flag picks the explicit component: 1 and 3 use the same activity class under two
        // packages, and 2 uses a different package. Any other value leaves the intent unpinned.
        if (flag == 1) { // 分享到qq
            ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);// 设置启动类
        } else if (flag == 2) { // 分享到微信好友
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
        } else if (flag == 3) {
            ComponentName componentName = new ComponentName("com.tencent.minihd.qq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);// 设置启动类
        }
        // The pinned intent is still wrapped by createChooser with the title "分享" before it is
        // started.
        Intent resultIntent = Intent.createChooser(intent, "分享");
        context.startActivity(resultIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_file_share_dialog);
        ImageView imgViewQQ = (ImageView) findViewById(R.id.iv_qq);
        ImageView imgViewWx = (ImageView) findViewById(R.id.iv_wx);
        View imgViewQQhd = findViewById(R.id.iv_qqhd);

        imgViewQQ.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(1);
                dismiss();
            }
        });
        imgViewWx.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(2);
                dismiss();
            }
        });
        imgViewQQhd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(3);
                dismiss();
            }
        });
        // These checks use the same package names as shareTo, so a hidden icon matches a target
        // that would not be found. Each check scans the full installed list, so three scans run in
        // every onCreate.
        if (!isAppInstalled(context, "com.tencent.mobileqq")) {
            imgViewQQ.setVisibility(View.GONE);
        }
        if (!isAppInstalled(context, "com.tencent.mm")) {
            imgViewWx.setVisibility(View.GONE);
        }
        if (!isAppInstalled(context, "com.tencent.minihd.qq")) {
            imgViewQQhd.setVisibility(View.GONE);
        }
    }
}
