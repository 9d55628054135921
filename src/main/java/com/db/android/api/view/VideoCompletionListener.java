/*
 * On playback end, sets the owning view's state fields, hides any media controller, then relays
 * the event to the view's own completion listener, if one is set.
 */
package com.db.android.api.view;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		private DBVideoView videoView;

    VideoCompletionListener(DBVideoView videoView){
        this.videoView = videoView;
    }

		@Override
		public final void onCompletion(MediaPlayer player) {
			videoView.currentState = 5;
			videoView.targetState = 5;
			// currentState ends at 6, while targetState stays at 5.
			videoView.currentState = 6;
			if (videoView.mediaController != null) {
				videoView.mediaController.hide();
			}

			if (videoView.completionListener != null) {
				videoView.completionListener.onCompletion(videoView.mediaPlayer);
			}

		}
	}
