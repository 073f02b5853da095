/*
 * Downloads a URL into a file through BaseProtocol and acts as its own protocol listener.
 * StartDownLoadThread stores the URL, file name and caller's listener before startSearch, because
 * onProtocolBegin reads them to fetch and write. onProtocolEnd then reports mError and the file
 * name to the listener.
 */
package garralin.tdtlibrary.util;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class UtilsURLToFile extends BaseProtocol implements OnBaseProtocolListener {
	private static final String TAG = "UtilsURLToFile";

	/**
	 * True when the file is missing or nUpdateTime is not positive. Otherwise the file's age in
	 * milliseconds divided by nUpdateTime must exceed one day, so nUpdateTime 2 needs a file older
	 * than two days.
	 */
	public static boolean isNeedsUpdateFile(String strFilePath,
			int nUpdateTime) {
		File file = new File(strFilePath);
		if (!file.exists())
			return true;
		if (nUpdateTime <= 0)
			return true;

		Date nowDate = Calendar.getInstance().getTime();
		long nDiff = (nowDate.getTime() - file.lastModified()) / nUpdateTime;
		if (nDiff > 24 * 60 * 60 * 1000)
			return true;
		else
			return false;
	}

	private String mUrl;
	private String mFileName;

	public interface DownLoadToFileinterface {
		//nError: -13：写文件错误
		public void DownLoadOver(int nError, String strFileName);
	}

	private DownLoadToFileinterface mListener = null;

	public boolean StartDownLoadThread(String strUrl, String strFileName,
									   DownLoadToFileinterface listener) {
		TIME_OUT_CONNECTION = 20000;
		TIME_OUT_LONG = 20000;

		setListener(this);

		mUrl = strUrl;
		mFileName = strFileName;
		mListener = listener;

		return super.startSearch();
	}

	@Override
	public void cancelSearch() {
		super.cancelSearch();
		mError = 0;
	}

	@Override
	public void onProtocolBegin() {
		// Percent-encodes everything except the listed URL separators and '%', so existing escapes
		// stay intact and a space becomes %20.
		String strEncodedUrl = Uri.encode(mUrl, "/=&:?%+,;@#");
		InputStream is = super.getRequest(strEncodedUrl);
		if (is == null)
			return;

		if (!UtilsFile.writeToFile(mFileName, is))
			mError =  -13;//写文件错误

		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProtocolEnd() {
		if (mListener == null)
			return;
		mListener.DownLoadOver(mError, mFileName);
	}
}
