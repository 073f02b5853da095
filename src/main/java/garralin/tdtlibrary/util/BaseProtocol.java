/*
 * Base for HTTP request classes. startSearch checks connectivity, then starts a BaseProtocolThread
 * that reports onProtocolBegin on the worker and posts onProtocolEnd through mHandler to the
 * thread that built the object. getRequest, getRequestByte and postRequest record the last status
 * in mHttpStatus and a negative failure code in mError, returning null on failure. cancelSearch
 * clears both and stops the thread so a pending end callback is skipped; isRunning stays true
 * until that posted end step runs.
 */
package garralin.tdtlibrary.util;

import android.os.Handler;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * 协议基类  
 *
 */
public abstract class BaseProtocol {

	/**
	 * Connect and read timeouts in milliseconds (10 s each) used by getRequest and postRequest;
	 * getRequestByte sets its own 30 s values.
	 */
	protected int TIME_OUT_CONNECTION = 10000;
	protected int TIME_OUT_LONG = 10000;

	/**
	 * Failure code of the last call: -3 for no network or a non-200 status, -4 for other
	 * exceptions, -6 for a socket timeout, -7 for OutOfMemoryError, -2 for a form-encoding
	 * failure; success paths leave it unchanged, only startSearch and cancelSearch set it to 0.
	 */
	protected int mError = 0;
	protected int mHttpStatus = 0;

	/**
	 * Handler() binds to the constructing thread's Looper, so posted callbacks run on that thread
	 * and construction on a thread without a Looper throws.
	 */
	private Handler mHandler = new Handler();
	private BaseProtocolThread mThread = null;
	
	/**
	 * 协议线程 
	 *
	 */
	class BaseProtocolThread extends BaseThread {
		/**
		 * Overrides BaseThread's polling loop: it fires onProtocolBegin here on the worker, then
		 * queues the end step, and mRunning stays true until that queued runnable clears it.
		 */
		@Override
		public void run() {
			
			if(mProtocolListener != null && mRunning){
				mProtocolListener.onProtocolBegin();
			}
			
			mHandler.post(new Runnable() {
				public void run() {
					// Checked again on the handler thread so a cancelSearch issued after begin
					// suppresses onProtocolEnd.
					if(mProtocolListener != null && mRunning){
						getOwner().mProtocolListener.onProtocolEnd();
					}
					// Cleared only after the callback, so isRunning is still true while
					// onProtocolEnd runs.
					mRunning = false;
				}
			});
		}

		final BaseProtocol getOwner() {
			return BaseProtocol.this;
		};
	}
	
	/**
	 * 取消协议请求
	 */
	public void cancelSearch() {
		// stopThread only clears the flag; it does not interrupt the worker.
		mError = 0;
		mHttpStatus = 0;
		if(mThread != null){
			mThread.stopThread();
		}
		// Dropping the reference makes isRunning return false at once, even before the posted end
		// runnable runs.
		mThread = null;
	}

