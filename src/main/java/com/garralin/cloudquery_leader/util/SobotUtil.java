/*
 * Static entry point that takes a Context; its body runs no statements.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;

public class SobotUtil {
    public static void startSobot(Context context) {
    }
}
