/*
 * Handles player errors for DBVideoView: it logs the two error codes, sets both state fields to
 * -1, hides any controller and forwards the error to the view's registered error listener.
 */
package com.db.android.api.view;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

        private DBVideoView videoView;

        VideoErrorListener(DBVideoView videoView){
            this.videoView = videoView;
        }

		@Override
		public final boolean onError(MediaPlayer player, int what, int extra) {
			Log.d(videoView.TAG, "Error: " + what + "," + extra);
			videoView.currentState = -1;
			videoView.targetState = -1;
			if (videoView.mediaController != null) {
				videoView.mediaController.hide();
			}
			// The user listener is notified; its result does not change the outcome.
			if (videoView.mOnErrorListener != null) {
				videoView.mOnErrorListener.onError(videoView.mediaPlayer, what, extra);
			}
            // Returning true marks the error as handled, so the player does not go on to call its
            // completion listener.
            return true;
		}
	}
