/*
 * Hosts the statistics web app in a WebView and passes the stored user id as a query parameter.
 * initWebView turns on JavaScript, DOM storage and geolocation and allows mixed HTTP content. It
 * then loads the page and keeps navigation inside the same view. The nested chrome client mirrors
 * load progress in the progress bar.
 */
package com.garralin.cloudquery_leader;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

public class WebH5Activity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;// 加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.web_view);
        tvTitle.setText("云统计");
        initWebView();

    }


    /**
     * 初始化webview设置
     */
    private void initWebView() {
        webView.setWebChromeClient(new WebProgressClient());
        WebSettings webSettings =webView.getSettings();
        //网页交互
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);


        webSettings.setBlockNetworkImage(false);
        // Always allowing mixed content lets a secure page load plain HTTP resources, which
        // WebView otherwise blocks by default from SDK 21 on.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Reads userId from the "user" preferences file with an empty default, so when nothing is
        // stored the parameter is appended with no value.
        String userId = (String) SharedPrefrencesUtil.getData(this, "user","userId", "");
        webView.loadUrl( "http://203.0.113.11:8073/ytj/#/?userId="+userId);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Loading the URL in this view and returning true keeps the web app's navigation inside
        // this activity.
        webView.setWebViewClient(new WebViewClient (){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 拒绝无效证书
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
