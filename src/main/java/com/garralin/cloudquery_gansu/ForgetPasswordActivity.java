/*
 * Runs a two-step password recovery screen. The user enters a username and phone number, requests
 * a verification code and submits it, then sets a new password on a second panel. Every server
 * call runs on a new worker thread and posts a Message to handler. The message's what field names
 * the request (1 code request, 3 code check, 2 password change), and arg1 is 1 on success.
 * inEditMode records which panel is showing and decides whether Back returns to the first panel or
 * closes the screen. The code button's countdown is a Runnable reposted on the same handler once a
 * second.
 */
package com.garralin.cloudquery_gansu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.util.PhoneNumUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

public class ForgetPasswordActivity extends BaseActivity {
	
	/**
	 * modifyPwdLayout holds the new-password fields and forgetPwdLayout holds the username, phone
	 * and code fields; showResetPanel and the Back handling switch between them so only one is
	 * visible.
	 */
	private LinearLayout modifyPwdLayout, forgetPwdLayout;
	private EditText userNameEdit ,newPwdEdit, renewPwdEdit;
	private EditText codeEdit;
	private TextView getCodeView;
	
	/**
	 * Set in the handler from the arriving message and read there. Each request reports its own
	 * result and text through that message.
	 */
	private boolean requestSucceeded;		//执行Web方法是否成功
	private SurveyApp surveyApp;
	private ProgressDialog progressDialog;
	/**
	 * Counts countdown ticks since the code was requested; the button label shows totalSeconds
	 * minus this value.
	 */
	private int elapsedSeconds = 0;;			//倒计时数
	private int totalSeconds = 60;
	/**
	 * Cleared and refilled from each arriving message's text before that text is shown in a toast.
	 */
	private StringBuffer resultMessage = new StringBuffer();
	private StringBuffer extraBuffer = new StringBuffer();
	/**
	 * True while the new-password panel is visible; Back then returns to the first panel instead
	 * of finishing.
	 */
	private boolean inEditMode = false;
	/**
	 * While true, the phone watcher will not re-enable the code button, so typing cannot cut the
	 * countdown short.
	 */
	private boolean codeCountdownRunning = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        setTitle("找回密码");
        setContentView(R.layout.activity_forget_password);
       
