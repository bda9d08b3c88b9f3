/*
 * Playback states of Animation2; paused keeps drawing without advancing, stopped draws nothing.
 */
package com.lantenor.effect;

public enum AnimState{
	E_ANI_STOP,
	E_ANI_PLAY,
	E_ANI_PAUSE,
}
