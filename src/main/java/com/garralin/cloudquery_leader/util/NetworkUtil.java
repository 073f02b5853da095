/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and reports each outcome as
 * a boolean. The response goes into caller-owned GwBytes or StringBuffer outputs, and a failure
 * message goes into an err StringBuffer that every SendToServer method clears first. A relative
 * config.strUrl is expanded with SurveyLogic.PROTOCAL, the host, the port and
 * SurveyLogic.PACKAGENAME, and the result is written back into the config. A caller-supplied
 * sessionPool carries session cookies between calls: getUrlKey picks the key, the stored value
 * goes out as the Cookie header, and setCookie saves a new Set-Cookie value after a successful
 * read. The string POST overloads all funnel into the GwBytes-to-GwBytes POST, and the _Thread
 * variants run one call on a new thread and join it. createFileBytes and generateMultipartBoundary
 * build a multipart body that can then be posted.
 */
package com.garralin.cloudquery_leader.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef.GwBytes;
import com.garralin.cloudquery_leader.app.SurveyLogic;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import app.log.LogUtils2;

/**
 * Stateless holder of static helpers; the only per-call state lives in the HttpConfig, the output
 * buffers and the sessionPool map passed in.
 */
public class NetworkUtil {
	/**
	 * Mutable per-request settings. When isFullUrl is false the Send methods overwrite strUrl with
	 * the expanded address but leave the flag false, so an instance has to be reset before it is
	 * used for a second relative request.
	 */
	public static class HttpConfig
	{
		public boolean isFullUrl = false; //strUrl存放的是否为全地址
		public boolean needReferer = true; //是否需要添加referer
		public boolean needPackgeName = true;
		/**
		 * Host part of the expanded URL; with iPort left at -1 no ":port" segment is added.
		 */
		public String strIp = "";
		public int iPort = -1;
		public String strUrl = "";
		/**
		 * Both timeouts are in milliseconds as HttpURLConnection expects, so 60000 is one minute
		 * each for connecting and for each read.
		 */
		public int iConnTimeOut = 60000;
		public int iReadTimeOut = 60000;
		/**
		 * 262144 bytes; sets both the read buffer size and the POST write chunk size, so it also
		 * sets how often progress messages fire.
		 */
		public int count = 1024*256; //每次上传和下载的长度
		/**
		 * Applied by setHeader after each method's own Content-Type, so an entry here with that
		 * name replaces it.
		 */
		public Map<String,String> header = new HashMap<>(); //用于需要设定页头的地方
		/**
		 * Receives MSG_HTTP_READ with arg1 as the bytes read so far and arg2 as getContentLength,
		 * which is -1 when the server sends no length.
		 */
		public Handler handlerRead = null;
		public Handler handlerWrite = null;
		/**
		 * Written by createFileBytes as the delimiter between multipart parts.
		 */
		public String multipartBoundary = "";	
		/**
		 * Only the GwBytes POST reads this; it switches Content-Type between JSON and
		 * form-urlencoded.
		 */
		public boolean isJsonType = false;
	}
	
	
	private static final String CHARSET_ENCODING = "UTF-8";	
	/**
	 * CRLF, the line ending that multipart bodies require between headers and parts.
	 */
	private static final String LINE_FEED = "\r\n";

	public static final String UserAgent = "gtdcy_app_android"; //浏览器设备标识
	public static final String UserAgentH5 = "gtdcy_app_android_h5";
	
	/**
	 * Values for Message.what, so one Handler can tell upload progress from download progress.
	 */
	public static final int MSG_HTTP_WRITE = 1; 
	public static final int MSG_HTTP_READ = 2; 
	
