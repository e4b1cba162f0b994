/*
 * Stores the running Application in a static field during onCreate, so code without a Context can
 * fetch one through getContext.
 */
package com.zenvabex.sdkinteractivity;

import android.app.Application;
import android.content.Context;

public class AMSdkApplication extends Application{
    private static Context appContext;
    
    public void onCreate(){
        appContext = this;
        super.onCreate();
    }
    
    /**
     * Returns null until onCreate has run, since the field is only set there.
     */
    public static Context getContext(){
        return appContext;
    }        

}
