/*
 * When the app process starts, registers one LifecycleHandler to receive every activity's
 * lifecycle callbacks.
 */
package fenvilio.syncmaster;

import android.app.Application;

import fenvilio.syncmaster.utils.LifecycleHandler;

public class MyApplication extends Application
{

    //region - Lifecycle helper class -
    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new LifecycleHandler());
    }
    //endregion ===============================================================
}
