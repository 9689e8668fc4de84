/*
 * Holds one saved camera view (origin, target, up vector and field of view) with its name,
 * annotation, timings, flags and depth-of-field settings, and ties it to a thumbnail. The
 * constructors and vector setters store three-float copies made by copy3, while the getters return
 * the stored arrays. Thumbnail handlers live in a static WeakHashMap, locked on every access and
 * keyed by the bookmark object. refreshScreenshotThumbnail registers a handler and asks
 * Ice3d.ice3dClient to fill it, and getThumbnail reads the handler's image afterwards.
 */
package net.dalmedex.icescenegraph.cameras.bookmarks;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.render.effects.dof.DOFEffectSettings;

/**
 * A bookmark: a saved camera (origin, target, up vector and horizontal field of view, three floats
 * each) with its name, annotation, timings, depth-of-field settings and thumbnail.
 */
public class BookmarkScene
{
	/** The thumbnail handler of each bookmark; weak, so a dropped bookmark frees its handler. */
	private static final Map<BookmarkScene, ScreenshotHandler> handlers = new WeakHashMap<BookmarkScene, ScreenshotHandler>();

	/**
	 * Every bookmark reports this fixed 1024 x 768 size through getScreenshotWidth and
	 * getScreenshotHeight; nothing per instance changes it.
	 */
	private static final int DEFAULT_SCREENSHOT_WIDTH = 1024;
	private static final int DEFAULT_SCREENSHOT_HEIGHT = 768;

	private String name = "";
	private float[] origin = new float[3];
	private float[] target = new float[] { 0, 0, -1 };
	private float[] up = new float[] { 0, 1, 0 };
	private float fov = 70.0f;
	private String annotation = null;
	private String filename = null;
	private boolean saveInProposal = false;
	private float flyToTime = 2.0f;
	private float waitTime = 1.0f;
	private boolean useFlyToTime = false;
	private boolean useWaitTime = false;
	private final DOFEffectSettings dofSettings = new DOFEffectSettings();

	public BookmarkScene()
	{
	}

	/**
	 * The arrays are copied.
	 * @param handler receives the thumbnail (may be null)
	 */
	public BookmarkScene(String name, float[] origin, float[] target, float[] up, float fov, ScreenshotHandler handler)
	{
		this.name = name;
		this.origin = copy3(origin);
		this.target = copy3(target);
		this.up = copy3(up);
		this.fov = fov;
		// A null handler leaves no map entry; refreshScreenshotThumbnail creates one later on
		// demand.
		if (handler != null)
		{
			synchronized (handlers)
			{
				handlers.put(this, handler);
			}
		}
	}

	/**
	 * A copy of every setting; the copy has no thumbnail handler.
	 */
	public BookmarkScene(BookmarkScene other)
	{
		// Passing null means the copy starts with no thumbnail handler; copy3 gives it its own
		// arrays, so later writes to the source's arrays do not reach it.
		this(other.name, other.origin, other.target, other.up, other.fov, null);
		annotation = other.annotation;
		filename = other.filename;
		saveInProposal = other.saveInProposal;
		flyToTime = other.flyToTime;
		waitTime = other.waitTime;
		useFlyToTime = other.useFlyToTime;
		useWaitTime = other.useWaitTime;
		// The settings object is final and owned by each bookmark, so its three values are copied
		// across instead of sharing the other bookmark's object.
		dofSettings.setDofEnabled(other.dofSettings.isDofEnabled());
		dofSettings.setFocusPlaneDepth(other.dofSettings.getFocusPlaneDepth());
		dofSettings.setShallowDeepFactor(other.dofSettings.getShallowDeepFactor());
	}

	/**
	 * Always returns a new three-element array: a null input gives {0,0,0}, a shorter one is
	 * padded with zeros (e.g. {1,2} gives {1,2,0}), and a longer one is cut to its first three
	 * values.
	 */
	private static float[] copy3(float[] values)
	{
		float[] result = new float[3];
		if (values != null)
		{
			System.arraycopy(values, 0, result, 0, Math.min(3, values.length));
		}
		return result;
	}

