/*
 * Holds one frame of planar YUV video in three plane buffers and draws it through a GLProgram. A
 * producer calls updateVideoSize first to size the buffers, then update or updateYUV to copy a
 * frame in under the object lock, then asks the surface to render. onDrawFrame takes the same
 * lock, rewinds the buffers and hands them, with the video size, to the program to texture and
 * draw. The lifecycle callbacks set the viewport, build the program and clear the screen.
 */
package com.calverex.smart.ipc.yuv.monitor.renderer;

import android.content.Context;
import android.opengl.GLES20;

import com.calverex.smart.ipc.yuv.monitor.texture.IGLESRenderer;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * YUV GLESCanvas
 */
@Deprecated
public class YUVRender implements IGLESRenderer {

    /**
     * Stays -1 until updateVideoSize gets positive sizes; these values are passed to buildTextures
     * on each draw.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;

    private static final String TAG = "YUVRender";

    /**
     * Plane sizes in bytes: luma is width times height, each chroma plane a quarter of that.
     */
    private int yarraySize;
    private int uvarraySize;

    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private byte[] glYData;
    private byte[] glUData;
    private byte[] glVData;
    private GLProgram mProgram;

    private IRenderer mSuraface;

    public YUVRender(IRenderer supperSuraface) {
        this(supperSuraface, null);
    }

    public YUVRender(IRenderer supperSuraface, Context context) {
        this.mSuraface = supperSuraface;
        mProgram = new GLProgram(1, context);
    }

    @Override
    public void onDestroy() {
        mProgram = null;
    }

    @Override
    public void onDrawFrame() {
        // Uses the same lock as the update methods, so a frame is never textured while it is half
        // copied.
        synchronized (this) {
            // Skips drawing until updateVideoSize has allocated the buffers.
            if (null != yBuffer) {
                ((Buffer) yBuffer).position(0);
                ((Buffer) uBuffer).position(0);
                ((Buffer) vBuffer).position(0);
                mProgram.buildTextures(yBuffer, uBuffer, vBuffer, mVideoWidth, mVideoHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                try {
                    mProgram.drawFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated() {
        // Replaces the program made in the constructor with one created without the context, then
        // builds it.
        mProgram = new GLProgram(1);
        mProgram.buildProgram();
    }

    public void update(byte[] yuvdata) {
        //lock()；在多个线程对同一个对象操作时，用这个方法进行加锁，防止程序执行过程中的意外发生。
        synchronized (this) {
            // Reads one packed frame as Y, then U, then V; for 640x480, Y is 307200 bytes, U
            // starts at 307200 and V at 384000, each 76800 bytes.
            int unFilesize = mVideoHeight * mVideoWidth;
            ((Buffer) yBuffer).clear();
            ((Buffer) uBuffer).clear();
            ((Buffer) vBuffer).clear();
            yBuffer.put(yuvdata, 0, unFilesize);
            uBuffer.put(yuvdata, unFilesize, unFilesize / 4);
            vBuffer.put(yuvdata, unFilesize * 5 / 4, unFilesize / 4);
        }
        // Called outside the lock, after the copy is complete.
        mSuraface.requestRender();
    }


    public void updateVideoSize(int w, int h) {
        if (w > 0 && h > 0) {
            // Reallocates only when the size changes, so repeated calls with the same size keep
            // the current buffers.
            if (w != mVideoWidth || h != mVideoHeight) {
                mVideoWidth = w;
                mVideoHeight = h;
                synchronized (this) {
                    yarraySize = w * h;
                    uvarraySize = w * h / 4;
                    glYData = new byte[yarraySize];
                    glUData = new byte[uvarraySize];
                    glVData = new byte[uvarraySize];

                    yBuffer = ByteBuffer.allocate(yarraySize);
                    uBuffer = ByteBuffer.allocate(uvarraySize);
                    vBuffer = ByteBuffer.allocate(uvarraySize);
                }
            }
        }
    }

    public void updateYUV(ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        //lock()；在多个线程对同一个对象操作时，用这个方法进行加锁，防止程序执行过程中的意外发生。
        synchronized (this) {
            ((Buffer) yBuffer).clear();
            ((Buffer) uBuffer).clear();
            ((Buffer) vBuffer).clear();
            // If a source plane holds fewer bytes than expected, get throws, the trace is printed
            // and rendering is still requested.
            try {
                // 这里是ByteBuffer转byte[]，然后又是 byte[] 转 ByteBuffer，重点是为了调用put方法，底层会检查Buffer的大小等等
                y.get(glYData, 0, yarraySize);
                u.get(glUData, 0, uvarraySize);
                v.get(glVData, 0, uvarraySize);

                yBuffer.put(glYData, 0, yarraySize);
                uBuffer.put(glUData, 0, uvarraySize);
                vBuffer.put(glVData, 0, uvarraySize);
            } catch (BufferUnderflowException e) {
                e.printStackTrace();
            }
        }
        mSuraface.requestRender();
    }


}