        surveyApp = (SurveyApp)getApplication();
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0); 
        // Mirrors the KEYCODE_BACK branch of onKeyDown so the toolbar arrow and the hardware key
        // behave the same.
        m_back.setOnClickListener(new View.OnClickListener(){   
            public void onClick(View arg0) {
            	// Hides the keyboard before switching panels or finishing, so it does not linger
            	// over the next screen.
            	InputMethodManager manager = ((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
            	
				if(inEditMode)
				{
					inEditMode = false;
					setTitle("找回密码");
					forgetPwdLayout.setVisibility(View.VISIBLE);
					modifyPwdLayout.setVisibility(View.GONE);
				}
				else
				{
					finish(); 
				}
            }  
        }); 
        
        modifyPwdLayout = (LinearLayout)findViewById(R.id.ll_modifypwd);
        forgetPwdLayout = (LinearLayout)findViewById(R.id.ll_forgetpwd);
        userNameEdit = (EditText)findViewById(R.id.et_user_name);
        final EditText phoneEdit = (EditText)findViewById(R.id.et_phone);
        codeEdit = (EditText)findViewById(R.id.et_code);
        newPwdEdit = (EditText)findViewById(R.id.et_newpwd);
        renewPwdEdit = (EditText)findViewById(R.id.et_renewpwd);
        getCodeView = (TextView)findViewById(R.id.tv_get_code);
        
        // Prefills the username from the launching intent; setSelection puts the cursor after the
        // existing text.
        String userName = getIntent().getStringExtra("username");
        userNameEdit.setText(userName);
        userNameEdit.setSelection(userNameEdit.getText().length());
        
        Button getPwdButton = (Button)findViewById(R.id.bt_get_password);
        
        Button okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener(){
			@Override
        	public void onClick(View v)
        	{              		
        		// Checks run in order: empty, length 8 to 16, letters plus digits, not an initial
        		// password, confirmation not empty, the two entries equal. The first failing check
        		// shows its toast and stops. For example, "abc123" fails at the length check.
        		if(newPwdEdit.getText().toString().trim().equals(""))
        		{
        			ToastUtil.showMsg(ForgetPasswordActivity.this, "新密码不能为空！");
        		}else if(newPwdEdit.getText().toString().trim().length()<8||newPwdEdit.getText().toString().trim().length()>16){
            		 
            		 Toast.makeText(m_Activity, "请设置8-16位的数字和字母组合", Toast.LENGTH_SHORT).show();
            		 newPwdEdit.requestFocus();
            	}else if(!isValidPassword(newPwdEdit.getText().toString().trim())){
            		 
            		 Toast.makeText(m_Activity, "请设置8-16位的数字和字母组合", Toast.LENGTH_SHORT).show();
            		 newPwdEdit.requestFocus();
            	}else if(newPwdEdit.getText().toString().trim().equals("123456")||newPwdEdit.getText().toString().trim().equals("gtdcy123")){
            		 
            		 Toast.makeText(m_Activity, "密码不能与初始密码相同", Toast.LENGTH_SHORT).show();
            		 newPwdEdit.requestFocus();
            	
        		}else if(renewPwdEdit.getText().toString().trim().equals(""))
        		{
        			ToastUtil.showMsg(ForgetPasswordActivity.this, "确认新密码不能为空！");
        		}
        		else if(!newPwdEdit.getText().toString().trim().equals(renewPwdEdit.getText().toString().trim()))
        		{
        			ToastUtil.showMsg(ForgetPasswordActivity.this, "新密码与确认新新密码不一致！");
        		}
        		else
		 		{	
        			progressDialog.setTitle("密码修改中…");
        			progressDialog.show();	
        			// Sends the verification code and phone number again along with the new
        			// password; the result comes back as what 2.
        			new Thread(new Runnable(){   
        	            public void run(){ 
        	            	StringBuffer result = new StringBuffer();
        	            	boolean ok = surveyApp.getSurveyLogic().changePasswordFromServer(userNameEdit.getText().toString().trim(), 
        	            			newPwdEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),
        	            			phoneEdit.getText().toString().trim(), result);
        	            	// Maps the boolean to arg1 as 1 or 0 and passes the server's text as
        	            	// obj; the handler reads both.
        	            	handler.obtainMessage(2, ok ? 1 : 0, 0, result.toString()).sendToTarget(); 
        	            }   
        	        }).start();
		 		}
        	}
        });
        
        // Only phone edits re-evaluate the code button, so a username typed after a valid phone
        // number leaves the button grey until the phone field changes again.
        phoneEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Greys the button on every change, then re-enables it only when no countdown is
				// running, the username is not blank and PhoneNumUtil accepts the phone number.
				getCodeView.setEnabled(false);
				getCodeView.setTextColor(Color.parseColor("#B9B9B9"));
				if(!codeCountdownRunning && !userNameEdit.getText().toString().trim().equals("") && PhoneNumUtil.isMobileNO(phoneEdit.getText().toString())){
					getCodeView.setEnabled(true);
					getCodeView.setTextColor(Color.parseColor("#4287ff"));
				}
			} 

			@Override
			public void afterTextChanged(Editable s) {
												
			}       	
        });
        
        // Checks username, phone number and code with the server but sends no new password; on
        // success (what 3) it switches to the reset panel instead of finishing.
        getPwdButton.setOnClickListener(new View.OnClickListener(){
			
        	@Override
        	public void onClick(View v)
        	{        	
        		if(userNameEdit.getText().toString().trim().equals(""))
        		{
        			ToastUtil.showMsg(ForgetPasswordActivity.this, "用户名不能为空！");
        		}
        		else if(phoneEdit.getText().toString().trim().equals(""))
        		{
        			ToastUtil.showMsg(ForgetPasswordActivity.this, "手机号不能为空！");
        		}
        		else if(codeEdit.getText().toString().trim().equals(""))
        		{
        			ToastUtil.showMsg(ForgetPasswordActivity.this, "验证码不能为空！");
        		}
        		else
		 		{	
        			progressDialog.setTitle("数据加载中…");
        			progressDialog.show();
        			new Thread(new Runnable(){   
        	            public void run(){ 
        	            	StringBuffer result = new StringBuffer();
        	            	// An empty new password makes this call a code check; the later OK
        	            	// press repeats it with the real password.
        	            	boolean ok = surveyApp.getSurveyLogic().changePasswordFromServer(userNameEdit.getText().toString().trim(), 
        	            			"", codeEdit.getText().toString().trim(), phoneEdit.getText().toString().trim(), result);
        	            	handler.obtainMessage(3, ok ? 1 : 0, 0, result.toString()).sendToTarget(); 
        	            }   
        	        }).start();	
		 		}
        	}       	
        });
        
        getCodeView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Disables the button at once so repeated taps do nothing until the countdown ends
				// or the request fails.
				getCodeView.setEnabled(false);
				getCodeView.setTextColor(Color.parseColor("#B9B9B9"));
				new Thread(new Runnable(){   
		            public void run(){ 
		            	StringBuffer result = new StringBuffer();
		            	boolean ok = surveyApp.getSurveyLogic().getCardFromServer(userNameEdit.getText().toString().trim(),
		            			phoneEdit.getText().toString().trim(), result);
		            	handler.obtainMessage(1, ok ? 1 : 0, 0, result.toString()).sendToTarget(); 
		            }   
		        }).start();
				
				// The countdown starts without waiting for the server. The label reads 重新获取60
				// first, and after three ticks it reads 重新获取57.
				elapsedSeconds = 0;
				totalSeconds = 60;
				getCodeView.setText("重新获取" + (totalSeconds - elapsedSeconds));
				codeCountdownRunning = true;
				// Schedules the first tick one second from now; countdownTask reposts itself after
				// that.
				handler.postDelayed(countdownTask, 1000); 
				
			}        	
        	
        });

    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Drops any pending tick so the countdown does not touch views after the activity is gone.
		handler.removeCallbacks(countdownTask);
	}
	
	@Override    
    public boolean onKeyDown(int keyCode, KeyEvent event) {        
        
		InputMethodManager manager = ((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);		
		
		boolean ret;
    	switch (keyCode) {    	
    		case KeyEvent.KEYCODE_BACK:
    			// Returning true consumes Back in both branches, so the system default back action
    			// never runs here.
    			ret = true;
    			if(inEditMode)
    			{
    				inEditMode = false;
    				setTitle("找回密码");
    				forgetPwdLayout.setVisibility(View.VISIBLE);
    				modifyPwdLayout.setVisibility(View.GONE);
    			}
    			else
    			{
    				finish(); 
    			}
		        break;    
			default:		
				// Every other key falls through to the default handling.
				ret = super.onKeyDown(keyCode, event);
					break;
		}		
		return ret;
    }
	
	private void showResetPanel()
	{
		// Clears both password fields so entries from an earlier visit to the panel are not
		// resubmitted.
		newPwdEdit.setText("");
		renewPwdEdit.setText("");
		setTitle("重置密码");
		forgetPwdLayout.setVisibility(View.GONE);
		modifyPwdLayout.setVisibility(View.VISIBLE);
        inEditMode = true;
        
        //隐藏掉键盘
        InputMethodManager manager = ((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);	
	}
	/** 
     * 获得焦点 
     * @param activity 当前的Activity 
     * @param et 获得焦点的EditText 
     */  
    public static void focusEditText(Activity activity, EditText et) {  
        et.setFocusable(true);  
        et.setFocusableInTouchMode(true);  
        et.requestFocus();  
        activity.getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
    }
    /**
     * Returns true only when the string has at least one digit, at least one letter, and nothing
     * but ASCII letters and digits. Character.isLetter also accepts non-ASCII letters, so the
     * final regex is what rejects them. For example, "abc12345" passes, "abcdefgh" fails for lack
     * of a digit, and "abc-1234" fails the regex.
     */
    public boolean isValidPassword(String number) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字  
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母  
        for (int i = 0; i < number.length(); i++) { //循环遍历字符串  
            if (Character.isDigit(number.charAt(i))) { //用char包装类中的判断数字的方法判断每一个字符  
                isDigit = true;
            } else if (Character.isLetter(number.charAt(i))){//用char包装类中的判断字母的方法判断每一个字符 
            	isLetter = true;
            }  
        } 
       
        if(isDigit ==false||isLetter==false){
        	
        	return false;
        }else if(number.matches("^[a-zA-Z0-9]+$")) { //将一个字符串和一个指定的正则表达式匹配  
            return true;  
        } else {  
            return false;  
        } 
         
    }
    
	/**
	 * Each run adds one tick. On tick 60, about sixty seconds after the tap, it restores the
	 * button and stops; otherwise it updates the label and reposts itself.
	 */
	Runnable countdownTask = new Runnable(){

		@Override
		public void run()
		{
			elapsedSeconds++;
			if(elapsedSeconds == totalSeconds)
			{
				getCodeView.setEnabled(true);
				getCodeView.setTextColor(Color.parseColor("#4287ff"));
				getCodeView.setText("获取验证码");
				codeCountdownRunning = false;
				// Also removes any other queued copy of this task, so a restart cannot leave two
				// countdowns running.
				handler.removeCallbacks(countdownTask);
			}
			else
			{
				getCodeView.setText("重新获取" + (totalSeconds - elapsedSeconds));
				handler.postDelayed(this, 1000);  
			}
			
		}		
	};
	
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
           requestSucceeded = msg.arg1 == 1;
           resultMessage.setLength(0);
           resultMessage.append((String)msg.obj);
             
           // On a failed code request the countdown stops and the button returns to normal at
           // once. On success, focus moves to the code field with the keyboard shown.
           if(msg.what == 1)
           {     
        	   if(!requestSucceeded)
        	   {
        		   handler.removeCallbacks(countdownTask);              
	               codeCountdownRunning = false;
	               getCodeView.setEnabled(true);
	               getCodeView.setTextColor(Color.parseColor("#4287ff"));
	               getCodeView.setText("获取验证码");
	               
	        	   ToastUtil.showMsg(ForgetPasswordActivity.this, resultMessage.toString());
        	   }
        	   else
        	   {
        		   focusEditText(ForgetPasswordActivity.this, codeEdit);
        	   }
           }
           else if(msg.what == 2)
           {
        	   // Dismisses the dialog that the OK press opened before reporting. Success closes
        	   // the screen; failure shows the server's text.
        	   progressDialog.dismiss(); 
        	   if(requestSucceeded)
        	   {
        		   ToastUtil.showMsg(ForgetPasswordActivity.this, "重置密码成功");        
        		   finish();
        	   }
        	   else
        	   {
        		   ToastUtil.showMsg(ForgetPasswordActivity.this, resultMessage.toString());
        	   }
        	   
           }
           else if(msg.what == 3)
           {    
        	   // Dismisses the dialog that the code check opened. Success opens the reset panel;
        	   // failure shows the server's text and stays on the first panel.
        	   progressDialog.dismiss(); 
            	
        	   if(requestSucceeded)
        	   {    
        		   //显示密码重置的面板
        		   showResetPanel();        		   
        	   }
        	   else
        	   {
        		   ToastUtil.showMsg(ForgetPasswordActivity.this, resultMessage.toString());
        	   }
        	   
           }
           
           
            super.handleMessage(msg);
        }
   };
	
}
