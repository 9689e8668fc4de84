// Stand-in for Xith3D (org.xith3d.loop): the render loop; it runs the scheduled operations and renders nothing.
package org.xith3d.loop;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.opscheduler.OperationScheduler;
import org.xith3d.loop.opscheduler.ScheduledOperation;

public class RenderLoop
{
	private static Logger logger = Logger.getLogger( RenderLoop.class );

	/** what happens when the loop stops */
	public static enum StopOperation
	{
		DO_NOTHING,
		DESTROY;
	}

	private Xith3DEnvironment environment = null;
	private float maxFPS = 0f;
	private volatile boolean stopping = false;
	private volatile boolean running = false;
	private StopOperation stopOperation = StopOperation.DO_NOTHING;
	private final List<ScheduledOperation> operations = new ArrayList<ScheduledOperation>();
	private long startTime = 0L;
	private long lastIterationTime = 0L;

	private final OperationScheduler scheduler = new OperationScheduler()
	{
		public void scheduleOperation( ScheduledOperation operation )
		{
			synchronized ( operations )
			{
				operations.add( operation );
			}
		}
	};

	public RenderLoop()
	{
	}

	public Xith3DEnvironment getXith3DEnvironment()
	{
		return environment;
	}

	public void setXith3DEnvironment( Xith3DEnvironment environment )
	{
		this.environment = environment;
	}

	/** the most iterations per second (0 for no limit) */
	public void setMaxFPS( float maxFPS )
	{
		this.maxFPS = maxFPS;
	}

	public void setStopOperation( StopOperation stopOperation )
	{
		this.stopOperation = stopOperation;
	}

	public OperationScheduler getOperationScheduler()
	{
		return scheduler;
	}

	public boolean isStopping()
	{
		return stopping;
	}

	/** runs the loop in the calling thread until {@link #end()} is called */
	public void begin()
	{
		stopping = false;
		running = true;
		try
		{
			loop();
		}
		finally
		{
			running = false;
			if ( stopOperation == StopOperation.DESTROY && environment != null )
				logger.info( "Render loop stopped." );
		}
	}

	/** marks the start time of the loop */
	protected void start( long nanoTime )
	{
		startTime = nanoTime;
		lastIterationTime = nanoTime;
	}

	/**
	 * Iterates until stopped, keeping to the frame limit. No frame is drawn, so without a limit
	 * the loop waits a millisecond between iterations rather than spinning.
	 */
	protected void loop()
	{
		start( System.nanoTime() );
		while ( !isStopping() )
		{
			final long t0 = System.nanoTime();
			nextIteration( true );
			final long frame = ( maxFPS > 0f ) ? (long)( 1000000000L / maxFPS ) : 1000000L;
			final long wait = frame - ( System.nanoTime() - t0 );
			if ( wait > 0L )
			{
				try
				{
					Thread.sleep( wait / 1000000L, (int)( wait % 1000000L ) );
				}
				catch ( InterruptedException e )
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** asks the loop to stop */
	public void end()
	{
		stopping = true;
	}

	/**
	 * One iteration: the scheduled operations run (once, or every time for persistent ones);
	 * nothing is rendered.
	 * @return the nanoseconds since the previous iteration
	 */
	protected long nextIteration( boolean processEvents )
	{
		final long now = System.nanoTime();
		if ( startTime == 0L )
			start( now );
		final long frameTime = now - lastIterationTime;
		lastIterationTime = now;
		final List<ScheduledOperation> ops;
		synchronized ( operations )
		{
			ops = new ArrayList<ScheduledOperation>( operations );
			operations.clear();
		}
		final List<ScheduledOperation> keep = new ArrayList<ScheduledOperation>();
		for ( ScheduledOperation op : ops )
		{
			try
			{
				op.update( ( now - startTime ) / 1000000L, frameTime / 1000000L, UpdatingThread.TimingMode.MILLISECONDS );
			}
			catch ( RuntimeException e )
			{
				logger.error( "A scheduled operation failed.", e );
			}
			if ( op.isPersistent() )
				keep.add( op );
		}
		if ( !keep.isEmpty() )
		{
			synchronized ( operations )
			{
				operations.addAll( 0, keep );
			}
		}
		return frameTime;
	}
}
