/*
 * Logs in to the platform and keeps the logged-in session in the static glSession, which other
 * controllers read through getGlSession and getGlSessionHandle. login() clears that session, then
 * runs IC2NewTree.login in a task with the stored address, user name, password and EPID. It
 * publishes this instance's session only on SDKError.OK. logout() logs out the current handle and
 * clears it, while registerNotify and unregisterNotify start and stop VMSService through one
 * static Intent.
 */
package com.garroto.vmssdk.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.nativeInterface.IC2NewTree;
import com.garroto.vmssdk.tieta.VMSService;
import com.garroto.vmssdk.util.AsyncTaskUtil;
import com.garroto.vmssdk.util.SDKError;

public class SessionController {
	String mAddress;
	String mUserName;
	String mPassword;
	String mEPID;
	private static Session glSession;
	Session session = new Session();
	private static Intent intent;


	public SessionController() {

	}

	public SessionController(String address, String userName, String password, String epid) {
		setParam(address, userName, password, epid);
	}

	public static Session getGlSession() {
		return glSession;
	}

	/**
	 * Returns 0 when no session is logged in; callers pass the value straight to native calls.
	 */
	public static long getGlSessionHandle(){
		if(glSession!=null) {
			return glSession.getHandle();
		}
		return 0;
	}

	public static void logout(){
		AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
			@Override
			public Integer run() {
				// Reads the field once into a local, so the null check and loginOut use the same
				// session.
				Session s = glSession;
				if (s == null) {
					return 0;
				}
				IC2NewTree.loginOut(s.getHandle());
				glSession = null;
				return 0;
			}
		});
	}

	public static void registerNotify(Context context){
		// Only the first registration starts the service; later calls return at once until
		// unregisterNotify clears the intent.
		if(SessionController.intent!=null){
			return;
		}
		SessionController.intent= new Intent(context,VMSService.class);
		context.startService(SessionController.intent);
	}

	public static void registerNotify(Context context,String pacage,String activity){
		if (SessionController.intent!=null)
			return;
		SessionController.intent=new Intent(context,VMSService.class);
		// The extras "pacage" and "path" hand the given package and activity strings to the
		// service.
		SessionController.intent.putExtra("pacage",pacage);
		SessionController.intent.putExtra("path",activity);
		context.startService(SessionController.intent);
	}

	public static void unregisterNotify(Context context){
		if(SessionController.intent!=null){
			context.stopService(SessionController.intent);
		}
		SessionController.intent =null;

	}

	public Session getSession() {
		return session;
	}

	@SuppressLint("StaticFieldLeak")
    public void login(final LoginListener listener){
		// Cleared before the task runs, so getGlSessionHandle returns 0 during the login and after
		// a failed one.
		glSession = null;
		AsyncTaskUtil.doTask(new AsyncTaskUtil.TaskRunable() {
			@Override
			@SuppressWarnings("rawtypes")
			public Integer run() {
				int r=IC2NewTree.login(mAddress, mUserName, mPassword, mEPID, "APP", session);
				Log.i("login_result",r+"");

				if(r== SDKError.OK.code()){
                	glSession = session;
                }
                // The listener is called for success and failure alike, with the result code and
                // this instance's session object.
                listener.onLogin(r, session);
				return r;
			}
		});
	}

	public void setParam(String address,String userName,String password,String epid){
		mAddress = address;
		mUserName = userName;
		mPassword = password;
		mEPID = epid;
	}


}
