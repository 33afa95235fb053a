/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which is not served by any
 * registry. It makes the game's surface and registers itself with Cocos2dxHelper; there is no
 * renderer and no native game behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads no native library, unlike the engine's onCreate.
        Cocos2dxHelper.init(this);
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(glSurfaceView);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }
}
