/*
 * A GLSurfaceView with an OpenGL ES 2.0 context and an inline renderer. The renderer sets black as
 * the clear colour, matches the viewport to the surface size and clears the colour buffer every
 * frame. setEGLContextClientVersion must come before setRenderer, as GLSurfaceView requires.
 */
package com.jalrelor.up2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** OpenGL surface that draws with its own renderer (MainActivity keeps it hidden) */
public class OGLView extends GLSurfaceView {

    public OGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }
}
