/*
 * Mirrors the player's buffering progress into the owning DBVideoView by overwriting its
 * bufferPercentage field on each update.
 */
package com.db.android.api.view;

import android.media.MediaPlayer;

final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        private DBVideoView videoView;

        VideoBufferingListener(DBVideoView videoView){
            this.videoView = videoView;
        }

		@Override
		public final void onBufferingUpdate(MediaPlayer player, int percent) {
			videoView.bufferPercentage = percent;
		}
	}
