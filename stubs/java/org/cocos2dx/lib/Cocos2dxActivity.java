// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity): no engine runs
// here; the content is a bare GLSurfaceView and the "GL thread" is a Handler of this activity's own.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity
{
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public GLSurfaceView getGLSurfaceView()
    {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable)
    {
        mGLHandler.post(runnable);
    }
}
