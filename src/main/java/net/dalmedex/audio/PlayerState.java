/*
 * SceneAudioPlayer's music state: UNINITIALIZED until a file is set, then STOPPED.
 */
package net.dalmedex.audio;

public enum PlayerState
{
	UNINITIALIZED,
	STOPPED,
	PLAYING
}