	/**
	 * Lookups go by object identity because BookmarkScene does not override equals or hashCode, so
	 * a copy made with the copy constructor has its own entry or none.
	 */
	public static ScreenshotHandler getHandler(BookmarkScene bookmark)
	{
		synchronized (handlers)
		{
			return handlers.get(bookmark);
		}
	}

	public static void removeHandler(BookmarkScene bookmark)
	{
		synchronized (handlers)
		{
			handlers.remove(bookmark);
		}
	}

	public static void clearScreenshotHandlers()
	{
		synchronized (handlers)
		{
			handlers.clear();
		}
	}

	/**
	 * Schedules a new thumbnail screenshot from this bookmark's camera.
	 */
	public void refreshScreenshotThumbnail()
	{
		// An existing handler is reused. Without a client the handler is still registered but no
		// screenshot is scheduled, so getThumbnail keeps returning whatever image the handler
		// already holds.
		ScreenshotHandler handler = getHandler(this);
		if (handler == null)
		{
			handler = new ScreenshotHandler();
			synchronized (handlers)
			{
				handlers.put(this, handler);
			}
		}
		if (Ice3d.ice3dClient != null)
		{
			Ice3d.ice3dClient.scheduleScreenshotForThumbnail(this, handler);
		}
	}

	/**
	 * The thumbnail, or null until its screenshot was taken.
	 */
	public BufferedImage getThumbnail()
	{
		ScreenshotHandler handler = getHandler(this);
		return handler != null ? handler.getImage() : null;
	}

	public boolean isIdenticalTo(BookmarkScene other)
	{
		// Name and annotation go through Animation.equal and the vectors are compared element by
		// element; filename, saveInProposal, the depth-of-field settings and the thumbnail are not
		// compared.
		return other != null && Animation.equal(name, other.name) && Arrays.equals(origin, other.origin)
				&& Arrays.equals(target, other.target) && Arrays.equals(up, other.up) && fov == other.fov
				&& Animation.equal(annotation, other.annotation) && flyToTime == other.flyToTime
				&& waitTime == other.waitTime && useFlyToTime == other.useFlyToTime && useWaitTime == other.useWaitTime;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The stored array itself (callers may change it in place).
	 */
	public float[] getOrigin()
	{
		return origin;
	}

	public void setOrigin(float[] origin)
	{
		// Copies, whereas getOrigin returns the stored array: writes through a getter's array
		// change this bookmark, while later writes to the array passed here do not.
		this.origin = copy3(origin);
	}

	public float[] getTarget()
	{
		return target;
	}

	public void setTarget(float[] target)
	{
		this.target = copy3(target);
	}

	public float[] getUp()
	{
		return up;
	}

	public void setUpv(float[] up)
	{
		this.up = copy3(up);
	}

	public float getFov()
	{
		return fov;
	}

	public void setFov(float fov)
	{
		this.fov = fov;
	}

	public String getAnnotation()
	{
		return annotation;
	}

	public void setAnnotation(String annotation)
	{
		this.annotation = annotation;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public boolean getSaveInProposal()
	{
		return saveInProposal;
	}

	public void setSaveInProposal(boolean saveInProposal)
	{
		this.saveInProposal = saveInProposal;
	}

	public int getScreenshotWidth()
	{
		return DEFAULT_SCREENSHOT_WIDTH;
	}

	public int getScreenshotHeight()
	{
		return DEFAULT_SCREENSHOT_HEIGHT;
	}

	public float getFlyToTime()
	{
		return flyToTime;
	}

	public void setFlyToTime(float flyToTime)
	{
		this.flyToTime = flyToTime;
	}

	public float getWaitTime()
	{
		return waitTime;
	}

	public void setWaitTime(float waitTime)
	{
		this.waitTime = waitTime;
	}

	public boolean getUseFlyToTime()
	{
		return useFlyToTime;
	}

	public void setUseFlyToTime(boolean useFlyToTime)
	{
		this.useFlyToTime = useFlyToTime;
	}

	public boolean getUseWaitTime()
	{
		return useWaitTime;
	}

	public void setUseWaitTime(boolean useWaitTime)
	{
		this.useWaitTime = useWaitTime;
	}

	public DOFEffectSettings getDOFSettings()
	{
		// Returns the owned object itself, so changing it changes this bookmark's depth of field;
		// the copy constructor carries these values over.
		return dofSettings;
	}
}
