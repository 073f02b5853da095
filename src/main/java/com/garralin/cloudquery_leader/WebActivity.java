/*
 * Shows a fixed privacy-policy page in a WebView with a progress bar, titled through tvTitle from
 * BaseActivity. onCreate binds the views, and initWebView configures the settings, loads the page
 * and keeps followed links inside the same WebView.
 */
package com.garralin.cloudquery_leader;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garralin.cloudquery_gansu.R;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;// 加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.web_view);
        tvTitle.setText("隐私政策声明");
        initWebView();
    }


    /**
     * 初始化webview设置
     */
    private void initWebView() {
        // The chrome client's progress reports drive the bar; JavaScript stays at the WebView
        // default of off because it is not enabled here.
        webView.setWebChromeClient(new WebProgressClient());
        WebSettings webSettings =webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl("http://203.0.113.10:8095/css/private/private/private.html");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Loading the URL in this view and returning true keeps every followed link inside the
        // activity instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient (){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }


    /**
     * Webview进度条设置
     */
    private class WebProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            int currentProgress = view.getProgress();
            super.onProgressChanged(view, newProgress);
            //当进度条到达100%时，加载成功，隐藏进度条
            if (newProgress==100){
                progressBar.setVisibility(View.GONE);
            }else {
                //否则显示进度条
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }
}
