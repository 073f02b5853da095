/*
 * Decodes image files and resources into bitmaps, optionally downsampled to a target size, and
 * writes bitmaps or a view's drawing cache to disk as PNG. getThumbBitmap reads the image bounds
 * first, hands them to calculateInSampleSize, then decodes a second time with the chosen factor.
 * The decode helpers catch every exception and error, OutOfMemoryError included, and report
 * failure as null.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil
{

	/**
	 * Returns 1 when the image already fits. Otherwise it divides along the image's shorter side
	 * and rounds. For example, a 4000x3000 file with a 1000x1000 target has width above height, so
	 * the result is round(3000/1000) = 3.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, 
			int screenOutWidth, int screenOutHeight)
	{
		int inSampleSize = 1;
		int outActHeight = options.outHeight;
		int outActWidth = options.outWidth;
		
		if (outActHeight > screenOutHeight || outActWidth > screenOutWidth)
		{
			if (outActWidth > outActHeight)
			{
				inSampleSize = Math.round((float) outActHeight
						/ (float) screenOutHeight);
			}
			else
			{
				inSampleSize = Math.round((float) outActWidth
						/ (float) screenOutWidth);
			}
		}
		return inSampleSize;
	}

	public static Bitmap createBitmap(String filePath)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
		return bitmap;
	}

	public static Point getResDrawableSize(Context context, int resId)
	{
		Point size = null;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only the dimensions are read into options and no pixels
			// are allocated.
			BitmapFactory.decodeResource(context.getResources(), resId, options);

			final int height = options.outHeight;
			final int width = options.outWidth;
			size = new Point(width,height);
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
		return size;
	}

	public static Bitmap getThumbBitmap(String filePath, int screenOutWidth,
			int screenOutHeight)
	{
		Bitmap bitmap = null;
		try
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, 
					screenOutWidth, screenOutHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filePath, options);
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
		return bitmap;
	}

	public static void savePic(Bitmap b, String strFileName)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(strFileName);
			// PNG is lossless, so the quality argument 90 does not change the output. A null
			// bitmap throws NullPointerException here, which neither catch handles, though finally
			// still closes the stream.
			b.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			IOUtils.closeQuietly(fos);
		}
	}

	public static void saveView(View view, String strFileName)
	{
		view.setDrawingCacheEnabled(false);
		view.buildDrawingCache();
		Bitmap bit = view.getDrawingCache();
		savePic(bit, strFileName);
	}

}
