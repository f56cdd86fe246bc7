/*
 * Callback that MoreGames uses to hand its loaded config over as a string.
 */
package com.common.android.analyticscenter.listener;

/**
 * Hands a message to a game object of the Unity scene.
 */
public interface UnityMessageListener {
	void sendMessage(String gameObject, String methodName, String message);
}
