// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer).
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the engine's SurfaceView. Messages to the game are printed one per line
 * to stdout, so a run shows what the game received.
 */
public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
		addView(new SurfaceView(context));
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
	}

	public View getView() {
		return this;
	}

	/**
	 * This and the lifecycle calls below do nothing here, while the real player pauses, resumes
	 * and stops the engine.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public void lowMemory() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}
}
