// Stand-in for the YouTube Android Player API's player view. It plays nothing: it shows the id of
// the video it was asked to load, so a run can see which video would play.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void loadVideo(String videoId) {
				Log.i("YouTubePlayer", "loadVideo " + videoId);
				setText("\u25B6 " + videoId);
			}
		}, false);
	}
}
