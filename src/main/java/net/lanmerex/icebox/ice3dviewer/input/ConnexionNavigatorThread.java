/*
 * Polls a 3D mouse through a native driver on a background thread and turns its readings into move
 * and rotate events on a chosen canvas. A static, list-synchronized canvas list is shared with UI
 * code; the most recently activated canvas sits at the front. The static factory creates one
 * instance, loads the native library, starts the driver and the worker. The worker loop picks a
 * canvas, reads and scales the six axes plus angle, and forwards changes. On exit it stops the
 * driver and resets the static state so a new instance can be built.
 */
package net.lanmerex.icebox.ice3dviewer.input;

import java.awt.KeyboardFocusManager;
import java.util.LinkedList;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.mouse3d.Ice3DxDriver;

import org.apache.log4j.Logger;

public class ConnexionNavigatorThread
		implements
			Runnable
{

	private static Logger logger = Logger.getLogger( ConnexionNavigatorThread.class );

	private static final float TRANSLATION_TRESHOLD = 0.01f;
	private static final float LIFT_UP_TRESHOLD = 0.001f;
	private static final float LIFT_DOWN_TRESHOLD = 0.001f;
	private static final float ROTATION_TRESHOLD = 0.0001f;
	/**
	 * Shared tolerance for comparing current readings with the last values sent, in both
	 * scheduleMove and scheduleRotate.
	 */
	private static final float MOVE_DIFF_TOLERANCE = 0.0001f;
	/**
	 * Scales raw translation readings, so a raw 250 becomes a step of 1.0.
	 */
	private static final float SENSOR_TRANSLATE_READ_MUL = 0.004f;
	private static final float SENSOR_ROTATE_READ_MUL = 50f;

	private boolean running = true;
	/**
	 * Front of the list is the most recently activated canvas; every access synchronizes on the
	 * list itself.
	 */
	private static LinkedList<ConnexionNavigatorCanvas> activeCanvasList = new LinkedList<ConnexionNavigatorCanvas>();
	private float angle;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float translationX;
	private float translationY;
	private float translationZ = 0f;

	/**
	 * Last values actually sent to a canvas; they change only when an event is scheduled.
	 */
	private float oldAngle;
	private float oldRotationX;
	private float oldRotationY;
	private float oldRotationZ;
	private float oldTranslationX;
	private float oldTranslationY;
	private float oldTranslationZ = 0f;

	/**
	 * Starts true so the first constructor does not wait; run sets it false on entry and true on
	 * exit.
	 */
	private volatile static boolean threadCompleted = true;

	public static void setActiveCanvas( ConnexionNavigatorCanvas canvas )
	{
		synchronized ( activeCanvasList )
		{
			// Removing before addFirst keeps each canvas in the list once, at the front.
			if ( activeCanvasList.indexOf( canvas ) != -1 )
			{
				activeCanvasList.remove( canvas );
			}

			activeCanvasList.addFirst( canvas );
		}
	}

	public static void removeActiveCanvas( ConnexionNavigatorCanvas canvas )
	{
		synchronized ( activeCanvasList )
		{
			activeCanvasList.remove( canvas );
		}
	}

	public static ConnexionNavigatorThread thread = null;

	public static ConnexionNavigatorThread getAndStartConnexionNavigatorThread()
	{
		if ( thread == null )
		{
			try
			{
			    // The progress status is hidden in the finally block on every path, including
			    // failure.
			    IceProgressManager.startProgressStatus("Starting 3Dconnexion Navigator...", 1, IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
				thread = new ConnexionNavigatorThread();
				// initializeDevice catches Exception itself, so only Errors such as
				// UnsatisfiedLinkError from loading the library reach these handlers. If the
				// driver fails to start, the instance is still stored and returned but no worker
				// runs.
				thread.initializeDevice();
			}
			catch ( UnsatisfiedLinkError e )
			{
				thread = null;
				ConnexionNavigatorThread.logger.error( "Problem loading 3D Connexion mouse driver. " + e.getMessage() );
			}
			catch ( Exception e )
			{
				thread = null;
				ConnexionNavigatorThread.logger.error( "Problem starting 3D Connexion mouse. " + e.getMessage() );
			}
			finally
			{
			    IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.DRAW_3D);
			}
		}

		return thread;
	}

	public static ConnexionNavigatorThread getConnexionNavigatorThread()
	{
		return thread;
	}

	/**
	 * Blocks the caller, polling every 100 ms, until any previous worker's run has finished;
	 * interrupts are ignored.
	 */
	private ConnexionNavigatorThread()
	{
		// Private constructor.
		//wait..make sure thread has exited before creating another
		while ( !threadCompleted )
		{
			try
			{
				Thread.sleep( 100 );
			}
			catch ( InterruptedException e )
			{}
		}
	}

	public final static String ICE_3DX_DRIVER = "Ice3DxDriver";
	public final static String ICE_3DX_DRIVER_64 = "Ice3DxDriver64";

	public static void load3dConnexionsLibrary()
	{
		// The JVM's data-model property selects the 64-bit or 32-bit native library name.
		if ( System.getProperty( "sun.arch.data.model" ).contains( "64" ) )
			System.loadLibrary( ICE_3DX_DRIVER_64 ); // on 64 bit JVM use 64 bit library
		else
			System.loadLibrary( ICE_3DX_DRIVER ); // on 32 bit JVM use 32 bit library

	}

	private void initializeDevice()
	{
		try
		{
			load3dConnexionsLibrary();

			if ( Ice3DxDriver.start3DxDriver() )
			{
				logger.info( " Connexion Space Navigator found" );
				// Set before starting the worker so its loop is entered.
				running = true;
				Thread thread = new Thread( this );
				thread.setName( "ConnexionNavigatorThread" );
				thread.start();
			}
			else
			{
				logger.error( " Connexion Space Navigator found but not connected" );
				running = false;
			}
		}
		catch ( Exception ex )
		{
			running = false;
		}
	}

	/**
	 * Clearing the flag ends the loop after the current iteration, which may still include a 50 or
	 * 200 ms sleep.
	 */
	public void setRunning( boolean running )
	{
		this.running = running;
	}

	@Override
	public void run()
	{
		threadCompleted = false;
		try
		{
			while ( running )
			{
				boolean handled = false;
				ConnexionNavigatorCanvas currentCanvas = null;
				synchronized ( activeCanvasList )
				{
					// The first canvas reporting itself active wins, in most-recently-activated
					// order; otherwise the head of the list is used.
					for ( ConnexionNavigatorCanvas canvas : activeCanvasList )
					{
						if ( canvas.isCanvasActive() )
						{
							currentCanvas = canvas;
							break;
						}
					}

					if ( currentCanvas == null && !activeCanvasList.isEmpty() )
					{
						currentCanvas = activeCanvasList.getFirst();
					}
				}

				if ( currentCanvas != null )
				{
					// Input is handled if the canvas is active or any window of the application
					// holds keyboard focus.
					if ( currentCanvas.isCanvasActive() || ( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != null ) )
					{
						handle3DxValues( currentCanvas );
						handled = true;
					}
				}
				if ( !handled )
				{
					// Idle back-off so the loop does not spin when there is no canvas or no focus.
					try
					{
						Thread.sleep( 200 );
					}
					catch ( InterruptedException e )
					{}
				}
			}
		}
		catch ( Exception ex )
		{
			logger.error( "Unexpected error occurred for the 3D Connexion Navigator", ex );
			running = false;
		}

		// The driver is stopped after the loop ends, whether it ended normally or through an
		// exception.
		try
		{
			logger.info( "Disconnecting 3D Connexion Navigator" );
			Ice3DxDriver.stop3DxDriver();
		}
		catch ( Exception ex )
		{
			IceExceptionHandler.handleRecoverableException( "Could not release 3D mouse resources", ex );
		}
		finally
		{
			// Clearing the static reference lets the next factory call create a new instance;
			// threadCompleted releases any waiting constructor.
			thread = null;
			threadCompleted = true;
		}

	}

	//*
	// 0: x translation
	// 1: y translation
	// 2: z translation (lift up/down)
	// 3: x rotation
	// 4: y rotation
	// 5: z rotation axis
	// 6: angle
	// *//
	private void handle3DxValues( ConnexionNavigatorCanvas canvas )
	{
		// The driver is pumped and then given 50 ms before values are read, which also paces
		// handled polling to at most about 20 reads per second.
		Ice3DxDriver.loop3DxDriver();
		try
		{
			Thread.sleep( 50 );
		}
		catch ( InterruptedException e )
		{}

		double values[] = Ice3DxDriver.getAllValues();

		translationX = (float)values[0];
		translationY = (float)values[1];
		translationZ = (float)values[2];

		translationX = translationX * SENSOR_TRANSLATE_READ_MUL;
		translationY = translationY * SENSOR_TRANSLATE_READ_MUL;
		translationZ = translationZ * SENSOR_TRANSLATE_READ_MUL;

		rotationX = (float)values[3];
		rotationY = (float)values[4];
		rotationZ = (float)values[5];
		angle = (float)values[6];

		// Rotation steps are axis component times scaled angle: axis X 0.5 with a raw angle of 100
		// gives angle 2 and an X step of 1.0.
		angle = angle / SENSOR_ROTATE_READ_MUL;

		// Walking sends translation and rotation, top view sends translation only, and any other
		// state sends nothing and leaves the old values untouched.
		if ( canvas.inWalkingState() )
		{
			canvas.setTranslationSteps( translationX, translationY, translationZ );
			canvas.setRotationSteps( rotationX * angle, rotationY * angle );
			scheduleMove( canvas );
			scheduleRotate( canvas );
		}
		else if ( canvas.inTopViewState() )
		{
			canvas.setTranslationSteps( translationX, translationY, translationZ );
			scheduleMove( canvas );
		}
	}

	/**
	 * Compares against the last sent values, so a change must exceed the tolerance relative to
	 * what was last forwarded.
	 */
	private void scheduleRotate( ConnexionNavigatorCanvas canvas )
	{
		// don't send event if only Z <> 0
		if ( !MathUtilities.isSameFloat( oldRotationX, rotationX, MOVE_DIFF_TOLERANCE ) || !MathUtilities.isSameFloat( oldRotationY, rotationY, MOVE_DIFF_TOLERANCE ) ||
				!MathUtilities.isSameFloat( oldAngle, angle, MOVE_DIFF_TOLERANCE ) )
		{
			canvas.prepareRotateEvent();
			canvas.scheduleRotateEvent();

			oldRotationX = rotationX;
			oldRotationY = rotationY;
			oldAngle = angle;

		}
	}

	/**
	 * Fires when any of X, Y or Z translation differs from the last sent value by more than the
	 * tolerance, then records the new values.
	 */
	private void scheduleMove( ConnexionNavigatorCanvas canvas )
	{
		if ( !MathUtilities.isSameFloat( oldTranslationX, translationX, MOVE_DIFF_TOLERANCE ) || !MathUtilities.isSameFloat( oldTranslationY, translationY, MOVE_DIFF_TOLERANCE ) ||
				!MathUtilities.isSameFloat( oldTranslationZ, translationZ, MOVE_DIFF_TOLERANCE ) )
		{
			canvas.prepareMoveEvent();
			canvas.scheduleMoveEvent();

			oldTranslationX = translationX;
			oldTranslationY = translationY;
			oldTranslationZ = translationZ;
		}
	}

	/**
	 * Reports true while the worker has not finished, even after running was cleared, or while the
	 * flag is still set.
	 */
	public boolean isRunning()
	{
		return !threadCompleted || running;
	}

}
