/*
 * Keeps three Triforce pieces and animates them as a GL ES 1.0 scene. Each onDrawFrame clears the
 * screen and sets up a directional light. Then for each piece it picks the tumble mode, advances
 * it by a speed factor from the battery level and places it along an intro fly-in path timed by
 * mAngle. The wallpaper service writes mUseBattery and mRandomTumble and supplies the battery
 * level through mService.
 */
package com.quamelia.android.triforce;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class TriforceRenderer implements GLWallpaperService.Renderer {

    private TriforceWallpaperService mService;
    private boolean mTranslucentBackground;

    ArrayList<Triforce> mTriforces;
    /**
     * Fly-in clock: it starts at -180 and gains 1.2 per frame, so the intro finishes when it
     * passes 500, after about 567 frames.
     */
    private float mAngle = -180f;
    public boolean mUseBattery = true;
    public boolean mRandomTumble = false;
    
    public TriforceRenderer(TriforceWallpaperService parentService) {
        mService = parentService;
        mTranslucentBackground = false;

        // The Triforce
        // Middle back
        mTriforces = new ArrayList<Triforce>();
        // Offsets are multiplied by triScale when drawn. The bottom-left piece gets a negative y
        // tumble, so it spins against its neighbours.
        mTriforces.add(new Triforce(0.0f, 1.0f, 0.0f, 4f, 2.5f, 0.0f));

        // Bottom Left back
        mTriforces.add(new Triforce(-0.62f, 0.0f, 0.0f, -4f, 2.5f, 0.0f));

        // Bottom Right back
        mTriforces.add(new Triforce(0.62f, 0.0f, 0.0f, 4f, 2.5f, 0.0f));
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        float[] rotationScale = new float[] { 0.8f, 1f, 1f, 1f };

        // Draw background color
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // Set GL_MODELVIEW transformation mode
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        float[] light_ambient = new float[] { 0f, 0f, 0f, 1f };
        float[] light_diffuse = new float[] { 1f, 1f, 1f, 1f };
        float[] light_specular = new float[] { 1f, 1f, 1f, 0f };
        // A w of 0 makes light 0 directional, shining along this vector rather than from a point.
        float[] light_position = new float[] { 0f, 0f, -2f, 0f };
        float[] mat_enabled = new float[] {1f, 1f, 1f, 1f};

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glLoadIdentity();
        float rotationModifier = 0.5f;
        if (mUseBattery) {
            // Battery percent over 50: 100 gives 2, 50 gives 1 and 25 gives the same 0.5 used when
            // battery control is off.
            rotationModifier = this.mService.mBatteryLevel/50f;
        }
        

        float maxAngle = 500;
        float onScreen = 12f;
        float offScreen = 8f;
        float animationProgress = 0.0f;
        
        // Intro animation: the pieces fly in until mAngle passes maxAngle
        if (this.mAngle > maxAngle) {
            animationProgress = 1f;
        } else {
            // Progress starts negative. At -180 it is -0.36, giving aniPos 16.32, triScale 17.57
            // and aniZ 10.88, so the depth is -13.88, beyond the far plane at 10. Pieces appear
            // once aniZ drops under 7, near mAngle 62.5, and end at scale 1.25 and depth -3.
            animationProgress = (mAngle/maxAngle);
        }
        
        float aniPos = (1f - animationProgress) * onScreen;
        float triScale = 1.25f + (aniPos);
        float aniZ = (1f - animationProgress) * offScreen;
        
        for (Triforce t : mTriforces) {
            

            
            if (this.mRandomTumble) {
                 t.RandomizeTumble();
            } else {
                 t.DefaultTumble();
            }
            
            t.Animate(rotationModifier);

            // The reset gives each piece fresh transforms and places the light position in eye
            // space.
            gl.glLoadIdentity();

            // *** LIGHTING ***
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_COLOR_MATERIAL);
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE, mat_enabled, 0);
            
            gl.glEnable(GL10.GL_LIGHT0);

            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light_position, 0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light_ambient, 0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, light_diffuse, 0);
            gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, light_specular, 0);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

            // Order matters because later GL calls apply to vertices first: depth, then scaled
            // offset, then rotation about the piece's own centre.
            gl.glTranslatef(0, -0.5f, -3.0f-aniZ);
            gl.glTranslatef(t.x * triScale, t.y * triScale, 0f);
            gl.glRotatef(t.mRotation[0] * rotationScale[1], 0, 1, 0);
            gl.glRotatef(t.mRotation[1] * rotationScale[2], 1, 0, 0);
            gl.glRotatef(t.mRotation[2] * rotationScale[3], 0, 0, 1);

            float[] signature_rgba = new float[] { 0.8f, 0.8f, 0.8f, 1f };

            // Set Specular reflection
            gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, signature_rgba, 0);
            // Adjust overall shininess
            gl.glMaterialx(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, 0x60);

            t.draw(gl);
        }

        // Advanced once per frame after the loop, so every piece shares one intro progress.
        mAngle += 1.2;

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);

        float aspectRatio = (float) width / height;

        float zNear = 1;
        float zFar = 10;
        float viewAngle = (float) (Math.PI / 8);
        float top = (float) Math.tan(viewAngle) * zNear;

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The width follows the aspect ratio while the height stays ±1 at the near plane, so a
        // portrait screen shows a narrower slice.
        gl.glFrustumf(-aspectRatio, aspectRatio, -1, 1, zNear, zFar);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        /* Don't do dithering */
        gl.glDisable(GL10.GL_DITHER);

        /* Hints for the implementation */
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        // onDrawFrame replaces this clear colour with black every frame. The back-face culling
        // enabled below is why Triforce reverses the winding of its back face.
        if (mTranslucentBackground) {
            gl.glClearColor(0, 0, 0, 0);
        } else {
            gl.glClearColor(1, 1, 1, 1);
        }

        /* Enable back face culling */
        gl.glEnable(GL10.GL_CULL_FACE);

        // Enable Smooth Shading, default not really needed.
        gl.glShadeModel(GL10.GL_SMOOTH);

        /* Enables depth testing */
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    /**
     * Called from the engine's onDestroy; there is nothing held here to free.
     */
    public void release() {
    };

    private void autoRotate(GL10 gl) {
        mAngle += 1.2f;
    }

}
