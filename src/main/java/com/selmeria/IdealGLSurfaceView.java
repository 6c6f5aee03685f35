package com.selmeria;

import android.app.AlertDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import com.sound.CSoundManager;

/**
 * The game view: the engine draws into it through IdealRender. Back shows the quit dialog.
 */
public class IdealGLSurfaceView extends GLSurfaceView {
	public static CSoundManager soundManager = null;

	// Set once the game view exists
	public static boolean m_IsGameView = false;

	public AlertDialog.Builder mAlertbuilder = null;

	public IdealGLSurfaceView(Context context) {
		super(context);
		IdealRender render = new IdealRender();
		render.m_surfaceView = this;
		setRenderer(render);
		setFocusableInTouchMode(true);
		requestFocus();
		m_IsGameView = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAlertbuilder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onEditTextChanged(String key, String text) {
		Ideal.OnEditTextChanged(key, text);
	}
}
