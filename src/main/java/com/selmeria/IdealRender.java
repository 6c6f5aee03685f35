/*
 * Drives the native engine from the GL thread: it rebuilds native GL state whenever a surface is
 * created, passes on size changes, and finishes the game Activity once the engine's update returns
 * 0.
 */
package com.selmeria;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melsaDex.Snake.mangolee.ru.Defence3D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class IdealRender implements GLSurfaceView.Renderer {
	private static boolean m_bFinish = false;// 游戏是否已经结束

	public IdealGLSurfaceView m_surfaceView;// 使用的GLSurfaceView的引用

	// surface创建事件
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.w("ideal", "before onSurfaceCreated");
		// Any earlier native GL state is torn down first, so the rebuild at the view's size always
		// runs.
		if (Ideal.IsGLCreateOK()) {
			Ideal.OnSurfaceDestroyed();
			Ideal.SetGLCreateOK(false);
		}

		if (!Ideal.IsGLCreateOK()) {
			int w = m_surfaceView.getWidth();
			int h = m_surfaceView.getHeight();
			Ideal.OnSurfaceCreated(w, h);
			Ideal.SetGLCreateOK(true);

		}

	}

	// surface大小修改事件
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Ideal.OnSurfaceChanged(0, w, h);
	}

	// 绘制一帧图像
	public void onDrawFrame(GL10 gl) {
		// m_bFinish is static, so finishGame is called at most once per process.
		if (Ideal.AppUpdate() == 0 && !m_bFinish) {
			m_bFinish = true;
			Defence3D.finishGame();
		}
	}
}
