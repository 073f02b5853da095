package com.garroto.vmssdk.tieta;

import android.app.Application;
import android.content.Context;

public class TieTaAPP extends Application {
    public static  TieTaAPP fapp;
    /**
     * Returns the instance stored as soon as the framework has given the application its context,
     * so providers and code run before onCreate get it too.
     */
    public static Application getApplication(){
        if(fapp==null){
            synchronized (TieTaAPP.class){
                fapp=new TieTaAPP();
            }
        }
        return fapp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        fapp=this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any instance built earlier by getApplication.
        fapp=this;
    }
}
