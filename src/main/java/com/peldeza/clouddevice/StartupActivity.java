/*
 * Startup screen. It reads the "first_time_init" flag from the "settings" preferences, then closes
 * at once if BLEService reports it is disabled. Otherwise it hands this activity to a
 * StartupLaunchTask run on a new background thread. The Handler created in the constructor is
 * bound to the main thread's looper, because the framework constructs activities on the main
 * thread.
 */
package com.peldeza.clouddevice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.peldeza.clouddevice.sensortag.BLEService;
import com.peldeza.clouddevice.sensortag.SensorTagReciever;

public class StartupActivity extends Activity {

    /** Shared preferences. **/
    private SharedPreferences prefs ;

    /** If it is the first time. **/
    boolean firstTimeInit ;

    /** Sensor tag receiver name. **/
    String receiverName ;

    /** Handler. **/
    Handler handler ;

    public StartupActivity() {
        receiverName = SensorTagReciever.class.getSimpleName() ;
        handler = new Handler() ;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup) ;
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE) ;
        // A missing key counts as the first run.
        firstTimeInit = prefs.getBoolean("first_time_init", true) ;
        if (BLEService.isDisabled()) {
            finish() ;
            return ;
        }

        // The task gets this activity, so it can reach prefs, firstTimeInit and handler from its
        // own thread.
        new Thread(new StartupLaunchTask(this)).start() ;
    }

    @Override
    protected void onResume() {
        super.onResume() ;
    }
}
