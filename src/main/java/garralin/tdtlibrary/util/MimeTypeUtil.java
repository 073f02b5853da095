/*
 * Opens a local file in whichever installed app handles its MIME type, by sending an ACTION_VIEW
 * intent with a file URI. The type comes from the file's extension through Android's MimeTypeMap
 * or, for images and video, from a fixed wildcard type.
 */
package garralin.tdtlibrary.util;

import com.garralin.cloudquery_leader.util.ToastUtil;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MimeTypeUtil
{
   
	private static String getFileMiniType(String filePath)
	{
		if(StringUtil.isEmpty(filePath))
			return null;
		
		// The extension is the text after the last dot anywhere in the path. "clip.mp4" gives
		// "mp4", while a path with no dot, or one ending in a dot, returns null.
		int pos = filePath.lastIndexOf(".");
		if(pos<0)return null;
		
		String suffix = filePath.substring(pos + 1, filePath.length());
		
		if(StringUtil.isEmpty(suffix))
			return null;
		
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);		
	}
   
	public static void getVideoFileIntent(Context context,String fileName)
	{
		openFile(context,fileName,"video/*");		
	}
	
	public static void openFile(Context context,String filePath)
	{
		String mimeType = getFileMiniType(filePath);
		if(!StringUtil.isEmpty(mimeType))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the viewer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			File file = new File(filePath);
	
			intent.setDataAndType(Uri.fromFile(file), mimeType);
	
			context.startActivity(intent);
		}
		else
		{
			ToastUtil.showMsg(context, "无法打开该类型的文件");
		}
	}
	
	private static void openFile(Context context,String filePath,String mimeType)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		File file = new File(filePath);
		
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		
		context.startActivity(intent);
	}
	
	public static void openImage(Context context,String fileName)
	{
		openFile(context,fileName,"image/*");
	}
	
}
