/*
 * Unit-checks one Triforce piece and the renderer without a GL surface. The piece tests call
 * Animate and the tumble methods directly and compare the rotation and velocity arrays. The
 * renderer tests pass it a GL10 proxy from recording, which captures the arguments of one GL
 * method. This lets the fly-in's translations and the projection frustum be read back as plain
 * numbers.
 */
package com.quamelia.android.triforce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class TriforceTest {

    /** A GL10 that draws nothing and hands the arguments of each call to method to calls. */
    private static GL10 recording(String method, Consumer<Object[]> calls) {
        // Every call returns null. This works only while the code under test calls GL10 methods
        // that return void or an object, because a primitive return type would fail on unboxing
        // the null.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class }, (proxy, called, args) -> {
                    if (called.getName().equals(method)) {
                        calls.accept(args);
                    }
                    return null;
                });
    }

    @Test
    public void defaultTumbleZeroesRotationOnlyWhenVelocitiesLeftTheDefaults() {
        Triforce t = new Triforce(0f, 0f, 0f);
        // From zero rotation, one Animate(1f) step with the default velocities leaves the rotation
        // at {4, 2.5, 0}, that is, velocity times a step of 1.
        t.Animate(1f);
        // The velocities are still the defaults here, so DefaultTumble must keep the rotation.
        // Only after RandomizeTumble has changed them does it zero the rotation and restore {4,
        // 2.5, 0}.
        t.DefaultTumble();
        assertArrayEquals(new float[] { 4f, 2.5f, 0f }, t.mRotation, 0f);

        t.RandomizeTumble();
        t.DefaultTumble();
        assertArrayEquals(new float[] { 0f, 0f, 0f }, t.mRotation, 0f);
        assertArrayEquals(new float[] { 4f, 2.5f, 0f }, t.mTumbleVelocity, 0f);
    }

    @Test
    public void randomTumbleMovesTwiceAFrameAndRedrawsVelocitiesNearZero() {
        // The last three arguments give the tumble velocity {4, 0.1, 0}.
        Triforce t = new Triforce(0f, 0f, 0f, 4f, 0.1f, 0f);
        t.RandomizeTumble();
        t.Animate(1f);
        // Worked step: the x velocity of 4 damps to 4 × 0.989 = 3.956. Rotation x gets both the
        // old and the damped velocity, 4 + 3.956 = 7.956, which is the two moves per frame.
        assertEquals(4f * 0.989f, t.mTumbleVelocity[0], 1e-6f);
        assertEquals(4f + 4f * 0.989f, t.mRotation[0], 1e-5f);

        // The y velocity of 0.1 would damp to 0.0989; instead it must be a new value in [-4, 4).
        float redrawn = t.mTumbleVelocity[1];
        assertNotEquals(0.1f * 0.989f, redrawn, 0f);
        assertTrue(redrawn >= -4f && redrawn < 4f);
    }

    @Test
    public void flyInStopsOncePastItsEnd() {
        TriforceRenderer renderer = new TriforceRenderer(null);
        // With battery control off, no battery level enters the frame speed.
        renderer.mUseBattery = false;
        List<Float> translations = new ArrayList<>();
        GL10 gl = recording("glTranslatef",
                args -> translations.addAll(Arrays.asList((Float) args[0], (Float) args[1], (Float) args[2])));
        List<List<Float>> frames = new ArrayList<>();
        // Each frame's glTranslatef arguments are flattened in call order. The 600 frames give the
        // fly-in time to finish: frames 0 and 1 differing shows that it moved, and frames 580 and
        // 599 being equal shows that it stopped.
        for (int frame = 0; frame < 600; frame++) {
            translations.clear();
            renderer.onDrawFrame(gl);
            frames.add(new ArrayList<>(translations));
        }
        assertFalse(frames.get(0).equals(frames.get(1)));
        assertEquals(frames.get(580), frames.get(599));
        // Landed: the depth is -3 and the pieces stand at 1.25 times their positions.
        assertEquals(Arrays.asList(0f, -0.5f, -3f, 0f, 1.25f, 0f), frames.get(599).subList(0, 6));
    }

    @Test
    public void projectionIsNotMirrored() {
        float[] frustum = new float[6];
        GL10 gl = recording("glFrustumf", args -> {
            for (int i = 0; i < 6; i++) {
                frustum[i] = (Float) args[i];
            }
        });
        // For 1080x1920 the aspect is 1080 / 1920 = 0.5625, so the frustum must run from -0.5625
        // on the left to +0.5625 on the right, -1 to 1 vertically, with near 1 and far 10. Having
        // left below right is what keeps the image unmirrored.
        new TriforceRenderer(null).onSurfaceChanged(gl, 1080, 1920);
        assertArrayEquals(new float[] { -0.5625f, 0.5625f, -1f, 1f, 1f, 10f }, frustum, 1e-6f);
    }
}
