/*
 * Ties the surface lifecycle to DBVideoView: creation stores the holder and opens the video, size
 * changes may start deferred playback, and destruction saves the position and releases the player.
 */
package com.db.android.api.view;

import android.view.SurfaceHolder;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {
        private DBVideoView videoView;

        VideoSurfaceCallback(DBVideoView videoView){
            this.videoView = videoView;
        }

		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			videoView.surfaceWidth = width;
			videoView.surfaceHeight = height;
			boolean isTargetPlaying = videoView.targetState == 3;
			boolean sizeMatches = videoView.videoWidth == width && videoView.videoHeight == height;

			// Playback starts here only when a player exists, the target state is 3 and the
			// surface size exactly equals the video size, e.g. a 1280x720 surface for a 1280x720
			// video.
			if (videoView.mediaPlayer != null && isTargetPlaying && sizeMatches) {
				// A seekWhenPrepared of zero means no pending seek is applied.
				if (videoView.seekWhenPrepared != 0) {
					videoView.seekTo(videoView.seekWhenPrepared);
				}

				videoView.start();
				if (videoView.mediaController != null) {
					videoView.mediaController.show();
				}
			}

		}

		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			videoView.surfaceHolder = holder;
			videoView.openVideo();
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			videoView.surfaceHolder = null;
			if (videoView.mediaController != null) {
				videoView.mediaController.hide();
			}

			// The position is read before release(true) runs, while the current player is still in
			// place.
			videoView.savedPosition = videoView.getCurrentPosition();
			videoView.release(true);
		}
	}
