/*
 * Web view event hooks that do nothing by default; subclasses override only the ones they need.
 */
package com.mitavan.zxjg.h5task.widget;

public abstract class IWebViewCallBack {
    public void onInitFinished(String result) {

    }

    public void onPageFinished(String url) {

    }

    public void onBackFiles() {

    }

}
