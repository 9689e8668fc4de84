package net.dalmedex.icescenegraph.cameras.bookmarks;

import java.util.ArrayList;

/**
 * A camera path: an ordered list of bookmarks the camera flies through, with the fly-to and wait
 * times that bookmarks use unless they carry their own.
 */
public class Animation
{
	/**
	 * How the camera moves between two bookmarks.
	 */
	public enum PathType
	{
		/** Straight lines, eased in and out at each bookmark. */
		LINEAR_PLUS("linearPlus");

		private final String persistString;

		private PathType(String persistString)
		{
			this.persistString = persistString;
		}

		/**
		 * The name the path type is stored under in files.
		 */
		public String getPersistString()
		{
			return persistString;
		}
	}

	public static final PathType DEFAULT_PATH_TYPE = PathType.LINEAR_PLUS;

	private static volatile boolean continuePlaying = false;

	private String name = "";
	private final ArrayList<BookmarkScene> bookmarks = new ArrayList<BookmarkScene>();
	private float flyToTime = 2.0f;
	private float waitTime = 1.0f;
	private boolean useFlyToTime = true;
	private boolean useWaitTime = true;
	private PathType pathType = DEFAULT_PATH_TYPE;

	/**
	 * Whether an animation is being played (the player clears it when playback ends or is
	 * stopped).
	 */
	public static boolean isContinuePlaying()
	{
		return continuePlaying;
	}

	public static void setContinuePlaying(boolean playing)
	{
		continuePlaying = playing;
	}

	public ArrayList<BookmarkScene> getBookmarks()
	{
		return bookmarks;
	}

	/**
	 * Adds a copy of the bookmark, so later changes to either do not reach the other.
	 */
	public void copyAndAddBookmark(BookmarkScene bookmark)
	{
		bookmarks.add(new BookmarkScene(bookmark));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public PathType getPathType()
	{
		return pathType;
	}

	public void setPathType(PathType pathType)
	{
		this.pathType = pathType;
	}

	/**
	 * Same name, times, path type and bookmarks (compared one by one with
	 * BookmarkScene.isIdenticalTo).
	 */
	public boolean isIdenticalTo(Animation other)
	{
		if (other == null)
		{
			return false;
		}
		if (!equal(name, other.name) || flyToTime != other.flyToTime || waitTime != other.waitTime
				|| useFlyToTime != other.useFlyToTime || useWaitTime != other.useWaitTime || pathType != other.pathType
				|| bookmarks.size() != other.bookmarks.size())
		{
			return false;
		}
		for (int i = 0; i < bookmarks.size(); i++)
		{
			if (!bookmarks.get(i).isIdenticalTo(other.bookmarks.get(i)))
			{
				return false;
			}
		}
		return true;
	}

	static boolean equal(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
