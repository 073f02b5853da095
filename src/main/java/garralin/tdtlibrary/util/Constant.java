package garralin.tdtlibrary.util;

import android.content.Context;

/**
 * Values the library shares: the application context (set when the offline map manager starts).
 */
public class Constant {
    public static Context CONTEXT;
}
