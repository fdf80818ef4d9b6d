/*
 * Stand-in for the GLWallpaperService library, which no package registry serves. It has only the
 * members the wallpaper calls. These machines have no GPU, so there is no EGL context and no GL
 * thread: the engine hands its renderer a GL10 that draws nothing, calls onSurfaceCreated and
 * onSurfaceChanged as the host reports the surface, and runs onDrawFrame about every 16 ms on the
 * main looper while the surface is there, the engine is visible and the mode is continuous.
 */
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_CONTINUOUSLY = 1;
        private static final long FRAME_MILLIS = 16;

        private final GL10 mGl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class },
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mFrame = this::drawFrame;
        private Renderer mRenderer;
        private int mRenderMode = RENDERMODE_CONTINUOUSLY;
        private boolean mHasSurface;
        private boolean mVisible;

        public void setRenderer(Renderer renderer) {
            mRenderer = renderer;
        }

        public void setRenderMode(int renderMode) {
            mRenderMode = renderMode;
            scheduleFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mHasSurface = true;
            mRenderer.onSurfaceCreated(mGl, null);
            scheduleFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mRenderer.onSurfaceChanged(mGl, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mHasSurface = false;
            scheduleFrame();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
            scheduleFrame();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mHasSurface = false;
            scheduleFrame();
        }

        private void scheduleFrame() {
            mHandler.removeCallbacks(mFrame);
            if (mHasSurface && mVisible && mRenderMode == RENDERMODE_CONTINUOUSLY) {
                mHandler.postDelayed(mFrame, FRAME_MILLIS);
            }
        }

        private void drawFrame() {
            mRenderer.onDrawFrame(mGl);
            scheduleFrame();
        }
    }
}
