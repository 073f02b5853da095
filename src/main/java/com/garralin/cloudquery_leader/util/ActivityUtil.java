/*
 * Answers whether the Activity behind an Activity or Context has been destroyed or is finishing. A
 * Context is unwrapped through its chain of ContextWrapper base contexts until an Activity
 * appears. A null argument, or a Context with no Activity in its chain, is reported as destroyed
 * or finishing (true).
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtil {
    private static Activity getActivity(Context context)
    {
        // Each step replaces the context with its base context, so a wrapper around an Activity
        // resolves to that Activity; the loop ends at the first Activity or at the first
        // non-wrapper.
        while (!(context instanceof Activity) &&
                context instanceof ContextWrapper)
        {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity)
        {
            return ( Activity ) context;
        }
        return null;
    }
    /**
     * 判断当前activity是否被销毁 true 销毁了 false 没有销毁
     */
    public static boolean isActivityDestroyed ( Activity activity ) {
        if (null == activity)
        {
            return true;
        }

        return activity.isDestroyed();
    }

    public static boolean isActivityDestroyed(Context context)
    {
        if (null == context)
        {
            return true;
        }

        return isActivityDestroyed(getActivity(context));
    }

    public static boolean isActivityFinishing(Activity activity)
    {
        if (null == activity)
        {
            return true;
        }

        return activity.isFinishing();

    }

    public static boolean isActivityFinishing(Context context)
    {
        if (null == context)
        {
            return true;
        }
        return isActivityFinishing(getActivity(context));
    }
}
