package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Updatable;

/**
 * A generic Transition<br/>
 * 
 * Provides everything needed to be able to go from start to end in totalTime.
 * 
 * 
 */
public abstract class Transition implements Updatable
{

    /**
     * 1,000,000,000 fits in an int. In setSeconds it is multiplied as a float.
     */
    public static final int SECONDS_TO_NANOSECONDS = 1000000000;

    /**
     * Time in nanoseconds it should take to go from begin to end.
     */
    protected long totalTime;

    /**
     * The time in nanoseconds that it is when the last update happened. Will be updated by update.
     */
    protected long currentTime;

    /**
     * The time in nanoseconds passed since the transition started. Will be computed by update.
     */
    protected long elapsedTime;

    /**
     * The time in nanoseconds the transition started from.
     */
    protected long startTime;

    private AccelerationFunction accelFunction;

    protected abstract void interpolate( float valueIn01 );

    /**
     * Initializes the transition
     * 
     * @param totalTime The time in nano seconds it should take to go from begin to end.
     * @param accelFunction the acceleration function applied to the interpolated transition value.
     */
    public Transition( long totalTime, AccelerationFunction accelFunction )
    {
        // This constructor takes nanoseconds directly; the float constructor takes seconds.
        setTime( totalTime );
        this.accelFunction = accelFunction;
    }

    /**
     * Initializes a transition.
     * 
     * @param totalSeconds The time in seconds it should take to go from begin to end.
     * @param accelFunction the acceleration function applied to the interpolated transition value.
     */
    public Transition( float totalSeconds, AccelerationFunction accelFunction )
    {
        setSeconds( totalSeconds );
        this.accelFunction = accelFunction;
    }

    /**
     * Priority of this transition.
     */
    @Override
    public int getPriority()
    {
        return 3000;
    }

    /**
     * Sets the total time needed to complete the transition.
     * 
     * @param totalTime The duration of the transition in nanoseconds.
     */
    public void setTime( long totalTime )
    {
        this.totalTime = totalTime;
    }

    /**
     * Sets the total time needed to complete the transition.
     * 
     * @param totalSeconds The duration of the transition in seconds.
     */
    public void setSeconds( float totalSeconds )
    {
        // Example: 0.5 s gives 500,000,000 ns. The cast truncates any fraction of a nanosecond.
        totalTime = (long)( totalSeconds * SECONDS_TO_NANOSECONDS );
    }

    /**
     * Computes the progress of the transition and passes it to interpolate.
     */
    @Override
    public final void update( long newTime )
    {
        currentTime = newTime;
        elapsedTime = currentTime - startTime;
        // Example: 0.75 s elapsed of 1.5 s gives 0.5. With totalTime 0 and a positive elapsed time
        // the result is infinity, which the next line turns into 1.
        float pos01 = (float)( elapsedTime / ( double )( totalTime ) );
        // Only the upper end is clamped. An update before startTime yields a negative value.
        pos01 = Math.min( pos01, 1.0f );

        if ( accelFunction != null )
        {
            // The acceleration function receives the clamped progress, at most 1. Null means
            // linear progress.
            pos01 = accelFunction.function( pos01 );
        }

        interpolate( pos01 );
    }

    /**
     * @return Always true, so the transition is updated on every cycle.
     */
    @Override
    public boolean requiresUpdate()
    {
        return true;
    }

    /**
     * Sets the time the transition will start at. Usually this will be set to the currentTime.
     * 
     * @param currentTime The time the transition will start at in nanoseconds ticks.
     */
    @Override
    public void start( long currentTime )
    {
        startTime = currentTime;
    }

    /**
     * Tells whether the transition is done.
     * 
     * @return true, if the transition is done.
     */
    public final boolean isFinished()
    {
        // Before the first update elapsedTime is 0, so a zero-length transition already counts as
        // finished.
        return elapsedTime >= totalTime;
    }

    /**
     * @return The time difference between elapsedTime and totalTime.
     */
    public final long getLeftOverTime()
    {
        // Negative while running, and positive by how many nanoseconds the last update overran the
        // end.
        return elapsedTime - totalTime;
    }

    /**
     * @param accelFunction The acceleration function applied to the interpolated transition value, or null for none.
     */
    public void setAccelerationFunction( AccelerationFunction accelFunction )
    {
        this.accelFunction = accelFunction;
    }
}
