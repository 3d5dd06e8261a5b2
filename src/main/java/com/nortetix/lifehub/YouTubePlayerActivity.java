/*
 * Shows the video's title from the intent extras and starts the YouTube player view with the
 * developer key. Once the player is ready, it loads the video whose id came in the extras.
 */
package com.nortetix.lifehub;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays one video. The extras carry its title and videoId; the movie theater also sends its
 * category, cat, which playing does not need.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	private String videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_youtube_player);

		Bundle extras = getIntent().getExtras();
		// Kept in a field because the player only asks for it later, in onInitializationSuccess.
		videoId = extras.getString("videoId");
		((TextView) findViewById(R.id.titleTextView)).setText(extras.getString("title"));

		YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.playerView);
		playerView.initialize(DeveloperKey.DEVELOPER_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// A restored player keeps the video it already had, so the video is loaded only on a fresh
		// start.
		if (!wasRestored) {
			player.loadVideo(videoId);
		}
	}

	/**
	 * Bound from the layout as a click handler; closing simply finishes the activity.
	 */
	public void closeAction(View v) {
		finish();
	}
}
