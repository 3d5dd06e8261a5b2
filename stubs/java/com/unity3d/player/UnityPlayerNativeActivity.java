// Stand-in for the Unity engine's native player activity, which a notification tap opens.
package com.unity3d.player;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