	/**
	 * 启动协议请求
	 */
	public boolean startSearch() {
		
		// Without a network the listener still gets onProtocolEnd, posted asynchronously, but
		// never onProtocolBegin, and mError is -3.
		if(!NetworkUtil.isNetworkConnected(Constant.CONTEXT)){
			mError = -3;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mProtocolListener != null){
						mProtocolListener.onProtocolEnd();
					}
				}
			});
			return false;
		}
		
		mError = 0;
		mHttpStatus = 0;
		// Each call creates a fresh thread and overwrites mThread without stopping the previous
		// one, whose callbacks still fire.
		mThread = new BaseProtocolThread();
		mThread.startThread();
		return true;
	}
	
	private OnBaseProtocolListener mProtocolListener = null;
	/**
	 * 设置监听器，监听协议请求开始、结束
	 */
	protected void setListener(OnBaseProtocolListener listener) {
		mProtocolListener = listener;
	}

	/**
	 * InputStream(byte流)转化为ByteArrayBuffer(byte动态缓存)
	 */
	protected ByteArrayBuffer getByteArrayBuffer(InputStream is) {
		// Null input returns null; otherwise close is always attempted, and a read error returns
		// whatever was buffered so far.
		if (is == null) {
			return null;
		}
		ByteArrayBuffer bab = null;
		try {
			byte[] b = new byte[1024];
			int count = -1;
			bab = new ByteArrayBuffer(1024);
			// Reads in 1024-byte chunks, e.g. a 2500-byte stream appends 1024, 1024, then 452
			// bytes.
			while ((count = is.read(b)) != -1) {
				bab.append(b, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bab;
	}

	/**
	 * 判断协议是否正在运行中
	 */
	public boolean isRunning() {
		boolean ret = false;
		if (mThread != null) {
			ret = mThread.mRunning;
		}
		return ret;
	}

	/**
	 * 执行get url 请求数据
	 */
	public InputStream getRequest(String url) {
		// A null or empty URL returns null without touching mError or mHttpStatus.
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream is = null;
		// 组装请求信息
		HttpParams httpParams = new BasicHttpParams();
		// 设置超时
		HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_LONG);

		HttpGet get = new HttpGet();
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			// A malformed URL makes URI.create throw IllegalArgumentException, which the generic
			// catch maps to -4.
			get.setURI(URI.create(url));
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			mHttpStatus = response.getStatusLine().getStatusCode();
			// On success the caller receives the open stream and must close it; on a non-200
			// status it is closed here and null is returned.
			if (mHttpStatus != HttpURLConnection.HTTP_OK) {
				mError = -3;
				try {
					is.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				return null;
			}
		} catch (SocketTimeoutException st) {
			st.printStackTrace();
			mError = -6;
			return null;
		} catch(OutOfMemoryError ofm){
			ofm.printStackTrace();
			mError = -7;
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			mError = -4;
			return null;
		}
		return is;
	}
	
	/**
	 * 执行get url 请求数据
	 * 
	 * @return 返回请求内容；null，请求错误
	 */
	public byte[] getRequestByte(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// 组装请求信息
		HttpParams httpParams = new BasicHttpParams();
		// 设置超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		// Fixed 30 s timeouts, independent of TIME_OUT_CONNECTION and TIME_OUT_LONG.
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);

		HttpGet get = new HttpGet();
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			get.setURI(URI.create(url));
			HttpResponse response = httpClient.execute(get);
			mHttpStatus = response.getStatusLine().getStatusCode();
			if (mHttpStatus != HttpURLConnection.HTTP_OK) {
				mError = -3;
				return null;
			}
			// Reads the whole body into memory, so a very large response can end in the -7 branch.
			return EntityUtils.toByteArray(response.getEntity());
		} catch (SocketTimeoutException st) {
			st.printStackTrace();
			mError = -6;
		} catch(OutOfMemoryError ofm){
			ofm.printStackTrace();
			mError = -7;
		} catch (Exception e) {
			e.printStackTrace();
			mError = -4;
		}
		return null;
	}
	
	   /**
     * 执行post url 请求数据(不带参数)
     * 
     * @return 返回请求内容（InputStream）；null，请求错误
     */
    protected InputStream postRequest(String url) {
        // A null parameter list sends a POST with no body entity.
        return postRequest(url,null);
    }

	/**
	 * 执行post url 请求数据
	 */
	protected InputStream postRequest(String url, List<NameValuePair> params) {
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream is = null;

		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams,
				TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpparams, TIME_OUT_LONG);

		HttpPost post = new HttpPost();
		HttpClient httpclient = new DefaultHttpClient(httpparams);
		if (params != null) {
			UrlEncodedFormEntity entity = null;
			try {
				// Parameters are form-encoded as UTF-8; UnsupportedEncodingException gives -2
				// before any connection is made.
				entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mError = -2;
				return null;
			}
			post.setEntity(entity);
		}

		try {
			post.setURI(URI.create(url));
			HttpResponse response = httpclient.execute(post);

			HttpEntity httpentity = response.getEntity();
			is = httpentity.getContent();
			// 获取响应码, 200 成功
			mHttpStatus = response.getStatusLine().getStatusCode();

			// Same contract as getRequest: a non-200 status closes the stream and returns null
			// with -3.
			if (mHttpStatus != HttpURLConnection.HTTP_OK) {
				mError = -3;
				try {
					is.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				return null;
			}
		} catch (SocketTimeoutException st) {
			st.printStackTrace();
			mError = -6;
			return null;
		} catch(OutOfMemoryError ofm){
			ofm.printStackTrace();
			mError = -7;
			return null;
		} catch (Exception e) {
			mError = -4;
			e.printStackTrace();
			return null;
		}

		return is;
	}

	/**
	 * Status of the last response; 0 after a reset or when no response arrived.
	 */
	public int getHttpStatus() {
		return mHttpStatus;
	}
}