	/**
	 * 随机输出 字节长度为 12到20
	 */
	public static char[] MULTIPART_CHARS =
		    "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		
	/**
	 * 发送HTTP请求并获取字节数组结果
	 * @param config
	 * @param bytebuf
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Get(HttpConfig config, GwBytes bytebuf, Map<String,String> sessionPool, StringBuffer err )
	{
		// Stays 0 unless getResponseCode returns, which lets the catch block tell a status-code
		// failure from a connection failure.
		int code = 0;
		err.setLength(0);
		
		HttpURLConnection connection = null;
        
		try {
			if (!config.isFullUrl)
			{
				String strUrl = SurveyLogic.PROTOCAL+"://"+config.strIp;
				if(config.iPort!=-1) strUrl += ":"+config.iPort;
				if (!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)) {
					strUrl += "/"+SurveyLogic.PACKAGENAME ;
				}
					
				strUrl += config.strUrl;
				config.strUrl = strUrl;
			}
			
			URL url = new URL(config.strUrl);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(config.iConnTimeOut);
			connection.setReadTimeout(config.iReadTimeOut);
			connection.setDoInput(true);
			StringBuffer sessionId = new StringBuffer();
			// The session is looked up under the key getUrlKey derives from the final URL; with no
			// entry, the Cookie header is still set, to an empty value.
			if(sessionPool.containsKey(getUrlKey(connection)))
                sessionId.append(sessionPool.get(getUrlKey(connection))); 
            connection.setRequestMethod("GET");  

            connection.setRequestProperty("Cookie", sessionId.toString());
            

			Log.i("test","get url "+ config.strUrl);
			LogUtils2.writeNetLog("get url "+ config.strUrl,System.currentTimeMillis());
			
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			
			setHeader(connection,config.header);

			connection.connect();
			// For error statuses, getInputStream below throws, so the code is captured first for
			// the 404 check in the catch.
			code = connection.getResponseCode();

			// 读取服务器返回结果
			byte[] buf = new byte[config.count];
			BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());  
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); //可以输出变长字节序列
			int bytes_read = 0;
		    int bytes_total = 0;  
			// read returns -1 at end of stream, which ends the loop; each chunk is at most
			// config.count bytes.
			while((bytes_read=bis.read(buf))>=0)
			{
				bos.write(buf,0,bytes_read); //读取到已读字节长度
				
				if (config.handlerRead!=null)
				{
		    		bytes_total += bytes_read;
		    		Message operMsg = new Message();
		    		operMsg.what = MSG_HTTP_READ;
		    		operMsg.arg1 = bytes_total;
		    		operMsg.arg2 = connection.getContentLength();
		    		config.handlerRead.sendMessage(operMsg);
				}
			}
			//释放bis
			bis.close();
			bytebuf.buf = bos.toByteArray();
			//释放
			bos.close();
			
			// An empty body counts as failure here, and returning before setCookie means no
			// session is stored for it.
			if (bytebuf.buf.length<=0)
			{
				err.append("下载失败");
				return false;
			}
			// The cookie is stored only after the whole body has been read without an exception.
			setCookie(connection,sessionPool);
			
		} catch (Exception e) {
			if (connection != null) connection.disconnect();
			LogUtils2.writeNetLog("get url "+ config.strUrl+",  error: "+e.getMessage(),System.currentTimeMillis());
			e.printStackTrace();
			
			// The checks run in order and the first match sets the message: a 404 status first,
			// then refused or failed connections, then any message containing a timeout phrase.
			String tips="";
			//连接不上
			if(code==HttpURLConnection.HTTP_NOT_FOUND)
			{
				tips = "系统维护中，部分功能暂停使用";
			}
			else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("Connection refused")
					|| e.getMessage().startsWith("failed to connect to")
					|| e.getMessage().startsWith("Failed to connect to")))
			{
				tips = "系统维护中，部分功能暂停使用";
			}
			else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") 
					|| e.getMessage().contains("timeout") || e.getMessage().contains("time out") ))
			{
				tips = "网络连接较慢";
			}
			else 
			{
				// Only in this fallback is the status prefixed; a 500 whose read throws yields
				// "500  " followed by the exception message.
				if (code!=0)
					err.append(code+"  ");
				if (e.getMessage() != null)
				{
					tips = e.getMessage();
				}
				else
				{
					// Used when the exception carries no message at all.
					tips = "连接超时";
				}
			}
			err.append(tips);
			return false;
		} 
		return true;
	}
	
	/**
	 * 发送HTTP请求并获取字符串结果
	 * @param config
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Get(HttpConfig config, StringBuffer result, Map<String,String> sessionPool, StringBuffer err )
	{
		int code = 0;
		// Both outputs are cleared, so a failure leaves result empty rather than holding stale
		// text.
		result.setLength(0);
		err.setLength(0);
		
		HttpURLConnection connection = null;
        
		try {
			if (!config.isFullUrl)
			{
				String strUrl = SurveyLogic.PROTOCAL+"://"+config.strIp;
				if(config.iPort!=-1) strUrl += ":"+config.iPort;
				if (!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)) {
					strUrl += "/"+SurveyLogic.PACKAGENAME ;
				}
					
				strUrl += config.strUrl;
				config.strUrl = strUrl;
			}
			
			URL url = new URL(config.strUrl);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(config.iConnTimeOut);
			connection.setReadTimeout(config.iReadTimeOut);
			connection.setDoInput(true);
            connection.setRequestMethod("POST");  
			StringBuffer sessionId = new StringBuffer();
			if(sessionPool.containsKey(getUrlKey(connection))) sessionId.append(sessionPool.get(getUrlKey(connection))); 
            // This call replaces the POST set above, so the request goes out as a GET.
            connection.setRequestMethod("GET");  
            connection.setRequestProperty("Cookie", sessionId.toString());
            
			Log.i("test","get url "+ config.strUrl);
			LogUtils2.writeNetLog("get url "+ config.strUrl,System.currentTimeMillis());
			
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			
			// setHeader runs after this, so config.header can still override it.
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			setHeader(connection,config.header);

			connection.connect();
			code = connection.getResponseCode();

			// 读取服务器返回结果
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "utf-8"));
			String line;
			// readLine drops line terminators, so a body of "a\nb" is returned as "ab".
			while ((line = in.readLine()) != null) {
				result.append(line);
			}
			in.close();
			
			// Unlike the GwBytes GET, an empty body still returns true here.
			setCookie(connection,sessionPool);
			
		} catch (Exception e) {
			if (connection != null) connection.disconnect();
			LogUtils2.writeNetLog("get url "+ config.strUrl+",  error: "+e.getMessage(),System.currentTimeMillis());
			e.printStackTrace();
			
			String tips="";
			//连接不上
			if(code==HttpURLConnection.HTTP_NOT_FOUND)
			{
				tips = "系统维护中，部分功能暂停使用";
			}
			else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("Connection refused")
					|| e.getMessage().startsWith("failed to connect to")
					|| e.getMessage().startsWith("Failed to connect to")))
			{
				tips = "系统维护中，部分功能暂停使用";
			}
			else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") 
					|| e.getMessage().contains("timeout") || e.getMessage().contains("time out") ))
			{
				tips = "网络连接较慢";
			}
			else 
			{
				if (code!=0)
					err.append(code+"  ");
				if (e.getMessage() != null)
				{
					tips = e.getMessage();
				}
				else
				{
					tips = "连接超时";
				}
			}
			err.append(tips);
			return false;
		} 
		return true;
	}

	/**
	 * 分线程执行http请求
	 * @param config
	 * @param bytebuf
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Get_Thread(final HttpConfig config, final GwBytes bytebuf, final Map<String,String> sessionPool, StringBuffer err )
	{
		err.setLength(0);
		
		// success is overwritten by the wrapped call before join returns, so its initial true is
		// only read if run never executes.
		class GetBytesThread extends Thread
		{
			public boolean success = true;
			@Override
			public void run() {
				success = SendToServer_Get(config,bytebuf,sessionPool,err);
				return;
			}
		}
		GetBytesThread httpThread = new GetBytesThread();
		httpThread.start();
		try {
			// The caller blocks for the whole request, up to both timeouts. Thread.join makes the
			// worker's writes to the buffers visible here.
			httpThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			// If join is interrupted, the worker keeps running and can still fill the buffers and
			// err after this returns false.
			err.append(e.getMessage());
			return false;
		}
		
		return httpThread.success;
	}

	/**
	 * 分线程执行http请求
	 * @param config
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Get_Thread(final HttpConfig config, final StringBuffer result, final Map<String,String> sessionPool, StringBuffer err )
	{
		err.setLength(0);
		result.setLength(0);
		
		// Same pattern as GetBytesThread, wrapping the StringBuffer GET instead.
		class GetTextThread extends Thread
		{
			public boolean success = true;
			@Override
			public void run() {
				success = SendToServer_Get(config,result,sessionPool,err);
				return;
			}
		}
		GetTextThread httpThread = new GetTextThread();
		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());
			return false;
		}
		
		return httpThread.success;
	}

	/**
	 * 发送HTTP请求并获取字节数组结果
	 * @param config
	 * @param bytebuf
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Post(HttpConfig config, GwBytes bytebuf, GwBytes result, Map<String,String> sessionPool, StringBuffer err )
	{
		int code = 0;
		err.setLength(0);
		
		HttpURLConnection connection = null;
        
		try {
			if (!config.isFullUrl)
			{
				String strUrl = SurveyLogic.PROTOCAL+"://"+config.strIp;
				if(config.iPort!=-1) strUrl += ":"+config.iPort;
				if (!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)) {
					strUrl += "/"+SurveyLogic.PACKAGENAME ;
				}
					
				strUrl += config.strUrl;
				config.strUrl = strUrl;
			}
			
			URL url = new URL(config.strUrl);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(config.iConnTimeOut);
			connection.setReadTimeout(config.iReadTimeOut);
			// Enables the request body; getOutputStream below opens the connection, so no explicit
			// connect call is made.
			connection.setDoOutput(true);			
			connection.setDoInput(true);
			StringBuffer sessionId = new StringBuffer();
			if(sessionPool.containsKey(getUrlKey(connection))) sessionId.append(sessionPool.get(getUrlKey(connection))); 
            connection.setRequestMethod("POST");  
            connection.setRequestProperty("Cookie", sessionId.toString());
			String jsonText="";
			Log.i("test","post url "+ config.strUrl);
			// Only bodies of 1 to 999 bytes are copied into the log text; larger or empty bodies
			// are logged with an empty suffix.
			if (bytebuf!=null && bytebuf.buf!=null && bytebuf.buf.length>0 && bytebuf.buf.length<1000)
			{
				jsonText = new String(bytebuf.buf, "utf-8");
				//密码脱敏
				if(config.strUrl.contains("loginMobile"))
				{
					// Keeps only the text before the first '&', so "user=a&pwd=b" is logged as
					// "user=a".
					int index = jsonText.indexOf("&");
					if(index!=-1)
					{
						jsonText = jsonText.substring(0,index);
					}
				}
			}

			LogUtils2.writeNetLog("post url "+ config.strUrl+" , "+jsonText,System.currentTimeMillis());
			
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			
			connection.setRequestProperty("Content-Type",config.isJsonType?"application/json; charset=utf-8":"application/x-www-form-urlencoded; charset=utf-8");

			setHeader(connection,config.header);
			
	        DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());

	        int len = 0;
	        int write_bytes=0;
	        int bytes_total = 0;
	        // The body is written in chunks of config.count; a 600000-byte body goes out as
	        // 262144, 262144 and 75712 bytes, and handlerWrite sees arg1 equal to 262144, 524288
	        // and 600000.
	        while (write_bytes<bytebuf.buf.length)
	        {
	        	len = bytebuf.buf.length-write_bytes;
	        	if (len>config.count) //写数据采用分段写
	        		len = config.count;
	        	
	        	requestStream.write(bytebuf.buf,write_bytes,len);

	        	write_bytes += len;
	        	if (config.handlerWrite!=null)
	        	{
		    		Message operMsg = new Message();
		    		operMsg.what = MSG_HTTP_WRITE;
		    		operMsg.arg1 = write_bytes;
		    		operMsg.arg2 = bytebuf.buf.length;
		    		config.handlerWrite.sendMessage(operMsg);
	        	}
	        }
	        requestStream.flush();
	        requestStream.close();

			// 读取服务器返回结果
			byte[] buf = new byte[config.count];
			// The status is read only after the body has been flushed and closed.
			code = connection.getResponseCode();
			BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());  
			ByteArrayOutputStream bos = new ByteArrayOutputStream(); //可以输出变长字节序列
			int bytes_read = 0;
			while((bytes_read=bis.read(buf))>=0)
			{
				bos.write(buf,0,bytes_read); //读取到已读字节长度

				if (config.handlerRead!=null)
				{
		    		bytes_total += bytes_read;
		    		Message operMsg = new Message();
		    		operMsg.what = MSG_HTTP_READ;
		    		operMsg.arg1 = bytes_total;
		    		operMsg.arg2 = connection.getContentLength();
		    		config.handlerRead.sendMessage(operMsg);
				}
			}
			//释放bis
			bis.close();
			// An empty response body is accepted here and leaves result.buf as a zero-length
			// array.
			result.buf = bos.toByteArray();
			//释放
			bos.close();
			
			setCookie(connection,sessionPool);
			
		} catch (Exception e) {
			if (connection != null) connection.disconnect();
			LogUtils2.writeNetLog("post url "+ config.strUrl+", error: "+e.getMessage(),System.currentTimeMillis());
			e.printStackTrace();
			
			String tips="";
			//连接不上
			if(code==HttpURLConnection.HTTP_NOT_FOUND)
			{
				tips = "系统维护中，部分功能暂停使用";
			}
			else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("Connection refused")
					|| e.getMessage().startsWith("failed to connect to")
					|| e.getMessage().startsWith("Failed to connect to")))
			{
				tips = "系统维护中，部分功能暂停使用";
			}
			else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") 
					|| e.getMessage().contains("timeout") || e.getMessage().contains("time out") ))
			{
				tips = "网络连接较慢";
			}
			else 
			{
				if (code!=0)
					err.append(code+"  ");
				if (e.getMessage() != null)
				{
					tips = e.getMessage();
				}
				else
				{
					tips = "连接超时";
				}
			}
			err.append(tips);
			return false;
		} 

		return true;
	}
	
	/**
	 * 发送HTTP请求并获取字符串结果
	 * @param config
	 * @param bytebuf
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Post(HttpConfig config, GwBytes bytebuf, StringBuffer result, Map<String,String> sessionPool, StringBuffer err )
	{
		err.setLength(0);
		result.setLength(0);
		
		GwBytes tmpBuf = new GwBytes();  
        try {
        	// err is filled by the inner call on failure; on success the raw bytes are decoded as
        	// UTF-8.
        	if(!SendToServer_Post(config, bytebuf, tmpBuf, sessionPool, err)) return false;
			result.append(new String(tmpBuf.buf, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());
			return false;
		} 

		return true;
	}
	
	/**
	 * 发送HTTP请求并获取字节数组结果
	 * @param config
	 * @param jsonText
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Post(HttpConfig config, String jsonText, GwBytes result, Map<String,String> sessionPool, StringBuffer err )
	{
		err.setLength(0); 
		GwBytes tmpBuf = new GwBytes();
        try {
			// The text is encoded as UTF-8 before sending, and this overload returns the raw
			// response bytes.
			tmpBuf.buf = jsonText.getBytes("UTF-8");
			if(!SendToServer_Post(config, tmpBuf, result, sessionPool, err)) return false;
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());
			return false;
		} 
		return true;
	}
	
	/**
	 * 发送HTTP请求并获取字符串结果
	 * @param config
	 * @param jsonText
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Post(HttpConfig config, String jsonText, StringBuffer result, Map<String,String> sessionPool, StringBuffer err )
	{
		result.setLength(0);
		err.setLength(0); 
		GwBytes rspBuf = new GwBytes();
		GwBytes reqBuf = new GwBytes();
        try {
			// Encodes the request as UTF-8 and decodes the response as UTF-8, so both directions
			// share one charset.
			reqBuf.buf = jsonText.getBytes("UTF-8");
			if(!SendToServer_Post(config, reqBuf, rspBuf, sessionPool, err)) return false;
			
			result.append(new String(rspBuf.buf, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());
			return false;
		} 
		return true;
	}
	
	/**
	 * 分线程执行http请求
	 * @param config
	 * @param bytebuf
	 * @param result
	 * @param sessionPool
	 * @param err
	 * @return
	 */
	public static boolean SendToServer_Post_Thread(final HttpConfig config, final GwBytes bytebuf, final StringBuffer result, final Map<String,String> sessionPool, StringBuffer err )
	{
		err.setLength(0);
		// Runs the GwBytes-to-string POST on its own thread; success and failure are reported the
		// same way as in the GET thread wrappers.
		class PostBytesThread extends Thread
		{
			public boolean success = true;
			@Override
			public void run() {
				success = SendToServer_Post(config,bytebuf,result,sessionPool,err);
				return;
			}
		}
		PostBytesThread httpThread = new PostBytesThread();
		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());
			return false;
		}
		
		return httpThread.success;
	}

	/*
	 * 函数功能：分线程执行http请求
	 * 函数名称：SendToServer_Post_Thread
	 * 返回类型：boolean
	 * 输入参数：config 内容参数
	 * 输入参数：jsonText 请求内容
	 * 输入参数：result 返回结果
	 * 输入参数：sessionPool 会话池
	 * 输入参数：err err
	 */
	public static boolean SendToServer_Post_Thread(final HttpConfig config, final String jsonText, final StringBuffer result, final Map<String,String> sessionPool, StringBuffer err )
	{
		err.setLength(0);
		result.setLength(0);
		
		// Wraps the string-in, string-out POST overload.
		class PostTextThread extends Thread
		{
			public boolean success = true;
			@Override
			public void run() {
				success = SendToServer_Post(config,jsonText,result,sessionPool,err);
				return;
			}
		}
		PostTextThread httpThread = new PostTextThread();
		httpThread.start();
		try {
			httpThread.join();
		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());
			return false;
		}
		
		return httpThread.success;
	}
	
	/**
	 * 创建上传文件字节数组
	 * @param mapKeyValue
	 * @param config
	 * @param mapFile
	 * @param fileBuf
	 * @param err
	 * @return
	 */
	public static boolean createFileBytes(Map<String, String> mapKeyValue, HttpConfig config,
										  Map<String, File> mapFile, GwBytes fileBuf, StringBuffer err) {
		// Returns false without writing to err when there are no files to send.
		if (mapFile==null||mapFile.isEmpty()) return false;

		ByteArrayOutputStream tmpbuf = new ByteArrayOutputStream();
		try {

			// Text fields come before any file part, and each value is URL-encoded, so "a b" is
			// sent as "a+b".
			if(mapKeyValue!=null)
			{
				Iterator<Entry<String, String>> iterKV = mapKeyValue.entrySet().iterator();
				while (iterKV.hasNext()) {
					Entry<String, String> entry = iterKV.next();

					tmpbuf.write(("--" + config.multipartBoundary).getBytes());
					tmpbuf.write(LINE_FEED.getBytes());
					tmpbuf.write(("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + LINE_FEED + LINE_FEED).getBytes());
					tmpbuf.write(URLEncoder.encode(entry.getValue()).getBytes());
					tmpbuf.write(LINE_FEED.getBytes());
				}
			}

			// Example layout for field k=v and file part f with x.jpg: "--B", CRLF, the
			// disposition line for k, blank line, "v", CRLF, then "--B", CRLF, the disposition
			// line with filename "x.jpg", CRLF, the octet-stream Content-Type line, blank line,
			// the file bytes, CRLF, and finally "--B--".
			Iterator<Entry<String, File>> iter = mapFile.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, File> entry = iter.next();
				String fileName = entry.getValue().getName();

				tmpbuf.write(("--" + config.multipartBoundary).getBytes());
				tmpbuf.write(LINE_FEED.getBytes());
				tmpbuf.write(("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + "; filename=\"" + fileName + "\"")
						.getBytes());
				tmpbuf.write(LINE_FEED.getBytes());

				tmpbuf.write("Content-Type: application/octet-stream".getBytes());
				tmpbuf.write(LINE_FEED.getBytes());
				tmpbuf.write(LINE_FEED.getBytes());

				// Each file is copied whole into memory, so the finished body is about the size of
				// all files combined plus headers.
				InputStream in = new FileInputStream(entry.getValue());
				byte[] bytes = new byte[256 * 1024];
				int bytes_read = 0;
				while ((bytes_read = in.read(bytes)) != -1) {
					tmpbuf.write(bytes, 0, bytes_read);
				}
				in.close();

				tmpbuf.write(LINE_FEED.getBytes());
			}
			// The closing delimiter ends with "--" and has no trailing CRLF.
			tmpbuf.write(("--" + config.multipartBoundary + "--").getBytes());

			fileBuf.buf = tmpbuf.toByteArray();
			tmpbuf.close();

		} catch (Exception e) {
			e.printStackTrace();
			err.append(e.getMessage());

			return false;
		}
		return true;
	}
	
	/**
	 * 输出随机字节序列
	 * @return
	 */
	public static String generateMultipartBoundary() {
	    Random random = new Random();
	    // nextInt(9) returns 0 to 8, and the 20-character prefix makes the full boundary 32 to 40
	    // characters long, drawn from a 64-symbol set.
	    int size = random.nextInt(9) + 12; 
	    char[] chars = new char[size];
	    int i = 0;
	    for(i = 0; i < size; i++) {
	        chars[i] = MULTIPART_CHARS[random.nextInt(MULTIPART_CHARS.length)];
	    }
	    return "===GwAndroidBoundary" + new String(chars);
	}
	
	private static String getUrlKey(HttpURLConnection connection){
		if (connection==null || connection.getURL()==null) return "";
		
		URL url = connection.getURL();
		String fullUrl = url.toString();
		if(fullUrl!=null && SurveyLogic.getUrlPrefix()!=null && fullUrl.contains(SurveyLogic.getUrlPrefix()))
			return SurveyLogic.getUrlPrefix();
		
		if(url.getPort()==-1)
		{
			return url.getProtocol()+"://"+url.getHost();
		}
		else
		{
			return url.getProtocol()+"://"+url.getHost()+":"+url.getPort();
		}
	}
	
	private static void setCookie(HttpURLConnection conn, Map<String,String> sessions){
        // getHeaderField returns only one value when several Set-Cookie headers are sent.
        String value = conn.getHeaderField("Set-Cookie");
        String urlKey = getUrlKey(conn);
        // A value is stored only when it starts with "SESSION" and the key is non-empty. The whole
        // header, attributes included, is kept and later sent back as the Cookie header.
        if(value != null && !TextUtils.isEmpty(urlKey) && value.startsWith("SESSION")){
            sessions.put(urlKey, value);
            Log.i("test",conn.getURL()+" ,   getCookie");
			LogUtils2.writeNetLog(conn.getURL()+" ,   getCookie",System.currentTimeMillis());
        }
    }
	
	/**
	 * 设置页头
	 * @param connection
	 * @param header
	 */
	private static void setHeader(HttpURLConnection connection, Map<String,String> header){
        // A null map is skipped; setRequestProperty replaces any earlier value for the same key.
        if(header == null)
        	return;
        
        Iterator<String> keyIter = header.keySet().iterator();
        while (keyIter.hasNext()) {
        	String key = keyIter.next();
            connection.setRequestProperty(key, header.get(key));	
		}
    }
}
