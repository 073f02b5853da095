/*
 * Displays a local PDF by loading the pdf.js viewer page bundled in assets and passing the file
 * path as its file query parameter. start sends the path as the "path" extra, and onCreate reads
 * it, configures the WebView and loads the viewer.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * @name FilePdfActivity
 * @desc PDF文件加载显示
 */
public class FilePdfActivity extends Activity {

    private WebView webView;

    /**
     * JavaScript runs the viewer script, and file access from file URLs lets the asset page read
     * the local PDF; universal access from file URLs stays off.
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, FilePdfActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("path", path);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void loadPdf(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (webView != null){
                webView.loadUrl("file:///android_asset/pdf_js/web/viewer.html?file=file://" + path);
            }
        } else {
            ToastUtil.showMsg(this, "文件地址不正确！");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pdf);
        findViewById(R.id.user_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The extra was stored with putSerializable, so it is read back the same way and cast to
        // String; it is null when the screen was started without a path.
        String path = (String) getIntent().getSerializableExtra("path");
        webView = (WebView) findViewById(R.id.web);
        initWebSettings();
        loadPdf(path);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
