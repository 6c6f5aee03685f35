package com.selmeria;

import com.sound.CSoundManager;

/**
 * JNI bridge to the game's native engine, libIdealWrap, which Defence3D loads.
 */
public class Ideal {
	// Whether the native GL state has been created for the current surface
	private static boolean m_bGLCreateOK = false;

	public static boolean IsGLCreateOK() {
		return m_bGLCreateOK;
	}

	public static void SetGLCreateOK(boolean bOK) {
		m_bGLCreateOK = bOK;
	}

	// Returns 0 on success
	public static native int onCreate(String libPath, String resPath, String country);

	// Returns 0 on failure
	public static native int SetSoundManager(CSoundManager soundManager);

	public static native void RegisterSfx(String name, int nID);

	public static native void RegisterMusic(String name, int nID);

	public static native void nativeGSensor(float x, float y, float z);

	public static native void nativeTiltSensor(float x, float y, float z);

	public static native void onStart();

	// 0, or the error of the native start: -999 for a bad signature
	public static native int GetCode();

	public static native void onRestart();

	public static native void onStop();

	public static native void onPause();

	public static native void onResume();

	public static native void onDestroy();

	public static native void OnSurfaceCreated(int w, int h);

	public static native void OnSurfaceChanged(int nIndex, int w, int h);

	public static native void OnSurfaceDestroyed();

	// Runs one frame; 0 ends the game
	public static native int AppUpdate();

	public static native void AddJniObject(int nType, Object obj);

	public static native void AddJniObject(String name, Object obj);

	public static native void OnEditTextChanged(String keyID, String text);
}
