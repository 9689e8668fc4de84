package net.dalmedex.audio;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.apache.log4j.Logger;

/**
 * The background music of a scene: the chosen file and its player state. Playing sound needs an
 * audio device, which is not used here: the player keeps the file and its state and measures its
 * length, but outputs no sound.
 */
public class SceneAudioPlayer implements MutableAudio
{
	private static Logger logger = Logger.getLogger(SceneAudioPlayer.class);

	private static final SceneAudioPlayer instance = new SceneAudioPlayer();

	private File bgmFile = null;
	private PlayerState state = PlayerState.UNINITIALIZED;
	private boolean muted = false;

	public static SceneAudioPlayer getInstance()
	{
		return instance;
	}

	public synchronized void setBgmFile(File file)
	{
		bgmFile = file;
		state = (file != null) ? PlayerState.STOPPED : PlayerState.UNINITIALIZED;
	}

	/**
	 * Whether a music file is chosen and exists.
	 */
	public synchronized boolean checkBGMFile()
	{
		return bgmFile != null && bgmFile.isFile();
	}

	public synchronized File getBgmFile()
	{
		return bgmFile;
	}

	/**
	 * Readies the chosen music for playing (no sound device is used here).
	 */
	public synchronized void openBGM()
	{
		state = checkBGMFile() ? PlayerState.STOPPED : PlayerState.UNINITIALIZED;
	}

	/**
	 * A copy of the music file in the temporary folder (for another program to read), or null
	 * when there is no music or the copy fails.
	 */
	public synchronized String duplicateBGMFile()
	{
		if (!checkBGMFile())
		{
			return null;
		}
		try
		{
			File copy = File.createTempFile("bgm", bgmFile.getName().replaceAll("^.*(\\.[^.]*)$", "$1"));
			copy.deleteOnExit();
			java.nio.file.Files.copy(bgmFile.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return copy.getAbsolutePath();
		}
		catch (java.io.IOException e)
		{
			logger.warn("Could not copy " + bgmFile, e);
			return null;
		}
	}

	/**
	 * The music file, or null.
	 */
	public synchronized File getBgmplayer()
	{
		return bgmFile;
	}

	public synchronized PlayerState getBgmPlayerState()
	{
		return state;
	}

	public synchronized void stopAndResetBGM()
	{
		if (state != PlayerState.UNINITIALIZED)
		{
			state = PlayerState.STOPPED;
		}
	}

	/**
	 * Length of the music in seconds, or -1 when it cannot be read.
	 */
	public synchronized double getBGMDurationInSeconds()
	{
		if (!checkBGMFile())
		{
			return -1;
		}
		try
		{
			AudioFileFormat format = AudioSystem.getAudioFileFormat(bgmFile);
			if (format.getFrameLength() > 0 && format.getFormat().getFrameRate() > 0)
			{
				return format.getFrameLength() / (double) format.getFormat().getFrameRate();
			}
		}
		catch (Exception e)
		{
			logger.warn("Cannot read the length of " + bgmFile, e);
		}
		return -1;
	}

	public boolean isMuted()
	{
		return muted;
	}

	public void setMuted(boolean muted)
	{
		this.muted = muted;
	}
}
