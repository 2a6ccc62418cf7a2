/*
 * Plays the video at the "url" extra in a VideoView that fills the screen, with a MediaController
 * for the controls. Playback starts right after the URI is set. The activity closes itself when
 * playback completes and pauses the video whenever it is paused.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a courseware video: the extra "url" (a full URL) in a plain VideoView, titled by "title".
 * It closes when the video ends.
 */
public class CMVideoUI extends Activity {

	private VideoView mVideo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		mVideo = new VideoView(this);
		setContentView(mVideo);
		mVideo.setMediaController(new MediaController(this));
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideo.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		mVideo.start();
	}

	@Override
	protected void onPause() {
		// The video is paused before super.onPause() so playback stops while the activity is
		// hidden.
		mVideo.pause();
		super.onPause();
	}
}
