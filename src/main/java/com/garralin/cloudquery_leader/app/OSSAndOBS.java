/*
 * Uploads mission media to one of three object stores, chosen once from ApplyOss.type: 1 uses an
 * OBS client, 2 uses an OSS client signed with an STS token, and 3 uses the S3 client and
 * TransferUtility from S3ClientProvider. The constructor builds the client for that type, and
 * putByte and putFile dispatch on the same value. Results go to the one listener set with
 * setOnOSSAndOBSListener, which has to be set before uploading because the OBS, OSS and direct S3
 * paths call it without a null check. OBS and direct S3 byte uploads block the caller and report
 * before returning, while OSS and TransferUtility uploads report later from SDK callbacks.
 * uploadFinish drops the listener and releases the OBS client or cancels the pending OSS task.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;


import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;


public class OSSAndOBS
{
	/**
	 * Matched against ApplyOss.type in the constructor, putByte, putFile and uploadFinish; a type
	 * matching none of them creates no client and makes both put methods do nothing.
	 */
	public static int HUA_WEI = 1;
	public static int A_LI = 2;
	public static int AMS_S3 = 3;
	
	public interface OnOSSAndOBSListener
	{
		void onFailure(String msg);
		
		void onSuccess();
	}
	public interface OnOSSAndOBSProgressChangedListener {
		void onProgressChanged(long currentBytes, long totalBytes);

	}
	private Context mContext;

	private PubDef.ApplyOss mApplyOss;
	private ObsClient obsClient;
	private OSSClient ossClient;
	/**
	 * Holds only the most recent OSS upload, so a second OSS upload replaces it and uploadFinish
	 * can cancel only the latest one.
	 */
	private OSSAsyncTask<?> ossTask;
	/**
	 * Shared by every upload on this instance and replaced by each setOnOSSAndOBSListener call.
	 */
	private OnOSSAndOBSListener mOnOSSAndOBSListener;
	private OnOSSAndOBSProgressChangedListener onOSSAndOBSProgressChangedListener;
	public OSSAndOBS(Context context, PubDef.ApplyOss applyOss)
	{
		this.mContext = context;
		this.mApplyOss = applyOss;
		// For type 3 no client is stored here; S3 uploads fetch the client or TransferUtility from
		// S3ClientProvider each time.
		if (HUA_WEI == mApplyOss.type)
		{
			createObsClient();
		}else if(A_LI==mApplyOss.type){
			createOssClient();
		}else if(AMS_S3==mApplyOss.type){
			S3ClientProvider.getS3Client();
		}
	}

	private void createObsClient()
	{
        // Built from the key pair with no session token; it is also called again after an
        // ObsException to replace the closed client.
        obsClient = new ObsClient(mApplyOss.accessKeyId,mApplyOss.accessKeySecret,mApplyOss.endpoint);
	}
	private void createOssClient(){
		// Temporary STS credentials, so ApplyOss.token is passed along with the key pair.
		OSSStsTokenCredentialProvider ossCredentialProvider = new OSSStsTokenCredentialProvider(mApplyOss.accessKeyId, mApplyOss.accessKeySecret, mApplyOss.token);
		ossClient = new OSSClient(mContext, mApplyOss.endpoint, ossCredentialProvider);
	}
	/**
	 * Blocking S3 upload of the in-memory bytes to S3Settings.bucketName rather than
	 * ApplyOss.bucket; any exception thrown while building or sending the request is caught and
	 * passed to onFailure.
	 */
	private void putAWSByte(MissionMedia missionMedia, boolean isMini){
		try {
			ObjectMetadata aMetadata = new ObjectMetadata();
			PutObjectRequest putObjectRequest;
			if(isMini){
				aMetadata.setContentType("application/x-jpg");
				// The thumbnail key replaces every '.' in photoPath with '_min.', e.g.
				// 'task/p1.jpg' becomes 'task/p1_min.jpg' and 'a.b/p.jpg' becomes
				// 'a_min.b/p_min.jpg'.
				putObjectRequest = new PutObjectRequest(S3Settings.bucketName,
						missionMedia.photoPath.replace(".","_min."), new ByteArrayInputStream(missionMedia.dataMini), aMetadata);
			}else{
				// MissionMedia type 3 sends data with a video content type; every other type is
				// sent as a JPEG.
				if(missionMedia.type == 3){
					aMetadata.setContentType("video/mpeg4");
					aMetadata.setContentType("video/mp4");
				}else{
					aMetadata.setContentType("application/x-jpg");
				}
				putObjectRequest = new PutObjectRequest(S3Settings.bucketName,
						missionMedia.photoPath, new ByteArrayInputStream(missionMedia.data), aMetadata);
			}
			S3ClientProvider.getS3Client().putObject(putObjectRequest);
			mOnOSSAndOBSListener.onSuccess();
		}catch(Exception ex){
			ex.printStackTrace();
			mOnOSSAndOBSListener.onFailure(ex.getMessage() + " response code :");
			ex.printStackTrace();
		}
	}

	/**
	 * Blocks on ObsClient.putObject; only ObsException is caught, so other runtime exceptions
	 * reach the caller and no listener method is called.
	 */
	private void putOBSByte(MissionMedia missionMedia, boolean isMini)
	{
		try
		{

			com.obs.services.model.ObjectMetadata metadata = new com.obs.services.model.ObjectMetadata();
			if(isMini){
				metadata.setContentType("image/jpeg");
				// Uses the same thumbnail key rule as the S3 path and is stored as image/jpeg.
				obsClient.putObject(mApplyOss.bucket, missionMedia.photoPath.replace(".","_min."),
						new ByteArrayInputStream(missionMedia.dataMini), metadata);
			}else{
				if(missionMedia.type == 3){
					metadata.setContentType("video/mp4");
				}else{
					metadata.setContentType("image/jpeg");
				}
				obsClient.putObject(mApplyOss.bucket, missionMedia.photoPath,
						new ByteArrayInputStream(missionMedia.data), metadata);
			}
			mOnOSSAndOBSListener.onSuccess();
		}catch (ObsException e){
			// Any ObsException closes the shared client, and a new one is created here for later
			// uploads.
			if(obsClient != null){
				try {
					obsClient.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
				createObsClient();
			}
			e.printStackTrace();
			// The failure text carries the OBS error message and the HTTP response code from the
			// exception.
			mOnOSSAndOBSListener.onFailure(e.getErrorMessage() + " response code :" + e.getResponseCode());
		}
	}

	/**
	 * Streams the file at fullPath to objectPath in ApplyOss.bucket. missionType 3 is sent as
	 * audio, 2 as video and 1 as JPEG, and any other value leaves the content type unset.
	 */
	private void putOBSFile(String fullPath, String objectPath, int missionType)
	{
		try
		{
			com.obs.services.model.ObjectMetadata metadata = new com.obs.services.model.ObjectMetadata();
			if(missionType == 3){
				metadata.setContentType("audio/mp3");
			}else if(missionType == 2){
				metadata.setContentType("video/mpeg4");
				metadata.setContentType("video/mp4");
			}else if(missionType == 1){
				metadata.setContentType("application/x-jpg");
			}
			obsClient.putObject(mApplyOss.bucket, objectPath,
					new File(fullPath), metadata);
			mOnOSSAndOBSListener.onSuccess();
		}catch (ObsException e){
			if(obsClient != null){
				try {
					obsClient.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
				createObsClient();
			}
			e.printStackTrace();
			mOnOSSAndOBSListener.onFailure(e.getMessage() + " response code :" + e.getResponseCode());
		}



	}

	/**
	 * Starts an asynchronous OSS upload and returns at once; the listener is called later from the
	 * SDK callback.
	 */
	private void putOSSByte(MissionMedia missionMedia, boolean isMini)
	{
		com.alibaba.sdk.android.oss.model.PutObjectRequest put;
		com.alibaba.sdk.android.oss.model.ObjectMetadata metadata = new com.alibaba.sdk.android.oss.model.ObjectMetadata();
		if(isMini){
			 put = new com.alibaba.sdk.android.oss.model.PutObjectRequest(mApplyOss.bucket, missionMedia.photoPath.replace(".","_min."), missionMedia.dataMini);
			metadata.setContentType("application/x-jpg");
		}else{
             put = new com.alibaba.sdk.android.oss.model.PutObjectRequest(mApplyOss.bucket, missionMedia.photoPath, missionMedia.data);

			if(missionMedia.type == 3){
				metadata.setContentType("video/mpeg4");
				metadata.setContentType("video/mp4");
			}else{
				metadata.setContentType("application/x-jpg");
			}
		}
		put.setMetadata(metadata);

		// The task is kept so that uploadFinish can cancel it.
		ossTask = ossClient.asyncPutObject(put,
			new OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, PutObjectResult>()
			{
				@Override
				public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientExcepion,
									  ServiceException serviceException)
				{
					// Only a client-side exception supplies text; when only serviceException is
					// set, the listener receives an empty string.
					mOnOSSAndOBSListener.onFailure(null != clientExcepion ? String.valueOf(clientExcepion.getMessage())
						: "");
				}

				@Override
				public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result)
				{
					mOnOSSAndOBSListener.onSuccess();
				}
			});
	}

	/**
	 * Asynchronous OSS upload that reads from the local path; the content type follows the
	 * missionType rule of putOBSFile.
	 */
	private void putOSSFile(String fullPath, String objectPath, int missionType)
	{
		com.alibaba.sdk.android.oss.model.PutObjectRequest put = new com.alibaba.sdk.android.oss.model.PutObjectRequest(mApplyOss.bucket, objectPath, fullPath);
		com.alibaba.sdk.android.oss.model.ObjectMetadata metadata = new com.alibaba.sdk.android.oss.model.ObjectMetadata();
		if(missionType == 3){
			metadata.setContentType("audio/mp3");
		}else if(missionType == 2){
			metadata.setContentType("video/mpeg4");
			metadata.setContentType("video/mp4");
		}else if(missionType == 1){
			metadata.setContentType("application/x-jpg");
		}
		put.setMetadata(metadata);
		ossTask = ossClient.asyncPutObject(put,
			new OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, PutObjectResult>()
			{
				@Override
				public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientExcepion,
									  ServiceException serviceException)
				{
					mOnOSSAndOBSListener.onFailure(null != clientExcepion ? String.valueOf(clientExcepion.getMessage())
							: "");
				}

				@Override
				public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result)
				{
					mOnOSSAndOBSListener.onSuccess();

				}
			});
	}

	/**
	 * Copies the bytes into a per-media cache file under PubDef.APP_PATH/cache-pic and uploads
	 * that file with TransferUtility as publicly readable; a write failure is reported and stops
	 * before any upload.
	 */
	private void putTransByte(MissionMedia missionMedia, boolean isMini){
		String cacheDir = PubDef.APP_PATH + File.separator + "cache-pic";
		File file = new File(cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The name comes from missionMedia.id, e.g. id 42 gives '42cache.jpg', so an older file
		// for the same media is deleted and rewritten.
		File cacheFile = new File(file, missionMedia.id + "cache.jpg");
		if(cacheFile.exists()){
			cacheFile.delete();
		}
		try {
			cacheFile.createNewFile();
			cacheFile.setWritable(true);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile));
			if(isMini){
				bufferedOutputStream.write(missionMedia.dataMini);
				missionMedia.photoPath.replace(".","_min.");
			}else{
				bufferedOutputStream.write(missionMedia.data);
			}
			bufferedOutputStream.flush();
			bufferedOutputStream.close();
		} catch (IOException e) {
			mOnOSSAndOBSListener.onFailure("文件错误：" + e.getMessage());
			return;
		}

		// The observer returned here is not kept; the listener is attached by the scan below.
		S3ClientProvider.getTransferUtility(mContext).upload(S3Settings.bucketName, missionMedia.photoPath, cacheFile, CannedAccessControlList.PublicRead);
		// This lists every upload known to the TransferUtility, not only the one just started, so
		// other waiting or running uploads also report to this instance's listener.
		List<TransferObserver> observers = S3ClientProvider.getTransferUtility(mContext).getTransfersWithType(TransferType.UPLOAD);
		TransferEventListener transferEventListener = new TransferEventListener();
		for (TransferObserver observer : observers) {
			if (TransferState.WAITING.equals(observer.getState())
					|| TransferState.WAITING_FOR_NETWORK.equals(observer.getState())
					|| TransferState.IN_PROGRESS.equals(observer.getState())) {
				// Only uploads that are still pending or running get the listener
				observer.setTransferListener(transferEventListener);
			}
		}
	}

	/**
	 * Asynchronous S3 upload of an existing file with public-read access; a missing file is
	 * reported at once and nothing is sent. The content type follows the missionType rule of
	 * putOBSFile.
	 */
	private void putTransFile(String fullPath, String objectPath, int missionType) {
		File cacheFile = new File(fullPath);
		if(!cacheFile.exists()){
			mOnOSSAndOBSListener.onFailure("文件错误：无图片");
			return;
		}
		ObjectMetadata metadata = new ObjectMetadata();
		if(missionType == 3){
			metadata.setContentType("audio/mp3");
		}else if(missionType == 2){
			metadata.setContentType("video/mpeg4");
			metadata.setContentType("video/mp4");
		}else if(missionType == 1){
			metadata.setContentType("application/x-jpg");
		}
		TransferObserver observer = S3ClientProvider.getTransferUtility(mContext).upload(S3Settings.bucketName, objectPath, cacheFile, metadata, CannedAccessControlList.PublicRead);
		TransferEventListener transferEventListener = new TransferEventListener();
		// Attaching the listener to the returned observer ties this upload's progress and
		// completion to the listeners.
		observer.setTransferListener(transferEventListener);
	}
	/**
	 * Bridges TransferUtility callbacks to both listeners. Only COMPLETED reports success; other
	 * states are only logged, and errors arrive through onError. The null checks cover callbacks
	 * that arrive after uploadFinish has cleared the listener.
	 */
	private class TransferEventListener implements TransferListener {

		@Override
		public void onStateChanged(int id, TransferState state) {
			Log.d("OSSAndOBS","onStateChanged: " + id + ", " + state);
			if (TransferState.COMPLETED.equals(state)) {
				if (mOnOSSAndOBSListener != null) {
					mOnOSSAndOBSListener.onSuccess();
				}
			}
		}

		@Override
		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
			Log.d("OSSAndOBS",String.format("onProgressChanged: %d, total: %d, current: %d",
					id, bytesTotal, bytesCurrent));
			if (onOSSAndOBSProgressChangedListener != null) {
				// Passes the raw byte counts unchanged, e.g. 512000 of 2048000 for a quarter done.
				onOSSAndOBSProgressChangedListener.onProgressChanged(bytesCurrent, bytesTotal);
			}

		}

		@Override
		public void onError(int id, Exception ex) {
			Log.e("OSSAndOBS","Error during upload: " + id, ex);
			if (mOnOSSAndOBSListener != null) {
				mOnOSSAndOBSListener.onFailure(ex.getMessage());
			}
		}

	}
	public PubDef.ApplyOss getApplyOss()
	{
		return mApplyOss;
	}

	/**
	 * Routes by ApplyOss.type; for an unmatched type nothing is uploaded and no listener method is
	 * called.
	 */
	public void putByte(MissionMedia missionMedia,  boolean isMini)
	{
		if (HUA_WEI == mApplyOss.type)
		{
			putOBSByte(missionMedia, isMini);
		}else if(A_LI== mApplyOss.type){
			putOSSByte(missionMedia, isMini);
		}else if(AMS_S3== mApplyOss.type){
			putAWSByte(missionMedia, isMini);
		}
	}

	/**
	 * Uses the same routing as putByte; for S3 the file goes through TransferUtility, so
	 * completion is reported asynchronously.
	 */
	public void putFile(String fullPath, String objectPath, int type){
		Log.i("haha","putFile: " + fullPath + ", " + objectPath);
		if (HUA_WEI == mApplyOss.type)
		{
			putOBSFile(fullPath, objectPath, type);
		}else if(A_LI== mApplyOss.type){
			putOSSFile(fullPath, objectPath, type);
		}else if(AMS_S3== mApplyOss.type){
			putTransFile(fullPath, objectPath, type);
		}
	}

	public void setOnOSSAndOBSListener(OnOSSAndOBSListener onOSSAndOBSListener)
	{
		mOnOSSAndOBSListener = onOSSAndOBSListener;
	}
	public void setOnOSSAndOBSProgressChangedListener(OnOSSAndOBSProgressChangedListener listener){
		onOSSAndOBSProgressChangedListener = listener;
	}

	/**
	 * Clears the listener first. For OBS it then closes and discards the client, and for OSS it
	 * cancels the latest task and drops the client reference; for S3 only the listener is cleared.
	 * These clients are not rebuilt, so later OBS or OSS uploads need a new instance.
	 */
	public void uploadFinish()
	{
		try
		{
			mOnOSSAndOBSListener = null;
			if (HUA_WEI == mApplyOss.type)
			{
				if (null != obsClient)
				{
					obsClient.close();
					obsClient = null;
				}
			}
			else if (A_LI== mApplyOss.type)
			{
				if (null != ossTask)
				{
					ossTask.cancel();
				}
				ossTask = null;
				if (null != ossClient)
				{
					ossClient = null;
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
