package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, the host that loads IconChange. A plain Activity: the
 * engine itself is not rebuilt.
 */
public class UnityPlayerActivity extends Activity {
}
