package com.garroto.vmssdk.tieta;

import android.app.Application;

public class TieTaAPP extends Application {
    public static  TieTaAPP fapp;
    /**
     * Returns the instance stored by onCreate once the framework has created the application.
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
    public void onCreate() {
        super.onCreate();
        // Replaces any instance built earlier by getApplication.
        fapp=this;
    }
}
