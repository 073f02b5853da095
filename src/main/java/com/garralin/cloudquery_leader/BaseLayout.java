/*
 * Base class for screen pages kept in a stack owned by MgrRegistry. getPages() returns a shared
 * List whose last element is the page on top. showLayout moves a page to the end of that list, and
 * backBtnClick removes it and asks the new last page to redraw through showLayoutFromStack.
 * removeLayout drops a page without showing another, and subclasses supply the actual view
 * handling.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.app.SurveyApp;

import java.util.List;

/**
 * A page in the list returned by MgrRegistry.getPages(); the last element is the page on
 * top.
 */
public abstract class BaseLayout {

	public Context mContext;
	public SurveyApp mApp;
	protected LayoutInflater mInflater;
	protected ViewGroup mUiContainer;
	public MgrRegistry mUiMgr;

	public BaseLayout(Context context,
                      ViewGroup uiContainer, MgrRegistry uiMgr) {
		mContext = context;
		// The cast needs an Activity context whose Application is SurveyApp; any other context
		// throws ClassCastException here.
		mApp = (SurveyApp) ((Activity)mContext).getApplication();
		mUiContainer = uiContainer;
		mUiMgr = uiMgr;

		mInflater = LayoutInflater.from(mContext);
	}

	protected abstract void addLayout();
	
	public abstract void hiddenLayout();//隐藏当前layout
	public abstract void showLayoutFromStack();//从栈显示当前layout

	// 显示layout。
	public void showLayout() {
		List<BaseLayout> pages = mUiMgr.getPages();
		// Removing first keeps each page in the list once, so showing a page that is already
		// stacked moves it to the top.
		if (pages.contains(this)) {
			pages.remove(this);
		}
		pages.add(this);
	}

   // 返回上一个layout。
   public void backBtnClick() {
       List<BaseLayout> pages = mUiMgr.getPages();
       pages.remove(this);
       // If this page was the only one, the list is now empty and no page is re-shown.
       if (pages.size() > 0) {
           BaseLayout back = pages.get(pages.size() - 1);
           back.showLayoutFromStack();
       }
   } 
	
	public void removeLayout() {
		List<BaseLayout> pages = mUiMgr.getPages();
		if (pages.contains(this)) {
			pages.remove(this);
		}
	}
	
	// 页面布局中内容部分高度的变化。
	public void onContentLayoutHeightChange(int height) {
		return;
	}
	
	protected abstract boolean isVisible();
	
	// 销毁当前页
	public abstract void destroyLayout();

	// 判断当前layout是否在栈中
	public  boolean isLayoutInStack() {
		List<BaseLayout> pages = mUiMgr.getPages();
		if(pages != null)
		{		
			return pages.contains(this);
		}
		return false;
	}
}
