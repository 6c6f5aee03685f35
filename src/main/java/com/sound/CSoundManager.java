/*
 * Plays the engine's sounds by id. RegisterSoundPath maps an id to a raw resource and an optional
 * file path, loadSfx turns that id into a SoundPool sound, and play sends ids that have a loaded
 * sound to the SoundPool and all other ids to a new MediaPlayer. Init must run before loading or
 * playing, because it builds the pool and keeps the Context. The maps keyed by id tie these steps
 * together. setTotalVolueScale changes the volume of sounds already playing as well as later ones.
 * pauseAll remembers which players it paused, so resumeAll restarts only those.
 */
package com.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's sounds for the engine: loaded effects through a SoundPool, music through a
 * MediaPlayer, all at one total volume scale.
 */
public class CSoundManager {
	private Context mContext = null;
	private SoundPool mSoundPool = null;
	private float mTotalVolumeScale = 1;
	// id -> raw resource, or the file when one was given
	private final Map<Integer, Integer> mResIDs = new HashMap<Integer, Integer>();
	private final Map<Integer, String> mPaths = new HashMap<Integer, String>();
	// id -> SoundPool sound, for loaded effects
	private final Map<Integer, Integer> mSfxIDs = new HashMap<Integer, Integer>();
	// id -> SoundPool stream, for effects played
	private final Map<Integer, Integer> mStreamIDs = new HashMap<Integer, Integer>();
	private final Map<Integer, MediaPlayer> mMusics = new HashMap<Integer, MediaPlayer>();
	private final List<MediaPlayer> mPausedMusics = new ArrayList<MediaPlayer>();

	public void Init(Context context) {
		mContext = context;
		// At most 8 effect streams sound at once; past that, the pool stops one to make room.
		mSoundPool = new SoundPool.Builder().setMaxStreams(8).build();
	}

	public void RegisterSoundPath(int nID, int nResID, String path) {
		mResIDs.put(nID, nResID);
		mPaths.put(nID, path);
	}

	public void loadSfx(int nID) {
		String path = mPaths.get(nID);
		// A registered path takes precedence over the resource id. If an id was never registered,
		// it has no resource, and unboxing the null throws.
		int sound = (path == null) ? mSoundPool.load(mContext, mResIDs.get(nID), 1)
				: mSoundPool.load(path, 1);
		mSfxIDs.put(nID, sound);
	}

	// Called by the engine with a registered id
	public void play(int nID, boolean bLoop) {
		Integer sound = mSfxIDs.get(nID);
		if (sound != null) {
			// A loop count of -1 repeats until stopped and 0 plays once. The stream id is kept so
			// that stop and later volume changes can reach it.
			mStreamIDs.put(nID, mSoundPool.play(sound, mTotalVolumeScale, mTotalVolumeScale, 1,
					bLoop ? -1 : 0, 1));
			return;
		}
		// Stopping first releases any player still running under this id, so replaying a music id
		// never leaves two players going.
		stop(nID);
		String path = mPaths.get(nID);
		MediaPlayer player = (path == null) ? MediaPlayer.create(mContext, mResIDs.get(nID))
				: MediaPlayer.create(mContext, Uri.fromFile(new File(path)));
		// create returns null when the source cannot be prepared; the id then stays silent and
		// nothing is stored.
		if (player == null) {
			return;
		}
		player.setLooping(bLoop);
		player.setVolume(mTotalVolumeScale, mTotalVolumeScale);
		player.start();
		mMusics.put(nID, player);
	}

	// Called by the engine with a registered id
	public void stop(int nID) {
		Integer stream = mStreamIDs.remove(nID);
		if (stream != null) {
			mSoundPool.stop(stream);
		}
		MediaPlayer player = mMusics.remove(nID);
		if (player != null) {
			// Removing the player from the paused list keeps resumeAll from starting a player that
			// has been released.
			mPausedMusics.remove(player);
			player.stop();
			player.release();
		}
	}

	public void setTotalVolueScale(float scale) {
		mTotalVolumeScale = scale;
		for (int stream : mStreamIDs.values()) {
			mSoundPool.setVolume(stream, scale, scale);
		}
		for (MediaPlayer player : mMusics.values()) {
			player.setVolume(scale, scale);
		}
	}

	public void pauseAll() {
		mSoundPool.autoPause();
		for (MediaPlayer player : mMusics.values()) {
			if (player.isPlaying()) {
				player.pause();
				mPausedMusics.add(player);
			}
		}
	}

	public void resumeAll() {
		mSoundPool.autoResume();
		for (MediaPlayer player : mPausedMusics) {
			player.start();
		}
		mPausedMusics.clear();
	}

	public void UnInit() {
		for (MediaPlayer player : mMusics.values()) {
			player.release();
		}
		mMusics.clear();
		mPausedMusics.clear();
		mStreamIDs.clear();
		mSoundPool.release();
	}
}
