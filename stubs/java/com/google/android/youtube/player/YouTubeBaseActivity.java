// Stand-in for the YouTube Android Player API (a video service and player that cannot be had
// here): the activity that hosts a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
