package com.engine;

import com.sound.CSoundManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's native engine, libIdealWrap (its C++ engine and renderer), which is not
 * rebuilt here: a Robolectric shadow of the natives of com.selmeria.Ideal. It runs no game. It
 * keeps what the game hands it where a test can read it: each call with its arguments in order
 * in CALLS, the JNI objects by key, the sound manager. onCreate answers 0 and SetSoundManager 1;
 * GetCode and AppUpdate answer what a test sets (0 and 1 unless set).
 */
@Implements(className = "com.selmeria.Ideal", isInAndroidSdk = false)
public class ShadowIdeal {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static final Map<Object, Object> JNI_OBJECTS = Collections.synchronizedMap(new HashMap<Object, Object>());
	public static CSoundManager soundManager = null;
	public static int code = 0;
	public static int appUpdate = 1;

	public static void reset() {
		CALLS.clear();
		JNI_OBJECTS.clear();
		soundManager = null;
		code = 0;
		appUpdate = 1;
	}

	private static void record(Object... call) {
		StringBuilder line = new StringBuilder();
		for (Object part : call) {
			line.append(line.length() == 0 ? "" : " ").append(part);
		}
		CALLS.add(line.toString());
	}

	@Implementation
	protected static int onCreate(String libPath, String resPath, String country) {
		record("onCreate", libPath, resPath, country);
		return 0;
	}

	@Implementation
	protected static int SetSoundManager(CSoundManager manager) {
		soundManager = manager;
		return 1;
	}

	@Implementation
	protected static void RegisterSfx(String name, int nID) {
		record("RegisterSfx", name, nID);
	}

	@Implementation
	protected static void RegisterMusic(String name, int nID) {
		record("RegisterMusic", name, nID);
	}

	@Implementation
	protected static void nativeGSensor(float x, float y, float z) {
		record("nativeGSensor", x, y, z);
	}

	@Implementation
	protected static void nativeTiltSensor(float x, float y, float z) {
		record("nativeTiltSensor", x, y, z);
	}

	@Implementation
	protected static void onStart() {
		record("onStart");
	}

	@Implementation
	protected static int GetCode() {
		return code;
	}

	@Implementation
	protected static void onRestart() {
		record("onRestart");
	}

	@Implementation
	protected static void onStop() {
		record("onStop");
	}

	@Implementation
	protected static void onPause() {
		record("onPause");
	}

	@Implementation
	protected static void onResume() {
		record("onResume");
	}

	@Implementation
	protected static void onDestroy() {
		record("onDestroy");
	}

	@Implementation
	protected static void OnSurfaceCreated(int w, int h) {
		record("OnSurfaceCreated", w, h);
	}

	@Implementation
	protected static void OnSurfaceChanged(int nIndex, int w, int h) {
		record("OnSurfaceChanged", nIndex, w, h);
	}

	@Implementation
	protected static void OnSurfaceDestroyed() {
		record("OnSurfaceDestroyed");
	}

	@Implementation
	protected static int AppUpdate() {
		return appUpdate;
	}

	@Implementation
	protected static void AddJniObject(int nType, Object obj) {
		JNI_OBJECTS.put(nType, obj);
	}

	@Implementation
	protected static void AddJniObject(String name, Object obj) {
		JNI_OBJECTS.put(name, obj);
	}

	@Implementation
	protected static void OnEditTextChanged(String keyID, String text) {
		record("OnEditTextChanged", keyID, text);
	}
}
