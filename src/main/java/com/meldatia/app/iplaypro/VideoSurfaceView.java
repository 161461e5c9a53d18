/*
 * Plays a MediaPlayer's video through OpenGL ES 2.0 on a GLSurfaceView. On the GL thread, the
 * renderer creates an external texture, wraps it in a SurfaceTexture and gives the player a
 * Surface over it. Each new decoded frame calls onFrameAvailable, which requests a render, and
 * onDrawFrame latches the frame and draws it into one or two viewports. Rendering is on demand
 * only, so nothing is drawn between frames.
 */
package com.meldatia.app.iplaypro;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view the player draws into. The player renders into a SurfaceTexture, and each frame is
 * drawn from it: 2D input into both halves of the view, swapped 3D input with its halves
 * exchanged, any other input as it is.
 */
public class VideoSurfaceView extends GLSurfaceView {

	public VideoSurfaceView(Context context, MediaPlayer mediaPlayer, boolean is2D, boolean isSwapped) {
		super(context);
		// setEGLContextClientVersion must come before setRenderer, and setRenderMode after it.
		setEGLContextClientVersion(2);
		setRenderer(new VideoRenderer(mediaPlayer, is2D, isSwapped));
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	private class VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
		private static final String VERTEX_SHADER =
				"uniform mat4 uTexMatrix;\n" +
				"attribute vec4 aPosition;\n" +
				"attribute vec4 aTexCoord;\n" +
				"varying vec2 vTexCoord;\n" +
				"void main() {\n" +
				"  gl_Position = aPosition;\n" +
				"  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
				"}\n";
		private static final String FRAGMENT_SHADER =
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"varying vec2 vTexCoord;\n" +
				"uniform samplerExternalOES sTexture;\n" +
				"void main() {\n" +
				"  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
				"}\n";
		// A full-view quad as a triangle strip
		private final FloatBuffer vertices = floats(-1, -1, 1, -1, -1, 1, 1, 1);

		private final MediaPlayer mediaPlayer;
		private final boolean is2D, isSwapped;
		/**
		 * Filled each frame from the SurfaceTexture; it maps the texture coordinates, including
		 * any flip or crop, into the external texture.
		 */
		private final float[] texMatrix = new float[16];
		private SurfaceTexture surfaceTexture;
		private int program, width, height;

		VideoRenderer(MediaPlayer mediaPlayer, boolean is2D, boolean isSwapped) {
			this.mediaPlayer = mediaPlayer;
			this.is2D = is2D;
			this.isSwapped = isSwapped;
		}

		@Override
		public void onSurfaceCreated(GL10 unused, EGLConfig config) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
			GLES20.glLinkProgram(program);

			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			// The texture id is generated here, on the GL thread with its context current, which
			// the SurfaceTexture needs.
			surfaceTexture = new SurfaceTexture(textures[0]);
			surfaceTexture.setOnFrameAvailableListener(this);
			Surface surface = new Surface(surfaceTexture);
			try {
				mediaPlayer.setSurface(surface);
			} catch (Exception e) {
			}
			surface.release();
		}

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public void onDrawFrame(GL10 unused) {
			// Latches the newest frame into the texture on the thread that owns its context. The
			// transform matrix is read after it, so the two always match.
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(texMatrix);
			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			GLES20.glUseProgram(program);
			// With a width of 1920, half is 960, so the left eye gets columns 0-959 and the right
			// eye 960-1919.
			int half = width / 2;
			if (is2D) {
				// the whole frame to each eye
				draw(0, half, 0, 1);
				draw(half, half, 0, 1);
			} else if (isSwapped) {
				// the right half of the frame to the left eye, and the left half to the right eye
				draw(0, half, 0.5f, 1);
				draw(half, half, 0, 0.5f);
			} else {
				draw(0, width, 0, 1);
			}
		}

		// Draws the frame's columns from u0 to u1 into the view's columns from x to x + w.
		private void draw(int x, int w, float u0, float u1) {
			// The viewport confines the full-view quad to these columns, so each call fills one
			// eye.
			GLES20.glViewport(x, 0, w, height);
			int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
			int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
			GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
			GLES20.glEnableVertexAttribArray(aPosition);
			GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertices);
			GLES20.glEnableVertexAttribArray(aTexCoord);
			// u0 and u1 pass through uTexMatrix in the vertex shader, so 0.5 means half of the
			// frame's width before the player's transform.
			GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, floats(u0, 0, u1, 0, u0, 1, u1, 1));
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}

		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			// requestRender may be called from any thread, including the one this callback arrives
			// on.
			requestRender();
		}

		private int shader(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			return shader;
		}

		private FloatBuffer floats(float... values) {
			// Four bytes per float, in native byte order, in the direct buffer GLES20 reads from.
			// position(0) makes GL start at the first value.
			FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			buffer.put(values).position(0);
			return buffer;
		}
	}
}
