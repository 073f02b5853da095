/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
