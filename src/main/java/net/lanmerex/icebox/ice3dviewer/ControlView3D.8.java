package net.lanmerex.icebox.ice3dviewer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.postprocess.DOFEffect;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.plugin.systemInterfaces.IceMain3dViewAdapter;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.render.effects.dof.DOFEffectSettings;
import net.dalmedex.ui.gl.IvHud;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.loop.opscheduler.impl.ScheduledOperationImpl;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener
{
	
	static private Logger logger = Logger.getLogger(ControlView3D.class);

	/**
	 * Real-time entities are updated every pass, in two phases: data first, then scene graph under
	 * the write lock.
	 */
	public static interface RealTimeEntity
	{
		public void updateRealTimeData();
		public void updateRealTimeSceneGraph();
		public ArrayList<Shape3D> provideShapes();
	}
	
	
	private static DOFEffect dofEffect;
	private static DOFEffectSettings dofEffectSettings = new DOFEffectSettings();

	private static volatile boolean needToRender = false;
	private volatile boolean mouseInteraction = false;
	private CameraOverride cameraOverride = null;
	
	/** Point of view and direction camera */
	Camera camera;

	protected long currentTime;


	/** Perspective Render Pass */
	RenderPass m_prspctvRenderPass;
	
	/** Scene Graph */
	private BranchGroup root = new BranchGroup();
	
	/**Branch group loaded with solution shape3D nodes */
	private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();

	/**Holds snappable and stampable objects **/
	private Group stampableBranch2 = new Group();
	private Group snappableBranch2 = new Group();
	
	/**Holds snappableBranch2 in a Switch **/
	private Switch snappableSwitch = new Switch();
	
	/**Holds stampableBranch2 in a Switch **/
	private Switch stampableSwitch = new Switch();
	
	private CanvasPeer cp;
	
	/**Used to display 3DView**/
	private Canvas3D canvas;
	
	/**Flag used to determine if the scene graph needs to be rebuilt**/
	private boolean rebuildQueue = true;
	
	private int listenerId;
	
	private boolean isKilledYet = false;
	private boolean focusLost = false;

	private boolean doScreenShot = false;
	private boolean captureAllBookmarks = false;

	private AnimatingStateManager animatingManager = new AnimatingStateManager();
	
	/**Parent solution for 3DView**/
	private Solution solution;
	
	/**Solution used when editing a stampableEntity**/
	private Solution stampableSolution;
	
	/**Solution used when editing a snappableEntity**/
	private Solution snappableSolution;
	
	/**Current 3D view state**/
	private int viewState = 0;
	
	private boolean drawStampable = false;
	private boolean drawSnappable = false;

	private boolean disableRenderClock = false;
	
	private Xith3DEnvironment env;

	private static boolean uiInitialized;
	
	private float[] cameraLookAtValues = new float[9];
	
	private static boolean debugAddShapes = false;
	private static long bytesAdded = 0;

	// these next four variables are used when debugging add shapes.
	private Point3f p1 = new Point3f(0,0,0);
	private Point3f p2 = new Point3f(100,0,0);
	private Point3f p3 = new Point3f(100,0,-100);
	private Point3f p4 = new Point3f(0,0,-100);

	private boolean discoveredNotOpen = false;

	
	
	private static double newCameraFov;
	private static boolean setCameraPosition = false;
	private static Matrix4d newCameraPosition;

	private boolean keepInBackground = false;
	
	private static HashSet<RealTimeEntity> realTimeEntities = new HashSet<RealTimeEntity>();

	private volatile boolean softLockAllowRender = true;

	private long lastMouseInteraction = 0;

	private static HashMap<GripShape3D, GripShape3D> gripsUpdateQueue = new HashMap<GripShape3D, GripShape3D>();
	private static HashMap<TransformableEntity, Boolean> selectionUpdateQueue = new HashMap<TransformableEntity, Boolean>();

	private static boolean requestCameraOverrideChange;
	private static CameraOverride nextCameraOverride;
	
	/**
	 * The render thread's main loop. It runs until stopped or killed, renders only when needed,
	 * and shuts down the input devices and adapters on exit.
	 */
	protected void loop()
	{
		logger.info("3D Rendering loop is starting.");
		
		boolean firstLoop = true;
		int numberOfTimesRenderedToGetOpenGlVersion = 0;

		logger.info("sun.java2d.d3d = " + System.getProperty("sun.java2d.d3d"));
		logger.info("sun.java2d.noddraw = " + System.getProperty("sun.java2d.noddraw"));
		logger.info("jogl.1thread = " + System.getProperty("jogl.1thread"));

    	start3DMouse();
		startXboxController();

		// Single-element arrays act as out parameters for logAndValidateOpenGL.
		boolean[] glInfoReady = new boolean[1];
		boolean[] glSupported = new boolean[1];
		glInfoReady[0] = false;
		glSupported[0] = true;

		createWorld();
		createRoot();
		remove3DFloors();
		setPerceptionNeuronAnimatingState();
		setCullingEnabledOnRenderPasses( canvas.getRenderer(), false );
		m_prspctvRenderPass.setFrustumCullingEnabled( false );
		while (!isStopping() && ! isKilledYet)
		{
			// The counter becomes 1 on the first pass after the UI is ready, so the OpenGL query
			// and DOF setup run only once.
			if (uiInitialized && numberOfTimesRenderedToGetOpenGlVersion == 0)
			{
				// The first render after the UI is initialized is used to query the OpenGL info.
				numberOfTimesRenderedToGetOpenGlVersion += 1;
				
				logger.info("Render for first time to get opengl info.");
				nextIteration(false);
				logAndValidateOpenGL( glInfoReady, glSupported );
				if ( glSupported[0] )
				{
					//we only want to run the DOF code if the graphics support the required feature set to run it.
					// we want to disable it if there is no support, not bomb out.
					fboAvailable = env.getCanvas().getPeer().getOpenGLInfo().hasExtension( "GL_EXT_framebuffer_object");
					logger.info("graphics card capability : fboAvailable=" + fboAvailable);
					
					Ice3d.ice3dClient.rendererUpdateBackgroundAccordingToOptions();
					
					addDOFPostProcess();
				}
				
				if (!glInfoReady[0])
				{
					logAndValidateOpenGL( glInfoReady, glSupported );
				}
			}

			if ( uiInitialized )
			{
				// Without OpenGL support the loop only polls once a second and never renders.
				if ( ! glSupported[0] )
				{
					try{ Thread.sleep( 1000 ); } catch( InterruptedException e ) {}
					continue; // OpenGL isn't supported...don't bother
				}
			}
			
			if ( uiInitialized )
			{
				freeTextures();
			}
			
			if ( setCameraPosition )
			{
				setCameraPosition = false;
				// Eye is the matrix translation column (m03, m13, m23), target is eye minus the Z
				// column, and up is the Y column. The camera looks down the matrix's negative Z,
				// so eye (0,0,10) with Z column (0,0,1) gives target (0,0,9).
				camera.reset(
						new float[]{ (float) newCameraPosition.m03, (float) newCameraPosition.m13, (float) newCameraPosition.m23 },
						new float[]
						{
							(float) (newCameraPosition.m03 - newCameraPosition.m02),
							(float) (newCameraPosition.m13 - newCameraPosition.m12),
							(float) (newCameraPosition.m23 - newCameraPosition.m22)
						},
						new float[]{ (float)newCameraPosition.m01, (float)newCameraPosition.m11, (float)newCameraPosition.m21 },
						(float)newCameraFov
						);
			}
			
			boolean shutOff3D = IceBoxApp.SHUTOFF3D;
			
			if ( uiInitialized && shutOff3D && MemorySensitiveGroup.isMemoryTooLow() )
			{
				if ( MemorySensitiveGroup.needToDisplayMemoryTooLowMessage() )
				{
					logger.info("Too much memory in use for 3D to run properly.");
					MemorySensitiveGroup.displayMemoryTooLowMessage();
				}

				try{ Thread.sleep( 1000 ); } catch( InterruptedException e ) {}
				continue; // memory is too low...don't even try
			}
			
			// Any adapter can veto the frame. When the 3D view is not open the frame is skipped,
			// unless the view is kept rendering in the background.
			if ( uiInitialized && ! keepInBackground )
			{
				boolean opened3D = is3DOpen();
				boolean skipFrame = false;
				for (IceMain3dViewAdapter adapter : get3dViewAdapters())
				{
					if (adapter.needToSkipFrame(opened3D))
					{
						skipFrame = true;
						break;
					}
				}
				if (skipFrame)
				{
					//we decided to skip this frame
					continue;
				}
				if (!opened3D)
					continue;
			}

			if ( uiInitialized )
			{
				for (IceMain3dViewAdapter adapter : get3dViewAdapters())
				{
					adapter.update();
				}
			}

			if( discoveredNotOpen || firstLoop )
			{
				firstLoop = false;
				refreshSelectionQueueWithWhatIsCurrentlySelected();
			}
			
			// whenever the 3dview was found not to be open, 
			// reset the flag as we have gotten the current 
			// selection so that we don't need it anymore.
			discoveredNotOpen = false;

			if ( animatingManager.isAnythingAnimating() )
			{
				setNeedToRender();
			}

			if (debugAddShapes)
			{
				Appearance appearance;
				TriangleArray geomWedge;
				Shape3D shape;
				appearance = new Appearance();

				geomWedge = new TriangleArray(100000);
				shape = new Shape3D(geomWedge, appearance);
				bytesAdded += 100000;
				// Divided by 1024 twice, so it logs mebibytes: 2,000,000 bytes prints as 1.
				logger.info("bytes added: " + String.format("%,d", bytesAdded/1024/1024));
				root.addChild(shape);
				
				p1.y += 10;
				p2.y += 10;
				p3.y += 10;
				p4.y += 10;

				setNeedToRender();
			}

			if ( disableRenderClock )
			{
				setNeedToRender();
			}

			if ( mouseInteraction)
			{
				mouseInteraction = false;
				setNeedToRender();
			}

			if ( update3DTransparency)
			{
				// The flag is read outside the lock but cleared inside it, and the layer id and
				// value are read under the same lock.
				synchronized( update3DTransparencyLock )
				{
					update3DTransparency = false;
					solution.set3DTransparency( updateTransLayerId, updateTransValue );
					rebuildScene();
					setNeedToRender();
				}
			}

			boolean ghostBackgroundChanged = false;
			boolean currentlySelectedEntitiesChanged = false;
			boolean entireSceneGraphNeedsToBeRebuilt = false;
			
			Render3D.initializing3D = false;
			
			if ( rebuildQueue )
			{
				// build the scene graph!
				rebuildQueue = false;
				entireSceneGraphNeedsToBeRebuilt = true;
			}

			// Pending grip or selection updates in the shared queues mark those parts of the scene
			// for rebuilding.
			if ( ! gripsUpdateQueue.isEmpty() )
			{
				ghostBackgroundChanged = true;
			}
			
			if ( ! selectionUpdateQueue.isEmpty() )
			{
				currentlySelectedEntitiesChanged = true;
			}

			rebuildSceneGraph
			(
				shutOff3D,
				ghostBackgroundChanged, 
				currentlySelectedEntitiesChanged, 
				entireSceneGraphNeedsToBeRebuilt, 
				updateBackgroundState
			);

			if ( MemorySensitiveGroup.isMemoryTooLow() )
			{
				// the rebuild may have stopped part way: render what is there and skip the rest of this pass
				logger.info("Render after it is determined memory is too low.");
				nextIteration(false);
				continue;
			}
			
			if ( ! realTimeEntities.isEmpty() )
			{
				synchronized ( realTimeEntities )
				{	
					for( RealTimeEntity rte : realTimeEntities )
					{
						rte.updateRealTimeData();
					}
				}
				// The data pass runs without the write lock and only the scene graph pass takes
				// it, so the lock is held just while nodes change. Each pass locks the set because
				// other threads may add or remove entities while it is iterated.
				try
				{
					getWriteLock();
					synchronized ( realTimeEntities )
					{	
						for( RealTimeEntity rte : realTimeEntities )
						{
							rte.updateRealTimeSceneGraph();
						}
					}
					setNeedToRender();
				}
				finally
				{
					releaseWriteLock();
				}
			}

			//capture a screen shot only if the user hasn't done anything for a short time
			//and nothing is moving
			if (CommandQueue.tryPauseCommandQueue())
			{
				try
				{
					//0.2 seconds have transpired and nothing is moving
					if ( 						
						0.2f < ( ( System.nanoTime() - lastMouseInteraction) * 0.000000001f ) && 
						! scheduledMovement() && 
						! Render3D.isMousePressed() && 
						! Ice3d.ice3dClient.isVideoRecorderModeActive() &&
						uiInitialized
					)
					{
						//take a screenshot
						captureScreenShot();
					}
				}
				finally
				{
					CommandQueue.resumeCommandQueue();
				}
			}

			camera.getLookAtValues(cameraLookAtValues);
			boolean somethingChanged = cameraHasMovedOrRotated(); // no need for this more than once
			
			// Adapters can force a render even when nothing in the view asked for one.
			needToRender = needToRender || adaptersRequireRender();
			
			// With focus lost, frames are skipped until something needs rendering.
			if ( focusLost && ! needToRender )
			{
				continue;
			}
			
			// If the command queue cannot be paused, nothing is rendered this pass. The loop waits
			// up to 10 x 250 ms = 2.5 s while focus is lost and no render is pending, then
			// retries.
			boolean commandPaused = CommandQueue.tryPauseCommandQueue();
			if ( ! commandPaused )
			{
				try
				{
					for( int inner_loop = 0; inner_loop < 10 && focusLost && ! needToRender; inner_loop ++ )
					{
						Thread.sleep( 250 );
					}
				}
				catch( InterruptedException e )
				{
				}
				
				continue;
			}
		
			try
			{
				updateChromeEffects();
				
				if ( uiInitialized )
				{
					setupCameraPositionDependentItems( camera.getCameraOrigin(), entireSceneGraphNeedsToBeRebuilt || needToRender, somethingChanged );
				}
				
				if (useSeqs())
					setupSeqs();
				if (useAnims())
					setupAnims();
			
				// The camera override is swapped only here on the render thread. The request flag
				// is cleared first and the pending override is dropped.
				if( requestCameraOverrideChange )
				{
					requestCameraOverrideChange = false;
					cameraOverride = nextCameraOverride;
					nextCameraOverride = null;
				}

				if (isExternalCameraControl())
				{
					cameraOverride.handleCameraMovement();
				}
				else if ( somethingChanged || animatingManager.isAnimatingStateEnabled( AnimatingStateManager.AnimatingStates.CAMERA_IS_ANIMATING ) || animatingManager.isAnimatingStateEnabled( AnimatingStateManager.AnimatingStates.VIDEO_RECORDER_ACTIVE ) ) // get camera position and recalculate only if things have changed...
				{
					setCameraToXithView();
				}
				
				if ( isKilledYet )
				{
					break;
				}
				
				// The vertex count is recomputed only after a full rebuild.
				if ( entireSceneGraphNeedsToBeRebuilt )
				{
					Solution.totalNumberOfVerticesForCustomEntities = Utility3D.countUniqueVertices( solutionGroup );
				}				
				
				renderFrame
				(
					entireSceneGraphNeedsToBeRebuilt, 
					somethingChanged // cheat sheet, so we don't have to do this more than once
				);
				
				// The screenshot is saved after renderFrame so it holds the frame just drawn.
				if (doScreenShot)
				{
					saveScreenShot();
					doScreenShot = false;
				}

				if (captureAllBookmarks)
				{
					captureAllBookmarks();
					captureAllBookmarks = false;
				}
				
				try
				{
					// The switch shows child 0 while the branch is cleared and redrawn, then
					// switches to child 1. The flag is cleared so the redraw happens once per
					// request.
					if ( drawSnappable )
					{
						snappableSwitch.setWhichChild(0);
						snappableBranch2.removeAllChildren();
						if (snappableSolution != null)
							snappableSolution.draw3D(snappableBranch2, listenerId);
						Utility3D.traverseSetTransparencyForSnappable(snappableBranch2,.5f);
						snappableSwitch.setWhichChild(1);
						drawSnappable = false;
					}
					
					if ( uiInitialized )
					{
						handleMouseMove();
					}
					
					if ( drawStampable ) 
					{				
						stampableSwitch.setWhichChild(0);
						stampableBranch2.removeAllChildren();
						stampableSolution.draw3D(stampableBranch2, listenerId);
						stampableSwitch.setWhichChild(1);
						drawStampable = false;
					}
				}
				catch( Exception e )
				{
					IceExceptionHandler.handleCrash("Editing snappable and stampable in 3D failed", e);
				}
			
				//Update the time
				long actualTime = System.currentTimeMillis();
				// Elapsed time in seconds: 1500 ms gives 1.5. Equal timestamps skip update().
				float secondsElapsed = (actualTime - currentTime) / 1000.0f;
				if (secondsElapsed > 0)
					update(secondsElapsed);
				currentTime = actualTime;

				// Keep the camera from motion if it is rotating (view state 1)
				if (!(viewState == 1 && isSpinOn()))
					handleCameraMovements();
				
				if ( uiInitialized )
				{
					handlePick();
				}
				
				long SLEEPTIME = 100; // default time to wait ms
				int NANOTIME = 0;
				
				if ( isAnythingAnimating() )
				{
					SLEEPTIME = 1;
					NANOTIME = 0;
				}

				// Single-element arrays let each adapter overwrite the sleep time. The last
				// adapter to write wins over the default of 100 ms, or 1 ms while animating.
				long[] sleepTime = new long[]{ SLEEPTIME };
				int[] nanoTime = new int[]{ NANOTIME };
				for (IceMain3dViewAdapter adapter : get3dViewAdapters())
				{
					adapter.getSleepTimeBetweenFrames(sleepTime, nanoTime);
				}
				try{ Thread.sleep( sleepTime[0], nanoTime[0] ); }
				catch( InterruptedException e ) {}
			}
			finally
			{
				// Only resume the queue if this pass paused it. The finally block also runs on the
				// break out of the loop, so the queue is never left paused.
				if ( commandPaused )
				{
					CommandQueue.resumeCommandQueue();
				}
			}
		}
		logger.info("3D Rendering loop is stopping.");
		stop3DMouse();
		// Detach from the controller only if an instance exists.
		if (ICEXboxController.instance() != null) ICEXboxController.instance().removeListener(this);
		for (IceMain3dViewAdapter adapter : get3dViewAdapters())
		{
			adapter.shutdown();
		}
	}
	
	protected boolean adaptersRequireRender() 
	{
		for (IceMain3dViewAdapter adapter : get3dViewAdapters())
		{
			if (adapter.requiresViewUpdate()) return true;
		}
		return false;
	}

	protected boolean isAnythingAnimating() 
	{
		boolean anythingAnimating = false;
		for (IceMain3dViewAdapter adapter : get3dViewAdapters())
		{
			// Stops at the first adapter that needs an update. The animation manager is still
			// checked after the loop.
			anythingAnimating = adapter.requiresViewUpdate() || anythingAnimating ? true : false;
			if (anythingAnimating) break;
		}
		return anythingAnimating || animatingManager.isAnythingAnimating();
	}

	public void addPostProcessThreadSafe( final OpenGLProcess process )
	{
		// The post process is added by the render loop's operation scheduler instead of the
		// calling thread.
		getOperationScheduler().scheduleOperation( new ScheduledOperationImpl( false )
		{
			public void update( long renderTimeMillis, long renderTimeDelta, UpdatingThread.TimingMode timingMode )
			{
				cp.getRenderPeer().addPostProcess( process );
			}
		});
	}
	
	public void addPreProcessThreadSafe( final OpenGLProcess process )
	{
		// The pre process is added by the render loop's operation scheduler instead of the calling
		// thread.
		getOperationScheduler().scheduleOperation( new ScheduledOperationImpl( false )
		{
			public void update( long renderTimeMillis, long renderTimeDelta, UpdatingThread.TimingMode timingMode )
			{
				cp.getRenderPeer().addPreProcess( process );
			}
		});
	}

	private static boolean fboAvailable = false;
	
	private void addDOFPostProcess()
	{
		dofEffect = new DOFEffect( fboAvailable, 0, dofEffectSettings ); 
		// The effect is added and its menu item enabled only when it reports itself usable.
		if ( dofEffect.isUsuable() )
		{
			addPostProcessThreadSafe( dofEffect );
		}

		Render3D render3D = Render3D.getInstance();
		
		boolean enable = dofEffect.isUsuable();
		
		if ( Render3D.getInstance() != null )
		{
			render3D.getDOFEditItem().setEnabled( enable );
			if ( ! enable )
			{
				render3D.getDOFEditItem().setToolTipText( "Depth of Field feature not supported by this computer's graphics card." );
			}
		}
	}
	
	public void dofFocusOnSelected()
	{
		Iterator selectables = solution.getSelectedEntityIterator();
		// Starting bounds, filled in by calcBoundingCubeFromSelected. The focus point is the
		// midpoint of the resulting box.
		Point3f low = new Point3f( Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY );
		Point3f high = new Point3f( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
		TransformableEntity[] gimmeEntities = new TransformableEntity[1];
		calcBoundingCubeFromSelected( selectables, low, high, false, new StringBuilder(), gimmeEntities );
		
		Point3f fullThing = new Point3f();
		fullThing.x = ( high.x + low.x ) * 0.5f;
		fullThing.y = ( high.y + low.y ) * 0.5f;
		fullThing.z = ( high.z + low.z ) * 0.5f;
		
		Point3f origin = camera.getCameraOrigin();
		
		Point3f target = camera.getCameraTarget();
		Vector3f lookDir = new Vector3f();
		lookDir.x = origin.x - target.x;
		lookDir.y = origin.y - target.y;
		lookDir.z = origin.z - target.z;
		lookDir.normalize(); //  its deceiving, we are really talking about the 'behind direction', but this is really what we want.
		
		Plane plane = new Plane();
		// Plane through the selection centre with the behind direction as normal: d = -(n . c).
		// For camera origin (0,0,10), target (0,0,0) and centre (0,0,2), n is (0,0,1), d is -2 and
		// the focal distance is 8.
		float center = (-fullThing.x) * lookDir.x + (-fullThing.y) * lookDir.y + (-fullThing.z) * lookDir.z;
		plane.set( lookDir.x, lookDir.y, lookDir.z, center );

		float distance = MathUtilities.distanceBetweenPointAndPlane( plane, origin );
		getDepthOfFieldEffect().setFocalDistance( distance );

		IvHud.refreshDOFUI();
	}

	static private boolean update3DTransparency = false;
	static private String updateTransLayerId;
	static private float updateTransValue;
	static private Object update3DTransparencyLock = new Object();
	static private boolean updateBackgroundState;

	/**
	 * Re-allowing rendering also requests a frame so the view catches up.
	 */
	public void setSoftLockAllowRender( boolean allow )
	{
		softLockAllowRender = allow;
		if( softLockAllowRender )
		{
			setNeedToRender();
		}
	}
	
	@Override
	protected long nextIteration( boolean processEvents )
	{
		// Returns 0 without rendering while the soft lock blocks rendering or the UI is not
		// initialized.
		long result = 0;
		if ( softLockAllowRender && uiInitialized )
		{
			result = super.nextIteration( processEvents );
		}
		
		return result;
	}
}
