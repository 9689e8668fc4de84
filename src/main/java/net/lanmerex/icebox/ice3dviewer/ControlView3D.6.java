package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScheduledScreenshot;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScreenCaptureDialog;
import net.lanmerex.icebox.ice3dviewer.texturecapturer.VoxelTextureCapturer;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.OpenGLInfo;
import org.xith3d.render.jsr231.GLSLShaderProgramStateUnitPeer;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

/**
 * 3D view of the current solution; drives its rendering, camera and screenshots.
 */
public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener, AllPickListener, IvHudRefreshListener, 
    ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener
{

    private static Logger	logger 							= Logger.getLogger(ControlView3D.class);

	Camera		camera;

	private boolean			rememberDelete					= false;
	private boolean			confirmDelete					= false;
	private static boolean	m_draw3dOrthogonal;
	SuperShapeFactory superShapeFactory = null;
	private static boolean useSimpleShaders;
	

	private boolean	forceRefreshLighting = false;
	private boolean forceRebuildLighting = false;
	
	private MemorySensitiveGroup 	solutionGroup	= new MemorySensitiveGroup();

	private Canvas3D canvas;
	private boolean doScreenShot = false;

	private AnimatingStateManager	animatingManager = new AnimatingStateManager();

	private Solution solution;

	private JFrame parentFrame;

	// 0 = level view, 1 = top view
	private int		viewState		= 0;
	/** The Xith3D environment this view renders in. */
	private Xith3DEnvironment	env;

	private static Object scheduledScreenshotsLock;
	private static ArrayList<ScheduledScreenshot> scheduledScreenshots;

	// eye, target and up vector, as passed to lookAt
	private float[] cameraLookAtValues = new float[9];
	private static Matrix4f correctionViewMatrix;

	/**
	 * Moves the camera to eye height 60 over 0.5 s while keeping its horizontal placement. The
	 * animateCamera flag is not read; the move is always animated.
	 */
	public void levelView(boolean animateCamera ) {
		Render3D instance = Render3D.getInstance();
		if (instance != null)
		{
		    instance.setSpinButtonEnabled(
           getSolution().getSelectedEntityCount()>0 );
		}

			float[] origin = camera.getPosition();
			float[] target = camera.getTarget();
			float yPos = 60;
			origin[1] = yPos;
			target[1] = yPos;
			float distance = (float) MathUtilities.calculate3DLength(camera.getCameraOrigin(), camera.getCameraTarget());
			// When eye and target share x and z within 0.01, the camera looks straight up or down.
			// Flattening both to y = 60 would then make them the same point, so the target is
			// pushed back along -z by the old eye-to-target distance.
			if (MathUtilities.isSameFloat(camera.getCameraOrigin().x, camera.getCameraTarget().x, .01f)
			        && MathUtilities.isSameFloat(camera.getCameraOrigin().z, camera.getCameraTarget().z, .01f)) {

				target[2] -= distance;
			}

			Vector3f wuv = Ice3d.ice3dClient.getWorldUpVectorNormalized();
			Vector3f targetUp = wuv;
			BookmarkScene bookScene  = new BookmarkScene("__to_levelview", origin, target, new float[] { targetUp.x, targetUp.y, targetUp.z }, camera.getFieldOfViewHorz(), null);
			
			camera.goTo(0.5f, ((BookmarkScene) bookScene), camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);

		// level view
		setViewState(0);
		
		
	}

	/**
	 * Aims the camera at the largest cluster of entities along x. An entity counts only when it is
	 * drawn, every coordinate is within 1.0E8, and both |x| and |y| exceed 1. With no such entity
	 * the camera falls back to a fixed view near the origin. The animateCamera flag picks between
	 * an instant reset and a 1 second animated move.
	 */
	public void findOptimalLocation(boolean animateCamera) {
		double centerX = 0.0;
		double lowestZ = Double.MAX_VALUE;

		double sx = 0.0;
		double zScroller = 50.0;
		double vRow = 300.0;

		ArrayList<Point3f> allowedLocation = new ArrayList<Point3f>();

		Enumeration enumeration = solution.breadthFirstEnumeration();

		while (enumeration.hasMoreElements()) {

			Object object = enumeration.nextElement();

			if (object != solution && object instanceof TransformableEntity) {

				TransformableEntity entity = (TransformableEntity) object;

				if (entity.draw3D()) {

					Point3f p = entity.getBasePointWorldSpace();

					//If x, y, or z is ridiculous, skip this point.
				    if (Math.abs(p.x) > 1.0E8f || Math.abs(p.y) > 1.0E8f || Math.abs(p.z) > 1.0E8f)
					{
						logger.error("entity " + entity.getId() + " " + p + " way out in space, ignored by camera when resetting view.");
						continue;
					}
					else
					{
						if (Math.abs(p.x) > 1 && Math.abs(p.y) > 1) {

							allowedLocation.add(p);

						}
					}
				}
			}
		}

	    Point3f[] av_points = null;
		if (allowedLocation.size() > 0) {

		    // The loop walks backwards so that remove(i) does not shift the indices still to be
		    // visited.
		    for (int i = allowedLocation.size() - 1; i >= 0; i--)
			{
				Point3f point = allowedLocation.get(i);
			    if (Float.isInfinite(point.x) || Float.isNaN(point.x))
				{
					allowedLocation.remove(i);
				}
			    else if (Float.isInfinite(point.y) || Float.isNaN(point.y))
				{
					allowedLocation.remove(i);
				}
			    else if (Float.isInfinite(point.z) || Float.isNaN(point.z))
				{
					allowedLocation.remove(i);
				}
			}
		}
		
		if (allowedLocation.size() > 0) {
			av_points = new Point3f[allowedLocation.size()];
			allowedLocation.toArray(av_points);
			// Only x is compared; Arrays.sort on objects is stable, so points with equal x keep
			// their enumeration order.
			Arrays.sort(av_points, new Comparator<Point3f>() {

				public int compare(Point3f o1, Point3f o2) {

					if (o1.x < o2.x) {
						return -1;
					}

					else if (o1.x > o2.x) {
						return 1;
					}

					else {
						return 0;
					}
				}
			});
		}
		int largestRowCount = 0;
		int rowStart = 0;
		int rowEnd = 0;
		int x = 0;
		if (av_points != null) {

			for (int i = 0; i < av_points.length; i++) {

				// Points are sorted by x, so a gap above 1000 between neighbours ends a row. For x
				// = 0, 500, 2000, 2100, 2200 the rows are indices 0..1 and 2..4, and the largest
				// is 2..4 with a count of 3.
				if (i == av_points.length-1 
				        || Math.abs(av_points[i + 1].x - av_points[i].x) > 1000.0f) {

					int rowCount = i - x + 1;

					// The comparison is strict, so on a tie the row found first is kept.
					if (rowCount > largestRowCount) {

						largestRowCount = rowCount;
						rowStart = x;
						rowEnd = i;
					}

					x = i + 1;
				}
			}
		}
		
		Vector3f wuv = Ice3d.ice3dClient.getWorldUpVectorNormalized();
		float[] floatWorldup = new float[] { wuv.x, wuv.y, wuv.z };
		
		if (largestRowCount > 0) {

			for (int i = rowStart; i <= rowEnd; i++) {

				// lowestZ holds the smallest y in the row, and the camera z is derived from it
				// below.
				centerX += av_points[i].x;

				if (av_points[i].y < lowestZ) {

					lowestZ = av_points[i].y;
				}
			}

			
			centerX  = centerX / (double) largestRowCount;
			if (!animateCamera) {

				// The eye is at (cx, 50, 300 - lowY) and the target at (cx, 50, -lowY), so the
				// camera looks along -z from 300 units away. For cx = 1200 and lowY = 40 that is
				// eye (1200, 50, 260) and target (1200, 50, -40).
				camera.reset(new float[] { (float) centerX, (float) zScroller, (float) vRow - (float) lowestZ }, new float[] { (float) centerX, (float) zScroller,
				        (float) -lowestZ }, floatWorldup, camera.getFieldOfViewHorz());
			}
			else {

				BookmarkScene scene = null;

				// top view
				if (viewState == 1) {

					Vector3f topViewUp = getTopViewUpVector();
					float[] f = new float[] { topViewUp.x, topViewUp.y, topViewUp.z };

					// The top view looks straight down from y 300 to y 50 above the same point, so
					// it uses its own up vector rather than the world up.
					scene = new BookmarkScene("__reset_view", new float[] { (float) centerX, 300f, (float) -lowestZ }, new float[] { (float) centerX, 50f, (float) -lowestZ }, f, camera.getFieldOfViewHorz(), null);
				}
				else {

					scene = new BookmarkScene("__reset_view", new float[] { (float) centerX, (float) zScroller, (float) vRow - (float) lowestZ }, new float[] { (float) centerX,
					        (float) zScroller, (float) -lowestZ }, floatWorldup, camera.getFieldOfViewHorz(), null);
				}

				camera.goTo(1.0f, scene, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);
			}
		}
		else {
			if (!animateCamera) {

				// With nothing to frame, the instant reset keeps the current target and moves the
				// eye to (0, 50, 0).
				float[] origin = { camera.getCameraTarget().x, camera.getCameraTarget().y, camera.getCameraTarget().z };

				camera.reset(new float[] { 0.0f, (float) zScroller, 0.0f }, origin, floatWorldup, camera.getFieldOfViewHorz());
			}
			else {

				BookmarkScene scene = null;

				// top view
				if (viewState == 1) {

					Vector3f topViewUp = getTopViewUpVector();
					float[] f = new float[] { topViewUp.x, topViewUp.y, topViewUp.z };

					scene = new BookmarkScene("__reset_view",
					        new float[] { (float) sx, 300f, 0f }, new float[] { (float) sx, 0f, 0f }, f, camera.getFieldOfViewHorz(), null);
				}
				else {

					// The target is half of 300 along -z from the eye: eye (0, 50, 300), target
					// (0, 50, 150).
					float[] fB = { 0f, 50f, 300f };
					float[] f = { fB[0], fB[1], fB[2] - 300f / 2f };

					scene = new BookmarkScene("__reset_view", fB, f, new float[] { floatWorldup[0], floatWorldup[1], floatWorldup[2] }, camera.getFieldOfViewHorz(), null);
				}

				camera.goTo(1.0f, scene, camera.getCameraUpVector(), false, false, true, Animation.PathType.LINEAR_PLUS);
			}
		}
	}



	public void deleteSelectedEntities()
	{
		rememberDelete = true;
		confirmDelete = true;
		// A confirm dialog can answer 10 or 11 besides OK and NO. Any other answer leaves
		// confirmDelete false, so nothing is deleted.
		if (!rememberDelete)
		{
			confirmDelete = false;
			int answer = IceOptionPane.showConfirmDialog(Render3D.getInstance(), "Are you sure you want to delete the selected item(s)?", true);
			if (answer == JOptionPane.OK_OPTION)
			{
				confirmDelete = true;
			}
			else if (answer == JOptionPane.NO_OPTION)
			{
				confirmDelete = false;
			}
			// 10 and 11: yes / no with the answer remembered
			else if (answer == 10)
			{
				rememberDelete = true;
				confirmDelete = true;
			}
			else if (answer == 11)
			{
				rememberDelete = true;
				confirmDelete = false;
			}
		}

		if (confirmDelete && IceBoxApp.getCurrentSolution() != null)
		{
			// The delete runs later on the ICE event queue, and it targets whichever solution is
			// current at that time.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Delete")
			{
				@Override
				public void executeTask()
				{
					CommandModule.getInstance().executeDeleteCommand(IceBoxApp.getCurrentSolution());
				}
			});

		}
	}

	public void resolveSolution()
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Resolve")
		{
			@Override
			public void executeTask()
			{
			    try
			    {
		          // Clearing the group and refreshing the shape factory happen under the write
		          // lock. The finally block releases it even if either step throws, and the
		          // resolve command runs only after the release.
		          getWriteLock();
		          solutionGroup.removeAllChildren();
		          superShapeFactory.refresh();		       
			    }
			    finally
			    {
			        releaseWriteLock();
			    }
				getCommandModule().executeResolveSolution(solution);
			}
		});
	}

	public void rebuildLighting() {

		if (LightingOptions.isLightingEnabled()) {
			logger.info("rebuildLighting: Lighting enabled");
		}
		else {
			logger.info("rebuildLighting: Lighting disabled");
		}
		SceneGraphTransmitter.requestUpdateOfAutomaticLightGrid();
		// The flag is set before rebuildScene so the rebuild sees it.
		forceRebuildLighting = true;
		
		rebuildScene();

	}
	public void refreshLighting()
	{
		if (LightingOptions.isLightingEnabled())
		{
			logger.info("Lighting enabled");
		} 
		else
		{
			logger.info("Lighting disabled");
		}
		forceRefreshLighting = true;
		rebuildScene();
	}

	private void rebuildAll()
    {

		solution.setDirty();
		solution.fireModelEvents();
		
    }

	public void scheduleScreenShot() {
		doScreenShot = true;
	}
	
	public static void scheduleScreenshotForThumbnail(BookmarkScene bs, ScreenshotHandler handler)
	{
		if (IceBoxConfiguration.isIceVisionEnabled())
		{
			scheduleScreenshotForCapture(bs, -1, -1, null, handler, false, false, false);
		}
	}

	public static void scheduleScreenshotForCapture(BookmarkScene bs, int width, int height, File file, ScreenshotHandler handler, 
            boolean alpha, boolean hideGrid, boolean hideFloor)
	{
	    // When a bookmark is given, its fov is used and the computed fov is ignored.
	    ScheduledScreenshot ss = createScheduledScreenshot(bs,width,height,file,handler,alpha,hideGrid,hideFloor,
	            getFieldOfViewHorzAngle(width,height));
		
		// The scheduled list is shared static state, so every access holds
		// scheduledScreenshotsLock.
		synchronized (scheduledScreenshotsLock)
		{
			scheduledScreenshots.add(ss);
		}
		
        ControlView3D cv = getControlView3D();
        if(cv != null)
        {
	        // Puts the view into its capture state so the queued screenshot gets rendered. The
	        // screenshot stays queued even when no view exists.
	        cv.animatingManager.setAnimatingState( 
			        AnimatingStateManager.AnimatingStates.CAPTURE_SCREENSHOTS_ON, true );
        }

		setNeedToRender();
	}

	public static void unscheduleScreenshot(ScreenshotHandler handler)
	{
		synchronized (scheduledScreenshotsLock)
		{
			for (int i = 0; i < scheduledScreenshots.size(); i++)
			{
				// Handlers are matched by identity, and only the first matching entry is removed.
				if (scheduledScreenshots.get(i).getScreenshotHandler() == handler)
				{
					logger.info("Unscheduling screenshot handler " + ((Object) scheduledScreenshots.get(i).getScreenshotHandler()).hashCode());
					scheduledScreenshots.remove(i);
					break;
				}

			}
		}		
	}
	public static ScheduledScreenshot createScheduledScreenshot(BookmarkScene bs, int width, int height, File file, 
	                                    ScreenshotHandler scrHandler, boolean alpha, boolean hideGrid, 
	                                    boolean hideFloor,float fov)
	{
	    ScheduledScreenshot ss = new ScheduledScreenshot();
	    // Without a bookmark no location is set, only the fov.
	    if (bs != null)
	    {		
		    ss.setLocation(new Point3f(bs.getOrigin()), new Point3f(bs.getTarget()), new Vector3f(bs.getUp()));
		    ss.setFov(bs.getFov());
		}
		else
		{
		    ss.setFov(fov);      
		}
		
		ss.setSize(width, height);
		ss.setFile(file);
		ss.setScreenshotHandler(scrHandler);
		ss.setAlpha(alpha);
		ss.setHideGrid(hideGrid);
		ss.setHideFloor(hideFloor);
        return ss;
	}

	private void saveScreenShot() {

		// The file chooser and capture dialog run on their own thread, so the caller does not wait
		// on them.
		new Thread("Save screenshot Thread") {

			public void run() {

				File file = IceFileUtilities.getFileJPGFileNameFromChooser(parentFrame);
				if (file != null) {
								
					ScreenCaptureDialog scd = new ScreenCaptureDialog(parentFrame, true, true, true);
							
					if (scd.okSelected()) {
						// -1 stands for the screen size and is kept unless the dialog chose
						// another resolution.
						int width = -1;
						int height = -1;
						if (ScreenCaptureDialog.getResolutionChoice() != ScreenCaptureDialog.ResolutionChoice.SCREEN_SIZE) {
							width = ScreenCaptureDialog.getScreenCaptureWidth();
							height = ScreenCaptureDialog.getScreenCaptureHeight();
						}
	
						scheduleScreenshotForCapture(null, width, height, file, null, false, ScreenCaptureDialog.getHideGridInScreenshot(), ScreenCaptureDialog.getHideFloorInScreenshot());
					}
				}

			}
		}.start();		
	}


    
	public void saveProposalBookmark(BookmarkScene currentBS,
            int proposalId, boolean hideGrid, boolean hideFloor)
    {   
        String fName = "screenshots" + File.separator + "3D_" + proposalId + ".jpg";
 	               
        currentBS.setFilename(fName);
        File file = new File(Path.QUOTE +fName);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        
        // The width is fixed at 400 and the height keeps the canvas aspect ratio: a 1000 x 600
        // canvas gives 400 x 240.
        int maxWidth = 800/2;
        int maxHeight = (int)((float)(maxWidth*canvasHeight)/canvasWidth);
        
        scheduleScreenshotForCapture(currentBS, maxWidth, maxHeight, file, null,false,hideGrid,hideFloor);

        
    }
	/**
	 * Sets the Xith view transform from the stored camera look-at values.
	 */
	private void setCameraToXithView() {

		Transform3D tForm = new Transform3D();
		tForm.lookAt(cameraLookAtValues[0], cameraLookAtValues[1], cameraLookAtValues[2], cameraLookAtValues[3], cameraLookAtValues[4],
		        cameraLookAtValues[5], cameraLookAtValues[6], cameraLookAtValues[7], cameraLookAtValues[8]);
		setCameraMatrixToXithViewWithCorrection( MathLibraryConversions.toJavaMatrix4f(tForm.getMatrix4f()) );
		if (m_draw3dOrthogonal)
		{
			// Orthogonal drawing needs the view transform scaled by 75 after the look-at matrix is
			// set.
			env.getView().getTransform().setScale(75.0f);
		}
	}
	public static void setCameraMatrixToXithViewWithCorrection( Matrix4f matrix )
	{
	    ControlView3D cv= getControlView3D();
	    Matrix4f correctedMatrix = new Matrix4f();
	    correctedMatrix.setIdentity();
	    // The correction is multiplied on the right, after the look-at matrix; matrix products do
	    // not commute, so swapping the order gives a different view.
	    correctedMatrix.mul(matrix);
	    correctedMatrix.mul(correctionViewMatrix);
	    // A ControlView3D must exist here, since cv is dereferenced without a check.
	    CameraDialog.updateCurrentCameraPositionAndOrientation( correctedMatrix, cv.getFieldOfViewHorzAngle() );
		cv.env.getView().getTransform().set( MathLibraryConversions.toXithMatrix4f(correctedMatrix) );
	}

    
	private static boolean validateOpenGL(OpenGLInfo openGLInfo, String driverRenderer, boolean isGenericDriverRenderer)
    {
		String messageText;
		boolean useHardwareRendering = true;
		boolean openglVersion14OrHigher = false;
		if (isGenericDriverRenderer==false && openGLInfo != null)
		{
			// This accepts 1.4 and any later major version; major 0 and versions 1.0 to 1.3 fail.
			if (openGLInfo.getVersionMajor() >= 1 && ( ! (openGLInfo.getVersionMajor() == 1 && openGLInfo.getVersionMinor() <= 3)) )
			{
				openglVersion14OrHigher = true;
			}

			if (openglVersion14OrHigher)
			{
				if (driverRenderer.matches(".*[Ii]ntel.*"))
				{
					messageText =  "Your system is using an Intel graphics driver.  This could result in crashes and artifacts in ICE3D.\n"
					     +"If you have a dedicated graphics card, and don't want to use Intel, go to your system's and/or card's control settings and\n"
					     +"disable power-saving modes in favor of quality and performance.\n" 
					     +"Driver Renderer: " + driverRenderer + "\n"
					     + "OpenGL version: " + openGLInfo.getVersion() + "\n" ;
					logger.error(messageText);
					// An Intel driver only triggers a warning; hardware rendering stays enabled.
					useHardwareRendering = true;
					IceOptionPane.showMessageDialog(Render3D.getInstance(), messageText);

				}
			}
			else
			{
				messageText =  "The OpenGL version of your graphics driver is out-dated or incompatible and does not work for ICE3D.  Must be 1.4+\n"

				     + "Driver Renderer: " + driverRenderer + "\n"
				     + "OpenGL version: " + openGLInfo.getVersion() + "\n" ;
				logger.error(messageText);
				useHardwareRendering = false;
				IceOptionPane.showMessageDialog(Render3D.getInstance(), messageText);

			}
		}
		else
		{
			
			// This path covers both a generic driver renderer and missing OpenGL info, and either
			// one disables hardware rendering.
			logger.error(messageText = 
 "For unknown reasons, possibly a bug in the current graphics driver, the system did not provide ICE3D with a usable graphics driver.\n"
+"Or it may be you do not have a graphics card at all.\n" 
+ "Driver Renderer: " + driverRenderer + "\n"
+"OpenGL version: " + (openGLInfo != null ? openGLInfo.getVersion() : null) + "\n");

			useHardwareRendering = false;
			IceOptionPane.showMessageDialog(Render3D.getInstance(), messageText);
		}
		
		//Warning for ATI cards.
		if (openGLInfo != null)
		{
			validateAtiCards(openGLInfo);
		}

		return useHardwareRendering;
    }
	protected static void validateAtiCards(OpenGLInfo openGLInfo)
    {
        // Only ATI renderers are changed here. Every such renderer gets non-caching shader values
        // and at most 2 mip levels; simple shaders depend on the renderer name.
        if(openGLInfo.getKnwonVendor()== OpenGLInfo.KnownVendor.ATI)
		{
			//Turn shader value caching off for ATI cards.
			GLSLShaderProgramStateUnitPeer.setValueCacheMode(GLSLShaderProgramStateUnitPeer.CacheMode.NON_CACHING);
			VoxelTextureCapturer.setMaxMipLevels(2);	//Limit mipmap levels for ATI cards
			
			String [] nameWords = openGLInfo.getRenderer().split(" ");
			boolean isHDCard = false;
			boolean isXCard = false;
			boolean isFireProCard = false;
			int modelNumber = 0;
			
			Pattern wordPattern = Pattern.compile("[a-z]+" );
			Pattern numberPattern = Pattern.compile("[0-9][0-9][0-9]+" );
			// Each space-separated word gives its first run of lowercase letters and its first run
			// of 3 or more digits. A word "x1300" yields word "x" and number 1300. When several
			// words hold numbers, the last one wins.
			for(String s: nameWords)
			{
			    String name = s.toLowerCase();
			    Matcher wordMatcher = wordPattern.matcher(name);
			    Matcher numberMatcher = numberPattern.matcher(name);
			    String word = null;
			    String number = null;
			    if(wordMatcher.find())
			    {
			        word = wordMatcher.group();
			    }
			    if(numberMatcher.find())
			    {
			        number = numberMatcher.group();
			    }
			    		    
			    if(word!=null)
			    {
        		    if(word.equals("hd"))
        		    {
        		        isHDCard = true;
        		    }
        		    if(word.equals("firepro"))
        		    {
        		        isFireProCard = true;
        		    }
        		    if(word.equals("x"))
        		    {
        		        isXCard = true;
        		    }			        
			    }
			    
			    if(number!=null)
			    {
			        try
			        {			        
			            modelNumber = Integer.parseInt(number);
			        }
			        catch(NumberFormatException e)
			        {
			            // A digit run too long for an int counts as model 0, which selects simple
			            // shaders unless the card is HD or FirePro.
			            modelNumber = 0;
			        }
			    }
			}
			//HD and FirePro cards keep the full shaders.
			//Other cards get simple shaders when the model number is below 2000 or the name has an "x" word.
			
			if((!isFireProCard) && (!isHDCard) && ((modelNumber < 2000) || isXCard))
			{
    			// This is only ever set to true here, so a later call cannot turn simple shaders
    			// back off.
    			useSimpleShaders = true;

			}


		}
    }
	/**
	 * The one-element arrays carry results back to the caller. openglInfoAvailable is only set
	 * when info exists, never cleared.
	 */
	private void logAndValidateOpenGL(boolean[] openglInfoAvailable,
            boolean[] openGLIsValid)
    {
		OpenGLInfo openGLInfo = env.getCanvas().getPeer().getOpenGLInfo();
		String driverRenderer = env.getCanvas().getPeer().getDriverRenderer();
		boolean isGenericDriverRenderer = env.getCanvas().getPeer().isGenericDriverRenderer();
		
		if(openGLInfo!=null)
		{
			logger.info( openGLInfo );
			openglInfoAvailable[0]=true;
		}
		openGLIsValid[0]=validateOpenGL(openGLInfo, driverRenderer, isGenericDriverRenderer);

    }

	
}
