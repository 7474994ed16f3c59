// Stand-in for the Unity engine's UnityPlayerActivity: a plain activity, no engine behind it.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty; Unity's creates and shows a UnityPlayer.
 */
public class UnityPlayerActivity extends Activity {
}
