/*
 * Stand-in for the Unity player's Activity, which comes with the Unity engine and is not
 * rebuilt here: a plain Activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
