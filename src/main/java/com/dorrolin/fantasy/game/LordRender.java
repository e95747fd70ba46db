/*
 * GL renderer that starts the native game on the first drawn frame, then ticks it on every frame
 * and forwards input to it. The static GameApp.s_GameJniInited flag makes that start happen once
 * per process. bInitGameOver, the result of initGame, gates touch, key and controller input.
 * bHideLaunchView makes onGameLaunched fire once per renderer.
 */
package com.dorrolin.fantasy.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.dorrolin.fantasy.update.UpdateEngineActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LordRender implements GLSurfaceView.Renderer
{
    private static String TAG = "LordRender";
	
    protected int mWidth;
    protected int mHeight;
    /**
     * False when initGame failed: input stays blocked even though ticking continues.
     */
    private Boolean bInitGameOver;
    private Boolean bHideLaunchView;
    protected Context mContext;
    protected int mCount;
    private static String mGpuName;
 
    public LordRender(Context context)
    {       
        mContext = context;
        // A renderer made after the game was initialised in this process draws and takes input
        // without a second init, and hides the launch view once more.
        bInitGameOver = GameApp.s_GameJniInited;
        bHideLaunchView = false;
    }
 
    @Override
    public void onDrawFrame(GL10 gl)
    {
      // Runs on the GL thread. It uses the width and height stored by onSurfaceChanged, which the
      // surface reports before the first draw.
      if (!GameApp.s_GameJniInited)
      {
    	  GameJNILib.setAssetsPath(GameApp.getAssetsOutDir(), GameApp.getApkAssetsOutDir());
          String path = UpdateEngineActivity.getAssetsOutDir();
          GameJNILib.setWritablePath(path);
    	
     	  FlurryManager.LogEvent("EVENT_INITGAME_START");
          bInitGameOver = GameJNILib.initGame(mContext.getAssets(), mWidth, mHeight);
          FlurryManager.LogEvent("EVENT_INITGAME_END");
         
          // Set even when initGame returns false, so initialisation is not retried.
          GameApp.s_GameJniInited = true;
          bHideLaunchView = false;
          
          // Creates an empty properties file named soundsetting when none exists; an existing file
          // is left untouched.
          String strPathSoundsetting = GameApp.getAssetsOutDir()+"/soundsetting";
			try{
				java.io.File file = new java.io.File(strPathSoundsetting);
				if(file.exists()==false){
					file.createNewFile();
			    	java.io.FileOutputStream out = new java.io.FileOutputStream(file);
			    	java.util.Properties prop = new java.util.Properties();			
				    prop.store(out,"android");
				    out.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
        }
        if (GameApp.s_GameJniInited)
        {
        	
        	 GameJNILib.tick();        
             // The launch callback runs on the first ticked frame only.
             if (!bHideLaunchView) {
                 GameApp.getApp().onGameLaunched();
                 bHideLaunchView = true;
             }
        }

        mCount++;
    }
 
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        Log.d(TAG, String.format("onSurfaceChanged(%d, %d)", width, height));
    }
 
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Static, so the last surface created sets the name for every renderer.
        mGpuName = gl.glGetString(GL10.GL_RENDERER);
        GameApp.getApp().setGPUName(mGpuName);
    }
    
    public String getGPUName() {
        return mGpuName;
    }
 
    public void handleActionDown(int pID, float pX, float pY, int touchnum)
    {
        // Native pointer ids are shifted up by one, so pointer 0 is sent as 1.
        if (bInitGameOver)
            GameJNILib.touchBegin(pID + 1, (int) pX, (int) pY, touchnum);
    }
 
    public void handleActionUp(int pID, float pX, float pY, int touchnum)
    {
        if (bInitGameOver)
            GameJNILib.touchEnd(pID + 1, (int) pX, (int) pY, touchnum);
    }
 
    public void handleActionCancel(int[] pIDs, float[] pXs, float[] pYs)
    {
        if (bInitGameOver)
        {
            // Using the shortest array keeps mismatched arrays from being read past their end.
            final int count = Math.min(Math.min(pIDs.length, pXs.length), pYs.length);

            for (int i = 0; i < count; i++)
                GameJNILib.touchEnd(pIDs[i] + 1, (int) pXs[i], (int) pYs[i], 0);
        }
    }

    public void handleActionMove(int[] pIDs, float[] pXs, float[] pYs, int touchnum)
    {
        if (bInitGameOver)
        {
            final int count = Math.min(Math.min(pIDs.length, pXs.length), pYs.length);

            for (int i = 0; i < count; i++)
            	GameJNILib.touchMove(pIDs[i] +1, (int) pXs[i], (int) pYs[i], touchnum);
        }
    }

    public void handleKeyDown(int pKeyCode)
    {
        if (bInitGameOver)
            GameJNILib.nativeKeyDown(pKeyCode);
    }
    
    public void handleMotionController(float ls_x, float ls_y, float rs_x, float rs_y, float lt_triger, float rt_triger)
    {
        if (bInitGameOver) {
            GameJNILib.nativehandleMotionController(ls_x, ls_y, rs_x, rs_y, lt_triger, rt_triger);
        }
    }

    /**
     * Text input and deletion are not gated on bInitGameOver.
     */
    public void handleInsertText(String pText)
    {
        GameJNILib.nativeInsertText(pText);
    }

    public void handleDeleteBackward()
    {
        GameJNILib.nativeDeleteBackward();
    }
}
