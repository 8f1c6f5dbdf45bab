/*
 * Releases each media player once its sound finishes, freeing the player's resources.
 */
package me.dalnoro.ui;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	private MessageSoundPlayer host;
	
	PlaybackCompletionListener(MessageSoundPlayer host) {
		this.host = host;
	}
	
	public final void onCompletion(MediaPlayer player) {
		player.release();
	}
}
