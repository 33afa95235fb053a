/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib). It draws one solid colour in
 * place of the game and pauses or resumes the (absent) renderer, then runs the given task on the
 * GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * A plain View here, not a GLSurfaceView as in cocos2d-x, so nothing renders.
 */
public class Cocos2dxGLSurfaceView extends View {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(32, 96, 48));
    }

    public void onPause(Runnable then) {
        Log.d("Cocos2dx", "GL view paused");
        if (then != null) {
            Cocos2dxHelper.runOnGLThread(then);
        }
    }

    public void onResume(Runnable then) {
        Log.d("Cocos2dx", "GL view resumed");
        if (then != null) {
            Cocos2dxHelper.runOnGLThread(then);
        }
    }
}
