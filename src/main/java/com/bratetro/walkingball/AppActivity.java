/*
 * Bridges the engine activity to the Java utilities. onCreate fills Config, starts consent
 * handling, and stores the app name, package name, screen size in inches and banner frame size in
 * Utility and Admob. Each lifecycle method forwards to Admob, which is told of pause, stop and
 * destroy before the superclass and of start and resume after it.
 */
package com.bratetro.walkingball;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.bratetro.utility.Config;
import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.Helper;
import com.bratetro.utility.Utility;
import com.bratetro.utility.ads.Admob;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs the native game, and this hands the Java layer its
 * activity, the device facts and the lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config is filled before the other calls here, so anything they read through Config finds
        // this activity and handler.
        Config.setActivity(this);
        Config.setHandler(new Handler(Looper.getMainLooper()));
        Helper.setupThreadManipulationToOptimizePerfomance();
        ConsentHandler.Init(this);

        Utility.setApplicationName(getApplicationInfo().loadLabel(getPackageManager()).toString());
        Utility.setApplicationPackageName(getPackageName());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches on each side, and the diagonal is rounded
        // to whole inches. For example, 1080 by 2340 pixels at 420 dpi gives about 2.57 and 5.57
        // inches and a diagonal of 6.14, stored as 6.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        Utility.setScreenInchSize((int) Math.round(Math.sqrt(width * width + height * height)));

        Admob.setSmartWidth(Admob.getFrameWidth(this));
        Admob.setSmartHeight(Admob.getFrameHeight(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Admob.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Admob.onResume(this);
    }

    @Override
    protected void onPause() {
        Admob.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Admob.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Admob.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A true from Admob means it handled the back press, so the activity stays open.
        if (!Admob.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
