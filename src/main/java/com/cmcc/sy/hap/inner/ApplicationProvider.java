/*
 * Uses the content provider lifecycle only as a startup hook. onCreate stores the application
 * context in a static field, hands it to AppContextHolder and starts NavInitializer with its
 * content resolver. Every data operation is a no-op that returns 0 or null.
 */
package com.cmcc.sy.hap.inner;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cmcc.sy.hap.nav.NavInitializer;

public class ApplicationProvider extends ContentProvider {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        appContext = getContext();
        AppContextHolder.init(appContext);
        // Runs after appContext is set, because it reads the context back through getAppContext.
        NavInitializer.init(getAppContext().getContentResolver());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
