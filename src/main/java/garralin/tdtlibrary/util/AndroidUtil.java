/*
 * Device-class and version checks: isPad tests the screen size bucket and isPhone is its negation.
 * The version pair are constants, so isNewVersion always returns true.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.content.res.Configuration;

public class AndroidUtil {

    /**
     * 判断device是否为pad
     *
     * @param context
     * @return Boolean 是pad/否phone
     */
    public static boolean isPad(Context context) {
        // The masked size is compared with >=, so LARGE and XLARGE count as pad, while SMALL,
        // NORMAL and UNDEFINED (0) count as phone.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }

    /**
     * 判断device是否为phone
     *
     * @param context
     * @return Boolean 是phone/否pad
     */
    public static boolean isPhone(Context context) {
        return !isPad(context);
    }

    /**
     * 是否为旧版本系统，始终返回false
     */
    public static boolean isOldVersion() {
        return false;
    }

    /**
     * 是否为新版本系统，与isOldVersion相反
     */
    public static boolean isNewVersion() {
        return !isOldVersion();
    }

}
