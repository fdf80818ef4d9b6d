/*
 * Builds one flat triangular prism in 16.16 fixed point and stores its vertices, colours, normals
 * and indices once in direct buffers that draw hands to GL. Motion lives in mRotation, which
 * Animate advances by mTumbleVelocity times a caller's factor. Before that, the caller picks
 * RandomizeTumble, which decays velocities and rerolls them, or DefaultTumble, which restores the
 * constructor's velocities. The renderer uses x, y and z as the piece's offset.
 */
package com.quamelia.android.triforce;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

class Triforce {

    /**
     * Degrees per axis that keep adding up each frame; the renderer turns index 0 about y, 1 about
     * x and 2 about z.
     */
    public float mRotation[] = new float[] { 0f, 0f, 0f };
    public float mTumbleVelocity[] = new float[] { 0f, 0f, 0f };
    public float mTumbleVelocityTarget[] = new float[] { 0f, 0f, 0f };
    private float mTumbleChange = 0.01f;
    public float mTargetXTumble = 0f;
    public float mTargetYTumble = 0f;
    public float mTargetZTumble = 0f;

    public float x = 0f;
    public float y = 0f;
    public float z = 0f;

    private float defaultXTumble;
    private float defaultYTumble;
    private float defaultZTumble;

    private float maxTumble = 4f;
    private float minTumble = -4f;
    /**
     * At 0.989 per call, a speed of 4 drops under the 0.1 reroll margin after about 333 calls.
     */
    private float friction = 0.989f;

    private IntBuffer mVertexBuffer;
    private IntBuffer mColorBuffer;
    private IntBuffer mNormalBuffer;
    private ByteBuffer mIndexBuffer;

