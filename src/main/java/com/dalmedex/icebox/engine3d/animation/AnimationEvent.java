package com.dalmedex.icebox.engine3d.animation;

/**
 * An animation that runs for a set time from a start time. Each {@link #animate()} works out how
 * far along the animation is at that moment and hands the fraction to the sub-type, which updates
 * its state.
 */
public abstract class AnimationEvent
{
	/** Start, in milliseconds since the epoch (as System.currentTimeMillis gives). */
	private final long startTime;
	/** Length, in seconds. */
	private final double duration;

	/**
	 * @param startTime when the animation starts, in milliseconds since the epoch
	 * @param duration how long it runs, in seconds
	 */
	public AnimationEvent(long startTime, double duration)
	{
		this.startTime = startTime;
		this.duration = duration;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public double getDuration()
	{
		return duration;
	}

	/**
	 * Brings the animation to the present moment. The fraction passed on is below 0 before the
	 * start and 1 or more once the duration has passed; an animation without duration is at its
	 * end as soon as it starts.
	 */
	public void animate()
	{
		long elapsedMillis = System.currentTimeMillis() - startTime;
		float percent;
		if (duration <= 0.0)
		{
			percent = elapsedMillis < 0 ? -1.0F : 1.0F;
		}
		else
		{
			percent = (float) (elapsedMillis / (duration * 1000.0));
		}
		animateByPercent(percent);
	}

	/**
	 * Updates the animation's state for the fraction of its duration that has passed.
	 */
	protected abstract void animateByPercent(float percent);
}
