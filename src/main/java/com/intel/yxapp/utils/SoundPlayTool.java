/*
 * Plays one resource sound at a time through a static MediaPlayer shared by all callers.
 */
package com.intel.yxapp.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayTool {
	public static MediaPlayer mCurrentMediaPlayer;

	public MediaPlayer getCurrentMediaPlayer() {
		return mCurrentMediaPlayer;
	}

	public static void playSound(final int resId, final Context context) {
		// The old player is stopped and released before it is replaced.
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.release();
		}
		mCurrentMediaPlayer = MediaPlayer.create(context, resId);
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.start();
		}
	}
}
