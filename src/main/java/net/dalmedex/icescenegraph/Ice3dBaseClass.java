package net.dalmedex.icescenegraph;

import java.util.ArrayList;

import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.icescenegraph.cameras.bookmarks.RestrictedPlayPermissions;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;

import org.apache.log4j.Logger;

/**
 * The viewer as the scene graph code sees it: the viewer implements the abstract methods, and
 * this class plays camera paths (flying the camera from bookmark to bookmark) and keeps the
 * state shared by the viewers.
 */
public abstract class Ice3dBaseClass
{
	private static Logger logger = Logger.getLogger(Ice3dBaseClass.class);

	/** Samples per pixel of multisampled video frames; set when the graphics card is probed. */
	public static int NUM_MULTISAMPLES = 4;

	private volatile boolean videoRecorderModeActive = false;
	private volatile Thread playThread = null;

	public abstract int get3dCanvasWidth();

	public abstract int get3dCanvasHeight();

	public abstract Camera getCamera();

	public abstract Animation getCurrentAnimation();

	public abstract void hideAnnotation();

	public abstract void scheduleScreenshotForThumbnail(BookmarkScene bookmark, ScreenshotHandler screenshotHandler);

	public abstract Vector3f getWorldUpVector();

	public abstract Vector3f getWorldUpVectorNormalized();

	public abstract void bookmarksListChanged();

	public abstract void getDefaultGridBrightColor(Color3f result);

	public abstract void getDefaultGridDimColor(Color3f result);

	public abstract void setGridColor(Color3f gridColor);

	public abstract void rendererUpdateBackgroundGradientTexture();

	public abstract void rendererUpdateBackgroundUserChoiceTexture();

	public abstract void rendererUpdateBackgroundAccordingToOptions();

	public abstract java.awt.Color getBackgroundHemisphereColor();

	public abstract void updateFOV(float newFOV);

	public abstract boolean isIceRenderPublisher();

	/** Keeps the view rendering while something animates (true) or lets it rest (false). */
	public abstract void setAnimatingNeedRefreshState(boolean state);

	/** Degrees the camera may pitch up or down at most. */
	public abstract float getCameraPitchAngleLimit();

	public abstract boolean capturingScreenshot();

	public abstract void updateUIStatesForPlayBookmarks();

	public abstract void updateUIStatesForStopOfPlayBookmarks();

	public boolean isVideoRecorderModeActive()
	{
		return videoRecorderModeActive;
	}

	public void setVideoRecorderModeActive(boolean active)
	{
		videoRecorderModeActive = active;
	}

	/**
	 * Returns once no screenshot is being captured.
	 */
	public void waitUntilScreenshotFinished()
	{
		while (capturingScreenshot())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Sets the grid colour that stands out against the background: the bright colour on a dark
	 * solid background, else the dim one.
	 */
	public static void checkColorForGrid()
	{
		Ice3dBaseClass client = Ice3d.ice3dClient;
		if (client == null)
		{
			return;
		}
		Color3f gridColor = new Color3f();
		Color3f background = BackgroundsDialog.SOLID_COLOR;
		boolean dark = BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.SOLID_COLOR
				&& background != null && (0.299f * background.x + 0.587f * background.y + 0.114f * background.z) < 0.5f;
		if (dark)
		{
			client.getDefaultGridBrightColor(gridColor);
		}
		else
		{
			client.getDefaultGridDimColor(gridColor);
		}
		client.setGridColor(gridColor);
	}

	public void actionPlayBookmarks(Animation animation)
	{
		actionPlayBookmarks(animation, null, false, null);
	}

	/**
	 * Plays the animation in its own thread: the camera flies to each bookmark in turn and waits
	 * there, repeating (forwards, or back and forth) while BookmarksDialog asks for it. A running
	 * playback is stopped first.
	 * @param start the bookmark to start at (null: the first)
	 * @param fromCurrentOnly when true only the start bookmark is flown to
	 * @param permissions overrides the fly-to times (may be null)
	 */
	public void actionPlayBookmarks(final Animation animation, final BookmarkScene start, final boolean fromCurrentOnly, final RestrictedPlayPermissions permissions)
	{
		actionStopPlayBookmarks();
		if (animation == null || animation.getBookmarks().isEmpty() || getCamera() == null)
		{
			return;
		}
		final ArrayList<BookmarkScene> bookmarks = new ArrayList<BookmarkScene>(animation.getBookmarks());
		Animation.setContinuePlaying(true);
		updateUIStatesForPlayBookmarks();
		Thread thread = new Thread("Play bookmarks")
		{
			@Override
			public void run()
			{
				try
				{
					play(animation, bookmarks, start, fromCurrentOnly, permissions);
				}
				catch (InterruptedException e)
				{
					logger.debug("Bookmark playback stopped");
				}
				finally
				{
					if (playThread == this)
					{
						playThread = null;
						Animation.setContinuePlaying(false);
						updateUIStatesForStopOfPlayBookmarks();
					}
				}
			}
		};
		playThread = thread;
		thread.setDaemon(true);
		thread.start();
	}

	private void play(Animation animation, ArrayList<BookmarkScene> bookmarks, BookmarkScene start, boolean fromCurrentOnly, RestrictedPlayPermissions permissions) throws InterruptedException
	{
		int index = start != null ? Math.max(0, bookmarks.indexOf(start)) : 0;
		int step = 1;
		while (!Thread.currentThread().isInterrupted())
		{
			BookmarkScene bookmark = bookmarks.get(index);
			float flyTime = permissions != null ? permissions.getFlyToTime()
					: (bookmark.getUseFlyToTime() ? bookmark.getFlyToTime() : animation.getFlyToTime());
			Camera camera = getCamera();
			if (camera == null)
			{
				return;
			}
			camera.goTo(flyTime, bookmark, camera.getCameraUpVector(), true, true, true, animation.getPathType());
			if (Thread.currentThread().isInterrupted() || fromCurrentOnly)
			{
				return;
			}
			float waitTime = bookmark.getUseWaitTime() ? bookmark.getWaitTime() : animation.getWaitTime();
			Thread.sleep((long) (Math.max(0.0f, waitTime) * 1000.0f));

			int next = index + step;
			if (next < 0 || next >= bookmarks.size())
			{
				boolean pingPong = BookmarksDialog.PLAY_OPTIONS_PING_PONG && bookmarks.size() > 1;
				if (pingPong && (step > 0 || BookmarksDialog.PLAY_OPTIONS_REPEAT))
				{
					// back and forth: turn round at either end; without repeat the way back ends
					// the playback at the first bookmark
					step = -step;
					next = index + step;
				}
				else if (!pingPong && BookmarksDialog.PLAY_OPTIONS_REPEAT)
				{
					next = 0;
				}
				else
				{
					return;
				}
			}
			index = next;
		}
	}

	/**
	 * Stops a running playback; the camera stays where it is.
	 */
	public void actionStopPlayBookmarks()
	{
		Thread thread = playThread;
		playThread = null;
		if (thread != null)
		{
			thread.interrupt();
			Camera camera = getCamera();
			if (camera != null)
			{
				camera.stopFlight();
			}
			Animation.setContinuePlaying(false);
			updateUIStatesForStopOfPlayBookmarks();
		}
	}
}
