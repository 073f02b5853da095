/*
 * A full-screen dialog with a transparent background that shows a web page above two action
 * buttons and reports which one was pressed. loadWebPage needs the views bound in onCreate, so it
 * must be called after the dialog is created. The listener must be non-null, because each click
 * calls it directly. Neither button closes the dialog; that is left to the listener.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class WebViewDialog extends Dialog {
    private WebView webView;
    private LinearLayout bottomAction;
    private TextView refuseButton;
    private TextView okButton;

    private void bindViews() {
        webView = (WebView) findViewById(R.id.web);
        bottomAction = (LinearLayout) findViewById(R.id.bottom_action);
        refuseButton = (TextView) findViewById(R.id.refuse);
        okButton = (TextView) findViewById(R.id.ok);
    }

    public void loadWebPage(String url, final WebDialogListener listener) {
        // This client is replaced by the one set after loadUrl below, which keeps every link
        // inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        // A wide viewport together with overview mode scales the page to fit the dialog width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置字符编码
        webView.loadUrl(url);

        //隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Loading the URL in the same view and returning true means a link click never leaves the
        // dialog for another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，
                view.loadUrl(url);
                return true;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk();
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefuse();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws. The transparent
        // background and the MATCH_PARENT layout make the dialog cover the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        bindViews();
    }

    public interface WebDialogListener {
        void onRefuse();

        void onOk();
    }

    public WebViewDialog(Context context) {
        super(context);
    }
}
