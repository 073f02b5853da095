/*
 * Downloads one URL into a local file on a background thread and can resume a partial file with an
 * HTTP Range header. StartDownload runs on the caller's thread: it optionally deletes the old
 * file, fetches the remote length, skips the work if the file is already complete, opens the file
 * at its end and then starts a thread running run. run streams the response body into the file and
 * leaves a result code in mState for callers to poll through GetState. StopDownload signals the
 * worker by clearing mThread and closes the file.
 */
package garralin.tdtlibrary.offline.Downloading;

import android.util.Log;

import garralin.tdtlibrary.util.UtilsFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OfflineMapDownload implements Runnable {

	private String mFileName;

	/**
	 * Holds one of the DOWNLOAD_* codes; both StartDownload and the worker thread write it.
	 */
	private int mState;
	/**
	 * Bytes already on disk when the download started, or 0 after a restart from scratch.
	 */
	private long mReceivePos;
	/**
	 * Bytes written during the current run only.
	 */
	private long mReceivedSize;
	private RandomAccessFile mAccessFile = null;
	private HttpParams mHttpParams = null;
	private HttpGet mHttpGet = null;
	protected String mUrl;
	/**
	 * Clearing this field is the stop signal that the read loop in run checks.
	 */
	private Thread mThread = null;

	 /**
	  * Both timeouts are 20,000 ms, i.e. 20 seconds for connecting and for each socket read.
	  */
	 private static final int TIME_OUT_CONNECTION = 20000; //ms
	 private static final int TIME_OUT_LONG = 20000; //ms
	/**
	 * Negative codes are failures, 0 means idle, 1 means finished and 2 means in progress.
	 */
	protected static final int DOWNLOAD_ERROR_FULL = 0 - 4;
	protected static final int DOWNLOAD_ERROR_TIMEOUT = 0 - 3;
	protected static final int DOWNLOAD_ERROR_DISCON = 0 - 2;
	protected static final int DOWNLOAD_ERROR = 0 - 1;
	protected static final int DOWNLOAD_NONE = 0;
	protected static final int DOWNLOAD_SUCCESS = 1;
	protected static final int DOWNLOAD_LOADING = 2;
	/**
	 * With NEW, StartDownload deletes the local file and starts from zero; with CONTINUE it
	 * appends to the existing file.
	 */
	protected static final int DOWNLOAD_FLAG_NEW = 0;
	protected static final int DOWNLOAD_FLAG_CONTINUE = 1;
	
	public OfflineMapDownload(String fileName, String url) {

		mState = DOWNLOAD_NONE;
		mReceivePos = 0;
		mReceivedSize = 0;

		mFileName = fileName;
		mUrl = url;

		// These params are reused by every HttpClient this class creates.
		mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams,
				TIME_OUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(mHttpParams, TIME_OUT_LONG);

		mHttpGet = new HttpGet();

		mState = DOWNLOAD_NONE;
	}

	private long getURLFileLength(String url) throws Exception {

		// Runs a GET on a separate thread that the caller joins, so the caller blocks until the
		// response headers arrive; any exception gives -1, and a response with no known length
		// also gives a negative value.
		final class HttpThread extends Thread {

			public String m_url = "";
			public long m_length = 0;

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient(mHttpParams);
				HttpGet httpget = new HttpGet(m_url);
				HttpResponse httpResponse = null;
				try {
					httpResponse = httpClient.execute(httpget);
					m_length = httpResponse.getEntity().getContentLength();
				} catch (Exception e) {
					m_length = -1;
				} finally {
					// Shutting down the manager releases the connection even though the body is
					// never read.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}

		HttpThread httpThread = new HttpThread();
		httpThread.m_url = url;
		httpThread.start();
		httpThread.join();

		return httpThread.m_length;
	}

	protected int GetState() {
		return mState;
	}

	protected boolean StartDownload(int downloadFlag) {

		File file = new File(mFileName);
        try
        {
        	System.out.println("-OfflineMapDownload---63---file--->"+file.getName());
           if (downloadFlag == DOWNLOAD_FLAG_NEW) {

        	   // Deleting the file makes file.length() below return 0, so a new download requests
        	   // the range from byte 0.
        	   file.delete();
            }
            // Only spaces are encoded, so URI.create accepts them; other characters are passed
            // through unchanged.
            String path =  mUrl.replaceAll(" ", "%20");
          
            long fileLen = getURLFileLength(path);
            
            mReceivePos = file.length();
            mReceivedSize = 0;

            //文件长度小于等于已下载时
            if (fileLen >= 0 && mReceivePos >= fileLen) {
            	
                // A known remote length that is not larger than the local length counts as
                // finished, e.g. 5,000 local bytes against 5,000 remote bytes returns true with no
                // thread started; an unknown length (-1) skips this check.
                mState = DOWNLOAD_SUCCESS;
                return true;
            }
            mAccessFile = new RandomAccessFile(file, "rw");

            //续传
            if (downloadFlag == DOWNLOAD_FLAG_CONTINUE) {
                // Under CONTINUE, writing starts at the end of the existing bytes; under NEW the
                // file is empty, so the position is already 0.
                mAccessFile.seek(mReceivePos);
            }

            mHttpGet.setURI(URI.create(path));
            // Asks for the rest of the file, e.g. 3,000 bytes on disk gives "bytes=3000-".
            mHttpGet.addHeader("Range", "bytes=" + mReceivePos + "-");

            mState = DOWNLOAD_LOADING;
        }
        catch (Exception e)
        {
            mState = DOWNLOAD_ERROR;
            e.printStackTrace();
            return false;
        }


		//创建线程
		mThread = new Thread(this);
		// The method returns true as soon as the thread starts; the outcome is known only later
		// through GetState.
		mThread.start();

		return true;
	}



	protected void StopDownload() {
		if (mThread != null) {
			// run checks mThread after each chunk it reads, so the stop takes effect at the next
			// read; closing the file below can also make a pending write throw an IOException.
			mThread.interrupt();
			mThread = null;
		}

		if (mAccessFile != null) {
			try {
				mAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected long getReceivedSize() {
		// Total progress, e.g. resuming at 3,000 bytes and receiving 500 more gives 3,500.
		return mReceivedSize + mReceivePos;
	}


	public void run() {

		// Reaching run without a thread from StartDownload, or after StopDownload, ends in
		// DOWNLOAD_ERROR.
		if (mThread == null) {
			mState = DOWNLOAD_ERROR;
			return;
		}

		HttpResponse httpResponse = null;
		HttpClient httpClient = null;
		InputStream in = null;

		int rsp = 0;

		int bufLen = 1024;
		int count = bufLen;
		byte[] tempBuf = new byte[bufLen];


		try {
			httpClient = new DefaultHttpClient(mHttpParams);
			httpResponse = httpClient.execute(mHttpGet);
			
			rsp = httpResponse.getStatusLine().getStatusCode();
			// Only 200 and 206 are accepted; any other status stops the download with
			// DOWNLOAD_ERROR_DISCON.
			if (rsp != HttpStatus.SC_OK && rsp != HttpStatus.SC_PARTIAL_CONTENT) {
				Log.e("offline","offline down getStatusCode = "+ rsp);
				mState = DOWNLOAD_ERROR_DISCON;
				return;
			}
			// A 200 reply to a ranged request carries the whole file, so the file is truncated and
			// mReceivePos reset; otherwise getReceivedSize would count the old bytes twice.
			if (rsp == HttpStatus.SC_OK && mReceivePos > 0) {
				mAccessFile.setLength(0);
				mAccessFile.seek(0);
				mReceivePos = 0;
			}

			in = httpResponse.getEntity().getContent();
			while ( (count = in.read(tempBuf)) != -1) {

                if(mThread == null){
                    mState = DOWNLOAD_ERROR;
                    break;
                }

                mAccessFile.write(tempBuf, 0, count);
                mReceivedSize += count;
            }
            in.close();
            // Only an uninterrupted loop is promoted to success; a stop that broke the loop keeps
            // DOWNLOAD_ERROR.
            if (mState == DOWNLOAD_LOADING) {
                mState = DOWNLOAD_SUCCESS;
            }
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mState = DOWNLOAD_ERROR_TIMEOUT;
		} catch (IOException e) {
			e.printStackTrace();
			// 空间不足的错误码
			if (UtilsFolder.getExtStorageFreeSize() <= 1024 * 1024) {
				mState = DOWNLOAD_ERROR_FULL;
			} else {
				mState = DOWNLOAD_ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mState = DOWNLOAD_ERROR;
		} finally {
			// Runs on every exit path, including the early return for a bad status code.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			if (mAccessFile != null) {
				try {
					mAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