    public Triforce(float x, float y, float z, float xTumble, float yTumble, float zTumble) {
        this.x = x;
        this.y = y;
        this.z = z;

        this.mTumbleVelocity[0] = xTumble;
        this.defaultXTumble = xTumble;
        this.mTumbleVelocity[1] = yTumble;
        this.defaultYTumble = yTumble;
        this.mTumbleVelocity[2] = zTumble;
        this.defaultZTumble = zTumble;

        // Fixed point (16.16) geometry
        int one = 0x10000;
        // one/3f is 21845.33, truncated to 21845 and doubled to 43690 (about 0.667). That puts the
        // apex at y ≈ 2/3 and the base at Two3rds - one ≈ -1/3.
        int Two3rds = (int) (one / 3f) * 2;
        // Math.tan takes radians, and the result is truncated before doubling, giving 41982 (about
        // 0.64 units) as the base's half-width.
        int halfBase = (int) (Math.tan(60.0) * one) * 2;
        int Thickness = one / 8;
        // Eighteen vertices: front triangle 0–2, back triangle 3–5, then four of its own for each
        // side quad, so each side carries a separate flat normal.
        int[] triforceVerts = new int[] { 0, Two3rds, Thickness,
                halfBase, Two3rds - one, Thickness,
                -halfBase, Two3rds - one, Thickness,

                0, Two3rds, -Thickness,
                halfBase, Two3rds - one, -Thickness,
                -halfBase, Two3rds - one, -Thickness,

                0, Two3rds, -Thickness,
                0, Two3rds, Thickness,
                -halfBase, Two3rds - one, Thickness,
                -halfBase, Two3rds - one, -Thickness,

                0, Two3rds, Thickness,
                0, Two3rds, -Thickness,
                halfBase, Two3rds - one, -Thickness,
                halfBase, Two3rds - one, Thickness,

                -halfBase, Two3rds - one, Thickness,
                halfBase, Two3rds - one, Thickness,
                halfBase, Two3rds - one, -Thickness,
                -halfBase, Two3rds - one, -Thickness,
        };

        // Eight triangles. The back face runs 3, 5, 4 in reverse order so that the back-face
        // culling the renderer enables keeps it when seen from behind. Each side quad is two
        // triangles.
        byte[] triforceIndices = new byte[] { 0, 1, 2, 3, 5, 4, 6, 7, 8, 8, 9, 6, 10, 11, 12, 12, 13,
                10, 14, 15, 16, 16, 17, 14 };

        // One RGBA four-tuple repeated for all 18 vertices (72 values), with alpha equal to one.
        int[] triforceColors = new int[] { 0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one,
                0xFB04, 0xCF30, 0x11EE, one, 0xFB04, 0xCF30, 0x11EE, one, };

        // -0.5 in fixed point is -32768. The side normals use these with signs flipped per side,
        // the front vertices get (0,0,-one) and the back vertices (0,0,one).
        int normalX = (int) (-0.5f * one);
        int normalY = (int) (-0.5f * one);
        int[] triforceNormals = new int[] { 0, 0, -one, 0, 0, -one, 0, 0, -one,
                0, 0, one, 0, 0, one, 0, 0, one,

                -normalX, -normalY, 0,
                -normalX, -normalY, 0,
                -normalX, -normalY, 0,
                -normalX, -normalY, 0,

                normalX, -normalY, 0,
                normalX, -normalY, 0,
                normalX, -normalY, 0,
                normalX, -normalY, 0,

                0, one, 0,
                0, one, 0,
                0, one, 0,
                0, one, 0
        };

        // The buffer positions are reset to 0 after each put so that draw hands GL the data from
        // its start.
        ByteBuffer vbb = ByteBuffer.allocateDirect(triforceVerts.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asIntBuffer();
        mVertexBuffer.put(triforceVerts);
        mVertexBuffer.position(0);

        ByteBuffer cbb = ByteBuffer.allocateDirect(triforceColors.length * 4);
        cbb.order(ByteOrder.nativeOrder());
        mColorBuffer = cbb.asIntBuffer();
        mColorBuffer.put(triforceColors);
        mColorBuffer.position(0);

        // Sized from the 72 colour entries, so the 54 normal values fit with room to spare.
        ByteBuffer nbb = ByteBuffer.allocateDirect(triforceColors.length * 4);
        nbb.order(ByteOrder.nativeOrder());
        mNormalBuffer = nbb.asIntBuffer();
        mNormalBuffer.put(triforceNormals);
        mNormalBuffer.position(0);

        mIndexBuffer = ByteBuffer.allocateDirect(triforceIndices.length);
        mIndexBuffer.put(triforceIndices);
        mIndexBuffer.position(0);
    }

    /**
     * Adds velocity to rotation, then multiplies it by friction. A velocity whose magnitude falls
     * under margin is redrawn in [-4, 4): a Math.random() of 0.75 gives 0.75 × 8 − 4 = 2. The
     * renderer calls Animate right after, so in this mode rotation advances twice per frame.
     */
    public void RandomizeTumble() {
        float margin = 0.1f;

        for (int i = 0; i < mTumbleVelocity.length; i++) {

            mRotation[i] += mTumbleVelocity[i];
            mTumbleVelocity[i] = mTumbleVelocity[i] * friction;

            if (mTumbleVelocity[i] > (0f - margin) && mTumbleVelocity[i] < (0f + margin)) {
                mTumbleVelocity[i] = (float) Math.random() * (maxTumble - minTumble) + minTumble;

            }
        }
    }

    /**
     * Velocity is left unchanged. A factor of 2 doubles the turn per frame, and a negative factor
     * reverses it.
     */
    public void Animate(float speedAdjustment) {

        for (int i = 0; i < mTumbleVelocity.length; i++) {

            mRotation[i] += (mTumbleVelocity[i] * speedAdjustment);
        }

    }

    /**
     * Snaps to target inside margin, otherwise closes 1% of the gap: from 0 toward 4, one call
     * gives 0.04.
     */
    private float IncreaseTo(float incr, float target, float margin) {
        if (incr > (target - margin) && incr < (target + margin)) {
            return target;
        } else {
            return incr + ((target - incr) / 100f);

        }
    }

    /**
     * Rotation is zeroed only when a velocity differs exactly from its default, which happens
     * after random mode changed it. Switching back from random mode snaps the piece to its start
     * pose, while staying in default mode keeps rotation adding up.
     */
    public void DefaultTumble() {
        
        if (this.mTumbleVelocity[0] != this.defaultXTumble ||
            this.mTumbleVelocity[1] != this.defaultYTumble ||
            this.mTumbleVelocity[2] != this.defaultZTumble) {
            this.mRotation[0] = 0f;
            this.mRotation[1] = 0f;
            this.mRotation[2] = 0f;
        }
        this.mTumbleVelocity[0] = this.defaultXTumble;
        this.mTumbleVelocity[1] = this.defaultYTumble;
        this.mTumbleVelocity[2] = this.defaultZTumble;

    }

    /**
     * Default tumble: 4 about y, 2.5 about x, none about z.
     */
    public Triforce(float x, float y, float z) {
        this(x, y, z, 4.0f, 2.5f, 0.0f);

    }

    /**
     * The caller must already have enabled the vertex, normal and color client arrays; the 24
     * indices form the eight triangles.
     */
    public void draw(GL10 gl) {
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
        gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
        gl.glNormalPointer(GL10.GL_FIXED, 0, mNormalBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, 24, GL10.GL_UNSIGNED_BYTE,
                mIndexBuffer);
    }
}
