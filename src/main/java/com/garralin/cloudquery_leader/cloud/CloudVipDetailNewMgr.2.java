package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import h8.l_2;
import h8.m;
import h8.n_2;
import l8.g_2;

import java.io.File;
import java.util.ArrayList;

public class CloudVipDetailNewMgr extends BaseLayout {

	private Button btn_share_oper;
    private CloudService mBasicCloudService;
    private Projection mProj;
    /**
     * This is a shared error buffer that the logic and database calls fill on failure.
     */
    StringBuffer mStrErr;

	ProgressDialog mProgressDialog;

    final void afterAcceptShare(String msgId, String shareAcceptedId)
    {
		// The button is disabled before the update and stays disabled even when saving fails.
		btn_share_oper.setEnabled(false);
		
    	boolean bResult = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, shareAcceptedId,
				msgId, mStrErr);
    	
    	if(bResult)
    	{
    		//广播分享操作结果
        	Intent broadCastIntent = new Intent("share.oper");
        	broadCastIntent.putExtra("msgId", msgId);
        	// Code 1 means accept and code 2 means cancel. The same codes go to
        	// updateMessageIsSaveShareByID, and "share.oper" receivers tell the two apart by this
        	// extra.
        	broadCastIntent.putExtra("shareoper", 1);
        	// Only the accept broadcast carries shareAcceptedId. A cancel stores null.
        	broadCastIntent.putExtra("shareAcceptedId", shareAcceptedId);
        	mContext.sendBroadcast(broadCastIntent);
    	}
    	else
    	{
    		ToastUtil.showMsg(mContext, "消息保存失败："+mStrErr);
    	}
		
    }

	final void afterCancelShare(String msgId)
    {
		btn_share_oper.setEnabled(false);
		boolean bResult = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null,
				msgId, mStrErr);
		if(bResult)
    	{
    		//广播分享操作结果
        	Intent broadCastIntent = new Intent("share.oper");
        	broadCastIntent.putExtra("msgId", msgId);
        	broadCastIntent.putExtra("shareoper", 2);
        	mContext.sendBroadcast(broadCastIntent);
    	}
    	else
    	{
    		ToastUtil.showMsg(mContext, "消息取消失败："+mStrErr);
    	}
		
    }

	private void cancelMyShareCloud(String id, final String msgId)
    {
		// An empty id is rejected before any dialog is shown.
		if(TextUtils.isEmpty(id))
		{
			ToastUtil.showMsg(mContext, "云查询分享id为空");
			return;
		}
		
		// One dialog is created lazily and reused by later calls.
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mContext);
	        Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		
		final String strId = id;
		l_2
		
        .e(new n_2<String>() {

                @Override
                public void a(m<String> e) throws Exception {
                	
                	boolean bResult = mApp.getSurveyLogic().cancelShareCloud(strId, mStrErr);
            		if(bResult)
            		{
            			e.onNext("取消成功！");
            		}
            		else
            		{
            			// The text in mStrErr becomes the throwable message, which the error
            			// handler shows as a toast.
            			e.onError(new Throwable(mStrErr.toString()));
            		}
                }
            })
        .b( RxJavaUtil.<String>transformerToMain())
    	.D(new g_2<String>() {

          @Override
          public void accept(String mm) throws Exception {
        	  
				if(mProgressDialog != null && mProgressDialog.isShowing())
			    {
					mProgressDialog.dismiss();
			    }
				
				afterCancelShare(msgId);
          }
      }, new g_2<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
        	  
        	  // The dialog is dismissed on both the success and error paths so it never stays
        	  // open.
        	  if(mProgressDialog != null && mProgressDialog.isShowing())
			  {
				mProgressDialog.dismiss();
			  }
        	  Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
          }
      });
	  
    }
	
	final void downloadCloudPdf(ArchiveTemplateBean template)
	{
		if(mProgressDialog==null)
		{
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在生成档案文件，请稍等...");
		mProgressDialog.show();
		
		String filename = mBasicCloudService.bh;
		// A numeric bh below the last stored cloud bh plus 2 is swapped for a fixed file name. For
		// example, if the last bh is 10, then "11" becomes the fixed name, while "12" stays as
		// 12.pdf.
		if(StringUtil.isNumeric(mBasicCloudService.bh)
				&&Integer.valueOf(mBasicCloudService.bh)<(CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr)+2))
		{
			filename = "陇上国土云云查询结果";
		}
		filename = filename +".pdf";
		
		String strDir = SurveyApp.CLOUD_PATH+File.separator+"archive"+File.separator+mBasicCloudService.requestId+File.separator;
		File firDir = new File(strDir);
		if(!firDir.exists())
			firDir.mkdirs();
		
		final File targetFile = new File(strDir+filename);
		// The old file is deleted first so the zero-length check after the download reflects only
		// this download.
		if(targetFile.exists())
			targetFile.delete();
		
		final String dirPath = strDir;
		final String fileName = filename;
		ThreadUtil.runOnSubThreadS(new Runnable()
		{
			public void run()
			{
				final boolean bResult = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(targetFile, mBasicCloudService.requestId, template.getId(), mStrErr);
				
				// The dialog, toast and share dialog are views, so they are handled back on the UI
				// thread.
				ThreadUtil.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(mProgressDialog!=null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
						
						if(bResult)
						{
							// A download can report success and still leave an empty file, which
							// is reported separately.
							if(targetFile.length()==0)  //文件大小为0则提示文件为空
							{
								ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
								return;
							}
							ShareFileDialog dialog = new ShareFileDialog(mContext, dirPath+fileName);
							dialog.show();
						}
						else
						{
							ToastUtil.showMsgInCenterLong(mContext, "下载失败！"+mStrErr.toString());
						}
					}
				});
			}
		});
		
	}

	private void focusAndZoomToCloud() {
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(this.mBasicCloudService);
		// The cloud's own bounding points are preferred. The centre point is used only when there
		// are none.
		if (geoPoints != null) {
			zoomToBound(geoPoints);
			return;
		}
		// With no points and no cloud service, the map is left unchanged.
		if (this.mBasicCloudService != null) {
			PubDef.GwPoint gwPoint = new PubDef.GwPoint();
			BaseCloudService basicCloudService = this.mBasicCloudService;
			gwPoint.dLat = basicCloudService.centerLat;
			gwPoint.dLon = basicCloudService.centerLon;
			((MainActivity) this.mContext).getMapView().setFocusPos(
		        PubDef.getPosOnMapFrom84(this.mProj, PubDef.GwPointToMapPos84(gwPoint)), 0.0f
		    );
		}
	}

}
