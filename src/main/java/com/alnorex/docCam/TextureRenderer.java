/*
 * Draws camera frames, given as a full-size luma plane and a half-size interleaved chroma plane,
 * onto a quad with OpenGL ES 2.0, and converts them to RGB in the fragment shader. All methods
 * must run on the thread that owns the GL context. updateTextureSize allocates the two plane
 * textures and fits the quad to the view. createdProgram compiles the shaders, points each sampler
 * at its texture unit and hands the client-side vertex buffers to GL. updateFrames uploads each
 * frame. drawScene draws it. The snapshot methods read the framebuffer back into a Bitmap.
 */
package com.alnorex.docCam;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class TextureRenderer {

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "gl_Position = a_position;\n" +
            "textureCoordinate = a_texcoord;\n" +
            "}\n";

    /**
     * Luma is shifted by 16/255 and scaled by 1.164, then red, green and blue are built with the
     * limited-range BT.601 coefficients. The chroma texture is LUMINANCE_ALPHA, so the first byte
     * of each pair arrives in .r and the second in .a; this variant treats the first byte as U.
     */
    private static final String YUV_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uvTexture;\n" +
            "void main() {\n" +
            "vec4 y = vec4((texture2D(yTexture, textureCoordinate).r - 16./255.) * 1.164);\n" +
            "vec4 u = vec4(texture2D(uvTexture, textureCoordinate).r - 128./255.);\n" +
            "vec4 v = vec4(texture2D(uvTexture, textureCoordinate).a - 128./255.);\n" +
            "y += v * vec4(1.596, -0.813, 0, 0);\n" +
            "y += u * vec4(0, -0.392, 2.017, 0);\n" +
            "y.a = 1.0;\n" +
            "gl_FragColor = y;\n" +
            "}\n";

    /**
     * Identical to the shader above except the byte order: the first chroma byte of each pair is V
     * and the second is U.
     */
    private static final String YVU_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D yTexture;\n" +
            "uniform sampler2D uvTexture;\n" +
            "void main() {\n" +
            "vec4 y = vec4((texture2D(yTexture, textureCoordinate).r - 16./255.) * 1.164);\n" +
            "vec4 v = vec4(texture2D(uvTexture, textureCoordinate).r - 128./255.);\n" +
            "vec4 u = vec4(texture2D(uvTexture, textureCoordinate).a - 128./255.);\n" +
            "y += v * vec4(1.596, -0.813, 0, 0);\n" +
            "y += u * vec4(0, -0.392, 2.017, 0);\n" +
            "y.a = 1.0;\n" +
            "gl_FragColor = y;\n" +
            "}\n";


    /**
     * Attribute locations and texture names are filled by createdProgram and setTextureSize; until
     * then they stay 0.
     */
    private int mProgramHandler = 0;
    private int mPositionHandler = 0;
    private int mTextureCoordinateHandler = 0;
    private int mYTextureId = 0;
    private int mUvTextureId = 0;
    /**
     * Picks the chroma byte order: 0 selects the U-first shader, and any other value selects the
     * V-first shader when createdProgram next runs.
     */
    private int mTexture = 0;

    public int getYTextureId() {
        return mYTextureId;
    }
    public int getUvTextureId() {
        return mUvTextureId;
    }

    private int mViewWidth;
    private int mViewHeight;
    private int mTexWidth;
    private int mTexHeight;
    public int getTexWidth() {
        return mTexWidth;
    }
    public int getTexHeight() {
        return mTexHeight;
    }

    public int getParTexture() {
        return mTexture;
    }
    public void setParTexture(int texture)  {
        mTexture = texture;
    }

    private int mRotateDegree = 0;
    public int getRotateDegree() {
        return mRotateDegree;
    }
    /**
     * Four (s,t) pairs, one per quad vertex in the same order as the vertex buffer: top-left,
     * bottom-left, top-right, bottom-right.
     */
    private static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private boolean hasYuvData = false;


    /**
     * Starts on the table the default branch uses, which matches the initial mRotateDegree of 0.
     */
    private float[] textureCoordinate = TEXTURE_ROTATED_270;
    /**
     * Direct, native-order storage is needed because GL reads this memory at draw time. Every
     * table has 8 floats, so each put overwrites the whole buffer.
     */
    private FloatBuffer mTextureCoordinateBuffer = ByteBuffer.allocateDirect(textureCoordinate.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    /**
     * For example, 90 selects TEXTURE_NO_ROTATION, and 0 or any unlisted value such as 45 selects
     * TEXTURE_ROTATED_270. The requested angle is stored as given, so computeOutputVertices treats
     * 45 like 90 and swaps the aspect ratio. The quad is not refitted here.
     */
    public void updateTextureCoordinate(int newRotateAngle) {
        if (mRotateDegree == newRotateAngle)
            return;

        // Texture coordinates are offset one quarter turn from the requested angle
        switch (newRotateAngle) {
            case 90:
                textureCoordinate = TEXTURE_NO_ROTATION;
                break;
            case 180:
                textureCoordinate = TEXTURE_ROTATED_90;
                break;
            case 270:
                textureCoordinate = TEXTURE_ROTATED_180;
                break;
            default:
                textureCoordinate = TEXTURE_ROTATED_270;
                break;
        }

        ((Buffer) mTextureCoordinateBuffer.put(textureCoordinate)).position(0);

        GLES20.glVertexAttribPointer(mTextureCoordinateHandler, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinateBuffer);

        mRotateDegree = newRotateAngle;
    }

    /**
     * Full-screen quad in triangle-strip order: (V1,V2,V3) and (V2,V3,V4) form the two triangles.
     */
    float[] vertices =
            {
                    -1.0f, 1.0f, 0.0f,// 0.top left (V1)
                    -1.0f, -1.0f, 0.0f,// 1.bottom left (V2)
                    1.0f, 1.0f, 0.0f,// 2.top right (V3)
                    1.0f, -1.0f, 0.0f,// 3.bottom right (V4)
            };
    private FloatBuffer mVerticesBuffer;

    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Makes no GL calls, so the object can be built before a context exists.
     */
    public TextureRenderer() {
        ((Buffer) mTextureCoordinateBuffer.put(textureCoordinate)).position(0);

        mVerticesBuffer = ByteBuffer.allocateDirect(vertices.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mVerticesBuffer.put(vertices)).position(0);
    }

    /**
     * Allocates storage only, with no pixels. Texture width and height come from mTexWidth and
     * mTexHeight, so updateTextureSize sets them first. A 1280x720 size gives a 1280x720 luma
     * texture and a 640x360 chroma texture of two-byte texels. Unit 1 is left active.
     */
    public void setTextureSize() {
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);

        // GL_FALSE is 0, which is never a valid generated texture name.
        if (textures[0] != GLES20.GL_FALSE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mTexWidth, mTexHeight, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null);
            GLToolbox.initTexParams();
        }
        mYTextureId = textures[0];

        if (textures[1] != GLES20.GL_FALSE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
                    mTexWidth / 2, mTexHeight / 2, 0, GLES20.GL_LUMINANCE_ALPHA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLToolbox.initTexParams();
        }
        mUvTextureId = textures[1];
    }



    public void deleteProgram() {
        if (mProgramHandler != GLES20.GL_FALSE) {
            GLES20.glDeleteProgram(mProgramHandler);
        }
    }


    /**
     * Must run after setTextureSize, because it binds the current texture ids to units 0 and 1.
     */
    public void createdProgram() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        Log.i("DocCam", "TextureRenderer.createdProgram(): " + ((0 == mTexture) ? "YUV" : "YVU"));

        if (0 == mTexture)
            mProgramHandler = GLToolbox.createProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        else
            mProgramHandler = GLToolbox.createProgram(VERTEX_SHADER, YVU_FRAGMENT_SHADER);

        mPositionHandler = GLES20.glGetAttribLocation(mProgramHandler, "a_position");
        mTextureCoordinateHandler = GLES20.glGetAttribLocation(mProgramHandler, "a_texcoord");
        int yTextureHandler = GLES20.glGetUniformLocation(mProgramHandler, "yTexture");
        int uvTextureHandler = GLES20.glGetUniformLocation(mProgramHandler, "uvTexture");
        int viewWidthHandler = GLES20.glGetUniformLocation(mProgramHandler,  "width");
        int viewHeightHandler = GLES20.glGetUniformLocation(mProgramHandler,  "height");

        // glUniform1i applies to the program currently in use, so the program must be made current
        // before the samplers are assigned.
        GLES20.glUseProgram(mProgramHandler);

        // yTexture samples unit 0 and uvTexture samples unit 1. These are the same units
        // updateFrames uploads to.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mYTextureId);
        GLES20.glUniform1i(yTextureHandler, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mUvTextureId);
        GLES20.glUniform1i(uvTextureHandler, 1);

        // Client-side arrays keep a reference to the buffers. The in-place updates made later by
        // computeOutputVertices and updateTextureCoordinate are read at the next draw.
        GLES20.glVertexAttribPointer(mPositionHandler, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandler, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordinateBuffer);

        GLES20.glUniform1f(viewWidthHandler, mViewWidth);
        GLES20.glUniform1f(viewHeightHandler, mViewHeight);
    }

    /**
     * computeOutputVertices uses the view size and rotation current at this call. Set them first
     * so the fit reflects them.
     */
    public void updateTextureSize(int texWidth, int texHeight) {
        mTexWidth = texWidth;
        mTexHeight = texHeight;
        setTextureSize();
        computeOutputVertices();
    }

    /**
     * Only records the size. It does not refit the quad or change the GL viewport; snapshots read
     * this many pixels.
     */
    public void updateViewSize(int viewWidth, int viewHeight) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
    }

    /**
     * Before the first updateFrames only the clear runs, leaving the transparent black color set
     * in createdProgram.
     */
    public void drawScene() {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glEnableVertexAttribArray(mPositionHandler);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandler);

        if (hasYuvData)
           GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandler);
        GLES20.glDisableVertexAttribArray(mPositionHandler);
    }


    /**
     * Storage is respecified from the frame's own size rather than mTexWidth and mTexHeight. y
     * needs at least w*h bytes and uv needs (w/2)*(h/2)*2 bytes; for 640x480 that is 307200 and
     * 153600 bytes.
     */
    public void updateFrames(Yuv420Data yuvData) {
        hasYuvData = true;

        // Y data.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mYTextureId);

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, yuvData.w, yuvData.h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(yuvData.y));

        // UV data.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mUvTextureId);

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, yuvData.w / 2,
                yuvData.h / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(yuvData.uv));
    }

    /**
     * Worked example: a 1280x720 texture at rotation 0 gives imgAspectRatio 1.778. A 1080x1920
     * view gives viewAspectRatio 0.5625, so relativeAspectRatio is 0.316. The else branch sets ty
     * 0.316 and by -0.316: full width, 31.6% of the height. Both sizes must be nonzero for a
     * meaningful fit.
     */
    private void computeOutputVertices() {
        if (mVerticesBuffer != null) {
            float imgAspectRatio = (0 == mRotateDegree || 180 == mRotateDegree)
                    ? mTexWidth / (float)mTexHeight : mTexHeight / (float)mTexWidth;
            float viewAspectRatio = mViewWidth / (float)mViewHeight;
            float relativeAspectRatio = viewAspectRatio / imgAspectRatio;

            // Letterbox the quad so the image keeps its aspect ratio inside the view
            float lx = -1;
            float rx = 1;
            float ty = 1;
            float by = -1;
            // A relative ratio above 1 means the view is wider than the image, so the quad narrows
            // horizontally. A ratio of 2 gives rx 0.5 and lx -0.5.
            if (relativeAspectRatio > 1) {
                rx = 1 / relativeAspectRatio;
                lx = -rx;
            } else {
                ty = relativeAspectRatio;
                by = -relativeAspectRatio;
            }

            // Written into the existing vertex buffer, so the pointer given to GL in
            // createdProgram stays valid.
            float[] vertices  =  {
                    lx,  ty, 0,
                    lx,  by, 0,
                    rx,  ty, 0,
                    rx,  by, 0,
            };

            ((Buffer) mVerticesBuffer.put(vertices)).position(0);

            Log.i("DocCam", "TextureRenderer.computeOutputVertices -  Video width=" + mTexWidth + " height=" + mTexHeight +
                    ", View width=" + mViewWidth + " height=" + mViewHeight + ", Rotate=" + mRotateDegree +
                    " VideoAspectRatio=" + imgAspectRatio + " ViewAspectRatio=" + viewAspectRatio +
                    ", lx=" + lx + " rx=" + rx + " ty=" + ty + " by=" + by);
        }
    }

    /**
     * Returns height over width, ignoring rotation; 1280x720 gives 0.5625. Returns 0.0 while
     * either dimension is unset.
     */
    public double getImageRatio() {
        if (mVerticesBuffer != null && 0 != mTexHeight && 0 != mTexWidth) {
            return mTexHeight / (double)mTexWidth;
        }

        return 0.0;
    }

    /**
     * Reads the current framebuffer, so it is called after drawing. On a little-endian device each
     * RGBA pixel reads as an int laid out 0xAABBGGRR. The bitmap takes that int as ARGB, so red
     * and blue arrive swapped.
     */
    public Bitmap snapshotBitmap_RGB565() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(mViewWidth * mViewHeight * 4);
        buffer.order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mViewWidth, mViewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        int pix[] = new int[mViewWidth * mViewHeight];
        buffer.asIntBuffer().get(pix);

        Bitmap bitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        // Starting at the last row with a negative stride flips the image vertically, because GL
        // returns the bottom row first.
        bitmap.setPixels(pix, mViewWidth * (mViewHeight - 1), -mViewWidth, 0, 0, mViewWidth, mViewHeight);

        short sBuffer[] = new short[mViewWidth * mViewHeight];
        ShortBuffer sb = ShortBuffer.wrap(sBuffer);
        bitmap.copyPixelsToBuffer(sb);

        //making created bitmap (from OpenGL points) compatible with Android bitmap
        for (int i = 0; i < sBuffer.length; ++i) {
            short v = sBuffer[i];
            // Exchanges the 5-bit fields at bits 0-4 and 11-15 and keeps green in bits 5-10, which
            // undoes the red/blue swap.
            sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
        }
        ((Buffer) sb).rewind();
        bitmap.copyPixelsFromBuffer(sb);
        return bitmap;
    }

    /**
     * Returns an ARGB_8888 bitmap, or null when the read throws GLException.
     */
    public Bitmap snapshotBitmap_RGB888() {
        int w = mViewWidth;
        int h = mViewHeight;

        int[] pixelsBuffer = new int[w * h];
        int[] bitmapBuffer = new int[w * h];

        IntBuffer buf = IntBuffer.wrap(pixelsBuffer);
        ((Buffer) buf).position(0);

        try {
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            int offset1, offset2;
            // Flip vertically and swap red and blue channels
            for (int i = 0; i < h; ++i) {
                offset1 = i * w;
                offset2 = (h - i - 1) * w;
                for (int j = 0; j < w; ++j) {
                    // Example: bytes R=0x11, G=0x22, B=0x33, A=0xFF read as 0xFF332211 and become
                    // 0xFF112233, so the low and third bytes trade places. Row i is written to row
                    // h-i-1.
                    int texturePixel = pixelsBuffer[offset1 + j];

                    int red = (texturePixel >> 16) & 0xff;
                    int green = texturePixel & 0x0000ff00;
                    int blue = (texturePixel << 16) & 0x00ff0000;

                    int pixel = (texturePixel & 0xff00ff00) | red | green | blue;

                    bitmapBuffer[offset2 + j] = pixel;
                }
            }
        } catch (GLException ex) {
            return null;
        }

        return Bitmap.createBitmap(bitmapBuffer, w, h, Bitmap.Config.ARGB_8888);
    }
}
