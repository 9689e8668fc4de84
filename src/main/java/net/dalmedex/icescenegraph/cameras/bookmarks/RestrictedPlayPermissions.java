package net.dalmedex.icescenegraph.cameras.bookmarks;

/**
 * Overrides applied while an animation plays: every bookmark is flown to in the same time,
 * whatever time the bookmark itself asks for.
 */
public class RestrictedPlayPermissions
{
	private float flyToTime;

	/**
	 * @param flyToTime seconds of flight to each bookmark
	 */
	public RestrictedPlayPermissions(float flyToTime)
	{
		this.flyToTime = flyToTime;
	}

	public float getFlyToTime()
	{
		return flyToTime;
	}

	public void setFlyToTime(float flyToTime)
	{
		this.flyToTime = flyToTime;
	}
}
