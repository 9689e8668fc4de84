package net.dalmedex.audio;

/**
 * Audio that can be muted (the HUD's sound button).
 */
public interface MutableAudio
{
	public boolean isMuted();

	public void setMuted(boolean muted);
}
