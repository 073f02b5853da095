package garralin.tdtlibrary.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 
	 * @Title: getCurrentDate
	 * @Description: 得到当前日期,默认样式为"yyyy-MM-dd"
	 */
	public static String getCurrentDate() {
		// A fresh formatter per call, because SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sdf.format(new Date());
	}

	/**
	 * 
	 * @Title: getCurrentTime
	 * @Description: 获得当前时间格式为字符串"HH:mm:ss"
	 */
	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		return sdf.format(new Date());
	}
	
	/**
	 * 
	 * @Title: dateToStr
	 * @Description: 将日期转为字符串"yyyy-MM-dd"
	 * @param date
	 * @return String
	 */
	public static String dateToStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Null date gives null instead of throwing.
		if(date != null){
			return sdf.format(date);
		}else{
			return null;
		}
	} 

	/**
	 * 
	 * @Title: dateTimeToStr
	 * @Description: 转换日期转字符串 格式"yyyy-MM-dd HH:mm:ss"
	 * @param date
	 * @return String
	 */
	public static String dateTimeToStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		if(date != null){
			return sdf.format(date);
		}else{
			return null;
		}
	}

	/**
	 * 
	 * @Title: strToDateTime
	 * @Description: 将字符串转为日期时间 格式"yyyy-MM-dd HH:mm:ss"
	 * @param str
	 * @return Date
	 */
	public static Date strToDateTime(String str){
		// Null or unparsable text gives null. parse reads from the start and can ignore trailing
		// characters.
		if(str != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			try{
				return sdf.parse(str);
			}catch(ParseException e){}
		}
		return null;
	}
	
	/**
	 * 
	 * @Title: strToDate
	 * @Description: 将字符串转为日期 格式"yyyy-MM-dd"
	 * @param str
	 * @return Date
	 */
	public static Date strToDate(String str){
		if(str != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			try{
				return sdf.parse(str);
			}catch(ParseException e){}
		}
		return null;
	} 
	
	/**
	 * 
	 * @Title: seconds2Duration
	 * @Description: 将秒转为几小时几分描述
	 * @param seconds
	 * @return String
	 */
	public static String seconds2Duration(int seconds) {
		// Higher units appear only when nonzero, lower units always follow. 3725 gives "1时2分5秒",
		// 65 gives "1分5秒", 0 gives "".
		String str = "";
		if(seconds != 0){
			int allSeconds = seconds;
			int remainSeconds = allSeconds % 60; // 剩余的几秒
			allSeconds = allSeconds / 60;
			int minutes = allSeconds % 60; // 分钟
			int hours = allSeconds / 60; // 小时
			
			if(hours > 0){
				str += hours + "时";
				str += minutes + "分";
				str += remainSeconds + "秒";
			}else if(minutes > 0){
				str += minutes + "分";
				str += remainSeconds + "秒";
			}else{
				str += remainSeconds + "秒";
			}
		}
		return str;
	}
}
