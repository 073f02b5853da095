package com.garralin.cloudquery_gansu.cloud;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.ImageEntity;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudServiceDetailMgr extends BaseLayoutMgr {

	//查询服务
	private CloudService mBasicCloudService;
	/**
	 * Sets the flag first, so a broadcast arriving while hidden leaves it true and the refresh
	 * stays pending.
	 */
	private class NewVipCloudQueryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			mHasNewVipQuery=true;
			if(isVisible()){
				refreshHighQuery();
				mHasNewVipQuery=false;
			}
		}
	}

	private NewVipCloudQueryReceiver mNewVipCloudQueryBroadcastReceiver;
	private NewCloudResultReceiver mNewCloudResultBroadcast;
	private boolean mIsNeedVipQuery;

    /**
     * Returns the first image of the given type, or null when the entity is null, has no images,
     * or none match.
     */
    private ImageEntity getAnalyzeImg(CloudAnalyseEntity ce,int imageType){
		if(ce!=null && !CollectionUtil.isEmpty(ce.imageList)) {
			for (ImageEntity e : ce.imageList) {
				if (e.imageType == imageType) {
					return e;
				}
			}
		}
		return null;
    }

	/**
	 * Splits on "、" and drops empty pieces, so "A、、B" gives ["A", "B"]; typeStr must not be null.
	 */
	private String[] getAnalyzeType(String typeStr){

		List<String> strings = new ArrayList();
		String[] split = typeStr.split("、");
		if(split!=null&&split.length>0){
			for (int i=0;i<split.length;i++){
				if(!TextUtils.isEmpty(split[i])){
					strings.add(split[i]);
				}
			}
		}
		return strings.toArray(new String[strings.size()]);
	}

	private StringBuffer strHtml;
	private StringBuffer strErr;

	private Boolean getLink(Bitmap screenBitMap){
		if(!createScreenCapture(screenBitMap,strErr)){
			//生成截图失败
			return false;
		}else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("cloudId", mBasicCloudService.id);
			if(!mApp.getSurveyLogic().uploadShareCloud(params, new File(SurveyApp.SHARE_PATH+File.separator+mBasicCloudService.id+".png"), null, strHtml, strErr))
			{
				//上传分享失败
				return false;
			}else{
				return true;
			}
		}
	}
	
	Handler mHandler;
	/**
	 * The upload runs on a sub thread and reports through mHandler: 1 on success, 2 on failure.
	 * mHandler must be set before the call.
	 */
	private void getLink(final String screenBitMapPath){
		ThreadUtil.runOnSubThreadC(new Runnable() {
			
			@Override
			public void run
				() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cloudId", mBasicCloudService.id);
				if(!mApp.getSurveyLogic().uploadShareCloud(params, new File(screenBitMapPath), null, strHtml, strErr))
				{
					mHandler.sendEmptyMessage(2);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}
		});
	}

	private void initBroadcast() {
		mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeReceiver();
		mContext.registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"));

		// The two vip receivers exist only in this mode; otherwise their fields stay null, and
		// unregistering must check for that.
		if(mIsNeedVipQuery){
			mNewVipCloudQueryBroadcastReceiver = new NewVipCloudQueryReceiver();
			mContext.registerReceiver(mNewVipCloudQueryBroadcastReceiver, new IntentFilter("vip.cloud.add"));

			mNewCloudResultBroadcast=new NewCloudResultReceiver();
			mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
		}
	}

	private AnalyzeTypeChangeReceiver mAnalyzeTypeChangeBroadcastReceiver;
}
