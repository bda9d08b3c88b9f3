/*
 * Lazily created singleton around one MediaPlayer that plays looping tracks from the music/ asset
 * folder. loadTrack prepares a track, and play starts it only while enabled is true. setTrack and
 * nextTrack combine the two steps.
 */
package com.lantenor.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.lantenor.ui2.MainController;

import java.io.IOException;

public class MusicPlayer {
	private static MusicPlayer instance = null;

	public static int maxTrack = 10;
	String musicDir = "music/";
	MediaPlayer player = new MediaPlayer();
	public boolean enabled = true;

	public int currentTrack = -1;

	public static MusicPlayer getInstance() {
		
		if (instance == null) {
			instance = new MusicPlayer();
		}
		
		return instance;
	}

	private MusicPlayer() {
	}

	/**
	 * Asking for the track that is already current does nothing, even if playback is paused.
	 */
	public void setTrack(int track) {
		if (currentTrack == track) {
			return;
		}

		loadTrack(track);
		play();
	}

	/**
	 * enabled is set before play because play checks it. Disabling pauses first, and enabling
	 * while already playing changes nothing.
	 */
	public void setEnabled(boolean flag) {
		if (flag) {
			if (!isPlaying()) {
				enabled = true;
				play();
			}
		} else {
			pause();
			enabled = false;
		}
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void loadTrack(int track) {
		if (player != null) {
			try {
				// currentTrack is updated before loading, so it holds the requested number even
				// when the load fails; track 3 opens music/m3.m4a.
				currentTrack = track;
				player.reset();

				AssetFileDescriptor fd = MainController.resources
						.getAssets().openFd(
								String.format("%sm%d.m4a", musicDir,
										currentTrack));
				try {
					player.setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getLength());
				} finally {
					fd.close();
				}

				player.prepare();
				player.setLooping(true);

			} catch (IllegalArgumentException e) {
				AssetUtil.log("initMusic,exception= " + e);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				AssetUtil.log("initMusic,exception= " + e);
				e.printStackTrace();
			} catch (IOException e) {
				AssetUtil.log("initMusic,exception= " + e);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Treats trackIndex as 1-based into GameConfig.emptyIntsB. Values of 0 or below, or past its
	 * length, give 3.
	 */
	public int getMappedTrack(int trackIndex) {
		int trackCount = GameConfig.emptyIntsB.length;
		return (trackIndex > 0 && trackIndex <= trackCount) ? GameConfig.emptyIntsB[trackIndex - 1]
				: 3;
	}

	public void play() {
		if (player != null && enabled && !player.isPlaying()) {
			player.start();
		}

	}

	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Tracks run from 0 to maxTrack, then wrap to 0; from the initial -1, the next track is 0.
	 */
	public void nextTrack() {
		if (enabled) {
			int track = currentTrack + 1;
			if (track > MusicPlayer.maxTrack) {
				track = 0;
			}

			stop();
			setTrack(track);
		}
	}

}
